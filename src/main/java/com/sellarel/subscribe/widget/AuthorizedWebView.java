/*
 * A WebView that adds an Authorization header and a custom user agent to its page loads, and runs
 * a two-way message bridge between native code and page script. Native messages go from send into
 * messageQueue until onPageFinished flushes the queue and sets it to null; after that, enqueue
 * dispatches each message at once as a javascript: URL. The page signals by navigating to a
 * custom-scheme URL. shouldOverrideUrlLoading checks the page's origin against pageOrigins, then
 * fetchQueue asks the script for its queue, and handleReturn hands the reply to the callback that
 * loadPage stored. Requests from the page are routed to the handlers in registerHandlers, most of
 * which delegate to InquireServiceHelper. setAccount and setActivity must run before handlers that
 * read account or activity.
 */
package com.sellarel.subscribe.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.sellarel.cloud.hospital.bean.HisPatientList;
import com.sellarel.cloud.hospital.patient.PatientSelector;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.data.bean.java.Order;
import com.sellarel.subscribe.LandscapeWebViewActivity;
import com.sellarel.subscribe.model.PaymentRequest;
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
public class AuthorizedWebView extends WebView {

    private static final String LOG_TAG = AuthorizedWebView.class.getSimpleName();
    /**
     * Sent with every loadUrl call; stays empty until setAccount adds the Authorization entry.
     */
    private final Map<String, String> headers = new HashMap<String, String>();
    /**
     * 应用自己加载的页面的来源，只有这些来源的页面可以调用桥接。
     */
    private final Set<String> pageOrigins = new HashSet<String>();
    /**
     * 内置变量消息队列
     */
    List<BridgeMessage> messageQueue = new ArrayList<BridgeMessage>();
    /**
     * 内置变量，用于保存注册的处理器函数名称，以及该函数的实现内容。
     */
    Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
    /**
     * 内置变量，用于保存注册的回调函数名称，以及该函数的实现内容。
     */
    Map<String, BridgeCallback> callbacks = new HashMap<String, BridgeCallback>();
    /**
     * 内置变量，用于管理回调函数的Id。
     */
    long callbackId = 0L;
    /**
     * Set only by setAccount; payAction and uploadPatient read it.
     */
    private Account account;
    /**
     * Created in initSettings during construction, and used by most handlers and by setAccount.
     */
    private InquireServiceHelper bridge;
    /**
     * 默认的消息处理器。
     */
    private BridgeHandler defaultHandler = new DefaultBridgeHandler();
    /**
     * Reset by loadPage(String) and set by markError only when a pageListener exists;
     * onPageFinished uses it to choose between onPageLoaded and onPageError.
     */
    private boolean hasError;
    private PageListener pageListener;
    /**
     * Null until setActivity; handlers cast it to BaseActivity, and openInBrowser starts the
     * browser intent from it.
     */
    private Activity activity = null;
    private boolean openExternal = false; // 是否使用外部浏览器打开超链接
    /**
     * The first URL seen by shouldOverrideUrlLoading stays in this view even when openExternal is
     * true; later links go to the external browser.
     */
    private boolean firstLoad = true; // 第一次加载页面
    /**
     * All three constructors end in initSettings, so the bridge, the clients and the handlers are
     * ready before any page loads.
     */
    public AuthorizedWebView(Context context) {
        super(context);
        initSettings();
    }

