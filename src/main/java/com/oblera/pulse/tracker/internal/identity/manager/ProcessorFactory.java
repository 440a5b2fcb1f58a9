/*
 * Builds Processors that share one IdentityDao, MergeHelper and NetworkTaskFactory. Each Processor
 * turns a user id and the stored identity into a request and sends it through the network task
 * factory. When the reply arrives, it saves the identity and reports it to its Callback. It then
 * sends at most one queued request.
 */
package com.oblera.pulse.tracker.internal.identity.manager;

import com.oblera.pulse.tracker.internal.repository.Identity;
import com.oblera.pulse.tracker.internal.repository.IdentityDao;

class ProcessorFactory {

    interface Callback {
        /**
         * Called on the network thread after an identity was saved.
         */
        void onIdentitySaved(Identity identity);
    }

    private final IdentityDao identityDao;
    private final MergeHelper mergeHelper;
    private final NetworkTaskFactory networkTaskFactory;

    ProcessorFactory(IdentityDao identityDao, MergeHelper mergeHelper,
                     NetworkTaskFactory networkTaskFactory) {
        this.identityDao = identityDao;
        this.mergeHelper = mergeHelper;
        this.networkTaskFactory = networkTaskFactory;
    }

    Processor createProcessor(Callback callback) {
        return new Processor(callback);
    }

    /**
     * Sends one identification at a time. A request asked for while one is running is sent after
     * it, with the last user id asked for, so it is built on the identity just saved.
     */
    class Processor {

        private final Callback callback;
        /**
         * True from the moment a request is sent until onFinished handles its reply. Read and
         * written only under this Processor's lock.
         */
        private boolean inProgress;
        /**
         * Only the latest queued id is kept. Calls with "a", "b" and "c" during one send leave
         * pendingUserId at "c" and cause a single follow-up send.
         */
        private boolean pending;
        private String pendingUserId;

        Processor(Callback callback) {
            this.callback = callback;
        }

        synchronized void process(String userId) {
            if (inProgress) {
                pending = true;
                pendingUserId = userId;
                return;
            }
            inProgress = true;
            // mergeHelper gets whatever the dao holds at this moment, which is null when no
            // identity was ever saved.
            Identity request = mergeHelper.createRequest(identityDao.get(), userId);
            networkTaskFactory.identify(request, new NetworkTaskFactory.Callback() {
                @Override
                public void onIdentified(Identity identity) {
                    onFinished(identity);
                }
            });
        }

        private void onFinished(Identity identity) {
            // A null reply saves nothing and skips the callback, but a queued id is still sent
            // below.
            if (identity != null) {
                identityDao.save(identity);
                callback.onIdentitySaved(identity);
            }
            boolean again;
            String userId;
            // The flags are read and cleared under the lock. process is then called after the lock
            // is left, because process takes the same lock itself.
            synchronized (this) {
                inProgress = false;
                again = pending;
                userId = pendingUserId;
                pending = false;
                pendingUserId = null;
            }
            if (again) {
                process(userId);
            }
        }
    }
}
