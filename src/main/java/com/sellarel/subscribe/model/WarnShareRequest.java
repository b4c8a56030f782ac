/*
 * Immutable value holding an access token, a type and a record id for a warn-share request.
 * equals, hashCode and toString cover all three fields, so two requests with the same values
 * compare equal. COMPANION.parse builds one from a token and loosely typed parsed data, and
 * returns null when the data does not fit.
 */
package com.sellarel.subscribe.model;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import com.sellarel.framework.FrameworkLog;

public final class WarnShareRequest {
    public final String getAccessToken() {
        return this.accessToken;
    }

    public final String getType() {
        return this.type;
    }

    public final int getRecordId() {
        return this.recordId;
    }

    /**
     * Strings are compared with areEqual, which also treats two nulls as equal. recordId is
     * compared by value.
     */
    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof WarnShareRequest) {
                WarnShareRequest other = (WarnShareRequest) o;
                if (kotlin.jvm.internal.Intrinsics.areEqual((Object) this.accessToken, (Object) other.accessToken)
                        && kotlin.jvm.internal.Intrinsics.areEqual((Object) this.type, (Object) other.type)
                        && this.recordId == other.recordId) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Combines the fields as (hash(accessToken) * 31 + hash(type)) * 31 + recordId, with null
     * hashing to 0. Overflow simply wraps.
     */
    @Override
    public int hashCode() {
        String field = this.accessToken;
        int i = (field != null ? field.hashCode() : 0) * 31;
        field = this.type;
        return ((i + (field != null ? field.hashCode() : 0)) * 31 + this.recordId);
    }

    @Override
    public String toString() {
        return "WarnShareRequest(accessToken=" + accessToken + ", type=" + type + ", recordId=" + recordId + ")";
    }

    private final String accessToken;
    private final String type;
    private final int recordId;

    /**
     * Both strings are checked, and a null one throws before any field is set.
     */
    public WarnShareRequest(String accessToken, String type, int recordId) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(accessToken, "accessToken");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(type, "type");
        this.accessToken = accessToken;
        this.type = type;
        this.recordId = recordId;
    }

    public static final class WarnShareRequestCompanion {
        /**
         * Reads only the first element of a non-empty list, and only when that element is a map. A
         * missing "type" becomes the string "null" through String.valueOf. "recordid" must parse
         * as an int: "12" works, while "12.0" throws, which is caught and logged and yields null.
         * Any other shape returns null without logging.
         */
        public final WarnShareRequest parse(String token, Object data) {
            kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(token, "token");
            kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(data, "data");
            WarnShareRequest request = null;
            try {
                if (data instanceof List && !((Collection)data).isEmpty()) {
                    Object first = ((List)data).get(0);
                    if (first != null && first instanceof Map) {
                        String type = String.valueOf(((Map)first).get("type"));
                        int recordId = Integer.parseInt(String.valueOf(((Map)first).get("recordid")));
                        request = new WarnShareRequest(token, type, recordId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                FrameworkLog.logError("Warn Share", "Convert to warn share request was error.The data was " + data);
            }
            return request;
        }

        private WarnShareRequestCompanion() {
        }
    }

    public static final WarnShareRequestCompanion COMPANION = new WarnShareRequestCompanion();
}
