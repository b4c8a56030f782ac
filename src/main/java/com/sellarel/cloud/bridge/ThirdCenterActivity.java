/*
 * Receives an intent with the "mCloud" scheme, shows a fading splash, and initialises app modules
 * through the ViewLoader callbacks. It then hands the intent URI to BridgeManager, whose callbacks
 * open ThirdBindActivity, log in through BridgeProxy, or report a result. Results go back through
 * finishWithResult, which releases BridgeManager, posts a BridgeEvent so that ThirdBindActivity
 * closes, and returns RESULT_OK with a URI that ends in success or fail. Any BridgeResultEvent
 * posted on the EventBus ends the flow the same way.
 */
package com.sellarel.cloud.bridge;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.sellarel.CloudApplication;
import com.sellarel.ImageLoader;
import com.sellarel.cloud.base.task.ViewLoaderTask;
import com.sellarel.cloud.bridge.exception.BridgeException;
import com.sellarel.cloud.bridge.model.BridgeData;
import com.sellarel.cloud.bridge.event.BridgeEvent;
import com.sellarel.cloud.bridge.event.BridgeResultEvent;
import com.sellarel.cloud.bridge.event.BridgeStateEvent;
import com.sellarel.cloud.login.guide.GuideManager;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.ViewLoader;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.network.UrlFormatter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThirdCenterActivity extends AppCompatActivity implements ViewLoader {
    private static final String TAG = "BridgeProxy";
    private ViewLoaderTask loadTask;
    private LinearLayout backgroundLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before the post below is harmless, because this activity subscribes only to
        // BridgeResultEvent. The BridgeEvent closes any ThirdBindActivity left over from an
        // earlier flow.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
        FrameworkLog.logDebug(TAG, "onCreate");
        startLoadingTask();
        EventBus.getDefault().post(new BridgeEvent());


    }

    protected void initView() {
        setContentView(R.layout.activity_splash);
        backgroundLayout = (LinearLayout) findViewById(R.id.backgroundLayout);
    }

    protected void startLoadingTask() {
        // This activity is the ViewLoader, so the task drives onPreLoad, load and onPostLoad
        // below.
        loadTask = new ViewLoaderTask(this, 1000);
        loadTask.execute();
    }

    private void playFadeAnimation() {
        // Fades the splash background from 10% to full opacity over one second.
        AlphaAnimation fadeAnimation = new AlphaAnimation(0.1f, 1.0f);
        fadeAnimation.setDuration(1000);
        backgroundLayout.startAnimation(fadeAnimation);
    }

    @Override
    public void onPreLoad() {
        JPushInterface.setDebugMode(FrameworkFlags.debugMode);
        playFadeAnimation();
        resetAppFlags();
    }

    /**
     * Sets all three static flags to false on each launch of this screen.
     */
    private void resetAppFlags() {
        CloudApplication.sDebugEnabled = false;
        CloudApplication.sReleaseEnabled = false;
        CloudApplication.sTestEnabled = false;
    }

    private void initModules() {
        GuideManager.init(getApplicationContext());
        ImageLoader.init(getApplicationContext());
        ModuleController.init(this.getApplicationContext());
    }

    @Override
    public View load() {
        // Initialises modules and the URL formatter with the application context. No view is
        // produced.
        initModules();
        UrlFormatter.getInstance().init(getApplicationContext());
        return null;
    }

    @Override
    public void onPostLoad(View view) {

        FrameworkLog.logDebug(TAG, "checkBridge:" + isBridgeIntent());
        // When the intent is not a bridge intent, no client scheme is known yet, so the failure
        // URI uses the "mc:" scheme with code 10005.
        if (isBridgeIntent()) {
            startBridge();
        } else {
            finishWithResult(new BridgeResultEvent(10005).buildUri("mc:", "fail"));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        FrameworkLog.logDebug(TAG, "onDestroy");
    }

    private boolean isBridgeIntent() {
        Intent intent = getIntent();
        // True only when an intent exists and its scheme equals "mCloud" exactly, since
        // TextUtils.equals is case-sensitive.
        return !(intent == null || !TextUtils.equals(intent.getScheme(), "mCloud"));
    }

    private void startBridge() {
        FrameworkLog.logDebug(TAG, "tryBridge");

        // The scheme check in isBridgeIntent comes first, so the intent carries data here. Of the
        // parameters read, only client_id and serial are used below.
        Uri uri = getIntent().getData();
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String client_id = uri.getQueryParameter("client_id");
        String client_secret = uri.getQueryParameter("client_secret");
        String module = uri.getQueryParameter("module");
        String signature = uri.getQueryParameter("signature");
        final String serial = uri.getQueryParameter("serial");

        // client_id becomes the scheme that every later result URI is built with through
        // getScheme().
        BridgeManager.getInstance().setScheme(client_id);

        try {

            // The callbacks are registered before authorize so they are in place when it reports.
            BridgeManager.getInstance().init(this, new BridgeCallback() {
                @Override
                public void onBridgeData(BridgeData data) {
                    FrameworkLog.logDebug(TAG, "认证情况 >>> isOnlyAllowRegister:" + data.isOnlyAllowRegister());
                    // The user goes to the bind screen while this activity stays open to return a
                    // result later.
                    if (data.isOnlyAllowRegister()) {
                        FrameworkLog.logDebug(TAG, "当前第三方请求未与示例应用绑定，且示例应用处于未登录状态");
                        ThirdCenterActivity.this.startActivity(new Intent(ThirdCenterActivity.this, ThirdBindActivity.class));
                    } else {
                        BridgeProxy.getInstance().login(new OnCompleteListener() {
                            @Override
                            public void onComplete(int state, Object extra) {
                                if (state != 0) {
                                    switch (state) {
                                        // Only state 11617 returns a fail URI carrying the login
                                        // error code and message. State 0 opens the measure screen
                                        // instead.
                                        case 11617:
                                            JsonResponse loginResponse = (JsonResponse) extra;

                                            ThirdCenterActivity.this.finishWithResult(new BridgeResultEvent(loginResponse.getErrorCode(), loginResponse.getErrorMessage()).buildUri(BridgeManager.getInstance().getScheme(), "fail"));
                                            break;
                                    }
                                } else {
                                    //登录成功
                                    BridgeProxy.getInstance().openMeasure(ThirdCenterActivity.this, false);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onStateEvent(BridgeStateEvent stateEvent) {
                    // Echoes the caller's serial back inside the success URI.
                    stateEvent.put("serial", serial);
                    ThirdCenterActivity.this.finishWithResult(stateEvent.buildUri(BridgeManager.getInstance().getScheme(), "success"));
                }

                @Override
                public void onResultEvent(BridgeResultEvent resultEvent) {
                    ThirdCenterActivity.this.finishWithResult(resultEvent.buildUri(BridgeManager.getInstance().getScheme(), resultEvent.isSuccess() ? "success" : "fail"));
                }
            });

            // The whole data string of the intent is parsed into bridge data.
            BridgeData data = new BridgeData(getIntent().getDataString());

            BridgeManager.getInstance().authorize(data);
        } catch (BridgeException e) {
            e.printStackTrace();
            // A BridgeException from init, parsing or authorize ends the flow with code 1101 and
            // the exception message.
            finishWithResult(new BridgeResultEvent(1101, e.getMessage()).buildUri(BridgeManager.getInstance().getScheme(), "fail"));
        }
    }

    /**
     * RESULT_OK is returned in every case; success or failure is carried only in the URI set as
     * the intent's data. Releasing and posting BridgeEvent come before the result is set.
     */
    private void finishWithResult(String flag) {

        //销毁
        BridgeManager.getInstance().release();
        EventBus.getDefault().post(new BridgeEvent());

        FrameworkLog.logDebug(TAG, "uri:" + flag);
        getIntent().setData(Uri.parse(flag));
        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BridgeResultEvent stateEvent) {
        // finishWithResult posts a BridgeEvent rather than a BridgeResultEvent, so finishing does
        // not trigger this handler again.
        finishWithResult(stateEvent.buildUri(BridgeManager.getInstance().getScheme(), stateEvent.isSuccess() ? "success" : "fail"));
    }

}
