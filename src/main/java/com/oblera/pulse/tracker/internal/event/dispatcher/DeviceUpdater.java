/*
 * Fills in the event's device details from the identity, the environment's advertising id and
 * Android's Build values, changing the event in place.
 */
package com.oblera.pulse.tracker.internal.event.dispatcher;

import android.os.Build;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.oblera.pulse.tracker.environment.PulseEnvironment;
import com.oblera.pulse.tracker.internal.repository.Identity;

/**
 * Sets the "device" object of an event: environment id, advertising id, OS and model. Fields the
 * event already has in "device" are overwritten; its other fields are kept.
 */
class DeviceUpdater {

    private final PulseEnvironment pulseEnvironment;

    DeviceUpdater(PulseEnvironment pulseEnvironment) {
        this.pulseEnvironment = pulseEnvironment;
    }

    void update(JsonObject event, Identity identity) {
        JsonElement existing = event.get("device");
        // A device value that is not a JSON object is replaced by an empty one. Environment id and
        // advertising id are written only when non-null, so an existing value survives a null. The
        // OS and hardware fields are always written.
        JsonObject device = existing != null && existing.isJsonObject() ? existing.getAsJsonObject() : new JsonObject();
        if (identity.environmentId != null) {
            device.addProperty("environmentId", identity.environmentId);
        }
        if (pulseEnvironment.getAdvertisingId() != null) {
            device.addProperty("advertisingId", pulseEnvironment.getAdvertisingId());
        }
        device.addProperty("osType", "Android");
        // If a Build value is null, Gson's addProperty stores JSON null rather than skipping the
        // field.
        device.addProperty("osVersion", Build.VERSION.RELEASE);
        device.addProperty("manufacturer", Build.MANUFACTURER);
        device.addProperty("model", Build.MODEL);
        event.add("device", device);
    }
}
