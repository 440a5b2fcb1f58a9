/*
 * Runs one configuration fetch as a network task and reports its outcome to a single callback. Any
 * runtime exception from building or calling the service wrapper becomes a null result.
 */
package com.oblera.pulse.tracker.internal.config;

import com.oblera.pulse.tracker.internal.di.Provider;
import com.oblera.pulse.tracker.internal.network.NetworkTaskManager;
import com.oblera.pulse.tracker.internal.repository.Configuration;

/**
 * Runs the configuration fetch as a network task.
 */
class NetworkTaskFactory {

    interface Callback {
        /**
         * Called on the network thread with the selected entry, or null when the fetch failed or
         * the entry is absent.
         */
        void onConfigurationFetched(Configuration configuration);
    }

    private final NetworkTaskManager networkTaskManager;
    private final Provider<ConfigurationServiceWrapper> serviceWrapperProvider;

    NetworkTaskFactory(NetworkTaskManager networkTaskManager,
                       Provider<ConfigurationServiceWrapper> serviceWrapperProvider) {
        this.networkTaskManager = networkTaskManager;
        this.serviceWrapperProvider = serviceWrapperProvider;
    }

    void fetchConfiguration(final Callback callback) {
        networkTaskManager.execute(new Runnable() {
            @Override
            public void run() {
                Configuration configuration;
                try {
                    // The wrapper is built here, so Retrofit reads the URL at this moment. Retrofit
                    // throws IllegalArgumentException for a URL it rejects; that counts as a failed
                    // fetch.
                    configuration = serviceWrapperProvider.get().fetchConfiguration();
                } catch (RuntimeException e) {
                    // Catching here makes sure the callback always runs, so ConfigurationManager
                    // always clears its waiting list. A fetch that throws looks the same as one
                    // that found no entry.
                    configuration = null;
                }
                callback.onConfigurationFetched(configuration);
            }
        });
    }
}
