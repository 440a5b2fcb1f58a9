/*
 * Passes lifecycle events from emit to collectors of the flow. The flow is exposed read-only, so
 * collectors can't emit into it.
 */
package com.velrotor.reader.base

import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * The application's lifecycle events. The last one is replayed, so a collector that starts after
 * the application was created still gets ON_CREATE.
 */
class ForegroundBackgroundWatcher {
    private val events = MutableSharedFlow<Lifecycle.Event>(replay = 1)

    val applicationForegroundFlow: Flow<Lifecycle.Event> = events

    fun emit(event: Lifecycle.Event) {
        // tryEmit doesn't suspend, so plain Java code such as Application.onCreate can call this.
        events.tryEmit(event)
    }
}