    public AuthorizedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public AuthorizedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSettings();
    }

    /**
     * The key overrides below only log the key code and then defer to WebView's handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(LOG_TAG, "onKeyDown>keyCode:" + keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d(LOG_TAG, "onKeyUp>keyCode:" + keyCode);
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        Log.d(LOG_TAG, "onKeyLongPress>keyCode:" + keyCode);
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        Log.d(LOG_TAG, "onKeyMultiple>keyCode:" + keyCode);
        return super.onKeyMultiple(keyCode, repeatCount, event);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        Log.d(LOG_TAG, "onKeyPreIme>keyCode:" + keyCode);
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        Log.d(LOG_TAG, "onKeyShortcut>keyCode:" + keyCode);
        return super.onKeyShortcut(keyCode, event);
    }

    /**
     * The host activity must forward its onActivityResult here for results to reach the helper;
     * calls are dropped while bridge is null.
     */
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        if (bridge != null) {
            bridge.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Registers the handler names that page script can call; each handler gets the message data
     * and a callback that queues a response to the page. Because this runs inside the constructor,
     * messageQueue is still non-null, so the version message sent at the end waits until the first
     * onPageFinished.
     */
    private void registerHandlers() {
        // 关闭当前页面，通知java关闭当前页面。
        registerHandler("close", new BridgeHandler() {
            @Override
            public void handle(String msg, BridgeCallback callback) {
                // Finishes the hosting activity only when the context is an Activity; otherwise
                // nothing happens, and the callback is never answered.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });

        registerHandler("showEcgSegment", new BridgeHandler() {
            @Override
            public void handle(String msg, BridgeCallback callback) {

                // The message string is used directly as the URL of the landscape page.
                LandscapeWebViewActivity.launch(getContext(), null, new StatusMenu.StatusMenuBuilder().setUrl(
                        msg).setTitle("心电片段详情"));
            }
        });

        registerHandler("callAssistant", new BridgeHandler() {
            @Override
            public void handle(String msg, BridgeCallback callback) {
                Log.e("devlog", "call for help" + msg);
                // msg is parsed as ConsultBody JSON, and its phone and description fields open the
                // chat; malformed JSON makes Gson throw.
                InquireServiceHelper.ConsultBody body = new Gson()
                        .fromJson(msg, InquireServiceHelper.ConsultBody.class);
                bridge.openChat(body.phone, body.description);

            }
        });

        registerHandler("payAction", new BridgeHandler() {
            @Override
            public void handle(String msg, BridgeCallback callback) {
                // Builds an Order from PaymentRequest JSON, then fills in the page title as the
                // description and the account's access token. Both account and activity are used
                // here, so setAccount and setActivity must have run. The page callback is not
                // used; the result is not sent back through the bridge.
                Order order = new Gson().fromJson(msg,
                        PaymentRequest.class)
                        .toOrder();
                order.setDesc(getTitle());
                order.setAccessToken(account.getAccessToken());
                bridge.setActivity((BaseActivity) activity);
                bridge.setOrder(order);
                bridge.checkOrderStatus((BaseActivity) activity, account, order.getServiceId(),
                        order, null);
            }
        });

        // 上传录音。
        registerHandler("uploadVoice", new BridgeHandler() {
            @Override
            public void handle(String msg, BridgeCallback callback) {
                // The helper's activity is set again before recording, and the bridge callback is
                // handed on so the helper can answer the page.
                bridge.setActivity((BaseActivity) activity);
                bridge.startVoiceRecord(callback);
            }
        });

        registerHandler("uploadRecord", new BridgeHandler() {
            @Override
            public void handle(String msg, BridgeCallback callback) {
                bridge.openRecordList(callback);
            }
        });


        // 选择接诊/咨询的对象。
        registerHandler("uploadPatient", new BridgeHandler() {
            @Override
            public void handle(String msg, final BridgeCallback callback) {
                // Only onPatientPicked answers the page, and it does so once per pick with JSON
                // holding patient_name and patient_id. If a put throws, the JSON is still sent,
                // without the failed field.
                new PatientSelector((BaseActivity) activity, account, new PatientSelector.OnPatientChangeListener() {
                    @Override
                    public void onPatientChanged(HisPatientList.Patient newPatient) {

                    }

                    @Override
                    public void onPatientSelected(HisPatientList.Patient patient) {

                    }

                    @Override
                    public void onPatientPicked(HisPatientList.Patient patient) {

                        JSONObject json = new JSONObject();
                        try {
                            json.put("patient_name", patient.name);
                            json.put("patient_id", patient.id);
                        } catch (JSONException e) {
                        }

                        callback.onCallback(json.toString());
                    }
                }).refreshAndShow(true);
            }
        });

        // 试听录音。
        registerHandler("playVoice", new BridgeHandler() {
            @Override
            public void handle(String msg, BridgeCallback callback) {
                bridge.playVoice(msg, callback);
            }
        });


        // 上传图片。
        registerHandler("uploadImage", new BridgeHandler() {
            @Override
            public void handle(String msg, BridgeCallback callback) {
                // The page sends JSON with a remaining count, which is passed to pickImages
                // together with the callback that answers the page.
                InquireServiceHelper.RemainingBody body = new Gson()
                        .fromJson(msg, InquireServiceHelper.RemainingBody.class);
                bridge.pickImages(
                        body.remaining,
                        callback);

            }
        });

        // 上传检查报告图片。
        registerHandler("uploadCheckImage", new BridgeHandler() {
            @Override
            public void handle(String msg, BridgeCallback callback) {
                // Same shape as uploadImage, but the count and the callback go to pickAttachments.
                InquireServiceHelper.RemainingBody body = new Gson()
                        .fromJson(msg, InquireServiceHelper.RemainingBody.class);
                bridge.pickAttachments(
                        body.remaining,
                        callback);
            }
        });


        // 发送版本号
        JSONObject obj = new JSONObject();
        try {
            obj.put("version", "     rafy/1.6.5.2");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Queued with no handler name and no callback, so the page gets it as plain data when the
        // queue is flushed.
        sendMessage(obj.toString());
    }

    /**
     * The order of steps matters: the helper is created first because the handlers and setAccount
     * use it, and the two clients are installed before handlers are registered and the first
     * message is queued.
     */
    @SuppressLint("NewApi")
    private void initSettings() {

        // 初始化桥接帮助类
        bridge = new InquireServiceHelper();
        // register is called once per view, right after the helper is created.
        bridge.register();

        // 设置是否允许垂直滚动
        setVerticalScrollBarEnabled(false);
        // 设置是否允许水平滚动
        setHorizontalScrollBarEnabled(false);
        // 设置JS脚本 支持运行
        getSettings().setJavaScriptEnabled(true);

        // 设置网页能够使用缩放，模拟真实移动设备
        getSettings().setUseWideViewPort(true);
        // Together with the wide viewport, pages are laid out at their full width and then scaled
        // to fit the screen.
        getSettings().setLoadWithOverviewMode(true);

        // 设置文档的渲染算法
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 设置是否允许通过JS脚本开启新窗口。
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // 设置文字的缩放大小。
        getSettings().setTextZoom(100);

        getSettings().setAllowFileAccess(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and higher, mixed HTTP content in HTTPS pages is handled in compatibility
            // mode.
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Remote debugging of page content is enabled only when the app's FLAG_DEBUGGABLE bit is
        // set, so the AND result is non-zero.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //开启WebContentsDebugger
            WebView.setWebContentsDebuggingEnabled(
                    (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        getSettings().setAppCacheEnabled(true);
        getSettings().setAllowFileAccessFromFileURLs(false);

        // BridgeWebViewClient intercepts the bridge URLs and reports page errors;
        // AlertChromeClient turns alerts into toasts.
        setWebViewClient(new BridgeWebViewClient());
        setWebChromeClient(new AlertChromeClient());

        registerHandlers();
    }

    /**
     * The handler name taken from the return URL is the key that loadPage stored, after
     * stripJsCall. The matching callback runs once with the payload and is then removed, so a
     * second return with the same name is ignored, as is an unknown name.
     */
    private void handleReturn(String url) {
        // mc20150906://return/_fetchQueue/数据
        String functionName = BridgeUtil.extractHandlerName(url);
        BridgeCallback f = this.callbacks.get(functionName);
        String data = BridgeUtil.extractPayload(url);
        if (f != null) {
            f.onCallback(data);
            this.callbacks.remove(functionName);
        }
    }

    /**
     * A null account is ignored and keeps the previous one. The header value is "mCloud " followed
     * by the access token, and it applies to loads made after this call.
     */
    public void setAccount(Account account) {
        if (account != null) {
            this.account = account;
            bridge.setAccount(account);

            String authorization = "mCloud " + account.getAccessToken();
            headers.put("Authorization", authorization);

            Log.d(getClass().getSimpleName(), "Authorization header set");

            // The user agent is the system http.agent property with a fixed suffix appended.
            String userAgent = System.getProperty("http.agent") + "      rafy/1.6.5.2 Filter:Y";
            Log.d(getClass().getSimpleName(), "UserAgent:" + userAgent);
            getSettings().setUserAgentString(userAgent);
        }
    }

    public void sendMessage(String message) {
        sendMessage(message, null);
    }

    /**
     * The callback is stored under a generated id; when the page replies with that id as
     * responseId, fetchQueue runs the callback and removes it.
     */
    public void sendMessage(String message, BridgeCallback callback) {
        send(null, message, callback);
    }

    /**
     * Empty data or an empty handler name leaves that field unset on the message. With a callback,
     * the id joins a counter and the thread's CPU time: the third callback at 1520 ms gives
     * "JAVA_CB_3_1520". The counter keeps ids distinct even when the time is the same.
     */
    private void send(String handlerName, String data, BridgeCallback callback) {

        BridgeMessage m = new BridgeMessage();

        if (!TextUtils.isEmpty(data)) {
            m.setData(data);
        }

        if (callback != null) {
            // 这里生成回调函数的Id，然后放入内置变量中。
            callbackId += 1;
            String callbackStr = String.format("JAVA_CB_%s",
                    (callbackId + "_" + SystemClock.currentThreadTimeMillis()));
            callbacks.put(callbackStr, callback);
            m.setCallbackId(callbackStr);
        }

        if (!TextUtils.isEmpty(handlerName)) {
            m.setHandlerName(handlerName);
        }

        // 将消息放入队列中，H5不一定能够立即调起，可能需要等到H5加载完成。
        enqueue(m);

    }

    /**
     * 页面未加载完成时将消息入列，否则直接分发。
     */
    private synchronized void enqueue(BridgeMessage m) {
        // A null queue means the page has finished. Because this method and the flush in
        // onPageFinished both lock this view, each message is either queued before the flush or
        // dispatched after it, and none is lost between the two.
        if (messageQueue != null) {
            messageQueue.add(m);
        } else {
            // 页面已加载完成，队列已被置为null，直接分发消息。
            dispatchMessage(m);
        }
    }

    /**
     * 容错处理，对消息数据进行转义后发送给H5。
     */
    private void dispatchMessage(BridgeMessage m) {
        // 在这里进行容错处理。
        String jsonData = m.toJson().replaceAll("(\\\\)([^utrn])", "\\\\\\\\$1$2")
                .replaceAll("(?<=[^\\\\])(\")", "\\\\\"");
        // Before this point, the JSON is escaped so that it can sit inside a single-quoted JS
        // string: backslashes not followed by u, t, r or n get extra backslashes, and every quote
        // not preceded by a backslash becomes \", so {"a":1} becomes {\"a\":1}.
        String messageJS = String.format("javascript:mCloudJSBridge._handleMessageFromNative('%s');",
                jsonData);
        // The script call is loaded only when this runs on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            this.loadUrl(messageJS);
        }
    }

    /**
     * 查询队列。
     */
    public void fetchQueue() {
        // 由H5主动发起，本地并不知道队列中有消息未发送。
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // The reply does not come back here directly; the script later navigates to a return
            // URL, and handleReturn finds this callback under the name that loadPage stored it by.
            // Runs only on the main thread.
            loadPage("javascript:mCloudJSBridge._fetchQueue();", new BridgeCallback() {
                @Override
                public void onCallback(String data) {
                    // 先反序列化消息响应，这个在本地是消息任务队列。
                    List<BridgeMessage> list;
                    try {
                        // A parse failure or an empty list ends the handling with no reply to the
                        // page.
                        list = BridgeMessage.parseMessages(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    if (list == null || list.size() == 0) {
                        return;
                    }

                    for (int i = 0; i < list.size(); i++) {
                        // 对消息响应进行处理。
                        final BridgeMessage m = list.get(i);
                        // A responseId marks the page's answer to an earlier native message. The
                        // stored callback runs if present, and the id is removed either way.
                        String responseId = m.getResponseId();
                        if (!TextUtils.isEmpty(responseId)) {
                            BridgeCallback function = callbacks.get(responseId);
                            String responseData = m.getResponseData();
                            if (function != null) {
                                function.onCallback(responseData);
                            }
                            callbacks.remove(responseId);
                        } else {
                            // 定义响应，回写H5执行的结果。
                            BridgeCallback responseFunction = null;
                            // 如果消息中定义了callbackId，生成对应的处理器。
                            final String callbackId = m.getCallbackId();
                            // A request that carries a callbackId gets a callback that queues a
                            // reply whose responseId is that id, so the page can match it; without
                            // an id, the reply is discarded.
                            if (!TextUtils.isEmpty(callbackId)) {
                                responseFunction = new BridgeCallback() {
                                    @Override
                                    public void onCallback(String data) {
                                        BridgeMessage responseMsg = new BridgeMessage();
                                        responseMsg.setResponseId(callbackId);
                                        responseMsg.setResponseData(data);
                                        enqueue(responseMsg);
                                    }
                                };
                            } else {
                                // 放置空响应。
                                responseFunction = new BridgeCallback() {
                                    @Override
                                    public void onCallback(String data) {
                                        // do nothing
                                    }
                                };
                            }

                            BridgeHandler handler = null;
                            // 获取请求处理器。
                            if (!TextUtils.isEmpty(m.getHandlerName())) {
                                handler = handlers.get(m.getHandlerName());
                            }

                            // A missing or unregistered handler name falls back to defaultHandler,
                            // so every request reaches some handler.
                            if (handler == null) {
                                handler = defaultHandler;
                            }

                            handler.handle(m.getData(), responseFunction);
                        }
                    }

                }
            });
        }
    }

    /**
     * The callback is keyed by stripJsCall(url), so a second call with the same script replaces a
     * callback that is still waiting.
     */
    public void loadPage(String url, BridgeCallback callback) {
        this.loadUrl(url);
        this.callbacks.put(BridgeUtil.stripJsCall(url), callback);
    }

    /**
     * Also gives the activity to the helper; openExternal decides where links after the first one
     * open.
     */
    public void setActivity(BaseActivity activity, boolean openExternal) {
        this.activity = activity;
        this.openExternal = openExternal;
        this.bridge.setActivity(activity);
    }

    /**
     * Only http and https URLs are opened; others are dropped, although shouldOverrideUrlLoading
     * still returns true, so they do not load in this view either.
     */
    private void openInBrowser(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);// "android.intent.action.VIEW"
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        activity.startActivity(intent);
    }

    @Override
    public void loadUrl(String url) {
        // Records the origin of every non-javascript URL, so that bridge calls from pages this app
        // loaded are accepted. Cache mode follows connectivity: normal loading when online, cache
        // first when offline.
        if (url != null && !url.startsWith("javascript:")) {
            pageOrigins.add(originOf(url));
        }
        if (NetworkUtils.isConnected(getContext())) {
            // if there's network connection to connect
            getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            // if no network connection to connect the cache present
            getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        super.loadUrl(url, headers);
    }

    /**
     * Clears the error flag so that onPageFinished reports this load as a success unless a new
     * error arrives.
     */
    public void loadPage(String url) {
        hasError = false;
        loadUrl(url);
    }

    /**
     * 页面的来源：协议与主机（含端口）。
     */
    private static String originOf(String url) {
        Uri uri = Uri.parse(url == null ? "" : url);
        return uri.getScheme() + "://" + uri.getAuthority();
    }

    /**
     * A null handler is ignored, and a repeated name replaces the earlier handler.
     */
    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    /**
     * Clears the cache, including disk files, whenever the view is detached; exceptions are only
     * printed, so detaching still goes on.
     */
    @Override
    protected void onDetachedFromWindow() {
        try {
            clearCache(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Shows the alert text as a toast and confirms at once; returning true means no dialog appears
     * and the script does not wait.
     */
    class AlertChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            ToastUtil.show(getContext(), message);

            result.confirm();

            return true;
        }
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * Has an effect only when a listener exists: it records the error and hides the view, so the
     * listener can show its own error state.
     */
    private void markError(WebView view) {
        if (pageListener != null) {
            hasError = true;
            view.setVisibility(View.GONE);
        }
    }

    class BridgeWebViewClient extends WebViewClient {

        /**
         * The kind of error is 1 for a received error, 2 for an HTTP error and 3 for an SSL error.
         * The latest error overwrites earlier ones and is passed to onPageError.
         */
        private int errorType;
        private int errorCode;
        private Object errorDetail;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e(LOG_TAG, "shouldOverrideUrlLoading$" + url);
            String rawUrl = url;
            try {
                // Decoding lets the custom-scheme prefixes be matched; if decoding fails, url
                // keeps its raw value.
                url = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            // 只接受应用自己加载的页面（同一来源）发起的桥接调用
            if (url.startsWith("mc20150906://") && !pageOrigins.contains(originOf(view.getUrl()))) {
                // A bridge URL from a page whose origin was never loaded through loadUrl is
                // consumed and nothing is done with it.
                return true;
            }
            // 如果是返回数据
            if (url.startsWith("mc20150906://return/")) {
                // The return prefix must be checked before the plain scheme prefix, because return
                // URLs also start with the plain prefix.
                handleReturn(url);
                return true;
            } else if (url.startsWith("mc20150906://")) {
                // 如果是消息队列请求
                fetchQueue();
                return true;
            }

            // 如果是第一次要加载的链接，即是传入的链接，则不论是否要使用浏览器内核打开
            if (firstLoad) {
                // Only the first URL gets this exemption; every later one is subject to
                // openExternal.
                firstLoad = false;
            } else {
                // 如果非第一次要加载的链接，而且要使用外部浏览器打开，则将其在外部浏览器中打开
                if (openExternal) {
                    openInBrowser(rawUrl);
                    return true;
                }
            }

            // Returning the default lets the view load the link itself.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.e(LOG_TAG, "onPageStarted$" + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The bridge script is injected after every page finishes, but the queue is flushed
            // only once: after it is set to null, messages from later pages are dispatched at
            // once.
            super.onPageFinished(view, url);
            Log.e(LOG_TAG, "onPageFinished$" + url);
            if ("WebViewJavascriptBridge.js" != null) {
                BridgeUtil.loadScript(view, "WebViewJavascriptBridge.js");
            }

            synchronized (AuthorizedWebView.this) {
                if (messageQueue != null) {
                    for (BridgeMessage m : messageQueue) {
                        dispatchMessage(m);
                    }
                    messageQueue = null;
                }
            }

            // Without a listener, load results are not reported at all.
            if (pageListener != null) {
                if (!hasError) {
                    pageListener.onPageLoaded();
                } else {
                    pageListener.onPageError(errorType, errorCode, errorDetail);
                }
            }
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            super.onFormResubmission(view, dontResend, resend);
            Log.e(LOG_TAG, "onFormResubmission");
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            Log.e(LOG_TAG, "onLoadResource$" + url);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host,
                                              String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
            Log.e(LOG_TAG, "onReceivedHttpAuthRequest");
        }

        @SuppressLint("NewApi")
        @Override
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            super.onReceivedLoginRequest(view, realm, account, args);
            Log.e(LOG_TAG, "onReceivedLoginRequest");
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Records the SSL error and then calls the default handling, which cancels the load.
            markError(view);
            this.errorType = 3;
            this.errorCode = error.getPrimaryError();
            this.errorDetail = error;

            super.onReceivedSslError(view, handler, error);
            Log.e(LOG_TAG, "onReceivedSslError");
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
            Log.e(LOG_TAG, "onScaleChanged");
        }

        @Override
        public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
            super.onUnhandledKeyEvent(view, event);
            Log.e(LOG_TAG, "onUnhandledKeyEvent");
        }

        @Deprecated
        @Override
        public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
            super.onTooManyRedirects(view, cancelMsg, continueMsg);
            Log.e(LOG_TAG, "onTooManyRedirects");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            markError(view);
            this.errorType = 1;
            this.errorCode = errorCode;
            this.errorDetail = failingUrl;

            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.e(LOG_TAG, "onReceivedError$" + failingUrl);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                        WebResourceResponse errorResponse) {
            markError(view);

            this.errorType = 2;
            // No status code is taken from the response, so -1 is passed and the response itself
            // goes in the detail.
            this.errorCode = -1;
            this.errorDetail = errorResponse;

            super.onReceivedHttpError(view, request, errorResponse);
            Log.e(LOG_TAG, "onReceivedError$" + errorResponse.toString());
        }
    }

    /**
     * The detail object matches the type: for 1, the failing URL string; for 2, the
     * WebResourceResponse; for 3, the SslError.
     */
    public interface PageListener {
        void onPageLoaded();

        void onPageError(int type, int errorCode, Object o);
    }


}
