/*
 * Provides one shared IdentityClient, created on first request, so every caller sees the same user
 * id and the same listeners.
 */
package com.oblera.pulse.tracker.internal.identity.client;

import com.oblera.pulse.tracker.internal.di.Provider;
import com.oblera.pulse.tracker.internal.di.SingletonProvider;

public class IdentityClientDiModule {

    final Provider<IdentityClient> identityClientProvider = new SingletonProvider<IdentityClient>() {
        @Override
        protected IdentityClient create() {
            return new IdentityClient();
        }
    };

    public IdentityClientDiModule() {
    }

    public IdentityClient provideIdentityClient() {
        return identityClientProvider.get();
    }
}
