/*
 * Creates processors that read the stored identity on each run, load every stored event into one
 * batch updated with that identity, and send it. The send result decides whether EventDao deletes
 * the batch's events or keeps them for the next run.
 */
package com.oblera.pulse.tracker.internal.event.dispatcher;

import com.oblera.pulse.tracker.internal.repository.EventDao;
import com.oblera.pulse.tracker.internal.repository.Identity;
import com.oblera.pulse.tracker.internal.repository.IdentityDao;

class ProcessorFactory {

    private final IdentityDao identityDao;
    private final EventDao eventDao;
    private final EventLoader eventLoader;
    private final NetworkTaskFactory networkTaskFactory;

    ProcessorFactory(IdentityDao identityDao, EventDao eventDao, EventLoader eventLoader,
                     NetworkTaskFactory networkTaskFactory) {
        this.identityDao = identityDao;
        this.eventDao = eventDao;
        this.eventLoader = eventLoader;
        this.networkTaskFactory = networkTaskFactory;
    }

    Processor createProcessor() {
        return new Processor();
    }

    /**
     * Sends all stored events as one batch, one batch at a time. The batch is deleted after
     * SUCCESS or BAD_REQUEST and kept otherwise. A dispatch asked for while one is running is
     * done after it.
     */
    class Processor {

        /**
         * Both flags are guarded by the processor's own lock. inProgress is true from the moment a
         * batch goes to the network until its result arrives. pending records that at least one
         * process call arrived meanwhile, so several such calls lead to a single extra run.
         */
        private boolean inProgress;
        private boolean pending;

        synchronized void process() {
            if (inProgress) {
                pending = true;
                return;
            }
            Identity identity = identityDao.get();
            // With no stored identity, nothing is sent and inProgress stays false, so a later
            // trigger can try again.
            if (identity == null) {
                return;
            }
            final Batch batch = eventLoader.load(identity);
            if (batch.isEmpty()) {
                return;
            }
            inProgress = true;
            networkTaskFactory.dispatch(batch, new NetworkTaskFactory.Callback() {
                @Override
                public void onDispatched(int result) {
                    onFinished(batch, result);
                }
            });
        }

        private void onFinished(Batch batch, int result) {
            if (result == DataCollectorServiceWrapper.SUCCESS
                    || result == DataCollectorServiceWrapper.BAD_REQUEST) {
                // inProgress is still true here, so no new run can load these events again before
                // they are deleted. Results other than SUCCESS and BAD_REQUEST keep the events for
                // the next run.
                eventDao.delete(batch.getEventIds());
            }
            boolean again;
            synchronized (this) {
                inProgress = false;
                again = pending;
                pending = false;
            }
            if (again) {
                // The extra run starts on the network thread after the lock is released. It
                // reloads everything still stored, including events kept after a failed send.
                process();
            }
        }
    }
}
