/*
 * Creates sources that decide when the dispatcher should try to send. A source posts a check to
 * the handler when an event is tracked, when an identity is saved, and on a repeating timer. The
 * check calls back only if EventDao holds events and IdentityDao holds an identity.
 */
package com.oblera.pulse.tracker.internal.event.dispatcher;

import com.oblera.pulse.tracker.internal.event.client.EventClient;
import com.oblera.pulse.tracker.internal.identity.manager.IdentificationManager;
import com.oblera.pulse.tracker.internal.repository.EventDao;
import com.oblera.pulse.tracker.internal.repository.Identity;
import com.oblera.pulse.tracker.internal.repository.IdentityDao;
import com.oblera.pulse.tracker.internal.threads.HandlerWrapper;

class SourceFactory {

    interface Callback {
        /**
         * Called on the business thread when events and an identity are stored.
         */
        void onDispatchNeeded();
    }

    private final HandlerWrapper handler;
    private final EventDao eventDao;
    private final IdentityDao identityDao;
    private final EventClient eventClient;
    private final IdentificationManager identificationManager;
    private final long dispatchIntervalMs;

    SourceFactory(HandlerWrapper handler, EventDao eventDao, IdentityDao identityDao,
                  EventClient eventClient, IdentificationManager identificationManager,
                  long dispatchIntervalMs) {
        this.handler = handler;
        this.eventDao = eventDao;
        this.identityDao = identityDao;
        this.eventClient = eventClient;
        this.identificationManager = identificationManager;
        this.dispatchIntervalMs = dispatchIntervalMs;
    }

    Source createSource(Callback callback) {
        return new Source(callback);
    }

    /**
     * Checks on a new event, on a saved identity and every dispatch interval; fires when events
     * and an identity are stored.
     */
    class Source {

        private final Callback callback;

        private final Runnable check = new Runnable() {
            @Override
            public void run() {
                // Both conditions are read when the check runs on the handler, not when it was
                // posted, so every post tests the stored state as it is at that moment.
                if (!eventDao.isEmpty() && identityDao.get() != null) {
                    callback.onDispatchNeeded();
                }
            }
        };

        private final Runnable tick = new Runnable() {
            @Override
            public void run() {
                check.run();
                // The timer posts itself again after each run, so checks repeat every
                // dispatchIntervalMs. The first tick comes one interval after start, not at once.
                handler.postDelayed(this, dispatchIntervalMs);
            }
        };

        Source(Callback callback) {
            this.callback = callback;
        }

        /**
         * Each call registers two more listeners and another timer; DispatchManager calls it once
         * per source.
         */
        void start() {
            eventClient.addListener(new EventClient.Listener() {
                @Override
                public void onEventAdded() {
                    // This listener runs on the thread that tracked the event; posting moves the
                    // check onto the handler's thread.
                    handler.post(check);
                }
            });
            identificationManager.addListener(new IdentificationManager.Listener() {
                @Override
                public void onIdentitySaved(Identity identity) {
                    handler.post(check);
                }
            });
            handler.postDelayed(tick, dispatchIntervalMs);
        }
    }
}
