/*
 * Holds what the app passes in when it sets up the tracker and hands these values out through
 * getters. Nothing here reads or checks the options; they are only stored so other code can look
 * them up by name.
 */
package com.oblera.pulse.tracker.environment;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * What the app hands to the tracker: its context, the URL of the configuration file, the
 * configuration options and the advertising id.
 * <p>
 * Options read by the tracker: {@code configuration_name} (String), {@code interval_between_dispatches}
 * (Long, milliseconds), and the optional {@code configuration_url}, {@code data_collector_url} and
 * {@code cis_url} (String).
 */
public class PulseEnvironment {

    private final Context context;
    private final String configurationUrl;
    private final Map<String, Object> options;
    private final String advertisingId;

    public PulseEnvironment(Context context, String configurationUrl, Map<String, Object> options,
                            String advertisingId) {
        this.context = context;
        this.configurationUrl = configurationUrl;
        // The options are copied into a new HashMap, and a null map becomes an empty one. As a
        // result, getConfigurationOption never meets a null map, and later changes to the caller's
        // map do not show here.
        this.options = options == null ? new HashMap<String, Object>() : new HashMap<>(options);
        this.advertisingId = advertisingId;
    }

    public Context getContext() {
        return context;
    }

    public String getConfigurationUrl() {
        return configurationUrl;
    }

    /**
     * Returns the option value, or null when the option is absent.
     */
    public Object getConfigurationOption(String name) {
        return options.get(name);
    }

    public String getAdvertisingId() {
        return advertisingId;
    }
}
