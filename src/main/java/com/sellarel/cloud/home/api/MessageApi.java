package com.sellarel.cloud.home.api;

import com.sellarel.cloud.home.bean.ArticleMessage;
import com.sellarel.framework.task.TaskResult;

import h.b.c_2;
import h.b.e_2;
import h.b.o;

import i.d_2;

import java.util.List;

/**
 * 消息中心相关的API
 */
public interface    MessageApi {

    /**
     * 获取消息中心的消息，需要验证access token
     *
     * @param limit 消息限制数量
     * @return 消息列表
     */
    @e_2
    @o(a = "/api/centerMessage")
    d_2<List<ArticleMessage>> getCenterMessages(@c_2(a = "access_token") String accessToken, @c_2(a = "limit") int limit,
                                                @c_2(a = "offset") int offset);

    /**
     * 处理邀请
     *
     * @return 处理结果
     */
    @e_2
    @o(a = "/api/handleInvite")
    d_2<TaskResult> handleInvite(@c_2(a = "access_token") String accessToken,
                                 @c_2(a = "messageid") Integer messageId, @c_2(a = "isaccepted") String isAccept);

}
