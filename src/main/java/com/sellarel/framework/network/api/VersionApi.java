/*
 * Declares one POST to the version endpoint, emitting its reply as a Gson JsonObject.
 */
package com.sellarel.framework.network.api;

import com.google.gson.JsonObject;

import retrofit2.http.POST;

import rx.Observable;

public interface VersionApi {

    @POST("/api/version")
    Observable<JsonObject> getVersion();
}
