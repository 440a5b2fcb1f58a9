/*
 * Sends one batch through the data collector service wrapper as a network task and reports a
 * single result code to the callback.
 */
package com.oblera.pulse.tracker.internal.event.dispatcher;

import com.oblera.pulse.tracker.internal.di.Provider;
import com.oblera.pulse.tracker.internal.network.NetworkTaskManager;

/**
 * Runs the sending of a batch as a network task.
 */
class NetworkTaskFactory {

    interface Callback {
        /**
         * Called on the network thread with the HTTP status, or
         * {@link DataCollectorServiceWrapper#NO_INTERNET} when no response came.
         */
        void onDispatched(int result);
    }

    private final NetworkTaskManager networkTaskManager;
    private final Provider<DataCollectorServiceWrapper> serviceWrapperProvider;

    NetworkTaskFactory(NetworkTaskManager networkTaskManager,
                       Provider<DataCollectorServiceWrapper> serviceWrapperProvider) {
        this.networkTaskManager = networkTaskManager;
        this.serviceWrapperProvider = serviceWrapperProvider;
    }

    void dispatch(final Batch batch, final Callback callback) {
        networkTaskManager.execute(new Runnable() {
            @Override
            public void run() {
                int result;
                try {
                    // Retrofit throws IllegalArgumentException for a collector URL it rejects;
                    // that counts like no response.
                    result = serviceWrapperProvider.get().dispatchEvents(batch);
                } catch (RuntimeException e) {
                    // Any runtime exception from building or calling the wrapper maps to
                    // NO_INTERNET. The processor then keeps the batch and still gets the callback
                    // it needs to clear its in-progress flag.
                    result = DataCollectorServiceWrapper.NO_INTERNET;
                }
                callback.onDispatched(result);
            }
        });
    }
}
