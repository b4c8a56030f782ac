/*
 * A key and value pair exposed through the Menu interface. of builds one in a single call, so
 * of("1", "Male") gives key "1" and value "Male".
 */
package com.sellarel.subscribe.model;

import com.sellarel.widget.Menu;

public class KeyValue implements Menu{
    private String key;
    private String value;

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String getKey() {
        return key;
    }

    public static KeyValue of(String key, String value) {
        KeyValue kv = new KeyValue();
        kv.setKey(key);
        kv.setValue(value);
        return kv;
    }
}
