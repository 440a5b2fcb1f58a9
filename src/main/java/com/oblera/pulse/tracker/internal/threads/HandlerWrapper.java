/*
 * A Handler bound to the given Looper. Runnables posted through it run on that looper's thread,
 * one at a time, in the order they were posted.
 */
package com.oblera.pulse.tracker.internal.threads;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler of the tracker's business thread. Jobs are queued with the inherited post and
 * postDelayed.
 */
public class HandlerWrapper extends Handler {

    public HandlerWrapper(Looper looper) {
        super(looper);
    }
}
