package com.sellarel.mchat.controller;

import com.sellarel.framework.task.TaskResult;
import com.sellarel.mchat.data.ServerMessage;

import h.b.e_2;
import h.b.o;

import java.util.List;

/**
 * Both post methods hit api/chatPost. They differ only in whether the content is sent as "data" or
 * as "attachment".
 */
public interface ChatApi {

    /**
     * end_id, limit and offset page through the chat history. ChatRequests always passes offset 0.
     */
    @e_2
    @o(a = "api/chatList")
    i.d_2<List<ServerMessage>> getChatList(
            @h.b.c_2(a = "access_token") String token,
            @h.b.c_2(a = "serviceid") Integer serviceid,
            @h.b.c_2(a = "end_id") Integer endid,
            @h.b.c_2(a = "limit") Integer limit,
            @h.b.c_2(a = "offset") Integer offset
    );

    /**
     * @param data 文字消息内容
     */
    @e_2
    @o(a = "api/chatPost")
    i.d_2<TaskResult> postChatMessage(
            @h.b.c_2(a = "access_token") String token,
            @h.b.c_2(a = "serviceid") Integer serviceid,
            @h.b.c_2(a = "type") Integer type,
            @h.b.c_2(a = "data") String data
    );

    /**
     * @param attachment 图片的附属信息
     */
    @e_2
    @o(a = "api/chatPost")
    i.d_2<TaskResult> postChatAttachment(
            @h.b.c_2(a = "access_token") String token,
            @h.b.c_2(a = "serviceid") Integer serviceid,
            @h.b.c_2(a = "type") Integer type,
            @h.b.c_2(a = "attachment") String attachment
    );

}
