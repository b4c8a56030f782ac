/*
 * Serializable holder that Gson fills from the JSON keys "scheme" and "modules". Modules stay
 * untyped objects, so callers must interpret each entry.
 */
package com.sellarel.cloud.home.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HomeScheme implements Serializable {

    @SerializedName("scheme")
    private String scheme;

    @SerializedName("modules")
    private List<Object> modules;

    public String getScheme() {
        return scheme;
    }

    public List<Object> getModules() {
        return modules;
    }
}
