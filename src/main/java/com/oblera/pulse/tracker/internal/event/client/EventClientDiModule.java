/*
 * Builds one EventClient on first request, wired to the EventDao from RepositoryDiModule, and
 * returns that same client afterwards.
 */
package com.oblera.pulse.tracker.internal.event.client;

import com.oblera.pulse.tracker.internal.di.Provider;
import com.oblera.pulse.tracker.internal.di.SingletonProvider;
import com.oblera.pulse.tracker.internal.repository.RepositoryDiModule;

public class EventClientDiModule {

    final RepositoryDiModule repositoryDiModule;

    /**
     * repositoryDiModule is read only inside create, which runs on the first get. This is after
     * the constructor has set the field, even though this initializer runs before the constructor
     * body.
     */
    final Provider<EventClient> eventClientProvider = new SingletonProvider<EventClient>() {
        @Override
        protected EventClient create() {
            return new EventClient(repositoryDiModule.provideEventDao());
        }
    };

    public EventClientDiModule(RepositoryDiModule repositoryDiModule) {
        this.repositoryDiModule = repositoryDiModule;
    }

    public EventClient provideEventClient() {
        return eventClientProvider.get();
    }
}
