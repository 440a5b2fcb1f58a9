/*
 * Retrofit converter factory that sends a Batch request body as the string from getJsonString,
 * with an application/json media type; it leaves every other type to later factories.
 */
package com.oblera.pulse.tracker.internal.event.dispatcher;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

class ConverterFactory extends Converter.Factory {

    static final MediaType APPLICATION_JSON
            = MediaType.parse("application/json");

    @Override
    public Converter<Batch, RequestBody> requestBodyConverter(Type type,
                                                              Annotation[] parameterAnnotations,
                                                              Annotation[] methodAnnotations,
                                                              Retrofit retrofit) {
        // Returning null for types other than Batch lets Retrofit fall through to the next
        // registered factory, such as Gson.
        if (type == null || type != Batch.class) {
            return null;
        }
        return new RequestConverter();
    }

    static class RequestConverter implements Converter<Batch, RequestBody> {

        @Override
        public RequestBody convert(Batch value) throws IOException {
            return RequestBody.create(APPLICATION_JSON, value.getJsonString());
        }
    }
}
