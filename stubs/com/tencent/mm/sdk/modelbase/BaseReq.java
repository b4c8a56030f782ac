/*
 * Stand-in for the WeChat SDK (old libammsdk.jar, package com.tencent.mm.sdk; not served by any
 * registry). No WeChat app is reached: requests are answered on this device.
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public String transaction;
    public String openId;

    public abstract int getType();

    public void fromBundle(Bundle bundle) {
        transaction = bundle.getString("_wxapi_basereq_transaction");
        openId = bundle.getString("_wxapi_basereq_openid");
    }

    public boolean checkArgs() {
        return true;
    }
}
