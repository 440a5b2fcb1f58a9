/*
 * Retrofit converter factory that turns a response body into one Configuration. It has the next
 * converter in the chain (the Gson factory, which the configuration module registers after this
 * one) parse the body as a map from names to Configuration entries. It then returns only the entry
 * stored under the configuration name given at construction.
 */
package com.oblera.pulse.tracker.internal.config;

import com.oblera.pulse.tracker.internal.repository.Configuration;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

class ConverterFactory extends Converter.Factory {

    private final String configurationName;

    ConverterFactory(String configurationName) {
        this.configurationName = configurationName;
    }

    @Override
    public Converter<ResponseBody, Configuration> responseBodyConverter(Type type,
                                                                        Annotation[] annotations,
                                                                        Retrofit retrofit) {
        // Returning null for any type other than Configuration tells Retrofit to try the factories
        // registered after this one.
        if (type == null || type != Configuration.class) {
            return null;
        }
        if (retrofit == null) {
            return null;
        }
        // Passing this factory as the one to skip makes Retrofit return a later converter, so the
        // body is parsed as the name-keyed envelope and not back into this converter.
        Converter<ResponseBody, ConfigurationEnvelope> converter =
                retrofit.nextResponseBodyConverter(this, ConfigurationEnvelope.class, annotations);
        return new ResponseConverter(converter, configurationName);
    }

    static class ResponseConverter implements Converter<ResponseBody, Configuration> {

        private final Converter<ResponseBody, ConfigurationEnvelope> delegate;
        private final String configurationName;

        ResponseConverter(Converter<ResponseBody, ConfigurationEnvelope> delegate,
                          String configurationName) {
            this.delegate = delegate;
            this.configurationName = configurationName;
        }

        @Override
        public Configuration convert(ResponseBody value) throws IOException {
            ConfigurationEnvelope envelope = delegate.convert(value);
            // A name missing from the envelope also yields null; for example, an envelope with
            // keys a and b and the name c gives null.
            return envelope != null ? envelope.get(configurationName) : null;
        }
    }

    /** Data model */

    private static class ConfigurationEnvelope
            extends HashMap<String, Configuration> {

        @Override
        public String toString() {
            return "ConfigurationEnvelope" + super.toString();
        }
    }
}
