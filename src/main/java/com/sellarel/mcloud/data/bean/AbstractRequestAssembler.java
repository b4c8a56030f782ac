/*
 * Fills a request object's fields from the server's JSON answer using reflection. unPack walks the
 * class and each superclass up to Object. For each non-static field marked with RestParam, it
 * takes that field's key and converts the value according to the field's declared type.
 */
package com.sellarel.mcloud.data.bean;


import org.json.JSONObject;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * A request object whose {@link RestParam} fields the server's answer can fill back.
 */
public abstract class AbstractRequestAssembler implements Serializable {

    /**
     * Copies each key of the answer that names a RestParam field (its field_name, or the field's
     * name) into that field; the other fields keep their values.
     */
    public void unPack(JSONObject data) {
        if (data == null) {
            return;
        }
        // Fields declared in parent classes are filled too, because the loop climbs the superclass
        // chain; Object's own fields are never looked at.
        for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                RestParam param = field.getAnnotation(RestParam.class);
                if (param == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                String key = param.field_name().isEmpty() ? field.getName() : param.field_name();
                // A missing key or a JSON null leaves the field as it was, so a partial answer
                // never clears values already set.
                if (!data.has(key) || data.isNull(key)) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Class<?> type = field.getType();
                    // Only these primitive, boxed and String types are written; a field of any
                    // other type is silently passed over.
                    if (type == int.class || type == Integer.class) {
                        field.set(this, data.getInt(key));
                    } else if (type == long.class || type == Long.class) {
                        field.set(this, data.getLong(key));
                    } else if (type == float.class || type == Float.class) {
                        field.set(this, (float) data.getDouble(key));
                    } else if (type == double.class || type == Double.class) {
                        field.set(this, data.getDouble(key));
                    } else if (type == boolean.class || type == Boolean.class) {
                        field.set(this, data.getBoolean(key));
                    } else if (type == String.class) {
                        field.set(this, data.getString(key));
                    }
                } catch (Exception e) {
                    // A value that cannot convert, such as text in an int field, only prints the
                    // error, and the loop continues with the next field.
                    e.printStackTrace();
                }
            }
        }
    }
}
