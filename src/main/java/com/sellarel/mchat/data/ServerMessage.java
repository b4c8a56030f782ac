/*
 * Gson-mapped form of a message as the server sends it, which toMessage turns into a local
 * MMessage owned by a given account.
 */
package com.sellarel.mchat.data;

import com.google.gson.annotations.SerializedName;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.MMessage;

import java.io.Serializable;

/**
 * 服务器的对象
 */
public class ServerMessage implements Serializable {

    /**
     * Nested sender object, read only by toMessage for the nickname and icon.
     */
    private class Sender implements Serializable {
        /**
         * 发送者的昵称
         */
        @SerializedName("nickname")
        private String nickname;
        /**
         * 发送者的头像地址
         */
        @SerializedName("imagefile")
        private String imageFile;
    }

    /**
     * 消息体的唯一id
     */
    @SerializedName("messageid")
    private long messageId;

    /**
     * 服务器定义的服务类型值
     */
    @SerializedName("serviceid")
    private int serviceId;

    /**
     * 消息的类型
     */
    @SerializedName("type")
    private int type;

    /**
     * 文本消息的data
     */
    @SerializedName("data")
    private String data;

    /**
     * image消息的地址
     */
    @SerializedName("attachment")
    private String attachment;

    /**
     * 发送消息的时间
     */
    @SerializedName("createtime")
    private long createTime;

    /**
     * 对象所属于的发件者
     */
    @SerializedName("sender")
    private Sender sender;

    /**
     * Requires sender to be non-null, and the field chosen by type (data when type is 0, otherwise
     * attachment) to be non-null. Example: type 3 with attachment "a.jpg" becomes TYPE_IMAGE
     * holding the bytes of "a.jpg".
     */
    public MMessage toMessage(Account account) {
        MMessage message = new MMessage();

        message.setBelongAccount(account);
        message.setMessageID(messageId);
        message.setServiceId(serviceId);
        // 服务器类型0为文本(0)，其余按图片(4)处理
        message.setMessageType(type == 0 ? MMessage.TYPE_NORMAL : MMessage.TYPE_IMAGE);

        if (type == 0) {
            // 文本
            message.setData(data.getBytes());
        } else {
            // getBytes uses the platform default charset.
            message.setData(attachment.getBytes());
        }
        message.setPostTime(createTime);
        message.setSenderNickname(sender.nickname);
        message.setSenderIconUrl(sender.imageFile);

        return message;
    }
}
