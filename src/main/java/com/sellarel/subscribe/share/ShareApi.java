package com.sellarel.subscribe.share;

import h.b.c_2;
import h.b.e_2;
import h.b.o;
import i.d_2;

/**
 * All three calls use the same path and send access_token and type. They differ only in which id
 * field goes with them.
 */
public interface ShareApi {
    @e_2
    @o(a = "/api/recordShareUrl")
    d_2<ShareResult> recordNoticeShare(@c_2(a = "access_token") String access_token,
                                       @c_2(a = "type") String type,
                                       @c_2(a = "noticeid") Integer noticeid);

    @e_2
    @o(a = "/api/recordShareUrl")
    d_2<ShareResult> recordCustomServiceShare(@c_2(a = "access_token") String access_token,
                                              @c_2(a = "type") String type,
                                              @c_2(a = "custom_serviceid") Integer custom_serviceid);

    @e_2
    @o(a = "/api/recordShareUrl")
    d_2<ShareResult> recordServiceShare(@c_2(a = "access_token") String access_token,
                                        @c_2(a = "type") String type,
                                        @c_2(a = "serviceid") Integer serviceid);


}
