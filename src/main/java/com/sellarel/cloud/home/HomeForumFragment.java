/*
 * Hosts the forum web page in a CloudWebView and keeps the native title bar, share button and host
 * tab bar in step with messages the page sends over the JavaScript bridge. Each onStart wires the
 * bridge handlers, the page listener and a chrome client, then loads url if the last load did not
 * complete. The page listener's urlLoaded and loadFailed flags decide whether the web view is
 * shown and whether the next onStart reloads. A file pick from the page runs through
 * FileChooserChromeClient, PictureChooser and onActivityResult, which share the pending callback
 * and the waitingFileChooser flag. The static visible flag tells handleBackKey whether a view
 * currently exists.
 */
package com.sellarel.cloud.home;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.home.presenter.ArticleShareHelper;
import com.sellarel.cloud.measure.bloodsugar.share.external.ArticleShare;
import com.sellarel.cloud.subscribe.PictureChooser;
import com.sellarel.cloud.widget.AnimProgress;
import com.sellarel.cloud.widget.CloudWebView;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.StringUtil;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.bridge.BridgeCallback;
import com.sellarel.widget.bridge.BridgeHandler;

/**
 * 论坛网页页面。
 */
public class HomeForumFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Shared by every instance: set true when a view is created and false when it is destroyed,
     * and read by handleBackKey so back presses pass to the host while no view exists.
     */
    private static boolean visible;
    /**
     * The last instance whose view was created. getInstance returns null before any
     * onCreateView.
     */
    private static HomeForumFragment instance;
    protected ImageView logoView;
    protected ImageView leftButton;

    protected TextView titleView;
    protected ImageView shareButton;
    protected CloudWebView webView;


    protected AppCompatActivity activity;
    protected String url;
    /**
     * Cleared when a page starts loading or fails, and set when it finishes without error, so
     * onStart reloads url only if the last load did not complete; after an error, coming back to
     * the fragment starts a fresh load.
     */
    private boolean urlLoaded;
    private AnimProgress progress;
    private View rootView;
    private TextView closeButton;
    private boolean titleVisible;
    /**
     * Filled in place by requestShareInfo after the page reports its title, and handed to the
     * share helper when the share button is tapped.
     */
    protected ArticleShare.ArticleData shareInfo = new ArticleShare.ArticleData();
    /**
     * Set by onLoadError so that an onLoadFinished arriving for a failed load neither marks it
     * loaded nor shows the web view.
     */
    private boolean loadFailed;
    private ValueCallback<Uri> filePathCallback;
    /**
     * The WebView's pending chooser callback; it must be answered once, with a Uri array or null,
     * and is cleared after onActivityResult answers it.
     */
    private ValueCallback<Uri[]> filePathsCallback;
    /**
     * True from the moment the chooser opens until any activity result other than the permission
     * code arrives; while set, handleBackKey leaves the back key to the host.
     */
    private boolean waitingFileChooser;


    public HomeForumFragment() {
    }

    public static HomeForumFragment getInstance() {
        return instance;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (AppCompatActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        visible = true;
        // The inflated view is kept across view recreation, so this setup runs only for the first
        // onCreateView of an instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_forum_view, container, false);

            initViews();
            this.setTitleVisible(false);
            webView = (CloudWebView) rootView.findViewById(R.id.cwv_page);

            urlLoaded = false;
            // Hidden until a load finishes without error; onLoadFinished then shows it.
            setWebVisible(false, true);  //初始化时不可见

            progress = new AnimProgress(activity);
        }
        return rootView;
    }

    protected void initViews() {
        leftButton = (ImageView) rootView.findViewById(R.id.iv_forum_left);
        logoView = (ImageView) rootView.findViewById(R.id.iv_forum_logo);
        closeButton = (TextView) rootView.findViewById(R.id.tv_forum_close);
        titleView = (TextView) rootView.findViewById(R.id.tv_topic_name);
        shareButton = (ImageView) rootView.findViewById(R.id.iv_forum_share);

        shareButton.setImageResource(R.drawable.detailsoftheresultsview_ic_share);

        leftButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, registering each bridge handler and setting the chrome client
        // again before any load.
        setupWebView();

        if (!urlLoaded) {
            webView.loadUrl(url);
            urlLoaded = true;
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        visible = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    private void setupWebView() {

        webView.setWebChromeClient(new FileChooserChromeClient());

        // Sent by the page with its title text: shows the title and back button in place of the
        // logo, then asks the page for share data, so share info is refreshed for each titled
        // page.
        webView.registerHandler("setTitle", new BridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback callBack) {
                Log.v("HomeForumFragment", "title = " + data);
                if (titleView != null) {
                    titleView.setText(data);
                    Log.v("HomeForumFragment", "title = " + data);

                    setTitleVisible(true);
                    requestShareInfo();

                }
            }
        });


        // showMenu and hideMenu cast the host to MainTabsActivity, so the fragment must live in
        // that activity or the cast throws ClassCastException; showMenu hides the title bar and
        // shows the tabs, hideMenu does the reverse.
        webView.registerHandler("showMenu", new BridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback callBack) {
                Log.v("HomeForumFragment", "menu = " + data);
                setTitleVisible(false);

                //底部导航栏入口处显示
                MainTabsActivity mtActivity = (MainTabsActivity) activity;
                mtActivity.setTabsVisible(true);

            }
        });

        webView.registerHandler("hideMenu", new BridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback callBack) {
                Log.v("HomeForumFragment", "menu = " + data);
                setTitleVisible(true);

                //底部导航栏入口处隐藏
                MainTabsActivity mtActivity = (MainTabsActivity) activity;
                mtActivity.setTabsVisible(false);

            }
        });


        webView.registerHandler("showBackTab", new BridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback callBack) {
                Log.v("HomeForumFragment", "back = " + data);
                setTitleVisible(true);
            }
        });

        webView.registerHandler("hideBackTab", new BridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback callBack) {
                Log.v("HomeForumFragment", "back = " + data);
                setTitleVisible(false);
            }
        });

        webView.registerHandler("showShareTab", new BridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback callBack) {
                Log.v("HomeForumFragment", "share = " + data);
                setShareVisible(true);
            }
        });

        webView.registerHandler("hideShareTab", new BridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback callBack) {
                Log.v("HomeForumFragment", "share = " + data);
                setShareVisible(false);
            }
        });


        /**
         * 刷新消息
         */
        webView.registerHandler("reflashMessage", new BridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback callBack) {
                ((MainTabsActivity) activity).refresh();
            }
        });

        // These three callbacks drive urlLoaded, loadFailed and web view visibility; each new load
        // also hides the share button until the page sends showShareTab again.
        webView.setPageListener(new CloudWebView.WebViewEventListener() {
            @Override
            public void onLoadStarted(WebView webView, String url, Bitmap favicon) {
                urlLoaded = false;
                loadFailed = false;
                setShareVisible(false);
            }

            @Override
            public void onLoadFinished(WebView webView, String url) {
                if (!loadFailed) {
                    urlLoaded = true;
                    setWebVisible(false, false);
                }
            }

            @Override
            public void onLoadError(WebView webView, int errorCode, String description, String failingUrl) {
                urlLoaded = false;
                loadFailed = true;
                setWebVisible(true, false);
            }
        });

    }

    /**
     * Swaps the title and back button with the logo; INVISIBLE rather than GONE keeps their layout
     * space, so the bar does not reflow.
     */
    private void setTitleVisible(boolean visible) {
        titleVisible = visible;
        if (visible) {
            titleView.setVisibility(View.VISIBLE);
            leftButton.setVisibility(View.VISIBLE);
            logoView.setVisibility(View.INVISIBLE);

        } else {
            leftButton.setVisibility(View.INVISIBLE);
            titleView.setVisibility(View.INVISIBLE);
            logoView.setVisibility(View.VISIBLE);

        }
    }

    private void setShareVisible(boolean visible) {
        if (visible) {
            shareButton.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A true first argument hides the web view and false shows it, while isInit hides it
     * regardless; for example onLoadError passes (true, false) and the view goes GONE, while
     * onLoadFinished passes (false, false) and it becomes VISIBLE.
     */
    private void setWebVisible(boolean visible, boolean isInit) {
        if (isInit) {
            webView.setVisibility(View.GONE);
        } else if (visible) {
            webView.setVisibility(View.GONE);
        } else {
            webView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.iv_forum_left:
                goBack();
                break;

            case R.id.iv_forum_share:
                // Shares whatever shareInfo holds; if the page never answered getShareInfo, it is
                // still the empty object created with the field.
                ArticleShareHelper.shareArticle(activity, shareInfo);
                break;
        }
    }

    public boolean handleBackKey(int keyCode) {
        // Consumes back only while the view exists, no chooser is pending and the page has
        // history; otherwise the host handles it.
        if (visible && !waitingFileChooser && webView.canGoBack()) {

            goBack();
            return true;
        } else {

            return false;
        }
    }

    /**
     * Does nothing when the page has no history, so the back button never leaves the fragment.
     */
    private void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    /**
     * Asks the page for its share data over the bridge; a blank reply keeps the previous
     * shareInfo, otherwise the JSON is parsed into that same object.
     */
    private void requestShareInfo() {
        webView.sendMessageTo("getShareInfo", null, new BridgeCallback() {
            @Override
            public void onCallback(String jsonString) {
                if (StringUtil.isBlank(jsonString))
                    return;
                ArticleShareHelper.parseArticleJson(jsonString, activity, shareInfo);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 33 is the code checkPermissions uses for permission requests. Results with it are skipped
        // here and leave waitingFileChooser unchanged.
        if (33 == requestCode) {
            return;
        }

        Log.e("BridgeWebView", String.format("onActivityResult> requestCode：%s,resultCode：%s", requestCode, resultCode));

        PictureChooser.onActivityResult(activity, requestCode, resultCode, data);

        // On success both pending callbacks receive the chooser's output Uri, the array form
        // wrapped as a single element; on cancel they receive null, which tells the WebView no
        // file was chosen. Each callback is cleared after use so it is answered only once.
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = PictureChooser.getOutputUri();

            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(uri);
                filePathCallback = null;
            }

            if (filePathsCallback != null) {
                filePathsCallback.onReceiveValue(new Uri[]{uri});
                filePathsCallback = null;
            }

            Log.d("BridgeWebView", "onEventMainThread:onReceiveValue :" + uri);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }

            if (filePathsCallback != null) {
                filePathsCallback.onReceiveValue(null);
                filePathsCallback = null;
            }
        }

        // Cleared for every result except permission code 33, including result codes other than OK
        // and CANCELED.
        waitingFileChooser = false;
    }


    /**
     * Checks CAMERA and READ_EXTERNAL_STORAGE, asks for each missing one with request code 33, and
     * returns true only when both are already granted. For example, with camera granted and
     * storage denied, one request is made and false is returned; the request is asynchronous, so
     * the chooser is not opened on this call.
     */
    private boolean checkPermissions() {
        boolean hasAuthorized = true;
        int cameraPermission = ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.CAMERA);
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            Log.d(getClass().getSimpleName(), "CAMERA not authorized");
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                    33);
            hasAuthorized = false;
        } else {
            Log.d(getClass().getSimpleName(), "CAMERA has been authorized");
            hasAuthorized = hasAuthorized && true;
        }

        int storagePermission = ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            Log.d(getClass().getSimpleName(), "READ_EXTERNAL_STORAGE not authorized");
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    33);
            hasAuthorized = false;
        } else {
            Log.d(getClass().getSimpleName(), "READ_EXTERNAL_STORAGE has been authorized");
            hasAuthorized = hasAuthorized && true;
        }

        return hasAuthorized;
    }

    /**
     * 支持获取 filePathCallback 回调参数
     */
    class FileChooserChromeClient extends WebChromeClient {


        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            // Shows the alert text as a toast and confirms at once, so the page's alert call
            // returns without a blocking dialog.
            ToastUtil.show(activity, message);

            result.confirm();
            return true;
        }


        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // When permissions are missing this returns false, so the WebView treats the request
            // as not handled and the stored callback stays as it was.
            Log.d("CloudWebview", "onShowFileChooser:.");

            /**
             * 确保权限正常获取后 再执行打开拍照操作.
             */
            if (!checkPermissions())
                return false;

            // Answers any earlier pending callback with null before storing the new one, so no
            // callback is left unanswered.
            if (HomeForumFragment.this.filePathsCallback != null) {
                HomeForumFragment.this.filePathsCallback.onReceiveValue(null);
            }
            HomeForumFragment.this.filePathsCallback = filePathCallback;

            PictureChooser.showChooser(activity);

            waitingFileChooser = true;

            // Returning true tells the WebView the stored callback will be answered, which
            // onActivityResult does.
            return true;
        }
    }

}
