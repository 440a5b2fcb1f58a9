/*
 * Pairs the JSON sent to the collector with the storage ids to delete once the collector accepts
 * it.
 */
package com.oblera.pulse.tracker.internal.event.dispatcher;

import com.google.gson.JsonArray;

import java.util.List;

/**
 * Events ready to send, as one JSON array, with the storage ids they came from.
 */
class Batch {

    private final List<Long> eventIds;
    private final JsonArray events;

    Batch(List<Long> eventIds, JsonArray events) {
        this.eventIds = eventIds;
        this.events = events;
    }

    List<Long> getEventIds() {
        return eventIds;
    }

    boolean isEmpty() {
        // Emptiness is judged by the ids. EventLoader adds one id per event, so ids and events
        // have the same length.
        return eventIds.isEmpty();
    }

    /**
     * The events as a JSON array.
     */
    String getJsonString() {
        return events.toString();
    }
}
