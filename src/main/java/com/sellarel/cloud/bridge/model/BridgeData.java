package com.sellarel.cloud.bridge.model;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data of a third-party request: the parameters of its mCloud:// link, then what the server
 * answers on authorizing and binding it (access_token, open_code, nickname, phone, the permissions
 * the partner asks for as "items"...).
 */
public class BridgeData {

    /** A permission the partner asks for; value "Y" or "N". */
    public static class Item {
        public String key;
        public String label;
        public String value;
    }

    private final Map<String, String> values = new LinkedHashMap<>();
    private List<Item> items;
    private String partnerData;

    public BridgeData() {
    }

    /** From the link the other app opened; the whole link is the partner's data to authorize. */
    public BridgeData(String dataString) {
        partnerData = dataString;
        if (TextUtils.isEmpty(dataString))
            return;
        Uri uri = Uri.parse(dataString);
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames())
                values.put(name, uri.getQueryParameter(name));
        }
    }

    public String getPartnerData() {
        return partnerData;
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(partnerData) && values.isEmpty();
    }

    public String getValue(String key) {
        return values.get(key);
    }

    public void putValue(String key, String value) {
        values.put(key, value);
    }

    public void setValue(String key, String value) {
        values.put(key, value);
    }

    /** The id of the caller's request, returned with the measured value. */
    public String getRequestId() {
        return getValue("serial");
    }

    public List<Item> getItems() {
        return items;
    }

    /** The permissions as the user left them: key to "Y"/"N". */
    public JSONObject getTipInfo() {
        JSONObject tip = new JSONObject();
        if (items != null) {
            for (Item item : items) {
                try {
                    tip.put(item.key, item.value);
                } catch (JSONException ignored) {
                }
            }
        }
        return tip;
    }

    /** The partner's user is not bound to an account here yet: he must bind (or register) by SMS code. */
    public boolean isOnlyAllowRegister() {
        return TextUtils.isEmpty(getValue("access_token"));
    }

    public void clear() {
        values.clear();
        items = null;
        partnerData = null;
    }

    /** Adds the server's answer (plain values, and the permission list "items") to data. */
    public static void fromJson(BridgeData data, JSONObject json) {
        if (data == null || json == null)
            return;
        merge(data, json);
        JSONArray array = json.optJSONArray("items");
        if (array != null) {
            data.items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o == null)
                    continue;
                Item item = new Item();
                item.key = o.optString("key");
                item.label = o.optString("label");
                item.value = o.optString("value", "Y");
                data.items.add(item);
            }
        }
    }

    /** Puts the plain values of json into data. */
    public static void merge(BridgeData data, JSONObject json) {
        if (data == null || json == null)
            return;
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            if (value != null && value != JSONObject.NULL && !(value instanceof JSONArray) && !(value instanceof JSONObject))
                data.values.put(key, String.valueOf(value));
        }
    }
}
