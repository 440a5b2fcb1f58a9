/*
 * Holds the two base URLs of one entry. Gson matches JSON keys to field names, so renaming a field
 * leaves it null for JSON that was stored before the rename.
 */
package com.oblera.pulse.tracker.internal.repository;

/**
 * One named entry of the remote configuration file. Read and stored with Gson.
 */
public class Configuration {

    /** Base URL of the data collector (ends with "/"). */
    public String datacollector;

    /** Base URL of the CIS identification server (ends with "/"). */
    public String cis;

    public Configuration() {
    }

    public Configuration(String datacollector, String cis) {
        this.datacollector = datacollector;
        this.cis = cis;
    }
}
