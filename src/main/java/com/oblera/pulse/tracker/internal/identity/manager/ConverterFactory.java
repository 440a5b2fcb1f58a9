/*
 * Adapts between the app's Identity record and the JSON shape the CIS server uses by wrapping the
 * next converter in the Retrofit chain, which is normally Gson. On a request, RequestConverter
 * builds an IdentityData from an Identity plus the current advertising ID and hands it to the
 * delegate to serialize. On a response, the delegate decodes an IdentityEnvelope, and
 * ResponseConverter checks its data and then builds a new Identity or yields null. The factory
 * must be registered ahead of the Gson factory so that it claims Identity first.
 */
package com.oblera.pulse.tracker.internal.identity.manager;

import com.oblera.pulse.tracker.environment.PulseEnvironment;
import com.oblera.pulse.tracker.internal.repository.Identity;
import com.oblera.pulse.tracker.internal.utils.TextUtils;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

class ConverterFactory extends Converter.Factory {
    private final PulseEnvironment pulseEnvironment;

    ConverterFactory(PulseEnvironment pulseEnvironment) {
        this.pulseEnvironment = pulseEnvironment;
    }

    @Override
    public Converter<Identity, RequestBody> requestBodyConverter(Type type, Annotation[] annotations,
                                                           Annotation[] methodAnnotations,
                                                           Retrofit retrofit) {
        // Returning null tells Retrofit that this factory does not handle the type, so every other
        // body type falls through to later factories.
        if (type != Identity.class || retrofit == null) {
            return null;
        } else {
            // nextRequestBodyConverter skips this factory and finds the next one that can write
            // IdentityData, so the wrapping never recurses into itself.
            Converter<IdentityData, RequestBody> requestConverter = retrofit.nextRequestBodyConverter(this, IdentityData.class, annotations, methodAnnotations);
            return new RequestConverter(requestConverter, pulseEnvironment);
        }
    }

