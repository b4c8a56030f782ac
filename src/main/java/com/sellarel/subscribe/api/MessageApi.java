package com.sellarel.subscribe.api;

import com.sellarel.framework.task.TaskResult;
import com.sellarel.subscribe.model.ExistCheckResult;
import com.sellarel.subscribe.model.Message2;

import h.b.c_2;
import h.b.e_2;
import h.b.o;
import i.d_2;

import java.util.List;

/**
 * Every call sends access_token along with its own fields. getServiceMessages takes boxed Integer
 * parameters, so a caller can pass null for any of them. The other methods take primitive ints,
 * which cannot be null. limit, end_time and offset are passed as given and are not checked here.
 */
public interface MessageApi {
    /**
     * 获取当前咨询用户是不是此医生的初次咨询
     */
    @e_2
    @o(a = "/api/hasFirstAsk")
    d_2<ExistCheckResult> getFirstAskStatus(@c_2(a = "access_token") String token,
                                            @c_2(a = "serviceid") int serviceId);

    /**
     * 发送咨询服务消息
     */
    @e_2
    @o(a = "/api/service2MessagePost")
    d_2<TaskResult> postServiceMessage(@c_2(a = "access_token") String token,
                                       @c_2(a = "serviceid") int serviceId,
                                       @c_2(a = "messageid") int messageId,
                                       @c_2(a = "dataid") String dataId,
                                       @c_2(a = "description") String description,
                                       @c_2(a = "attachment") String remoteId,
                                       @c_2(a = "voice") String voice);

    /**
     * 获取咨询服务消息列表
     */
    @e_2
    @o(a = "/api/service2Message")
    d_2<List<Message2>> getServiceMessages(@c_2(a = "access_token") String token,
                                           @c_2(a = "serviceid") Integer serviceId,
                                           @c_2(a = "msgtype") Integer msgType,
                                           @c_2(a = "limit") Integer limit,
                                           @c_2(a = "end_time") Integer endTime,
                                           @c_2(a = "offset") Integer offset);

    /**
     * 获取某个咨询消息信息
     */
    @e_2
    @o(a = "/api/service2MessageData")
    d_2<Message2> getServiceMessageData(@c_2(a = "access_token") String token,
                                        @c_2(a = "messageid") int messageId);
}
