package com.sellarel.subscribe.api;

import com.sellarel.subscribe.model.CommentPayload;

import h.b.c_2;
import h.b.e_2;
import h.b.o;
import i.d_2;

/**
 * Posts a rating comment on one consultation message, identified by messageid, and reads the reply
 * as a CommentPayload.
 */
public interface CommentApi {

    /**
     * 发送咨询评价
     */
    @e_2
    @o(a = "/api/serviceComment")
    d_2<CommentPayload> postServiceComment(@c_2(a = "access_token") String token,
                                           @c_2(a = "messageid") int messageId,
                                           @c_2(a = "comment") String comment);
}
