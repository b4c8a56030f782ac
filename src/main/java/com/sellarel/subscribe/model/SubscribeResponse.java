/*
 * Gson wrapper whose single public field receives the response's "data" object as a ServiceInfo.
 */
package com.sellarel.subscribe.model;

import android.databinding.BaseObservable;

import com.google.gson.annotations.SerializedName;

public class SubscribeResponse extends BaseObservable implements java.io.Serializable, Cloneable
{
    @SerializedName("data")
    public ServiceInfo data;
}
