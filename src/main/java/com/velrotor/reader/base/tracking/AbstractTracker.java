/*
 * Base of the app's analytics trackers: a tracker is told when the reader's user changes, and it
 * reports each login attempt with its outcome.
 */
package com.velrotor.reader.base.tracking;

import com.velrotor.reader.base.model.ProvisionalItem;

public abstract class AbstractTracker {

    public enum LoginMethod {
        SPID
    }

    /**
     * Called when the reader's user changed.
     */
    public abstract void reinitialize();

    public abstract void trackLogin(ProvisionalItem provisionalItem, LoginMethod loginMethod, boolean success);
}
