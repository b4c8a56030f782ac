/*
 * Opens a URL in the shared web view screen, then changes how the page renders. After the parent's
 * UI setup, it switches the page to single-column layout and chooses a default zoom from the
 * screen density.
 */
package com.sellarel.cloud.home;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;

public class LandscapeWebViewActivity extends WebViewActivity implements View.OnClickListener {


    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, LandscapeWebViewActivity.class);
        // Uses the parent's extra keys, so the parent's preLoadData picks up the URL and title.
        intent.putExtra(WebViewActivity.URL, url);
        intent.putExtra(WebViewActivity.TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected void initUI() {
        // Runs the parent setup first, because webView is assigned there.
        super.initUI();
        WebSettings webSettings = webView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int densityDpi = metrics.densityDpi;
        // Low density gets CLOSE, medium gets MEDIUM and high gets FAR. Any other density, such as
        // xhdpi, keeps the WebView default.
        if (densityDpi == DisplayMetrics.DENSITY_LOW) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }
    }

}
