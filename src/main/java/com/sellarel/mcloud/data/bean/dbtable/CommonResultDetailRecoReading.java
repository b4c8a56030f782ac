package com.sellarel.mcloud.data.bean.dbtable;

import java.io.Serializable;

/**
 * 详情中的推荐阅读: the link to more articles of a measurement type.
 */
public class CommonResultDetailRecoReading implements Serializable {

    private String moreUrl;

    public String getMoreUrl() {
        return moreUrl;
    }
}
