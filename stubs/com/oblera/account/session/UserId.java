// Stand-in for the outside account SDK (com.oblera.account): a user's two ids, the new one (a UUID)
// and the numeric legacy one.
package com.oblera.account.session;

public class UserId {
    private final String id;
    private final String legacyId;

    public UserId(String id, String legacyId) {
        this.id = id;
        this.legacyId = legacyId;
    }

    public String getId() { return id; }

    public String getLegacyId() { return legacyId; }
}
