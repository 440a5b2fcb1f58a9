/*
 * Runs the three updaters over one event, in place.
 */
package com.oblera.pulse.tracker.internal.event.dispatcher;

import com.google.gson.JsonObject;
import com.oblera.pulse.tracker.internal.repository.Identity;

/**
 * Applies the event id, device and actor updaters to an event, in place.
 */
class EventUpdater {

    private final EventIdUpdater eventIdUpdater;
    private final DeviceUpdater deviceUpdater;
    private final ActorUpdater actorUpdater;

    EventUpdater(EventIdUpdater eventIdUpdater, DeviceUpdater deviceUpdater, ActorUpdater actorUpdater) {
        this.eventIdUpdater = eventIdUpdater;
        this.deviceUpdater = deviceUpdater;
        this.actorUpdater = actorUpdater;
    }

    void update(JsonObject event, Identity identity) {
        // The updaters write separate fields (@id, device and actor), so their order does not
        // change the result; all changes land on the caller's object.
        eventIdUpdater.update(event);
        deviceUpdater.update(event, identity);
        actorUpdater.update(event, identity);
    }
}
