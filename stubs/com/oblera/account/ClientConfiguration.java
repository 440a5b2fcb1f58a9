// Stand-in for the outside account SDK (com.oblera.account): holds the client configuration
// (environment URL, client id, client secret) that the app hands over; nothing is contacted.
package com.oblera.account;

public class ClientConfiguration {
    private static ClientConfiguration current;

    private final String environment;
    private final String clientId;
    private final String clientSecret;

    public ClientConfiguration(String environment, String clientId, String clientSecret) {
        this.environment = environment;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    public static synchronized void set(ClientConfiguration configuration) {
        current = configuration;
    }

    /** The configuration last passed to set, or null. */
    public static synchronized ClientConfiguration get() {
        return current;
    }

    public String getEnvironment() { return environment; }

    public String getClientId() { return clientId; }

    public String getClientSecret() { return clientSecret; }
}
