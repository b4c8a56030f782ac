/*
 * Builds Retrofit response converters that unwrap the server's errno/err/data envelope with one
 * shared Gson. For each declared type it decides once whether that type is a TaskResult. Each body
 * is then parsed to a JSON tree and checked for errno. It is either converted or turned into an
 * ApiException, which leaves convert unchecked.
 */
package com.sellarel.framework.network.converter;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sellarel.framework.network.exception.ApiException;
import com.sellarel.framework.task.TaskResult;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Reads the server's envelope {"errno":0,"err":"","data":...}: errno 0 gives the data converted to
 * the declared type (a TaskResult type gets the envelope itself); any other errno throws an
 * {@link ApiException}. An answer without errno is converted whole.
 */
public final class JsonConverterFactory extends Converter.Factory {

    private final Gson gson;

    private JsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static JsonConverterFactory create() {
        return new JsonConverterFactory(new Gson());
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
        // Decided once per declared type, not per response; subclasses of TaskResult count too,
        // and their errno and err fields are filled through SerializedName.
        final boolean wantsEnvelope = TaskResult.class.isAssignableFrom(TypeToken.get(type).getRawType());
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                try {
                    JsonElement root = new JsonParser().parse(value.charStream());
                    // A body that is an array or a primitive, or an object with no errno member,
                    // skips the envelope rules.
                    if (!root.isJsonObject() || !((JsonObject) root).has("errno")) {
                        return gson.fromJson(root, type);
                    }
                    JsonObject envelope = (JsonObject) root;
                    int errno = envelope.get("errno").getAsInt();
                    if (errno != 0) {
                        JsonElement err = envelope.get("err");
                        // A missing or JSON-null err gives a null message; e.g.
                        // {"errno":3,"err":"x"} throws an ApiException whose message is "3:x".
                        throw new ApiException(errno, err == null || err.isJsonNull() ? null : err.getAsString());
                    }
                    if (wantsEnvelope) {
                        return gson.fromJson(envelope, type);
                    }
                    // A missing data member makes Gson return null, so the call's result is null.
                    return gson.fromJson(envelope.get("data"), type);
                } finally {
                    // In finally, so the body is released even when parsing fails or the
                    // ApiException is thrown.
                    value.close();
                }
            }
        };
    }
}
