package com.sellarel.cloud.share.api;

import com.google.gson.annotations.SerializedName;

/** The answer of /api/recordShareUrl: the shared record's page and its texts. */
public class ShareBean {

    public String id;

    /** The id of the shared data, handed on to a doctor's service. */
    @SerializedName("dataid")
    public String dataId;

    public String url;

    public String title;

    public String subtitle;

    public String content;
}
