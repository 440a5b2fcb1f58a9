// Stand-in for the outside account SDK (com.oblera.account): a user's profile access; answers from
// the in-memory session, and fails when that session has ended.
package com.oblera.account.session;

import com.oblera.account.engine.integration.ResultCallback;
import com.oblera.account.model.error.ClientError;
import com.oblera.account.network.response.ProfileData;

public class Profile {
    private final User user;

    Profile(User user) {
        this.user = user;
    }

    /** Reports the profile through the callback, on the caller's thread. */
    public void get(ResultCallback<ProfileData> callback) {
        if (!user.isLive()) {
            callback.onError(new ClientError("Session has ended for user " + user.getUserId().getId()));
            return;
        }
        callback.onSuccess(user.profileData());
    }

    /** Blocking form; throws IllegalStateException when the session has ended. */
    public ProfileData getData() {
        if (!user.isLive()) {
            throw new IllegalStateException("Session has ended for user " + user.getUserId().getId());
        }
        return user.profileData();
    }
}
