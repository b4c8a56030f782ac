/*
 * Supplies the base OkHttp client and the two Retrofit instances that RetrofitManager wraps. Each
 * client built here adds fixed protocol, User-Agent, encoding and Accept headers to every request.
 * The two Retrofit builders differ only in converter and default base URL, and both prefer the
 * EnvironmentConfig base URL when one is set.
 */
package com.sellarel.framework.network.config;

import com.sellarel.framework.network.EnvironmentConfig;
import com.sellarel.framework.network.converter.JsonConverterFactory;
import com.sellarel.framework.network.converter.QueryConverterFactory;

import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.Retrofit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class RetrofitFactory {

    private static RetrofitFactory instance;
    private static String userAgentSuffix = "     rafy/1.6.5.2";

    /**
     * Lazily creates the single factory, rechecking under the class lock so concurrent first calls
     * build only one.
     */
    public static RetrofitFactory getInstance() {
        if (instance == null) {
            synchronized (RetrofitFactory.class) {
                if (instance == null) {
                    instance = new RetrofitFactory();
                }
            }
        }
        return instance;
    }

    public OkHttpClient createHttpClient() {
        return new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    // If the property is unset, string concatenation turns it into the text null
                    // followed by the suffix.
                    String agent = System.getProperty("http.agent");
                    Request originalRequest = chain.request();
                    // addHeader appends rather than replaces, so a request already carrying one of
                    // these names sends both values.
                    Request.Builder requestBuilder = originalRequest.newBuilder()
                            .addHeader("http.protocol.version", "HTTP/1.1")
                            .addHeader("User-Agent", agent + userAgentSuffix)
                            .addHeader("Accept-Encoding", "UTF-8")
                            .addHeader("Accept", "application/json");
                    return chain.proceed(requestBuilder.build());
                })
                .build();
    }

    public Retrofit createApiRetrofit(OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(EnvironmentConfig.hasBaseUrl() ? EnvironmentConfig.getBaseUrl() : "https://dev.api-host.example")
                .addConverterFactory(JsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(client)
                .build();
    }

    public Retrofit createQueryRetrofit(OkHttpClient client) {
        // Built like the API Retrofit, but responses pass through QueryConverterFactory and the
        // fallback base URL is the query host.
        return new Retrofit.Builder()
                .baseUrl(EnvironmentConfig.hasBaseUrl() ? EnvironmentConfig.getBaseUrl() : "http://query.api-host.example")
                .addConverterFactory(QueryConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(client)
                .build();
    }
}
