/*
 * Lets the rest of the chain run, then throws a NetworkException with the status code and reason
 * for any answer outside 200-299.
 */
package com.sellarel.framework.network.interceptor;

import com.sellarel.framework.network.exception.NetworkException;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Turns an HTTP answer that is no success into a {@link NetworkException}.
 */
public class CommonInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (!response.isSuccessful()) {
            int code = response.code();
            String message = response.message();
            // Closed before throwing because the caller never receives this response and could not
            // release its body.
            response.close();
            throw new NetworkException(code, message);
        }
        return response;
    }
}
