/*
 * Stand-in for the WeChat SDK (old libammsdk.jar, package com.tencent.mm.sdk; not served by any
 * registry). No WeChat app is reached: requests are answered on this device.
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;

public final class ShowMessageFromWX {

    private ShowMessageFromWX() {
    }

    public static class Req extends BaseReq {
        public WXMediaMessage message;

        public Req() {
        }

        public Req(Bundle bundle) {
            fromBundle(bundle);
        }

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX;
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            WXAppExtendObject object = new WXAppExtendObject();
            object.extInfo = bundle.getString("_wxappextendobject_extInfo");
            object.filePath = bundle.getString("_wxappextendobject_filePath");
            message = new WXMediaMessage(object);
            message.title = bundle.getString("_wxobject_title");
            message.description = bundle.getString("_wxobject_description");
        }
    }
}
