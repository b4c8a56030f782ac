package com.sellarel.subscribe.api;

import com.sellarel.subscribe.model.WarnShareResult;

import h.b.c_2;
import h.b.e_2;
import h.b.o;
import i.d_2;

/**
 * Requests a share URL for one measurement record, identified by type and recordid.
 */
public interface ShareApi {
    /**
     * 测量记录同享
     */
    @e_2
    @o(a = "/api/recordShareUrl")
    d_2<WarnShareResult> getRecordShareUrl(@c_2(a = "access_token") String token,
                                           @c_2(a = "type") String type,
                                           @c_2(a = "recordid") int recordId);
}
