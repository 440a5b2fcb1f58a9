// Stand-in for the outside account SDK (com.oblera.account): a signed-in user. Sessions live in an
// in-memory static registry: signIn creates one (ids and name computed from the email),
// resumeSession/resumeLastSession find a live one, logout ends it. Callbacks run synchronously.
package com.oblera.account.session;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.oblera.account.engine.integration.ResultCallback;
import com.oblera.account.model.error.ClientError;
import com.oblera.account.network.response.ProfileData;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class User implements Parcelable {
    /** Live sessions by id, in sign-in order (the last entry is the last signed in). */
    private static final Map<String, User> SESSIONS = new LinkedHashMap<>();

    private final UserId userId;
    private final String email;

    private User(String id, String legacyId, String email) {
        this.userId = new UserId(id, legacyId);
        this.email = email;
    }

    /** Used by the stand-in sign-in activity (and tests): creates a live session for the email. */
    public static synchronized User signIn(String email) {
        String normalized = email.trim().toLowerCase(Locale.ROOT);
        UUID uuid = UUID.nameUUIDFromBytes(("oblera:" + normalized).getBytes(StandardCharsets.UTF_8));
        String legacyId = String.valueOf((uuid.getMostSignificantBits() >>> 1) % 90_000_000L + 10_000_000L);
        User user = new User(uuid.toString(), legacyId, normalized);
        SESSIONS.remove(user.userId.getId());
        SESSIONS.put(user.userId.getId(), user);
        return user;
    }

    /** Resumes the live session whose id or legacy id equals userId. */
    public static void resumeSession(Context context, String userId, ResultCallback<User> callback) {
        User found = null;
        synchronized (User.class) {
            for (User u : SESSIONS.values()) {
                if (u.userId.getId().equals(userId) || u.userId.getLegacyId().equals(userId)) {
                    found = u;
                }
            }
        }
        if (found == null) {
            callback.onError(new ClientError("No live session for user " + userId));
        } else {
            callback.onSuccess(found);
        }
    }

    /** Resumes the last signed-in session that is still live. */
    public static void resumeLastSession(Context context, ResultCallback<User> callback) {
        User last = null;
        synchronized (User.class) {
            List<User> all = new ArrayList<>(SESSIONS.values());
            if (!all.isEmpty()) last = all.get(all.size() - 1);
        }
        if (last == null) {
            callback.onError(new ClientError("No session to resume"));
        } else {
            callback.onSuccess(last);
        }
    }

    public UserId getUserId() {
        return userId;
    }

    public Profile getProfile() {
        return new Profile(this);
    }

    /** Ends this session; the callback may be null. */
    public void logout(ResultCallback<Void> callback) {
        boolean removed;
        synchronized (User.class) {
            removed = SESSIONS.remove(userId.getId()) != null;
        }
        if (callback == null) return;
        if (removed) {
            callback.onSuccess(null);
        } else {
            callback.onError(new ClientError("No live session for user " + userId.getId()));
        }
    }

    boolean isLive() {
        synchronized (User.class) {
            return SESSIONS.containsKey(userId.getId());
        }
    }

    ProfileData profileData() {
        return new ProfileData(email, formatName(email));
    }

    /** "anna.berg@example.com" -> "Anna Berg". */
    private static String formatName(String email) {
        int at = email.indexOf('@');
        String local = at >= 0 ? email.substring(0, at) : email;
        StringBuilder sb = new StringBuilder();
        for (String part : local.split("[._+\\-]+")) {
            if (part.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId.getId());
        dest.writeString(userId.getLegacyId());
        dest.writeString(email);
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in.readString(), in.readString(), in.readString());
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
