package com.sellarel.cloud.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sellarel.AccountManager;
import com.sellarel.cloud.home.LandscapeWebViewActivity;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.widget.bridge.BridgeCallback;
import com.sellarel.widget.bridge.BridgeHandler;
import com.sellarel.widget.bridge.BridgeMessage;
import com.sellarel.widget.bridge.BridgeUtil;
import com.sellarel.widget.bridge.DefaultBridgeHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class CloudWebView extends WebView {

    private final static String TAG = CloudWebView.class.getSimpleName();
    /**
     * Passed as extra headers on every loadUrl call, including javascript: ones, and holds the
     * Authorization entry once an account is known.
     */
    private final Map<String, String> extraHeaders = new HashMap<String, String>();
    /**
     * 应用自己加载的页面的来源，只有这些来源的页面可以调用桥接。
     */
    private final Set<String> pageOrigins = new HashSet<String>();

    /**
     * Receives the page's full-screen view in BridgeChromeClient; while it is null, full-screen
     * requests are ignored.
     */
    ViewGroup customViewContainer;
    /**
     * Buffers outgoing bridge messages until the first onPageFinished dispatches them and sets
     * this to null, after which enqueueMessage sends each message at once; guarded by this view's
     * monitor.
     */
    List<BridgeMessage> pendingMessages = new ArrayList<>();

    /**
     * Page-to-Java handlers by name, filled by registerHandler and looked up in fetchQueue;
     * unknown or empty names fall back to defaultHandler.
     */
    Map<String, BridgeHandler> handlers = new HashMap<>();
    /**
     * One-shot reply callbacks, keyed either by generated JAVA_CB ids from queueMessage or by the
     * stripped script call from loadUrlWithCallback; each entry is removed once its reply arrives.
     */
    Map<String, BridgeCallback> callbacks = new HashMap<>();
    /**
     * Optional; when set it also takes over from the built-in error page in onReceivedError.
     */
    WebViewEventListener pageListener;

    /**
     * Incremented once per outgoing message that carries a callback, forming the first part of its
     * id.
     */
    long callbackId = 0;
    private BridgeHandler defaultHandler = new DefaultBridgeHandler();

    /**
     * Every constructor ends in initSettings, which also registers the built-in handlers and
     * queues the first bridge message.
     */
    public CloudWebView(Context context) {
        super(context);
        initSettings();
    }

    public CloudWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public CloudWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSettings();
    }

    /**
     * The key overrides only log the key code and defer to WebView, so key handling itself is
     * unchanged.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown>keyCode:" + keyCode);
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyUp>keyCode:" + keyCode);
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyLongPress>keyCode:" + keyCode);
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        Log.d(TAG, "onKeyMultiple>keyCode:" + keyCode);
        return super.onKeyMultiple(keyCode, repeatCount, event);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyPreIme>keyCode:" + keyCode);
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyShortcut>keyCode:" + keyCode);
        return super.onKeyShortcut(keyCode, event);
    }

    /**
     * Runs from the constructor, so the version message queued here waits in pendingMessages until
     * the first page finishes loading.
     */
    private void initJsBridge() {
        registerHandler("close", new BridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback callback) {
                // Finishes the host only when the context is an Activity; otherwise the request is
                // ignored, and the callback is never invoked either way.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }

        });

        registerHandler("showEcgSegment", new BridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback callback) {
                // Passes the page's data unchanged to the landscape activity, together with a
                // fixed title.
                LandscapeWebViewActivity.start(getContext(), data, "心电片段详情");
            }
        });


        // The message has no handler name or callback, so queueMessage only sets its data.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("version", "     rafy/1.6.5.2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessage(jsonObject.toString());
    }

    /**
     * Signs the page requests with this account's token, as initSettings does with the current one.
     */
    public void setAccount(Account account) {
        // Replaces the Authorization header for later loads; a null account leaves any earlier
        // header in place.
        if (account != null) {
            extraHeaders.put("Authorization", "mCloud" + " " + account.getAccessToken());
        }
    }

    /**
     * In the layout editor it returns at once, so no settings, clients or bridge are set up there.
     */
    @SuppressLint("NewApi")
    private void initSettings() {

        if (isInEditMode()) {
            return;
        }

        Account account = AccountManager.getInstance().getAccount();
        // Without a current account, neither the Authorization header nor the custom user agent is
        // set, so pages load without that header and with the default agent.
        if (account != null) {

            String authorization = "mCloud" + " " + account.getAccessToken();

            extraHeaders.put("Authorization", authorization);
            Log.d(getClass().getSimpleName(), "Authorization header set");

            String userAgent = System.getProperty("http.agent") + "      rafy/1.6.5.2 Filter:Y";

            Log.d(getClass().getSimpleName(), "UserAgent:" + userAgent);
            getSettings().setUserAgentString(userAgent);
        }

        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        // 支持JavaScript
        getSettings().setJavaScriptEnabled(true);

        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setTextZoom(100);

        getSettings().setAllowFileAccess(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page content follows the app's debuggable flag.
            boolean debuggable = (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            WebView.setWebContentsDebuggingEnabled(debuggable);
        }

        getSettings().setBlockNetworkImage(false);

        // 应用可以有缓存
        getSettings().setAppCacheEnabled(true);

        getSettings().setAllowFileAccessFromFileURLs(false);
        // The app cache lives in the app's private "cache" directory and is capped at 5 × 1024 ×
        // 1024 = 5,242,880 bytes.
        String appCachePath = getContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        getSettings().setAppCachePath(appCachePath);
        getSettings().setAppCacheMaxSize(5 * 1024 * 1024); // 5M
        getSettings().setBlockNetworkImage(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Both clients are inner classes that share this view's maps, listener and pending queue.
        setWebViewClient(new BridgeWebViewClient());
        setWebChromeClient(new BridgeChromeClient());

        initJsBridge();

    }

    /**
     * The handler-name part of a return URL is the key into callbacks, and the payload is passed
     * to that callback; the entry is then removed so it fires once, and unknown keys are ignored.
     */
    private void handleResponse(String url) {
        String functionName = BridgeUtil.extractHandlerName(url);
        BridgeCallback bridgeCallback = callbacks.get(functionName);
        String callbackRespString = BridgeUtil.extractPayload(url);
        if (bridgeCallback != null) {
            bridgeCallback.onCallback(callbackRespString);
            callbacks.remove(functionName);
        }
    }

    public void sendMessage(String data) {
        sendMessageWithCallback(data, null);
    }

    /**
     * Sends with no handler name; a non-null callback gets a generated id and fires when the page
     * replies with that responseId through fetchQueue.
     */
    public void sendMessageWithCallback(String data, BridgeCallback responseCallback) {
        queueMessage(null, data, responseCallback);
    }

    private void queueMessage(String handlerName, String msgBody, BridgeCallback callback) {
        BridgeMessage msg = new BridgeMessage();
        // An empty body leaves data unset, just as an empty handlerName leaves the handler name
        // unset below.
        if (!TextUtils.isEmpty(msgBody)) {
            msg.setData(msgBody);
        }
        if (callback != null) {
            // 使用常量递增的方法来进行并发预防并时间戳记录的方式确保Id是独立的。
            callbackId++;
            String callbackFormat = "JAVA_CB_%s";
            // Example: the third message with a callback, sent when this thread's CPU clock reads
            // 1500 ms, gets the id JAVA_CB_3_1500.
            String callbackStr = String.format(callbackFormat, callbackId + "_" + SystemClock.currentThreadTimeMillis());
            callbacks.put(callbackStr, callback);
            msg.setCallbackId(callbackStr);
        }
        if (!TextUtils.isEmpty(handlerName)) {
            msg.setHandlerName(handlerName);
        }
        enqueueMessage(msg);
    }

    /**
     * Shares this view's lock with the flush in onPageFinished, so each message is either added
     * before the list is flushed or dispatched directly after it becomes null.
     */
    private synchronized void enqueueMessage(BridgeMessage m) {
        if (pendingMessages != null) {
            pendingMessages.add(m);
        } else {
            dispatchToJs(m);
        }
    }

    /**
     * 注入JS引擎
     */
    private void dispatchToJs(BridgeMessage m) {
        // 转义字符
        String messageJSON = m.toJson().replaceAll("(\\\\)([^utrn])", "\\\\\\\\$1$2");
        // Backslashes not followed by u, t, r or n get extra backslashes, and each double quote
        // after a non-backslash gets one, e.g. a"b becomes a\"b, so the JSON stays intact inside
        // the single-quoted literal of the command.
        messageJSON = messageJSON.replaceAll("(?<=[^\\\\])(\")", "\\\\\"");

        String javascriptCommand = String.format("javascript:mCloudJSBridge._handleMessageFromNative('%s');", messageJSON);

        // The script runs only on the main thread; from any other thread the message is not sent.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            this.loadUrl(javascriptCommand);
        }

    }

    /**
     * Acts only on the main thread: it runs the page's _fetchQueue, and the page answers through a
     * return URL that handleResponse routes to this callback with the JSON list of queued
     * messages.
     */
    public void fetchQueue() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            String javascriptCommand = "javascript:mCloudJSBridge._fetchQueue();";
            loadUrlWithCallback(javascriptCommand, new BridgeCallback() {
                @Override
                public void onCallback(String data) {
                    // 解析返回数据。
                    List<BridgeMessage> list;
                    try {
                        list = BridgeMessage.parseMessages(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    if (list == null || list.size() == 0) {
                        return;
                    }
                    for (int i = 0; i < list.size(); i++) {
                        final BridgeMessage msg = list.get(i);
                        String responseId = msg.getResponseId();
                        // A responseId marks a reply to a message Java sent with a callback; that
                        // callback fires and its entry is removed even when none was found.
                        if (!TextUtils.isEmpty(responseId)) {
                            BridgeCallback cb = callbacks.get(responseId);
                            String responseData = msg.getResponseData();
                            if (cb != null) {
                                cb.onCallback(responseData);
                            }
                            callbacks.remove(responseId);
                        } else {
                            BridgeCallback responseCallback = null;
                            // Java调用后的回调
                            final String callbackId = msg.getCallbackId();
                            if (!TextUtils.isEmpty(callbackId)) {
                                responseCallback = new BridgeCallback() {
                                    @Override
                                    public void onCallback(String data) {
                                        BridgeMessage m = new BridgeMessage();
                                        m.setResponseId(callbackId);
                                        m.setResponseData(data);
                                        enqueueMessage(m);
                                    }
                                };
                            } else {
                                // When the page asked for no reply, whatever the handler passes
                                // back is discarded.
                                responseCallback = new BridgeCallback() {
                                    // No callback needed
                                    @Override
                                    public void onCallback(String data) {

                                    }
                                };
                            }

                            BridgeHandler handler = null;
                            if (!TextUtils.isEmpty(msg.getHandlerName())) {
                                handler = handlers.get(msg.getHandlerName());
                            }
                            if (handler == null) {
                                handler = defaultHandler;
                            }
                            // Js接口执行
                            handler.handle(msg.getData(), responseCallback);
                        }
                    }
                }
            });
        }
    }

    /**
     * The key is the stripped script call, so the callback fires only if handleResponse extracts
     * the same name from the page's return URL; calling again with the same script replaces the
     * earlier callback.
     */
    public void loadUrlWithCallback(String jsUrl, BridgeCallback returnCallback) {
        this.loadUrl(jsUrl);
        callbacks.put(BridgeUtil.stripJsCall(jsUrl), returnCallback);
    }

    @Override
    public void loadUrl(String url) {

        // Only real page loads record an origin; javascript: URLs run inside the current page and
        // add none.
        if (url != null && !url.startsWith("javascript:")) {
            pageOrigins.add(originOf(url));
        }
        // Online, the normal cache rules apply; offline, cached copies are used regardless of
        // expiry, and the network only when nothing is cached.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        super.loadUrl(url, extraHeaders);

    }

    /**
     * 页面的来源：协议与主机（含端口）。
     */
    private static String originOf(String url) {
        Uri uri = Uri.parse(url == null ? "" : url);
        return uri.getScheme() + "://" + uri.getAuthority();
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        // A null handler is ignored, and registering the same name again replaces the earlier
        // handler.
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    /**
     * 在Js注册过此名称的，都会收到。
     */
    public void sendMessageTo(String handlerName, String data, BridgeCallback callback) {
        // A callback is handled as in sendMessageWithCallback; only the handler name is added.
        queueMessage(handlerName, data, callback);
    }

    @Override
    protected void onDetachedFromWindow() {
        // clearCache(true) also removes disk-cached files each time the view leaves its window; a
        // failure is only logged so that super still runs.
        try {
            this.clearCache(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetachedFromWindow();
    }

    public void setPageListener(WebViewEventListener listener) {
        pageListener = listener;
    }

    /**
     * 设置视频播放参数
     */
    public void setCustomViewContainer(ViewGroup videoViewContainer) {
        customViewContainer = videoViewContainer;

    }

    /**
     * 网页扩展客户端
     */
    class BridgeWebViewClient extends WebViewClient {

        /**
         * The URL is percent-decoded first so the bridge prefixes also match encoded URLs; if
         * decoding fails, the raw URL is used.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e(TAG, "shouldOverrideUrlLoading$" + url);
            try {
                url = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            // 只接受应用自己加载的页面（同一来源）发起的桥接调用
            if (url.startsWith("mc20150906://") && !pageOrigins.contains(originOf(view.getUrl()))) {
                // Bridge URLs from a page whose origin loadUrl never recorded are swallowed:
                // returning true stops the navigation and no handler runs.
                return true;
            }
            if (url.startsWith("mc20150906://return/")) { // 如果是返回数据
                handleResponse(url);
                return true;
            } else if (url.startsWith("mc20150906://")) {
                fetchQueue();
                return true;
            }

            // Any other URL gets WebView's default handling.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (pageListener != null) {
                pageListener.onLoadStarted(view, url, favicon);
            }
            Log.e(TAG, "onPageStarted$" + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            Log.e(TAG, "onPageFinished$" + url);

            if ("WebViewJavascriptBridge.js" != null) {
                // The bridge script is loaded before the pending messages are dispatched.
                BridgeUtil.loadScript(view, "WebViewJavascriptBridge.js");
            }

            // Only the first finished page finds a list here: it sends the buffered messages in
            // order, and setting the list to null switches enqueueMessage to direct dispatch for
            // later messages.
            synchronized (CloudWebView.this) {
                if (pendingMessages != null) {
                    for (BridgeMessage m : pendingMessages) {
                        dispatchToJs(m);
                    }
                    pendingMessages = null;
                }
            }

            if (pageListener != null) {
                pageListener.onLoadFinished(view, url);
            }
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            super.onFormResubmission(view, dontResend, resend);
            Log.e(TAG, "onFormResubmission");

        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            Log.e(TAG, "onLoadResource$" + url);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
            Log.e(TAG, "onReceivedHttpAuthRequest");
        }

        @SuppressLint("NewApi")
        @Override
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            super.onReceivedLoginRequest(view, realm, account, args);
            Log.e(TAG, "onReceivedLoginRequest");
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            Log.e(TAG, "onReceivedSslError");
            // Every SSL error cancels the load.
            handler.cancel();
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
            Log.e(TAG, "onScaleChanged");
        }

        @Override
        public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
            super.onUnhandledKeyEvent(view, event);
            Log.e(TAG, "onUnhandledKeyEvent");
        }

        @Deprecated
        @Override
        public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
            super.onTooManyRedirects(view, cancelMsg, continueMsg);
            Log.e(TAG, "onTooManyRedirects");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.e(TAG, "onReceivedError$" + failingUrl);
            if (pageListener != null) {
                pageListener.onLoadError(view, errorCode, description, failingUrl);
            } else {
                // With no listener, the bundled error page is loaded through this class's loadUrl.
                view.loadUrl("file:///android_asset/errorHtml.html");
            }
        }
    }

    /**
     * 负责处理Javascript ALERT事件
     */
    class BridgeChromeClient extends WebChromeClient {

        /**
         * Kept from onShowCustomView so that onHideCustomView can notify WebView and remove the
         * same view.
         */
        CustomViewCallback customViewCallback;
        View customView;

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Alerts appear as a toast and are confirmed at once; returning true keeps WebView
            // from showing its own dialog.
            ToastUtil.show(getContext(), message);
            result.confirm();

            return true;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Without a container the request is ignored and no callback or view is stored.
            if (customViewContainer == null) {
                return;
            }
            this.customViewCallback = callback;
            this.customView = view;

            // The WebView is hidden while the page's full-screen view fills the container; on
            // AppCompatActivity hosts the action bar is hidden and landscape is forced.
            setVisibility(View.GONE);

            customViewContainer.addView(view);
            customViewContainer.setVisibility(View.VISIBLE);

            if (getContext() instanceof AppCompatActivity) {
                ActionBar actionbar = ((AppCompatActivity) getContext()).getSupportActionBar();
                if (actionbar != null) {
                    actionbar.hide();
                }
                // 横屏显示
                ((AppCompatActivity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

        }

        @Override
        public void onHideCustomView() {

            if (customViewContainer == null) {
                return;
            }

            if (customViewCallback != null) {
                // WebView is told the custom view is gone before the layout is restored.
                customViewCallback.onCustomViewHidden();
            }

            if (getContext() instanceof AppCompatActivity) {

                // 竖屏显示
                ((AppCompatActivity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                // 启用标题栏
                ActionBar actionbar = ((AppCompatActivity) getContext()).getSupportActionBar();
                if (actionbar != null) {
                    actionbar.show();
                }
            }

            if (customView != null) {
                customViewContainer.removeView(customView);
                customView = null;
            }
            // Reverses onShowCustomView: the container is hidden and the WebView shown again.
            customViewContainer.setVisibility(View.GONE);
            setVisibility(View.VISIBLE);


        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Page load events from BridgeWebViewClient; implementing onLoadError replaces the built-in
     * error page.
     */
    public interface WebViewEventListener {

        void onLoadError(WebView webView, int errorCode, String description, String failingUrl);

        void onLoadFinished(WebView webView, String loadUrl);

        void onLoadStarted(WebView webView, String loadUrl, Bitmap favicon);

    }
}
