/*
 * Builds one batch from every event EventDao returns, updating each with the given identity in the
 * order the map yields them.
 */
package com.oblera.pulse.tracker.internal.event.dispatcher;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.oblera.pulse.tracker.internal.repository.EventDao;
import com.oblera.pulse.tracker.internal.repository.Identity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads all stored events and updates them into a {@link Batch}. The stored events are not
 * changed.
 */
class EventLoader {

    private final EventDao eventDao;
    private final EventUpdater eventUpdater;

    EventLoader(EventDao eventDao, EventUpdater eventUpdater) {
        this.eventDao = eventDao;
        this.eventUpdater = eventUpdater;
    }

    Batch load(Identity identity) {
        List<Long> ids = new ArrayList<>();
        JsonArray events = new JsonArray();
        // Each event is updated on the object getAll returned, then added to the array. Its id
        // goes into the list at the same index, which keeps Batch's ids and events aligned. An
        // empty store gives an empty batch, which the processor does not send.
        for (Map.Entry<Long, JsonObject> entry : eventDao.getAll().entrySet()) {
            JsonObject event = entry.getValue();
            eventUpdater.update(event, identity);
            ids.add(entry.getKey());
            events.add(event);
        }
        return new Batch(ids, events);
    }
}
