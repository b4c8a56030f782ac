/*
 * Turns loosely typed parsed data into a ServiceInfo.PopupAd through the shared INSTANCE. convert
 * accepts a map, or a list whose first element is a map, and ignores any later elements.
 * convertMap copies each known key it finds into a new PopupAd. Any exception during conversion is
 * logged and yields null instead of a partial result.
 */
package com.sellarel.subscribe.model;

import com.sellarel.framework.FrameworkLog;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Singleton that turns loosely typed parsed data into an ServiceInfo.PopupAd. The input can be a
 * map, or a list whose first element is a map.
 */
public final class AdOptionConverter {
    private static final String TAG;
    private AdOptionConverter(){}
    static {
        INSTANCE = new AdOptionConverter();
        TAG = "a";
    }

    /**
     * Returns null for null, an empty list, a list whose first element is not a map, or any other
     * type. Only the last case is logged.
     */
    public final ServiceInfo.PopupAd convert(Object any) {
        if (any == null) {
            return null;
        } else {
            try {
                if (any instanceof List) {
                    if (((Collection)any).isEmpty()) {
                        return null;
                    }

                    Object first = ((List)any).get(0);
                    if (first != null && first instanceof Map) {
                        return this.convertMap((Map)first);
                    }
                } else {
                    if (any instanceof Map) {
                        return this.convertMap((Map)any);
                    }

                    FrameworkLog.logError(TAG, "can not convert this type:" + any.getClass().getSimpleName());
                }
            } catch (Exception ex) {
                FrameworkLog.logError(TAG, "convert error," + ex.getMessage());
            }

            return null;
        }
    }

    /**
     * A key missing from the map leaves the matching PopupAd field at its default. Integer fields
     * go through Double.parseDouble and a cast, so "3", "3.0" and 3.7 all become 3. A non-numeric
     * value throws NumberFormatException, which convert catches.
     */
    private final ServiceInfo.PopupAd convertMap(Map<?, ?> map) {
        ServiceInfo.PopupAd entry = new ServiceInfo.PopupAd();
        Object value = map.get("type");
        if (value != null) {
            entry.setType((int)Double.parseDouble(value.toString()));
        }

        value = map.get("name");
        if (value != null) {
            entry.setName(value.toString());
        }

        value = map.get("imageUrl");
        if (value != null) {
            entry.setImageUrl(value.toString());
        }

        value = map.get("customServiceId");
        if (value != null) {
            entry.setCustomServiceId((int)Double.parseDouble(value.toString()));
        }

        value = map.get("link");
        if (value != null) {
            entry.setLink(value.toString());
        }

        value = map.get("open_type");
        if (value != null) {
            entry.setOpenType(value.toString());
        }

        value = map.get("msgtype");
        if (value != null) {
            entry.setMsgType(value.toString());
        }

        value = map.get("price");
        if (value != null) {
            // price keeps its fractional part, unlike the other numeric fields.
            entry.setPrice(Double.parseDouble(value.toString()));
        }

        value = map.get("noticeid");
        if (value != null) {
            entry.setNoticeId((int)Double.parseDouble(value.toString()));
        }

        return entry;
    }

    public static final AdOptionConverter INSTANCE;
}
