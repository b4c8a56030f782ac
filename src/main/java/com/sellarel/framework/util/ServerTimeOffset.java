/*
 * Holds a single static offset between server and local clock time, set through the one shared
 * INSTANCE.
 */
package com.sellarel.framework.util;

import java.util.Date;

/**
 * 本地时间偏移设置的公共类，所有时间偏移仅在此提供。
 *
 * @summary 本地时间偏移设置的公共类，所有时间偏移仅在此提供。
 */
public final class ServerTimeOffset {

    private ServerTimeOffset() {
    }

    private static volatile long serverTimeOffset;

    /**
     * 设置服务器时间，为服务器时间戳对应的Date，或者它的子类。
     */
    public final void setServerTime(Date serverTime) {
        if (serverTime != null) {
            // The offset is server milliseconds minus local milliseconds: a server time of
            // 1,000,500 at local 1,000,000 gives 500. A null date leaves the previous offset in
            // place.
            serverTimeOffset = serverTime.getTime() - System.currentTimeMillis();
        }
    }

    public final static ServerTimeOffset INSTANCE = new ServerTimeOffset();

}
