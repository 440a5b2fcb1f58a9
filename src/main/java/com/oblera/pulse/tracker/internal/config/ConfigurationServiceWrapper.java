package com.oblera.pulse.tracker.internal.config;

import android.util.Log;

import com.oblera.pulse.tracker.internal.repository.Configuration;

import retrofit2.Call;
import retrofit2.Response;

class ConfigurationServiceWrapper {

    private final ConfigurationService service;

    ConfigurationServiceWrapper(ConfigurationService service) {
        this.service = service;
    }

    /**
     * Executing as synchronous call makes sense only within the context of background job reserved
     * for NetworkTasks, where all asynchronous jobs should be performed.
     */

    private Response<Configuration> obtainResponse(Call<Configuration> call) {
        // Every exception from execute() becomes null, including I/O failures and converter
        // errors. Callers cannot tell a network failure from a bad body.
        try {
            return call.execute();
        } catch (Exception e) {
            return null;
        }
    }

    private Configuration parseResponse(Response<Configuration> response) {
        // A missing response or any non-2xx status yields null.
        if (response != null && response.isSuccessful()) {
            Configuration configuration = response.body();
            if (configuration == null) {
                // Failures of logging itself are swallowed, so this warning never turns into an
                // exception. The null body is still returned.
                try {
                    Log.w("PULSE", "Got response from configuration server but can't parse it." +
                            " Either server is broken, or Proguard is misconfigured.");
                } catch (Exception e) {
                }
            }
            return configuration;
        }
        return null;
    }

    private Call<Configuration> prepareCall() {
        return service.configuration();
    }

    /**
     * Fetches content of Configuration file from remote host
     */

    public Configuration fetchConfiguration() {
        return parseResponse(obtainResponse(prepareCall()));
    }

}
