/*
 * Takes events from the app, stores each one through EventDao, and only then notifies listeners;
 * this is how the dispatcher's source learns there is something to send.
 */
package com.oblera.pulse.tracker.internal.event.client;

import com.google.gson.JsonObject;
import com.oblera.pulse.tracker.internal.repository.EventDao;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Where the app tracks events. Each event is stored, then listeners are told.
 */
public class EventClient {

    public interface Listener {
        /**
         * Called on the thread that tracked the event, after it was stored.
         */
        void onEventAdded();
    }

    private final EventDao eventDao;
    /**
     * A copy-on-write list lets track iterate while another thread adds a listener, with no lock
     * and no ConcurrentModificationException. A listener added twice is called twice.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    EventClient(EventDao eventDao) {
        this.eventDao = eventDao;
    }

    public void track(JsonObject event) {
        eventDao.add(event);
        for (Listener listener : listeners) {
            listener.onEventAdded();
        }
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }
}
