/*
 * Rewrites the scheme, host and port of each outgoing request to a base URL set at runtime,
 * keeping path, query and headers. Until a base URL is set, requests pass unchanged.
 */
package com.sellarel.framework.network.interceptor;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Holds the base URL of the query server and sends each request there (scheme, host and port).
 */
public class BaseUrlHolder implements Interceptor {

    /**
     * Volatile, so a URL set on one thread is seen by requests running on OkHttp's threads.
     */
    private volatile HttpUrl baseUrl;

    public void setBaseUrl(String baseUrl) {
        // HttpUrl.parse gives null for text that is no http or https URL, which, like null, leaves
        // requests unchanged.
        this.baseUrl = baseUrl == null ? null : HttpUrl.parse(baseUrl);
    }

    public String getBaseUrl() {
        return baseUrl == null ? null : baseUrl.toString();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Read once into a local, so a concurrent setBaseUrl cannot change it between the null
        // check and its use.
        HttpUrl target = baseUrl;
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
