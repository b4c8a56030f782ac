/*
 * Shows the page named by the "url" extra in a WebView built in code, with no layout file.
 */
package com.sellarel.medication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sellarel.mcloud.BaseActivity;

/**
 * Shows a medicine's instructions page.
 */
public class ActivityWebView extends BaseActivity {

    public static void start(Context context, String url) {
        Intent starter = new Intent(context, ActivityWebView.class);
        starter.putExtra("url", url);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps clicked links loading inside this view rather than handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
