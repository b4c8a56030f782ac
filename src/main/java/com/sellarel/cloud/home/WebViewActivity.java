/*
 * Shows a URL in a CloudWebView under a custom action bar. preLoadData takes the URL and title
 * from the intent. initUI builds the bar and the content and loads the URL, so it depends on
 * preLoadData having run first. postInitUI registers the JavaScript bridge handlers on the webView
 * that initUI created. The page can change the title, supply share data and open a landscape view
 * for a given URL.
 */
package com.sellarel.cloud.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.home.presenter.ArticleShareHelper;
import com.sellarel.cloud.measure.bloodsugar.share.external.ArticleShare;
import com.sellarel.cloud.widget.CloudWebView;
import com.sellarel.framework.util.StringUtil;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.bridge.BridgeCallback;
import com.sellarel.widget.bridge.BridgeHandler;

public class WebViewActivity extends BasePermissionActivity implements View.OnClickListener {


    /**
     * Extra keys, also used by LandscapeWebViewActivity.start.
     */
    protected static final String URL = "url";
    protected static final String TITLE = "title";

    protected String url;
    protected String title;
    protected CloudWebView webView;

    protected TextView titleView;
    protected ImageButton rightButton;

    /**
     * Filled by registerShareBridge when the page returns share information.
     */
    protected ArticleShare.ArticleData shareInfo = new ArticleShare.ArticleData();


    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(URL, url);
        context.startActivity(intent);
    }

    /**
     * 根据跳转到H5界面，并设置title标题
     */
    public static void startWithTitle(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(URL, url);
        intent.putExtra(TITLE, title);
        context.startActivity(intent);
    }

    public static void startWithActionType(Context context, String url, String title, int type) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(URL, url);
        intent.putExtra(TITLE, title);
        // A value of 1 hides the right close button. Any other value, or no extra (read as 0),
        // shows it.
        intent.putExtra("actionShowType", type);
        context.startActivity(intent);
    }

    private void setupActionBar() {
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // Inflated without a parent. The layout params are applied by setCustomView below.
        View view = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_with_pregnancy, null);

        titleView = (TextView) view.findViewById(com.sellarel.profile.R.id.actionbar_title);

        ImageButton btnBack = (ImageButton) view.findViewById(com.sellarel.widget.R.id.actionbar_left);
        btnBack.setImageResource(R.drawable.public_ic_back);
        btnBack.setOnClickListener(this);

        ImageButton btnRightMeasure = (ImageButton) view.findViewById(com.sellarel.mchat.R.id.actionbar_right_measure);
        btnRightMeasure.setImageResource(R.drawable.yuedu_shoucang);
        btnRightMeasure.setVisibility(View.GONE);
        btnRightMeasure.setOnClickListener(this);

        // Right button and rightButton are set up only when actionShowType is not 1. Otherwise
        // rightButton stays null.
        if (getIntent() != null && getIntent().getIntExtra("actionShowType", 0) != 1) {
            rightButton = (ImageButton) view.findViewById(com.sellarel.mchat.R.id.actionbar_right);
            rightButton.setImageResource(R.drawable.personalinformationview_ic_cancel);
            rightButton.setOnClickListener(this);
            rightButton.setVisibility(View.VISIBLE);
        }


        ActionBar actionBar = getSupportActionBar();

        actionBar.setCustomView(view, layout);
        actionBar.setDisplayOptions(16);
        actionBar.setDisplayShowCustomEnabled(true);

    }

    @Override
    protected void initUI() {
        // The action bar is built first, so titleView exists before the title is set below and by
        // the setTitle bridge.
        setupActionBar();
        setContentView(R.layout.activity_web_view);
        webView = (CloudWebView) findViewById(R.id.cwv_page);
        // With a blank URL, no page is loaded.
        if (!StringUtil.isBlank(url)) {
            webView.loadUrl(url);
        }
        if (!StringUtil.isBlank(title)) {
            titleView.setText(title);
            titleView.setEnabled(false);
        }

    }

    @Override
    protected void preLoadData(Bundle savedInstanceState) {
        super.preLoadData(savedInstanceState);
        // Each field is set only when its extra is present. Otherwise it stays null.
        if (getIntent() != null && getIntent().hasExtra(URL))
            url = getIntent().getStringExtra(URL);

        if (getIntent() != null && getIntent().hasExtra(TITLE))
            title = getIntent().getStringExtra(TITLE);
    }

    @Override
    protected void postInitUI() {
        super.postInitUI();

        // A title from the page replaces any intent title. Once the title is set, the page is
        // asked for its share info.
        webView.registerHandler("setTitle", new BridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback callback) {
                if (titleView != null) {
                    titleView.setText(data);
                    registerShareBridge();
                }
            }
        });
        webView.registerHandler("hideShareMenu", new BridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback callback) {
            }
        });
        webView.registerHandler("showShareMenu", new BridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback callback) {
            }
        });
        webView.registerHandler("showEcgSegment", new BridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback callback) {
                // The bridge data is used as the URL for the landscape screen.
                LandscapeWebViewActivity.start(WebViewActivity.this, data, "心电片段详情");
            }
        });
    }

    private void registerShareBridge() {
        // Asks the page for share data. A blank reply is ignored, and any other reply is parsed
        // into shareInfo.
        webView.sendMessageTo("getShareInfo", null, new BridgeCallback() {
            @Override
            public void onCallback(String data) {
                if (StringUtil.isBlank(data))
                    return;
                ArticleShareHelper.parseArticleJson(data, WebViewActivity.this, shareInfo);
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case com.sellarel.widget.R.id.actionbar_left:
                // Back steps through the web history first and closes the screen only when there
                // is none left.
                goBackOrFinish();
                break;
            case com.sellarel.mchat.R.id.actionbar_right:
                // Closes the screen at once, whatever the web history holds.
                finish();
                break;

        }
    }

    private void goBackOrFinish() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // webView is destroyed only when initUI assigned it.
        if (webView != null)
            webView.destroy();
    }
}
