package com.oblera.pulse.tracker.internal.event.dispatcher;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

class DataCollectorServiceWrapper {

    /**
     * -1 is not an HTTP status. It stands for any exception thrown while executing the call, not
     * only missing connectivity.
     */
    public static final int NO_INTERNET = -1;
    public static final int SUCCESS = 200;
    public static final int BAD_REQUEST = 400;

    private final DataCollectorService service;

    DataCollectorServiceWrapper(DataCollectorService service) {
        this.service = service;
    }

    /**
     * This method takes place within the context of background job reserved
     * for NetworkTasks, where all asynchronous jobs should be performed.
     */

    private Response<ResponseBody> obtainResponse(Call<ResponseBody> call) {
        try {
            return call.execute();
        } catch (Exception e) {
            return null;
        }
    }

    private Call<ResponseBody> prepareCall(Batch batch) {
        return service.dispatch(batch);
    }

    /**
     * Sends event data to remote server
     */

    public int dispatchEvents(Batch batch) {
        // The call runs synchronously and blocks the calling thread until the response or a
        // failure.
        Response<ResponseBody> response = obtainResponse(prepareCall(batch));
        if (response == null) {
            return NO_INTERNET;
        }
        // Any HTTP status, including 4xx and 5xx, is returned unchanged for the caller to
        // interpret.
        return response.code();
    }
}
