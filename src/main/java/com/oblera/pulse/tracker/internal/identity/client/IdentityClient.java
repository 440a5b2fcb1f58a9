/*
 * Keeps the current user id and tells listeners when it changes, treating null and empty as logged
 * out.
 */
package com.oblera.pulse.tracker.internal.identity.client;

import com.oblera.pulse.tracker.internal.utils.TextUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Where the app sets the logged-in user id. Listeners hear of each change.
 */
public class IdentityClient {

    public interface Listener {
        /**
         * Called on the thread that set the user id; userId is null after a logout.
         */
        void onUserIdChanged(String userId);
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private String userId;

    IdentityClient() {
    }

    /**
     * Sets the logged-in user id; null or "" means no user. Listeners are told only when the value
     * differs from the current one.
     */
    public void setUserId(String userId) {
        String newUserId = TextUtils.isEmpty(userId) ? null : userId;
        synchronized (this) {
            // Comparing and assigning under one lock stops two threads setting the same id from
            // both seeing a change. Listeners are called outside the lock. For example,
            // setUserId("") after setUserId(null) becomes null, matches, and notifies no one.
            if (newUserId == null ? this.userId == null : newUserId.equals(this.userId)) {
                return;
            }
            this.userId = newUserId;
        }
        for (Listener listener : listeners) {
            listener.onUserIdChanged(newUserId);
        }
    }

    public synchronized String getUserId() {
        return userId;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }
}
