/*
 * Writes identity fields into the event's actor object, changing the event in place.
 */
package com.oblera.pulse.tracker.internal.event.dispatcher;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.oblera.pulse.tracker.internal.repository.Identity;

/**
 * Sets the "actor" object of an event from the stored identity: environment id and, when a user
 * is logged in, user id. Other fields of an existing "actor" are kept.
 */
class ActorUpdater {

    void update(JsonObject event, Identity identity) {
        JsonElement existing = event.get("actor");
        // An actor that is missing or is not a JSON object is replaced by an empty object. Null
        // identity fields are skipped, so a userId already in the event stays when identity.userId
        // is null.
        JsonObject actor = existing != null && existing.isJsonObject() ? existing.getAsJsonObject() : new JsonObject();
        if (identity.environmentId != null) {
            actor.addProperty("environmentId", identity.environmentId);
        }
        if (identity.userId != null) {
            actor.addProperty("userId", identity.userId);
        }
        event.add("actor", actor);
    }
}
