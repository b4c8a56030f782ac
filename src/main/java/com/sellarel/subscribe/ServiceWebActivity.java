/*
 * Shows a web page in an AuthorizedWebView, taking the URL and initial header text from a
 * serialized Menu in the launching intent and passing the account to the view. onCreate reads the
 * intent extras, registers the activity with EventBus and both share targets, binds the layout,
 * wires two JavaScript bridge handlers and a page listener, then loads the URL. The page's showEcg
 * call posts an IndexEvent and closes the screen, and each loaded page replaces the header text
 * with its title. The right header button records a notice share on the server and, on success,
 * opens a dialog whose buttons hand the result to one of the share targets. onDestroy releases the
 * dialog, web view, share targets and EventBus registration set up in onCreate.
 */
package com.sellarel.subscribe;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.util.ResourceUtil;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.event.ResultEvent;
import com.sellarel.mcloud.rx.ProgressSubScribe;
import com.sellarel.subscribe.databinding.WebViewBinding;
import com.sellarel.subscribe.event.IndexEvent;
import com.sellarel.subscribe.model.ConsultService;
import com.sellarel.subscribe.share.SharePlatformDialog;
import com.sellarel.subscribe.share.ShareRecorder;
import com.sellarel.subscribe.share.ShareResult;
import com.sellarel.subscribe.share.ShareTarget;
import com.sellarel.subscribe.share.WXShare;
import com.sellarel.subscribe.share.WXmomentesShare;
import com.sellarel.subscribe.widget.AuthorizedWebView;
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
public class ServiceWebActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set only when the four-argument start put one in the intent; its presence is what lets
     * onActivityResult forward results to the web view.
     */
    private ConsultService serviceMenu;
    /**
     * Source of the header text (getKey) and the URL to load (getValue); null when the intent
     * carries no menu, which falls back to an empty title and a fixed default URL.
     */
    private Menu menu;

    /**
     * Launches with only a menu and account, so need_share, notice_id and outer_browse stay absent
     * and onCreate reads them as false, -1 and false. FLAG_ACTIVITY_NEW_TASK lets a non-activity
     * context start it.
     */
    public static void start(Context context, Account account, Menu menu) {
        Intent intent = new Intent(context, ServiceWebActivity.class);
        intent.putExtra("key:menu", menu);
        // The cast selects the Serializable overload of putExtra; onCreate reads the account back
        // under the same key.
        intent.putExtra("Account:current_account", (Serializable) account);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Same launch, but it also carries a ConsultService, which turns on forwarding of activity
     * results to the web view; the share and outer-browse extras are still left unset.
     */
    public static void start(Context context, Account account, Menu menu, ConsultService serviceMenu) {
        Intent intent = new Intent(context, ServiceWebActivity.class);
        intent.putExtra("key:menu", menu);
        intent.putExtra("key:service_menu", serviceMenu);
        intent.putExtra("Account:current_account", (Serializable) account);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Share targets created and registered in onCreate and unregistered in onDestroy; shareNotice
     * hands the recorded ShareResult to one of them.
     */
    private ShareTarget wxMomentsShare;
    private ShareTarget wxShare;
    private WebViewBinding binding;
    private Account account;

    /**
     * Read with getIntExtra, so it is -1 when the extra is missing; it is sent unchanged to
     * ShareRecorder when sharing.
     */
    private Integer noticeId;

    /**
     * When true, the right header button gets the share icon and is made visible; otherwise its
     * visibility is whatever the layout sets.
     */
    private boolean needShare;

    /**
     * Dialog from the last successful share record; it is dismissed on any ResultEvent and in
     * onDestroy.
     */
    private Dialog dialog;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The isRegistered check avoids a second register call, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        wxMomentsShare = new WXmomentesShare(this);
        wxShare = new WXShare(this);

        // Both targets are registered with this activity before any share can happen, and
        // onDestroy unregisters them in step.
        wxShare.register(this);
        wxMomentsShare.register(this);

        needShare = getIntent().getBooleanExtra("key:need_share", false);
        noticeId = getIntent().getIntExtra("key:notice_id", -1);

        // The null checks only matter if the fields were already set; on a fresh instance both are
        // read from the intent whenever the extra exists.
        if (serviceMenu == null && getIntent().hasExtra("key:service_menu")) {
            serviceMenu = (ConsultService) getIntent().getSerializableExtra("key:service_menu");
        }

        if (menu == null && getIntent().hasExtra("key:menu")) {
            menu = (Menu) getIntent().getSerializableExtra("key:menu");
        }

        binding = DataBindingUtil.setContentView(this, R.layout.subscribe_activity_webview);
        binding.actionbarLeft.setOnClickListener(this);
        // Icons are looked up by resource name at runtime; the right icon is replaced with the
        // share icon below when sharing is on.
        binding.actionbarLeft.setImageResource(ResourceUtil.getDrawableId(getBaseContext(),"public_ic_back"));
        binding.actionbarRight.setImageResource(ResourceUtil.getDrawableId(getBaseContext(),"actionbar_more_icon"));

        if (needShare) {

            binding.actionbarRight.setImageResource(R.drawable.detailsoftheresultsview_ic_share);
            binding.actionbarRight.setVisibility(View.VISIBLE);
        }

        Log.e("devuser", "menu" + (menu == null ? "" : menu.getKey()));

        binding.actionbarRight.setOnClickListener(this);
        // The bound url variable serves as the header text: it starts as the menu key and is
        // replaced by the page title once the page loads.
        binding.setUrl(menu == null ? "" : menu.getKey());
        // The account may be null when the extra is missing; shareNotice reads its token, so
        // sharing needs a launcher that supplied one.
        account = (getIntent() == null) ? null : (Account) getIntent().getSerializableExtra("Account:current_account");
        binding.webView.setAccount(account);
        // Registered for the page's setTitle call but only logs the data; the title shown comes
        // from onPageLoaded instead.
        binding.webView.registerHandler("setTitle", new BridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback callback) {

                Log.e("devuser", "js Title" + data);

            }
        });
        // Expects the data as a decimal integer: for example "2" posts IndexEvent(2) to other
        // subscribers, while "abc" or null fails parsing and shows the failure toast. In either
        // case the finally block closes this activity.
        binding.webView.registerHandler("showEcg", new BridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback callback) {
                try {
                    int sIndex = Integer.parseInt(data);
                    EventBus.getDefault().post(new IndexEvent(sIndex));

                } catch (Exception ex) {
                    ToastUtil.show(ServiceWebActivity.this, "加载失败");
                } finally {
                    ServiceWebActivity.this.finish();
                }

            }
        });

        // After each load the header text becomes the web view's title; load errors are ignored.
        binding.webView.setPageListener(new AuthorizedWebView.PageListener() {
            @Override
            public void onPageLoaded() {

                String title = binding.webView.getTitle();
                Log.e("devuser", title);
                binding.setUrl(title);
            }

            @Override
            public void onPageError(int errorCode, int id, Object errorMessage) {

            }
        });

        // 是否调用系统浏览器
        outerBrowse = (getIntent() != null) ? getIntent().getBooleanExtra("key:outer_browse", false) : false;
        // Gives the view this activity and the outer_browse flag read just above, which defaults
        // to false.
        binding.webView.setActivity(this, outerBrowse);
        // Falls back to a fixed site when no menu was supplied.
        binding.webView.loadUrl(menu == null ? "http://www.healthsite.example" : menu.getValue());
    }

    /**
     * Set once in onCreate from the intent and only passed on to the web view.
     */
    private boolean outerBrowse;

    @Override
    public void onClick(View view) {
        int viewid = view.getId();
        // The back button is matched by an id looked up by name at runtime, and the right button
        // by its generated R id; the right button starts a share request.
        if (viewid == ResourceUtil.getViewId(getBaseContext(),"actionbar_left")) {
            finish();
        } else if (viewid == R.id.actionbar_right) {

            shareNotice();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the window goes away so that it does not outlive the
        // activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (binding.webView != null) {
            binding.webView.destroy();
        }
        // Unregistration mirrors the registrations made in onCreate, and the EventBus unregister
        // comes before super.onDestroy.
        wxShare.unregister();
        wxMomentsShare.unregister();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Any ResultEvent delivered on the main thread closes an open share dialog; the event's
     * content is not inspected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach the web view only for screens launched with a ConsultService, as with the
        // four-argument start; otherwise they stop at the base class.
        if (serviceMenu != null) {
            binding.webView.dispatchActivityResult(requestCode, resultCode, data);
        }
    }

    private void shareNotice() {
        // Records the share for notice noticeId with the account's token. The filter drops null
        // results and any non-zero code, so a failed record shows no dialog and nothing is shared.
        addSubscription(ShareRecorder.recordShare(account.getAccessToken(), "notice", noticeId).filter(new Func1<ShareResult, Boolean>() {
            @Override
            public Boolean call(ShareResult shareResult) {
                return shareResult != null && shareResult.getCode() == 0;
            }
        }).subscribe(new ProgressSubScribe<ShareResult>(this) {
            @Override
            public void onNext(ShareResult result) {
                super.onNext(result);
                // Stores the dialog so that ResultEvent and onDestroy can dismiss it; each button
                // passes the same ShareResult to a different share target.
                dialog = SharePlatformDialog.show(ServiceWebActivity.this, new View.OnClickListener() {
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
