/*
 * Wraps the ChatApi calls, creating the API through RetrofitManager and applying its schedulers
 * transformer to each Observable.
 */
package com.sellarel.mchat.controller;

import com.sellarel.framework.network.RetrofitManager;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mchat.data.ServerMessage;

import java.util.List;

public final class ChatRequests {

    /**
     * Always requests offset 0, so callers page only through endid and limit.
     */
    public static rx.Observable<List<ServerMessage>> fetchChatList(String token, Integer serviceid, Integer endid, Integer limit) {
        return RetrofitManager.createApi(ChatApi.class).getChatList(token, serviceid, endid, limit, 0).compose(RetrofitManager.<List<ServerMessage>>schedulers());
    }

    public static rx.Observable<TaskResult> sendChat(String token, Integer serviceid, Integer type, String data, String attachment) {
        // type is unboxed here and must not be null. Type 0 sends data as a text message, and any
        // other value sends attachment instead.
        if (type == 0) {
            return RetrofitManager.createApi(ChatApi.class).postChatMessage(token, serviceid, type, data).compose(RetrofitManager.<TaskResult>schedulers());
        } else {
            return RetrofitManager.createApi(ChatApi.class).postChatAttachment(token, serviceid, type, attachment).compose(RetrofitManager.<TaskResult>schedulers());
        }
    }


}
