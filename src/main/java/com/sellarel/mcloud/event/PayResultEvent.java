package com.sellarel.mcloud.event;

/**
 * The outcome of an Alipay or WeChat payment, posted on the default EventBus: code 0 paid, -1
 * failed, -2 cancelled, with the message to show.
 */
public class PayResultEvent {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public PayResultEvent setCode(int code) {
        this.code = code;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public PayResultEvent setMessage(String message) {
        this.message = message;
        return this;
    }
}
