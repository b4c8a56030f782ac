/*
 * Shows a web page in a CloudWebView with a custom action bar, and lets the page pick a picture
 * through PictureChooser. The static entry points put a URL and a title into TemporaryData and
 * then start the activity. preLoadData reads those values back, or reads the saved instance state
 * after recreation. initUI builds the action bar, loads the page and installs a chrome client.
 * That client turns JavaScript alerts into toasts and parks file-chooser callbacks in two fields.
 * onActivityResult or a CancelEvent later completes and clears those callbacks. The EventBus
 * registration made in preLoadData is undone in onDestroy.
 */
package com.sellarel.cloud.comp.cloudwebview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.subscribe.PictureChooser;
import com.sellarel.cloud.widget.CloudWebView;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.network.UrlFormatter;
import com.sellarel.mcloud.rafy.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LandscapeActivityWebViewContainer extends BaseActivity implements View.OnClickListener {
    /**
     * Bundle keys that carry title, url and contactPersonId across recreation in
     * onSaveInstanceState and preLoadData.
     */
    private static final String KEY_FIELD_TITLE = "key_field_title";
    private static final String KEY_FIELD_URL = "key_field_url";
    private static final String KEY_FIELD_CONTACT_ID = "key_field_contact_id";

    private CloudWebView wvPage;
    private String title;
    private String url;
    private int contactPersonId;

    /**
     * Pending callback from the single-URI openFileChooser variants; it is set by openFile and
     * answered and nulled by onActivityResult or onEventMainThread.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending callback from onShowFileChooser; it follows the same lifecycle as mUploadMessage but
     * receives a Uri array.
     */
    private ValueCallback<Uri[]> mFilePathCallback;

    public static void callMe(Context context) {
        Intent intent = new Intent(context, LandscapeActivityWebViewContainer.class);
        context.startActivity(intent);
    }

    public static void toWebsite(Context context, String url, String title) {
        // preLoadData reads back these two keys, so every entry point must write both before
        // starting the activity.
        TemporaryData.save("webview_url", url);
        TemporaryData.save("webview_title", title);
        LandscapeActivityWebViewContainer.callMe(context);
    }

    /**
     * 进入WebView查看接口日志
     */
    public static void toViewApiLog(Context context) {
        Account account = AccountProxy.getInstance().getCurrentAccount();
        // With no logged-in account there is no token to put in the URL, so the method returns
        // without starting anything.
        if (account == null) {
            // TODO 无法跳转到网页
            return;
        }

        // UrlFormatter fills the %s with the account's access token before the URL is stored.
        TemporaryData.save("webview_url", UrlFormatter.format("/app/apilog?access_token=%s", account.getAccessToken()));
        TemporaryData.save("webview_title",
                context.getResources().getString(R.string.webview_dev_apilog));
        LandscapeActivityWebViewContainer.callMe(context);
    }

    public static void toApplyService(Context context) {
        TemporaryData.save("webview_url", UrlFormatter.format("/app/applyService"));
        TemporaryData.save("webview_title",
                context.getResources().getString(R.string.webview_apply_service));
        LandscapeActivityWebViewContainer.callMe(context);
    }

    public static void toKnowledge(Context context) {
        TemporaryData.save("webview_url", UrlFormatter.format("/app/knowledge"));
        TemporaryData.save("webview_title",
                context.getResources().getString(R.string.health_proposal));
        LandscapeActivityWebViewContainer.callMe(context);
    }


    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        View view = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_with_image, null);

        TextView titleView = (TextView) view.findViewById(R.id.actionbar_title);
        titleView.setText(title);

        ImageButton left = (ImageButton) view.findViewById(R.id.actionbar_left);
        left.setImageResource(R.drawable.public_ic_back);
        left.setOnClickListener(this);
        ImageButton right = (ImageButton) view.findViewById(R.id.actionbar_right);
        right.setImageResource(R.drawable.personalinformationview_ic_cancel);
        right.setOnClickListener(this);

        actionBar.setCustomView(view, params);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // Clears the Toolbar's content insets so the custom view spans the full bar width; the
        // cast expects the custom view's parent to be a Toolbar.
        if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null)
            ((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);

    }

    @Override
    protected void preLoadData(Bundle savedInstanceState) {
        super.preLoadData(savedInstanceState);

        // Saved state takes priority over TemporaryData, so a recreated activity reloads the same
        // page and title.
        if (savedInstanceState != null) {
            // 在屏幕旋转的时候，保存数据
            title = savedInstanceState.getString(KEY_FIELD_TITLE);
            url = savedInstanceState.getString(KEY_FIELD_URL);
            contactPersonId = savedInstanceState.getInt(KEY_FIELD_CONTACT_ID);
        } else {
            // Without a stored URL only the fallback title is set and url stays null, which makes
            // initUI build the default page URL.
            if (TemporaryData.containsKey("webview_url")) {
                url = (String) TemporaryData.get("webview_url");
                title = (String) TemporaryData.get("webview_title");
            } else {
                title = getResources().getString(R.string.actionbar_title_other_healthcenter);
            }

            // contactPersonId keeps its default of 0 when no ContactPerson is stored.
            if (TemporaryData.containsKey(ContactPerson.class.getName())) {
                ContactPerson contactPerson = (ContactPerson) TemporaryData.get(ContactPerson.class.getName());
                contactPersonId = contactPerson.getContactPersonID();
            }
        }

        // The check avoids registering twice; EventBus rejects a second registration of the same
        // subscriber.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_FIELD_CONTACT_ID, contactPersonId);
        outState.putString(KEY_FIELD_URL, url);
        outState.putString(KEY_FIELD_TITLE, title);
    }


    @Override
    protected void initUI() {

        this.initActionBar();
        setContentView(R.layout.activity_health_centre);
        wvPage = (CloudWebView) this.findViewById(R.id.wvPage);

        // Example: with contactPersonId 5 the path becomes
        // "/app/peekIndex?syncid=5&access_token=<token>" before UrlFormatter completes it.
        if (this.url == null) {
            this.url = UrlFormatter.format("/app/peekIndex?syncid=%d&access_token=%s", contactPersonId,
                    AccountProxy.getInstance().getCurrentAccount().getAccessToken());
        }
        // The client is installed before loadUrl so alerts and file requests from the first load
        // are handled.
        wvPage.setWebChromeClient(new OpenFileBridgeChromeClient());
        wvPage.loadUrl(url);
        // WebView reads the initial scale as a percentage, so 160 means 160% zoom.
        wvPage.setInitialScale(160);

    }


    class OpenFileBridgeChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            ToastUtil.show(LandscapeActivityWebViewContainer.this, message);
            result.confirm();
            return true;
        }

        // Not part of the public WebChromeClient API; every variant stores the callback and opens the chooser.
        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            Log.d("CloudWebview", "openFileChooser(ValueCallback<Uri> uploadMsg)");
            openFile(uploadMsg);
        }

        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            Log.d("CloudWebview", "openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType)");
            openFile(uploadMsg);
        }

        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            Log.d("CloudWebview", "openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)");
            openFile(uploadMsg);
        }

        private void openFile(ValueCallback<Uri> uploadMsg) {
            Log.d("CloudWebview", "openFile(ValueCallback<Uri> uploadMsg)");
            mUploadMessage = uploadMsg;
            PictureChooser.showChooser(LandscapeActivityWebViewContainer.this);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            Log.d("CloudWebview", "onShowFileChooser" + ":.");
            // Any earlier unanswered request is completed with null before it is replaced, so the
            // page is not left waiting on it.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;
            PictureChooser.showChooser(LandscapeActivityWebViewContainer.this);
            return true;
        }
    }

    /**
     * Back moves through the page history first and closes the activity only when no history is
     * left.
     */
    private void onWebViewBackEvent() {
        if (wvPage.canGoBack()) {
            wvPage.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 反应自带的返回键（物理键）
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            onWebViewBackEvent();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left: {
                onWebViewBackEvent();
            }
            break;
            // The right button closes the screen whatever the page history is.
            case R.id.actionbar_right: {
                finish();
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d(getClass().getSimpleName(), "--->onDestory,clear webview");
        Log.e("CloudWebview", "反注册event事件");
        // Matches the registration made in preLoadData.
        EventBus.getDefault().unregister(this);

        if (wvPage != null) {
            wvPage.destroy();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {

        Log.e("CloudWebview", String.format("onActivityResult> requestCode：%s,resultCode：%s", requestCode, resultCode));

        // PictureChooser processes the result first; getOutputUri is read only afterwards.
        PictureChooser.onActivityResult(this, requestCode, resultCode, data);

        // On success the same URI goes to whichever callback is pending, and both are nulled so a
        // later result cannot reuse them.
        if (resultCode == RESULT_OK) {
            Uri uri = PictureChooser.getOutputUri();
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(uri);
                mUploadMessage = null;
            }

            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(new Uri[]{uri});
                mFilePathCallback = null;
            }
            Log.d("CloudWebview", "onEventMainThread:onReceiveValue :" + uri);
        } else if (resultCode == RESULT_CANCELED) { //取消
            Log.d("CloudWebview", "return cancel clear the callback");
            EventBus.getDefault().post(new PictureChooser.CancelEvent());
        } else { //失败
            Log.d("CloudWebview", "default clear che callback");
            EventBus.getDefault().post(new PictureChooser.CancelEvent());
        }
    }

    /**
     * Runs on the main thread and completes any pending chooser callback with null, so the page
     * can start a new file request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PictureChooser.CancelEvent event) {

        Log.d("CloudWebview", "onEventMainThread:onReceiveValue null.");
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }

        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
        }
    }

}
