/*
 * Stand-in for the WeChat SDK (old libammsdk.jar, package com.tencent.mm.sdk; not served by any
 * registry). It plays the WeChat app on this device: every request sent is kept (what WeChat was
 * asked to share or pay), and the answer comes back as
 * WeChat's would, through <package>.wxapi.WXEntryActivity (shares) or
 * <package>.wxapi.WXPayEntryActivity (payments). Shares are answered as sent; a payment is
 * answered unpaid (user cancelled).
 */
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WXApiImplStandIn implements IWXAPI {

    private static final String TAG = "WXApiStandIn";
    private static final String EXTRA_COMMAND = "_wxapi_command_type";
    private static final String EXTRA_APP_ID = "_wxapi_standin_appid";

    private static final List<BaseReq> SENT = Collections.synchronizedList(new ArrayList<BaseReq>());

    private final Context context;
    private String appId;
    private boolean registered;

    WXApiImplStandIn(Context context, String appId) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appId = appId;
    }

    /** The requests WeChat was sent so far, oldest first. */
    public static List<BaseReq> getSentRequests() {
        return new ArrayList<>(SENT);
    }

    @Override
    public boolean registerApp(String appId) {
        if (appId != null) {
            this.appId = appId;
        }
        registered = true;
        return true;
    }

    @Override
    public void unregisterApp() {
        registered = false;
    }

    @Override
    public boolean isWXAppInstalled() {
        // Always true in this stub, unlike the WeChat SDK, which reports whether the WeChat app is
        // actually installed on the device.
        return true;
    }

    @Override
    public boolean isWXAppSupportAPI() {
        // Always true in this stub, unlike the WeChat SDK, which checks whether the installed
        // WeChat version supports the open API.
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req == null || !req.checkArgs()) {
            return false;
        }
        SENT.add(req);
        final BaseResp resp;
        final String entry;
        if (req instanceof PayReq) {
            PayResp payResp = new PayResp();
            payResp.prepayId = ((PayReq) req).prepayId;
            payResp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            resp = payResp;
            entry = ".wxapi.WXPayEntryActivity";
        } else if (req instanceof SendMessageToWX.Req) {
            resp = new SendMessageToWX.Resp();
            resp.errCode = registered ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_AUTH_DENIED;
            entry = ".wxapi.WXEntryActivity";
        } else {
            return false;
        }
        resp.transaction = req.transaction;
        resp.openId = req.openId;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(EXTRA_APP_ID, appId);
        final Intent answer = new Intent()
                .setClassName(context.getPackageName(), context.getPackageName() + entry)
                .putExtras(bundle)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    context.startActivity(answer);
                } catch (ActivityNotFoundException e) {
                    Log.w(TAG, "no " + entry + " to answer to", e);
                }
            }
        });
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null || !intent.hasExtra(EXTRA_COMMAND)) {
            return false;
        }
        String answeredAppId = intent.getStringExtra(EXTRA_APP_ID);
        if (answeredAppId != null && !answeredAppId.equals(appId)) {
            return false;
        }
        Bundle bundle = intent.getExtras();
        switch (intent.getIntExtra(EXTRA_COMMAND, ConstantsAPI.COMMAND_UNKNOWN)) {
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                handler.onResp(new SendMessageToWX.Resp(bundle));
                return true;
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                handler.onResp(new PayResp(bundle));
                return true;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                handler.onReq(new ShowMessageFromWX.Req(bundle));
                return true;
            default:
                return false;
        }
    }
}