    @Override
    public Converter<ResponseBody, Identity> responseBodyConverter(Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {
        if (type != Identity.class || retrofit == null) {
            return null;
        } else {
            // The same lookup for reading: the delegate parses the raw body as the whole envelope,
            // not as an Identity.
            Converter<ResponseBody, IdentityEnvelope> responseConverter = retrofit.nextResponseBodyConverter(this, IdentityEnvelope.class, annotations);
            return new ResponseConverter(responseConverter);
        }
    }

    // Identity data as sent to and received from the CIS server.
    static class IdentityData {
        public final String environmentId;
        public final String jwe;
        public final String userId;
        public final String deviceId;
        public final String adId;
        public final Boolean doTracking;

        IdentityData(String environmentId, String jwe, String userId, String deviceId, String adId, Boolean doTracking) {
            this.environmentId = environmentId;
            this.jwe = jwe;
            this.userId = userId;
            this.deviceId = deviceId;
            this.adId = adId;
            this.doTracking = doTracking;
        }

        /**
         * Compares all six fields with null-safe equality, and two nulls count as equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || IdentityData.class != o.getClass()) return false;

            IdentityData that = (IdentityData) o;
            if (environmentId != null ? !environmentId.equals(that.environmentId) : that.environmentId != null) return false;
            if (jwe != null ? !jwe.equals(that.jwe) : that.jwe != null) return false;
            if (userId != null ? !userId.equals(that.userId) : that.userId != null) return false;
            if (deviceId != null ? !deviceId.equals(that.deviceId) : that.deviceId != null) return false;
            if (adId != null ? !adId.equals(that.adId) : that.adId != null) return false;
            return doTracking != null ? doTracking.equals(that.doTracking) : that.doTracking == null;
        }

        @Override
        public int hashCode() {
            // Folds each field's hash with the usual 31 multiplier, and a null field counts as 0,
            // so an instance with every field null hashes to 0.
            int result = environmentId != null ? environmentId.hashCode() : 0;
            result = 31 * result + (jwe != null ? jwe.hashCode() : 0);
            result = 31 * result + (userId != null ? userId.hashCode() : 0);
            result = 31 * result + (deviceId != null ? deviceId.hashCode() : 0);
            result = 31 * result + (adId != null ? adId.hashCode() : 0);
            result = 31 * result + (doTracking != null ? doTracking.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "IdentityData{" +
                    "environmentId='" + environmentId + '\'' +
                    ", jwe='" + jwe + '\'' +
                    ", userId='" + userId + '\'' +
                    ", deviceId='" + deviceId + '\'' +
                    ", adId='" + adId + '\'' +
                    ", doTracking=" + doTracking +
                    '}';
        }
    }

    // Whole response envelope of the CIS server.
    static class IdentityEnvelope {
        /**
         * The fields are public and mutable and there is no constructor, so the JSON delegate can
         * fill them. ResponseConverter reads only data.
         */
        public IdentityData data;
        public String status;
        public String type;
        public Integer code;

        @Override
        public String toString() {
            return "IdentityEnvelope{" +
                    "data=" + data +
                    ", status='" + status + '\'' +
                    ", type='" + type + '\'' +
                    ", code=" + code +
                    '}';
        }
    }

    static class ResponseConverter implements Converter<ResponseBody, Identity> {
        private final Converter<ResponseBody, IdentityEnvelope> delegate;

        ResponseConverter(Converter<ResponseBody, IdentityEnvelope> delegate) {
            this.delegate = delegate;
        }

        /**
         * Requires a non-empty environmentId, a non-empty jwe and an explicit doTracking value.
         * userId may be missing.
         */
        private static boolean isValidResponse(IdentityData identityData) {
            return !TextUtils.isEmpty(identityData.environmentId)
                    && !TextUtils.isEmpty(identityData.jwe)
                    && identityData.doTracking != null;
        }

        @Override
        public Identity convert(ResponseBody value) throws IOException {
            // The delegate may throw IOException on unreadable JSON, and that exception passes up
            // to Retrofit. A null envelope or missing data returns null instead.
            IdentityEnvelope identityEnvelope = delegate.convert(value);
            IdentityData identityData = identityEnvelope != null ? identityEnvelope.data : null;
            if (identityData == null || !isValidResponse(identityData)) {
                return null;
            }
            // After the check only userId can still be empty, and an empty userId is stored as
            // null. The tracking flag is encoded as 1 for true and 2 for false, the same codes
            // RequestConverter reads. For example, data with doTracking false and userId "" gives
            // code 2 and a null userId.
            return new Identity(
                    0L,
                    0,
                    TextUtils.isEmpty(identityData.environmentId) ? null : identityData.environmentId,
                    TextUtils.isEmpty(identityData.userId) ? null : identityData.userId,
                    TextUtils.isEmpty(identityData.jwe) ? null : identityData.jwe,
                    0,
                    Boolean.TRUE.equals(identityData.doTracking) ? 1 : 2,
                    true
            );
        }
    }

    static class RequestConverter implements Converter<Identity, RequestBody> {
        private final Converter<IdentityData, RequestBody> delegate;
        private final PulseEnvironment pulseEnvironment;

        RequestConverter(Converter<IdentityData, RequestBody> delegate, PulseEnvironment pulseEnvironment) {
            this.delegate = delegate;
            this.pulseEnvironment = pulseEnvironment;
        }

        @Override
        public RequestBody convert(Identity value) throws IOException {
            // 1 enables tracking, 2 disables it, anything else leaves it unset
            Boolean doTrackingApp = value.doTrackingApp == 1 ? Boolean.TRUE : value.doTrackingApp == 2 ? Boolean.FALSE : null;
            // Read on every conversion, so each request carries the advertising ID that is current
            // when it is sent.
            String advertisingId = pulseEnvironment.getAdvertisingId();

            // Copies environmentId, jweToken and userId unchanged, so empty strings are sent as
            // they are, while the response side turns empty values into null.
            return delegate.convert(new IdentityData(value.environmentId, value.jweToken, value.userId, advertisingId, advertisingId, doTrackingApp));
        }
    }
}
