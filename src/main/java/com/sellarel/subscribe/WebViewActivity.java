/*
 * Shows a web page in a bound web view, taking the URL and initial header text from a serialized
 * Menu and the account from the launching intent. onCreate reads the extras, registers with
 * EventBus and both share targets, binds the layout, registers the setTitle and showEcg bridge
 * handlers, then loads the URL. The page sets the header text through setTitle, while showEcg
 * posts an IndexEvent and closes the screen. With sharing enabled, the right header button records
 * a notice share and opens a dialog that hands the result to one of the share targets; onDestroy
 * undoes the setup from onCreate.
 */
package com.sellarel.subscribe;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.View;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.util.ResourceUtil;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.event.ResultEvent;
import com.sellarel.mcloud.rx.ProgressSubScribe;
import com.sellarel.subscribe.databinding.WebViewBinding;
import com.sellarel.subscribe.event.IndexEvent;
import com.sellarel.subscribe.share.ShareRecorder;
import com.sellarel.subscribe.share.ShareResult;
import com.sellarel.subscribe.share.ShareTarget;
import com.sellarel.subscribe.share.SharePlatformDialog;
import com.sellarel.subscribe.share.WXShare;
import com.sellarel.subscribe.share.WXmomentesShare;
import com.sellarel.widget.Menu;
import com.sellarel.widget.bridge.BridgeCallback;
import com.sellarel.widget.bridge.BridgeHandler;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.functions.Func1;

/**
 * 在项目中，通过此Activity展示网页内容。
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Supplies the initial header text (getKey) and the URL (getValue); null falls back to an
     * empty title and a fixed default URL.
     */
    private Menu menu;

    /**
     * Launches without share or outer-browse extras, so onCreate reads need_share and outer_browse
     * as false and notice_id as -1.
     */
    public static void start(Context context, Account account, Menu menu) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("key:menu", menu);
        intent.putExtra("Account:current_account", (Serializable) account);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Full launch: needShare shows the share button, noticeId identifies what gets recorded, and
     * outerBrowse is passed to the web view.
     */
    public static void start(Context context, Account account, Menu menu, boolean needShare, Integer noticeId, boolean outerBrowse) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("key:menu", menu);
        intent.putExtra("Account:current_account", (Serializable) account);
        intent.putExtra("key:need_share", needShare);
        // The Integer is stored boxed; onCreate reads it with getIntExtra, which returns -1 when
        // the value is absent or null.
        intent.putExtra("key:notice_id", noticeId);
        intent.putExtra("key:outer_browse", outerBrowse);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private ShareTarget wxMomentsShare;
    private ShareTarget wxShare;
    private WebViewBinding binding;
    private Account account;

    /**
     * Notice id sent with the share record; it is -1 when the intent had none.
     */
    private Integer noticeId;

    private boolean needShare;

    /**
     * Dialog from the latest successful share record; it is closed on any ResultEvent and in
     * onDestroy.
     */
    private Dialog dialog;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Guards against a second register call, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        wxMomentsShare = new WXmomentesShare(this);
        wxShare = new WXShare(this);

        // Registered here and unregistered in onDestroy; shareNotice relies on both being ready.
        wxShare.register(this);
        wxMomentsShare.register(this);

        needShare = getIntent().getBooleanExtra("key:need_share", false);
        noticeId = getIntent().getIntExtra("key:notice_id", -1);

        if (menu == null && getIntent().hasExtra("key:menu")) {
            menu = (Menu) getIntent().getSerializableExtra("key:menu");
        }

        binding = DataBindingUtil.setContentView(this, R.layout.subscribe_activity_webview);
        binding.actionbarLeft.setOnClickListener(this);
        binding.actionbarLeft.setImageResource(ResourceUtil.getDrawableId(getBaseContext(),"public_ic_back"));
        binding.actionbarRight.setImageResource(ResourceUtil.getDrawableId(getBaseContext(),"actionbar_more_icon"));

        // The share icon is set and the button made visible only with needShare; otherwise the
        // layout's own visibility applies.
        if (needShare) {
            binding.actionbarRight.setImageResource(R.drawable.detailsoftheresultsview_ic_share);
            binding.actionbarRight.setVisibility(View.VISIBLE);
        }

        binding.actionbarRight.setOnClickListener(this);
        // The header text starts as the menu key and is later replaced by whatever the page sends
        // through setTitle.
        binding.setUrl(menu == null ? "" : menu.getKey());
        // The account may be null if the extra is missing; shareNotice reads its token, so sharing
        // needs an account.
        account = (getIntent() == null) ? null : (Account) getIntent().getSerializableExtra("Account:current_account");
        binding.webView.setAccount(account);
        // The page's setTitle data becomes the header text unchanged.
        binding.webView.registerHandler("setTitle", new BridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback callback) {
                binding.setUrl(data);
            }
        });
        // Parses the data as an integer: for example "3" posts IndexEvent(3), while non-numeric or
        // null data shows the failure toast instead. The finally block closes the activity in both
        // cases.
        binding.webView.registerHandler("showEcg", new BridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback callback) {
                try {
                    int sIndex = Integer.parseInt(data);
                    EventBus.getDefault().post(new IndexEvent(sIndex));

                } catch (Exception ex) {
                    ToastUtil.show(WebViewActivity.this, "加载失败");
                } finally {
                    WebViewActivity.this.finish();
                }
            }
        });
        // 是否调用系统浏览器
        outerBrowse = (getIntent() != null) ? getIntent().getBooleanExtra("key:outer_browse", false) : false;
        // Hands over the outer_browse flag read just above, which defaults to false.
        binding.webView.setActivity(this, outerBrowse);
        // Uses a fixed site when no menu was supplied.
        binding.webView.loadUrl(menu == null ? "http://www.healthsite.example" : menu.getValue());
    }

    private boolean outerBrowse;

    @Override
    public void onClick(View v) {
        int viewid = v.getId();
        // The back button is matched by an id resolved by name at runtime, and the share button by
        // its R id.
        if (viewid == ResourceUtil.getViewId(getBaseContext(),"actionbar_left")) {
            finish();
        } else if (viewid == R.id.actionbar_right) {
            shareNotice();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed first so the dialog does not outlive the activity window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (binding.webView != null) {
            binding.webView.destroy();
        }
        // Each unregister pairs with a registration made in onCreate.
        wxShare.unregister();
        wxMomentsShare.unregister();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void shareNotice() {
        // Sends the token, the type "notice" and noticeId. The filter keeps only non-null results
        // with code 0, so a failed record shows nothing.
        addSubscription(ShareRecorder.recordShare(account.getAccessToken(), "notice", noticeId).filter(new Func1<ShareResult, Boolean>() {
            @Override
            public Boolean call(ShareResult shareResult) {
                return shareResult != null && shareResult.getCode() == 0;
            }
        }).subscribe(new ProgressSubScribe<ShareResult>(this) {
            @Override
            public void onNext(ShareResult result) {
                super.onNext(result);
                // The dialog is kept so it can be dismissed later; both buttons share the same
                // ShareResult with different targets.
                dialog = SharePlatformDialog.show(WebViewActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        wxShare.share(result);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        wxMomentsShare.share(result);
                    }
                });
            }
        }));
    }
}
