/*
 * Stores each event under a key made of a prefix and a number, taken from a counter kept in the
 * same file. getAll and isEmpty scan every key in the file and keep only those with the prefix.
 */
package com.oblera.pulse.tracker.internal.repository;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Collection;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Keeps tracked events as JSON in private SharedPreferences, each under its own increasing id.
 */
public class EventDao {

    private static final String KEY_NEXT_ID = "next_id";
    private static final String EVENT_KEY_PREFIX = "event_";

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    EventDao(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Stores a copy of the event under a new id.
     */
    public synchronized void add(JsonObject event) {
        // The counter starts at 1 when absent. With the counter at 5, the event goes under event_5
        // and the counter becomes 6, both written by one editor. The lock, plus apply updating
        // memory at once, keeps two adds from taking the same id.
        long id = preferences.getLong(KEY_NEXT_ID, 1L);
        preferences.edit()
                .putLong(KEY_NEXT_ID, id + 1)
                .putString(EVENT_KEY_PREFIX + id, gson.toJson(event))
                .apply();
    }

    /**
     * Returns all stored events by id, oldest first.
     */
    public synchronized SortedMap<Long, JsonObject> getAll() {
        SortedMap<Long, JsonObject> events = new TreeMap<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (entry.getKey().startsWith(EVENT_KEY_PREFIX)) {
                // The part after the prefix is parsed as a number. That makes the TreeMap order
                // event_10 after event_9, whereas string order would put it before event_2.
                long id = Long.parseLong(entry.getKey().substring(EVENT_KEY_PREFIX.length()));
                events.put(id, gson.fromJson((String) entry.getValue(), JsonObject.class));
            }
        }
        return events;
    }

    public synchronized boolean isEmpty() {
        for (String key : preferences.getAll().keySet()) {
            if (key.startsWith(EVENT_KEY_PREFIX)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes the events with these ids. Unknown ids are ignored.
     */
    public synchronized void delete(Collection<Long> ids) {
        // One editor applies all the removals together. The counter is never reset, so deleted ids
        // are not handed out again.
        SharedPreferences.Editor editor = preferences.edit();
        for (Long id : ids) {
            editor.remove(EVENT_KEY_PREFIX + id);
        }
        editor.apply();
    }
}
