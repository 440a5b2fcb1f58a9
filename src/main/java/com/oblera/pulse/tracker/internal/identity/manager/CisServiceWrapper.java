/*
 * Runs one blocking CIS identify call through the Retrofit service and turns every failure into a
 * null Identity, so callers need only a null check.
 */
package com.oblera.pulse.tracker.internal.identity.manager;

import android.util.Log;

import com.oblera.pulse.tracker.internal.repository.Identity;

import retrofit2.Call;
import retrofit2.Response;

class CisServiceWrapper {
    private final CisService service;

    CisServiceWrapper(CisService service) {
        this.service = service;
    }

    public Identity fetchIdentity(Identity request) {
        return parseResponse(obtainResponse(prepareCall(request)));
    }

    private Call<Identity> prepareCall(Identity request) {
        return service.identify(request);
    }

    /**
     * execute runs synchronously on the calling thread, and any exception it throws, including
     * network errors, becomes null here.
     */
    private Response<Identity> obtainResponse(Call<Identity> call) {
        try {
            return call.execute();
        } catch (Exception e) {
            return null;
        }
    }

    private Identity parseResponse(Response<Identity> response) {
        if (response == null || !response.isSuccessful()) {
            return null;
        }

        Identity result = response.body();
        // A successful response can also carry a null body when ResponseConverter rejects the
        // envelope data.
        if (result == null) {
            // Probably wrong data from CIS.
            try {
                Log.w("PULSE", "Got response from CIS server but can't parse it. " +
                        "Either server is broken, or Proguard is misconfigured.");
            } catch (Exception ignored) {
            }
        }

        return result;
    }
}
