/*
 * Passes each login on to every registered tracker; with the default empty list, nothing is
 * tracked until trackers is assigned.
 */
package com.velrotor.reader.base.tracking

import com.velrotor.reader.base.model.ProvisionalItem

object TrackingUtilities {
    var trackers: List<AbstractTracker> = emptyList()

    fun trackLogin(provisionalItem: ProvisionalItem?, loginMethod: AbstractTracker.LoginMethod, success: Boolean) {
        trackers.forEach { it.trackLogin(provisionalItem, loginMethod, success) }
    }
}
