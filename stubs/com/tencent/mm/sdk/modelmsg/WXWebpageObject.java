/*
 * Stand-in for the WeChat SDK (old libammsdk.jar, package com.tencent.mm.sdk; not served by any
 * registry). No WeChat app is reached: requests are answered on this device.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;

    public WXWebpageObject() {
    }

    public WXWebpageObject(String url) {
        this.webpageUrl = url;
    }

    @Override
    public int type() {
        return TYPE_URL;
    }
}
