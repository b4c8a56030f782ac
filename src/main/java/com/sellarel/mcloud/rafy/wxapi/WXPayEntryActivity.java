/*
 * Receives WeChat payment results for two app ids. Each IWXAPI handles the same intent with one
 * shared payCallback. The callback ignores non-payment responses and maps errCode to a
 * PayResultEvent with a message, which it posts to EventBus. The activity then finishes.
 */
package com.sellarel.mcloud.rafy.wxapi;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.sellarel.mcloud.event.PayResultEvent;
import com.sellarel.mcloud.rafy.R;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付回调 当前只用于支付
 *
 */
public class WXPayEntryActivity extends Activity {

    //设置成对应渠道的appId
    private static String appId = "YOUR_WECHAT_APP_ID_1";

    /**
     * PayManager picks one of two WeChat app ids by payee, so an API is registered here for each
     * and both see every intent.
     */
    private IWXAPI rafyWxApi;
    private IWXAPI sellarelWxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);

        //接入第一个appId
        rafyWxApi = WXAPIFactory.createWXAPI(this, appId);
        rafyWxApi.handleIntent(getIntent(), payCallback);

        //接入第二个appId
        sellarelWxApi = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID_2");
        sellarelWxApi.handleIntent(getIntent(),payCallback);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The stored intent is replaced before both APIs re-handle it.
        setIntent(intent);
        rafyWxApi.handleIntent(intent, payCallback);
        sellarelWxApi.handleIntent(intent, payCallback);
    }

    /**
     * Field initialisers run before onCreate, so this handler already exists when handleIntent is
     * first called.
     */
    private IWXAPIEventHandler payCallback = new IWXAPIEventHandler(){
        @Override
        public void onReq(BaseReq req) {
            Log.d("WXPayEntryActivity", "request, errCode = " + req);
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public void onResp(BaseResp resp) {
            Log.d("WXPayEntryActivity", "onPayFinish, errCode = " + resp.errCode);
            // Only pay responses produce an event; other response types leave the activity open.
            if (resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
                return;
            }
            switch (resp.errCode){
                case 0: {
                    //成功
                    EventBus.getDefault().post(new PayResultEvent().setCode(resp.errCode).setMessage("支付成功"));
                    break;
                }
                case -1: {
                    //错误
                    EventBus.getDefault().post(new PayResultEvent().setCode(resp.errCode).setMessage("支付失败"));
                    break;
                }
                case -2: {
                    //取消
                    EventBus.getDefault().post(new PayResultEvent().setCode(resp.errCode).setMessage("支付取消"));
                    break;
                }
                // Unrecognised codes are reported as ERR_COMM with the failure message instead of
                // their raw value.
                default:
                    EventBus.getDefault().post(new PayResultEvent().setCode(BaseResp.ErrCode.ERR_COMM).setMessage("支付失败"));
                    break;
            }
            // The activity closes after any pay response has been posted.
            finish();
        }
    };
}
