/*
 * Works like BaseUrlHolder with its own host: each request's scheme, host and port are replaced by
 * it, and path and query are kept. Null or unparsable text leaves requests unchanged.
 */
package com.sellarel.framework.network.interceptor;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the requests to the API host the server named (its scheme, host and port), once known.
 */
public class HeaderInterceptor implements Interceptor {

    /**
     * Volatile, so a host set on one thread is seen by requests on other threads.
     */
    private volatile HttpUrl host;

    public void setHost(String host) {
        this.host = host == null ? null : HttpUrl.parse(host);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Copied to a local, so one request uses a single host even if setHost runs meanwhile.
        HttpUrl target = host;
        if (target != null) {
            HttpUrl url = request.url().newBuilder()
                    .scheme(target.scheme())
                    .host(target.host())
                    .port(target.port())
                    .build();
            request = request.newBuilder().url(url).build();
        }
        return chain.proceed(request);
    }
}
