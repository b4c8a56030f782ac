/*
 * Describes a record module by name and type. ModuleBundle carries a category code and its module
 * list between screens as a serializable intent extra.
 */
package com.sellarel.cloud.karte.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 病历模块
 */
public class KarteModule implements Serializable {

    public static final String TAG = "KarteModule";

    /**
     * Here type is an integer record category, while each module's own type is a string.
     */
    public static class ModuleBundle implements Serializable {

        public int type;

        public List<KarteModule> modules;
    }

    /**
     * 名称
     */
    @SerializedName("name")
    public String name;
    /**
     * 标识
     */
    @SerializedName("type")
    public String type;

}
