package com.sellarel.cloud.home.api;

import com.sellarel.cloud.home.bean.UnreadCount;

import h.b.c_2;
import h.b.e_2;
import h.b.o;

import i.d_2;

/**
 * 获取新消息数量
 */
public interface NewCountApi {

    /**
     * Returns the unread message count for the given type, sent with the access token.
     */
    @e_2
    @o(a = "/api/newCount")
    d_2<UnreadCount> getNewCount(@c_2(a = "access_token") String access_token,
                                 @c_2(a = "type") String type);
}
