/*
 * Sends a web page link into a WeChat chat through the Tencent open SDK. register must run before
 * share or unregister, because both use the api that register creates and unregister sets back to
 * null. share first checks that WeChat is installed and supports the API, showing a long toast and
 * returning if not. It then wraps the ShareResult's url, title, description and decoded thumbnail
 * into a send request.
 */
package com.sellarel.subscribe.share;

import android.content.Context;
import android.util.Base64;
import android.widget.Toast;

import com.sellarel.framework.util.ToastUtil;
import com.sellarel.subscribe.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信分享
 */

public class WXShare implements ShareTarget {

    private IWXAPI api;
    /**
     * Used only for the toasts. register may be handed a different context for the SDK.
     */
    private Context context;

    public WXShare(Context context) {
        this.context = context;
    }

    @Override
    public void register(Context context) {
        // The third argument asks the SDK to check the app signature.
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    public void unregister() {
        //释放掉 api
        api.unregisterApp();
        // After this, register must run again before the next share.
        api = null;
    }

    @Override
    public void share(ShareResult result) {
        //判断各种状态
        if (!api.isWXAppInstalled()) {
            ToastUtil.show(context, R.string.SHARE_CODE_WECHAT_CLIENT_INVALID, Toast.LENGTH_LONG);
            return;
        }

        // Checked after installation because an installed client can still be too old for this
        // request.
        if (!api.isWXAppSupportAPI()) {
            ToastUtil.show(context, R.string.SHARE_CODE_WECHAT_CLIENT_NOT_SUPPORTED, Toast.LENGTH_LONG);
            return;
        }
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = result.getUrl();
        //用 WXMediaMessage 来包装分享信息
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webpageObject;
        msg.title = result.getTitle();
        msg.description = result.getDescription();
        // getThumb must be Base64 text. Base64.decode throws IllegalArgumentException on bad
        // padding, which aborts the share.
        msg.thumbData = Base64.decode(result.getThumb(), Base64.DEFAULT);

        //构建请求参数
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // A chat session, not Moments. This scene value is the only code difference from
        // WXmomentesShare.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        //通过 api 发送请求
        api.sendReq(req);
    }

    /**
     * Appends the current millisecond count to the type, so "webpage" at time 1234 gives
     * webpage1234. A null type gives just the count.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
