/*
 * Gives Retrofit a converter that reads the whole body with Gson straight into the declared type.
 * Unlike JsonConverterFactory it never looks at errno, so no ApiException is thrown here.
 */
package com.sellarel.framework.network.converter;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * The query server answers plain JSON, converted whole to the declared type.
 */
public final class QueryConverterFactory extends Converter.Factory {

    private final Gson gson = new Gson();

    public static QueryConverterFactory create() {
        return new QueryConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                try {
                    return gson.fromJson(value.charStream(), type);
                } finally {
                    // In finally, so the body is released even when Gson fails on malformed JSON.
                    value.close();
                }
            }
        };
    }
}
