package com.sellarel.framework.network.api;

import com.google.gson.JsonObject;

import h.b.o;

import i.d_2;

public interface VersionApi {

    @o(a = "/api/version")
    d_2<JsonObject> getVersion();
}
