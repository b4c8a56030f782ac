/*
 * Collects share-record request fields into a map through chained setters that each return this
 * builder. The string setters skip a null value and leave that key absent. The int setters always
 * put their key, and setting a field twice keeps the later value.
 */
package com.sellarel.cloud.share.api;

import java.util.HashMap;
import java.util.Map;

public class ShareParamsBuilder {

    private Map<String, Object> params = new HashMap<>();

    public static ShareParamsBuilder create() {
        return new ShareParamsBuilder();
    }

    public ShareParamsBuilder setAccessToken(String token) {
        if (isNull(token)) {
            return this;
        }
        params.put("access_token", token);
        return this;
    }

    public ShareParamsBuilder setType(String type) {
        if (isNull(type)) {
            return this;
        }
        params.put("type", type);
        return this;
    }

    /**
     * An int can't be null, so the record and article ids are always put, and 0 is sent like any
     * other value.
     */
    public ShareParamsBuilder setRecordId(int recordId) {
        params.put("recordid", recordId);
        return this;
    }

    public ShareParamsBuilder setArticleId(int articleId) {
        params.put("articleid", articleId);
        return this;
    }

    public ShareParamsBuilder setSubtype(String datatype) {
        if (isNull(datatype)) {
            return this;
        }
        params.put("subtype", datatype);
        return this;
    }

    public ShareParamsBuilder setSegmentId(String segmentId) {
        if (isNull(segmentId)) {
            return this;
        }
        params.put("segmentid", segmentId);
        return this;
    }

    /**
     * Returns the builder's own backing map rather than a copy, so later setter calls on this
     * builder still change what the caller holds.
     */
    public Map<String, Object> build() {
        return params;
    }

    private boolean isNull(Object value) {
        return value == null;
    }
}
