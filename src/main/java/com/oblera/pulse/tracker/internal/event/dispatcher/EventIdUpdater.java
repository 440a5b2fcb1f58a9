/*
 * Makes sure each event carries an id before it is sent.
 */
package com.oblera.pulse.tracker.internal.event.dispatcher;

import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * Gives an event without an "@id" a new random UUID there.
 */
class EventIdUpdater {

    static final String FIELD_ID = "@id";

    void update(JsonObject event) {
        // has checks only the key, so an event whose @id is JSON null keeps that null.
        if (!event.has(FIELD_ID)) {
            event.addProperty(FIELD_ID, UUID.randomUUID().toString());
        }
    }
}
