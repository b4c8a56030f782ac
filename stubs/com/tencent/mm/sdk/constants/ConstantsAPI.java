/*
 * Stand-in for the WeChat SDK (old libammsdk.jar, package com.tencent.mm.sdk; not served by any
 * registry). No WeChat app is reached: requests are answered on this device.
 */
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {
    public static final int COMMAND_UNKNOWN = 0;
    public static final int COMMAND_SENDAUTH = 1;
    public static final int COMMAND_SENDMESSAGE_TO_WX = 2;
    public static final int COMMAND_GETMESSAGE_FROM_WX = 3;
    public static final int COMMAND_SHOWMESSAGE_FROM_WX = 4;
    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
