/*
 * Produces Sources that report a user id needing identification, always on the business thread.
 * start wires two triggers: a listener for user id changes on the IdentityClient, and a one-time
 * check for a missing stored identity. Both post to the handler, so the Callback only ever runs on
 * that one thread.
 */
package com.oblera.pulse.tracker.internal.identity.manager;

import com.oblera.pulse.tracker.internal.identity.client.IdentityClient;
import com.oblera.pulse.tracker.internal.repository.IdentityDao;
import com.oblera.pulse.tracker.internal.threads.HandlerWrapper;

class SourceFactory {

    interface Callback {
        /**
         * Called on the business thread with the user id to identify.
         */
        void onIdentificationNeeded(String userId);
    }

    private final HandlerWrapper handler;
    private final IdentityDao identityDao;
    private final IdentityClient identityClient;

    SourceFactory(HandlerWrapper handler, IdentityDao identityDao, IdentityClient identityClient) {
        this.handler = handler;
        this.identityDao = identityDao;
        this.identityClient = identityClient;
    }

    Source createSource(Callback callback) {
        return new Source(callback);
    }

    /**
     * Fires once at start when no identity is stored, and on each change of the client's user id.
     */
    class Source {

        private final Callback callback;

        Source(Callback callback) {
            this.callback = callback;
        }

        /**
         * Each call adds another listener and posts another check, so calling it twice reports
         * every change twice.
         */
        void start() {
            identityClient.addListener(new IdentityClient.Listener() {
                @Override
                public void onUserIdChanged(final String userId) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onIdentificationNeeded(userId);
                        }
                    });
                }
            });
            // Posted rather than run here, so the dao is read on the business thread. The user id
            // is read when the job runs, not when start is called.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (identityDao.get() == null) {
                        callback.onIdentificationNeeded(identityClient.getUserId());
                    }
                }
            });
        }
    }
}
