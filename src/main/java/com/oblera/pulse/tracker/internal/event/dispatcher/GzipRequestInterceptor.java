/*
 * An OkHttp interceptor that compresses request bodies with gzip before they are sent.
 */
package com.oblera.pulse.tracker.internal.event.dispatcher;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

/**
 * Gzips the body of each request that has one and is not already encoded, and sets
 * Content-Encoding: gzip. The compressed body is built in memory, so it is sent with its length.
 */
class GzipRequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        // Requests with no body, or with Content-Encoding already set, pass through unchanged, so
        // a body is never compressed twice.
        if (original.body() == null || original.header("Content-Encoding") != null) {
            return chain.proceed(original);
        }
        Request compressed = original.newBuilder()
                .header("Content-Encoding", "gzip")
                .method(original.method(), gzip(original.body()))
                .build();
        return chain.proceed(compressed);
    }

    private RequestBody gzip(RequestBody body) throws IOException {
        Buffer buffer = new Buffer();
        BufferedSink gzipSink = Okio.buffer(new GzipSink(buffer));
        body.writeTo(gzipSink);
        gzipSink.close();
        // The gzip sink must be closed before the buffer is read, because closing writes the gzip
        // trailer. The new body keeps the original content type.
        return RequestBody.create(body.contentType(), buffer.readByteString());
    }
}
