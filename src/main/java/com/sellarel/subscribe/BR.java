package com.sellarel.subscribe;

/**
 * Property ids of the subscribe bindings, as the data-binding compiler generates them. 0 stands for
 * a change of every property of an observed object.
 */
public class BR {
    public static final int _all = 0;
    public static final int closed = 22;
    public static final int commented = 25;
    public static final int duration = 202;
    public static final int filePath = 66;
    public static final int leftTime = 204;
    public static final int leftTimeText = 205;
    public static final int messageExist = 206;
    public static final int messageId = 207;
    public static final int msgType = 208;
    public static final int openType = 209;
    public static final int read = 82;
    public static final int resolvedIcon = 211;
    public static final int serviceId = 94;
    public static final int state = 74;
    public static final int stateIcon = 99;
    public static final int stateText = 100;
    public static final int subscribed = 215;
    public static final int title = 108;
    public static final int typeName = 216;
    public static final int upTime = 217;
    public static final int url = 86;
}
