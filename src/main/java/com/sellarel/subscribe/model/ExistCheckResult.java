/*
 * Gson result of an existence check: an is_exist flag, an optional ask payload and a message id
 * that defaults to 0 when the key is missing. The ask getters return empty strings when the data
 * object is missing.
 */
package com.sellarel.subscribe.model;

import com.google.gson.annotations.SerializedName;
import com.sellarel.framework.util.StringUtil;

public class ExistCheckResult implements java.io.Serializable {
    @SerializedName("is_exist")
    public String isExist;
    @SerializedName("data")
    public AskInfo askData;
    @SerializedName("messageid")
    public int messageId = 0;

    /**
     * True only for "N" in either case. Null, empty or any other value means not absent.
     */
    public boolean isAbsent() {
        return !StringUtil.isEmpty(isExist) && isExist.equalsIgnoreCase("N");
    }

    public String getAskType() {
        return askData != null ? askData.askType : "";
    }

    public String getAskTitle() {
        return askData != null ? askData.askTitle : "";
    }

    public class AskInfo implements java.io.Serializable {
        @SerializedName("asktype")
        public String askType;

        @SerializedName("asktitle")
        public String askTitle;
    }
}
