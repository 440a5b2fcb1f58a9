/*
 * Sends one identity request to CIS as a network task and gives the callback the merged identity,
 * or null on failure.
 */
package com.oblera.pulse.tracker.internal.identity.manager;

import com.oblera.pulse.tracker.internal.di.Provider;
import com.oblera.pulse.tracker.internal.network.NetworkTaskManager;
import com.oblera.pulse.tracker.internal.repository.Identity;

/**
 * Runs the CIS identification call as a network task.
 */
class NetworkTaskFactory {

    interface Callback {
        /**
         * Called on the network thread with the request merged with the CIS reply, or null when
         * the call failed or the reply was not usable.
         */
        void onIdentified(Identity identity);
    }

    private final MergeHelper mergeHelper;
    private final NetworkTaskManager networkTaskManager;
    private final Provider<CisServiceWrapper> serviceWrapperProvider;

    NetworkTaskFactory(MergeHelper mergeHelper, NetworkTaskManager networkTaskManager,
                       Provider<CisServiceWrapper> serviceWrapperProvider) {
        this.mergeHelper = mergeHelper;
        this.networkTaskManager = networkTaskManager;
        this.serviceWrapperProvider = serviceWrapperProvider;
    }

    void identify(final Identity request, final Callback callback) {
        networkTaskManager.execute(new Runnable() {
            @Override
            public void run() {
                Identity reply;
                try {
                    // Retrofit throws IllegalArgumentException for a CIS URL it rejects; that
                    // counts as a failed call.
                    reply = serviceWrapperProvider.get().fetchIdentity(request);
                } catch (RuntimeException e) {
                    reply = null;
                }
                // merge runs only with a non-null reply. Any runtime exception from building or
                // calling the wrapper counts as failure, and the callback is always called.
                callback.onIdentified(reply == null ? null : mergeHelper.merge(request, reply));
            }
        });
    }
}
