/*
 * An immutable record of this installation's identity, as stored by IdentityDao and sent to CIS.
 * Gson reads and writes the fields by name, so renaming one makes identities stored earlier read
 * that field as null, 0 or false.
 */
package com.oblera.pulse.tracker.internal.repository;

/**
 * The identity of this installation as known to CIS. Stored with Gson.
 * <p>
 * Tracking flags are encoded as 0 (unset), 1 (tracking on) and 2 (tracking off).
 */
public class Identity {

    /** Local id of the record; 0 is used throughout. */
    public final long id;
    /** Local version of the record; 0 is used throughout. */
    public final int version;
    public final String environmentId;
    /** The logged-in user, or null. */
    public final String userId;
    /** The JWE token that CIS returned. */
    public final String jweToken;
    /** Tracking flag of the user; 0 is used throughout. */
    public final int doTrackingUser;
    /** Tracking flag of the app, sent to and returned by CIS as doTracking. */
    public final int doTrackingApp;
    /** True when the values come from a CIS reply. */
    public final boolean fromServer;

    public Identity(long id, int version, String environmentId, String userId, String jweToken,
                    int doTrackingUser, int doTrackingApp, boolean fromServer) {
        this.id = id;
        this.version = version;
        this.environmentId = environmentId;
        this.userId = userId;
        this.jweToken = jweToken;
        this.doTrackingUser = doTrackingUser;
        this.doTrackingApp = doTrackingApp;
        this.fromServer = fromServer;
    }

    /**
     * Prints only environmentId, userId, doTrackingApp and fromServer, so the JWE token stays out
     * of any text built through toString.
     */
    @Override
    public String toString() {
        return "Identity{" +
                "environmentId='" + environmentId + '\'' +
                ", userId='" + userId + '\'' +
                ", doTrackingApp=" + doTrackingApp +
                ", fromServer=" + fromServer +
                '}';
    }
}
