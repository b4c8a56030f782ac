/*
 * Turns incoming JPush messages into app broadcasts, EventBus events and local notifications, and
 * routes taps on those notifications back into the app through SplashScreenActivity. Both entry
 * points, onMessageReceived and onNotificationOpened, wrap the JPush bundle in a CloudPush. They
 * then hand it to dispatchByProcessState, which picks the alive or destroyed callback. Every local
 * notification goes through showLocalNotification, which also records it in a static queue capped
 * at six. Opening a notification removes its entry from that queue. The type string from the push
 * extras selects the broadcast action, the notification behaviour and the intent type code.
 */
package com.sellarel.cloud.base.defender;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.other.UnreadMessageCenter;
import com.sellarel.cloud.dialog.PushDialogActivity;
import com.sellarel.cloud.login.SplashScreenActivity;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.network.EnvironmentConfig;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.util.AppStateUtils;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.defender.CloudPush;
import com.sellarel.mcloud.event.ServiceMessage;
import com.sellarel.cloud.archive.controller.CheckListController;

import java.util.LinkedList;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类的描述:Push推送的逻辑处理
 * <p/>
 * <p/>
 * 并且,<extra>内的数据格式自定义,是Push的核心内容。无法由系统定义,亦无法识别。故自行定义。这个交给具体的类去处理.
 * 而对于由系统支持的几个字段值,通过自定义的json来存储,从而实现自定义<extra>.本类即检测这几个字段值
 * <p/>
 * <p/>
 * 需要注意的是，这个类中与<extra>相关的字段值 必须与数据相匹配,否则会导致解析出现异常。
 */
public final class PushNotifier {

    private static final String logTag = "b";

    /**
     * Pushes shown by showLocalNotification, oldest first; addToQueue is the only place that adds
     * to it, and it keeps the size at six or fewer.
     */
    private static LinkedList<CloudPush> notificationQueue = new LinkedList<>();

    /**
     * 添加推送到队列
     *
     * @param push
     * @param first true添加在队列首
     */
    private static void addToQueue(CloudPush push, boolean first) {
        // With six entries already queued, the oldest is cancelled from the status bar before the
        // new one is added, so the count stays at six; a seventh push evicts the first.
        if (notificationQueue.size() >= 6) {
            // 取消并移除第一个push
            Context ctx = CloudApplication.getInstance().getApplicationContext();
            NotificationManager mgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            // The queue is non-empty here, so peekFirst cannot return null;
            // NotificationManager.cancel takes an int, so the long id is narrowed and values
            // outside int range wrap.
            int id = (int) notificationQueue.peekFirst().getNotificationId();
            mgr.cancel(Integer.valueOf(id));
            notificationQueue.removeFirst();
        }
        // Front insertion is for a push that should be the next to be evicted last-in order;
        // showLocalNotification always appends to the tail.
        if (!first) {
            // 添加至队尾
            notificationQueue.addLast(push);
        } else {
            // 添加至队首
            notificationQueue.addFirst(push);
        }
    }

    private static void removeFromQueue(CloudPush push) {
        if (notificationQueue.size() <= 0)
            return;
        // Matching relies on CloudPush.equals; if no entry matches, the queue is left unchanged.
        notificationQueue.remove(push);
    }

    /**
     * 处理Receiver中的Notification通知
     *
     * @param push
     */
    private static void showLocalNotification(CloudPush push) {

        // Copies id, title, content and extras from the push so that the notification JPush posts
        // carries the same extras a later tap delivers to onNotificationOpened.
        JPushLocalNotification localNotification = new JPushLocalNotification();
        localNotification.setNotificationId(push.getNotificationId());
        localNotification.setTitle(push.getTitle());
        localNotification.setContent(push.getContent());
        // 以下两点是作为外界跳转的主要参数，如果<extras>字段与类型不符，将会导致异常或无法提取有效数据
        localNotification.setExtras(push.getExtras());
        // Using the current time as the broadcast time makes the notification appear at once
        // rather than at a scheduled later moment.
        localNotification.setBroadcastTime(System.currentTimeMillis());

        FrameworkLog.logDebug("jpush_guide", "showNotification");

        // 组建交给JPush的通知中心处理
        JPushInterface.setLatestNotificationNumber(CloudApplication.getInstance().getApplicationContext(), 3);
        // The preceding call limits JPush to the three latest notifications; this hands the built
        // notification to JPush for posting.
        JPushInterface.addLocalNotification(CloudApplication.getInstance().getApplicationContext(), localNotification);

        // Recorded only after JPush has been given the notification, so a later eviction in
        // addToQueue cancels an id that was actually posted.
        addToQueue(push, false);
    }

    /**
     * Entry point for a received push message: wraps the bundle in a CloudPush and reacts
     * differently depending on whether the app process is alive.
     */
    public static void onMessageReceived(Context context, Bundle param) {

        final CloudPush push = new CloudPush(param);

        FrameworkLog.logDebug("jpush_guide", "createNotification");

        // Exactly one of the two callbacks below runs, synchronously, before this method returns.
        dispatchByProcessState(context, push, new ProcessStateCallback() {
            @Override
            public void onProcessAlive(Context context, CloudPush push) {

                FrameworkLog.logDebug("jpush_guide", "showNotification,进程存在的情况，" + push.getType());
                FrameworkLog.logError("MessageSessionCache", "showNotification$sendBroadcast");

                // Resolves an empty string for types getActionFromExtras does not map, and the
                // broadcast below is still sent with that empty action.
                String action = PushNotifier.getActionFromExtras(push.getBundle());

                // .1 发送消息通知，注意这里发送的是PushBundle。而非原有的Bundle。
                // 原有的精粹部分已经提取出来，放到PushBundle中了。
                PushNotifier.sendActionBroadcast(context, action, push.getBundle());
                // Only chat, service message, service reply and user message events are posted;
                // for the last two the listener is attached, so a subscriber that reports result
                // code 0 causes a local notification.
                PushNotifier.postPushEvent(push.getExtraObject(), new OnCompleteListener() {
                    @Override
                    public void onComplete(int resultcode, Object result) {
                        // Any non-zero result code means the subscriber handled the event itself,
                        // so no notification is shown from this path.
                        if (resultcode != 0)
                            return;

                        PushNotifier.showLocalNotification(push);

                    }
                });

                // .2 发送完毕后，解析Bundle。
                String type = push.getType();
                // The type chain runs after the broadcast and event post, so receivers and
                // subscribers have already been notified when the notification appears.
                if (TextUtils.equals(type, "kicked")) {
                    if (!PushNotifier.shouldSuppressPush(context)) {
                        PushNotifier.showLocalNotification(push);
                    }
                } else if (TextUtils.equals(type, "contact_invite")) {
                    if (!PushNotifier.shouldSuppressPush(context)) {
                        PushNotifier.showLocalNotification(push);
                    }
                } else if (TextUtils.equals(type, "contact_response")) {
                    if (!PushNotifier.shouldSuppressPush(context)) {
                        PushNotifier.showLocalNotification(push);
                    }
                    // Besides the notification, a contact response also triggers a fresh unread
                    // count request.
                    UnreadMessageCenter.requestUnReadNotification();
                } else if (TextUtils.equals(type, "contact_del")) {
                    // A contact deletion only gets the broadcast above; this branch shows nothing
                    // and ignores the returned value.
                    PushNotifier.shouldSuppressPush(context);
                } else if (TextUtils.equals(type, "chat_message")) {
                    if (!PushNotifier.shouldSuppressPush(context)) {
                        PushNotifier.showLocalNotification(push);
                    }
                } else if (TextUtils.equals(type, "chat")) {
                    if (!PushNotifier.shouldSuppressPush(context)) {
                        PushNotifier.showLocalNotification(push);
                        // Chat, service message, service reply and user message types also refresh
                        // CheckListController after showing the notification.
                        CheckListController.refresh(context);
                    }
                } else if (TextUtils.equals(type, "perm_apply")) {
                    if (!PushNotifier.shouldSuppressPush(context)) {
                        PushNotifier.showLocalNotification(push);
                    }
                } else if (TextUtils.equals(type, "perm_response")) {
                    if (!PushNotifier.shouldSuppressPush(context)) {
                        PushNotifier.showLocalNotification(push);
                    }
                } else if (TextUtils.equals(type, "service_msg")) {
                    if (!PushNotifier.shouldSuppressPush(context)) {
                        PushNotifier.showLocalNotification(push);
                        CheckListController.refresh(context);
                    }
                } else if (TextUtils.equals(type, "service_reply")) {
                    if (!PushNotifier.shouldSuppressPush(context)) {
                        PushNotifier.showLocalNotification(push);
                        CheckListController.refresh(context);
                    }
                } else if (TextUtils.equals(type, "open_url")) {
                    if (!PushNotifier.shouldSuppressPush(context)) {
                        PushNotifier.showLocalNotification(push);
                    } else {
                        // For a push id of 42 the dialog URL becomes the environment base URL
                        // followed by "/push/42".
                        String url = EnvironmentConfig.getBaseUrl() + "/push/" + push.getPushId();
                        if (FrameworkFlags.verboseMode) {
                            ToastUtil.show(context, url + "content:" + push.getContent());
                        }
                        // Content and URL go to the dialog; in verbose mode the same URL and
                        // content are toasted first for inspection.
                        PushDialogActivity.start(context, push.getContent(), url);
                    }
                } else if (TextUtils.equals(type, "medicine_push")) {
                    if (!PushNotifier.shouldSuppressPush(context)) {
                        PushNotifier.showLocalNotification(push);
                    } else {
                        // Medicine pushes open the dialog with the content only and the boolean
                        // flag instead of a URL.
                        PushDialogActivity.start(context, push.getContent(), true);
                    }
                } else if (TextUtils.equals(type, "user_message")) {
                    if (!PushNotifier.shouldSuppressPush(context)) {
                        PushNotifier.showLocalNotification(push);
                        CheckListController.refresh(context);
                    }
                }

            }

            // With no live process there is no broadcast or EventBus post; only the listed types
            // get a local notification, and contact_response, contact_del and chat get nothing.
            @Override
            public void onProcessDestroyed(Context context, CloudPush push) {
                FrameworkLog.logDebug("jpush_guide", "showNotification,进程被销毁的情况，" + push.getType());
                String type = push.getType();
                if (TextUtils.equals(type, "kicked")) {
                    PushNotifier.showLocalNotification(push);
                } else if (TextUtils.equals(type, "contact_invite")) {
                    PushNotifier.showLocalNotification(push);
                } else if (TextUtils.equals(type, "chat_message")) {
                    PushNotifier.showLocalNotification(push);
                } else if (TextUtils.equals(type, "perm_apply")) {
                    PushNotifier.showLocalNotification(push);
                } else if (TextUtils.equals(type, "perm_response")) {
                    PushNotifier.showLocalNotification(push);
                } else if (TextUtils.equals(type, "open_url")) {
                    FrameworkLog.logDebug("jpush_guide", "onProcessDestoryed");
                    PushNotifier.showLocalNotification(push);
                } else if (TextUtils.equals(type, "service_msg")) {
                    PushNotifier.showLocalNotification(push);
                } else if (TextUtils.equals(type, "service_reply")) {
                    PushNotifier.showLocalNotification(push);
                } else if (TextUtils.equals(type, "medicine_push")) {
                    PushNotifier.showLocalNotification(push);
                } else if (TextUtils.equals(type, "user_message")) {
                    PushNotifier.showLocalNotification(push);
                }
            }

        });

    }

    /**
     * Builds an implicit intent with the given action and copies the bundle into it when one is
     * given; a null bundle sends the bare action.
     */
    public static void sendActionBroadcast(final Context context, final String action, Bundle param) {
        Intent localIntent;
        localIntent = new Intent(action);
        if (param != null) {
            localIntent.putExtras(param);
        }
        context.sendBroadcast(localIntent);
        FrameworkLog.logVerbose("MessageSessionCache", "sendBroadcast:" + action);
    }

    /**
     * Entry point for a tapped notification: drops the push from the queue and brings the app
     * forward, carrying the push bundle where the chosen path allows it.
     */
    public static void onNotificationOpened(Context context, Bundle param) {

        FrameworkLog.logDebug("jpush_guide", "openNotification");

        final CloudPush push = new CloudPush(param);
        // The raw bundle is stored on the push so the splash-starting helpers can pass it on under
        // CloudPush.tag.
        push.setBundle(param);

        // Removal happens before any activity start, so the tapped notification no longer counts
        // toward the six-entry cap.
        removeFromQueue(push);

        // 当接受到消息处于这几种情况的时候需要重新启动SplashScreenActiviy
        dispatchByProcessState(context, push, new ProcessStateCallback() {
            // A dead process means the app must cold-start, so the launcher-style path is used and
            // the push bundle travels with it.
            @Override
            public void onProcessDestroyed(Context context, CloudPush push) {
                FrameworkLog.logDebug("jpush_guide", "openNotification，进程被销毁的情况");
                PushNotifier.startSplashWithLauncherFlags(context, push);
            }

            @Override
            public void onProcessAlive(Context context, CloudPush push) {
                FrameworkLog.logDebug("jpush_guide", "openNotification，进程存在的情况");
                openAppForPush(context, push);
            }
        });

    }

    /**
     * 进程不存在时使用，以启动器的方式从SplashScreenActivity拉起app
     *
     * @param context
     * @param push
     */
    private static void startSplashWithLauncherFlags(Context context, CloudPush push) {
        Intent intent = new Intent();
        intent.setClass(context, SplashScreenActivity.class);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction(Intent.ACTION_MAIN);
        // ACTION_MAIN plus CATEGORY_LAUNCHER and RESET_TASK_IF_NEEDED make the start behave like a
        // launcher tap; NEW_TASK is required because the context may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // SplashScreenActivity finds the push data under CloudPush.tag.
        intent.putExtra(CloudPush.tag, push.getBundle());
        context.startActivity(intent);
    }

    /**
     * 这里只管启动首页
     *
     * @param context
     */
    private static void openAppForPush(Context context, CloudPush push) {
        // Running app: the existing splash is reused without push data; otherwise a new task is
        // started that carries the bundle.
        boolean appRunning = isAppRunning(context, push);
        if (appRunning) {
            startSplashSingleTop(context, push);
        } else {
            startSplashNewTask(context, push);
        }
    }

    private static void startSplashNewTask(Context context, CloudPush push) {
        Intent intent = new Intent();
        intent.setClass(context, SplashScreenActivity.class);
        // NEW_TASK alone allows starting from a non-Activity context and attaches the push bundle
        // under CloudPush.tag.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(CloudPush.tag, push.getBundle());
        context.startActivity(intent);
    }

    /**
     * 启动SplashScreenActivity，不携带推送数据
     *
     * @param context
     * @param push
     */
    private static void startSplashSingleTop(Context context, CloudPush push) {
        Intent intent = new Intent();
        intent.setClass(context, SplashScreenActivity.class);
        // SINGLE_TOP reuses a splash instance already on top of the task instead of stacking a new
        // one; no push data is attached.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    // 打印所有的 intent extra 数据
    public static String dumpBundle(Bundle bundle) {
        // A null bundle yields an empty string and logs nothing.
        if (bundle == null) {
            return new String("");
        }
        StringBuilder sb = new StringBuilder();
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            // The notification id is read as an int and the connection flag as a boolean; every
            // other key is read as a string, and Bundle returns null for a non-string value, so
            // such keys print "null".
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                FrameworkLog.logVerbose(logTag, "\nkey:" + key + ", value:" + bundle.getInt(key));
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                FrameworkLog.logVerbose(logTag, "\nkey:" + key + ", value:" + bundle.getBoolean(key));
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                // Each line is both logged at verbose level under logTag and appended to the
                // returned text, so the result mirrors the log output.
                FrameworkLog.logVerbose(logTag, "\nkey:" + key + ", value:" + bundle.getString(key));
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    /**
     * 根据推送附加数据中的type获取要广播的Action
     *
     * @return 对应的Action，无法识别时为空字符串
     */
    public static String getActionFromExtras(Bundle extras) {

        // The extras bundle must be non-null; only JSONException is caught, and any failure leaves
        // the action as the empty string.
        String action = "";
        try {
            // The push payload is the JSON text stored under JPushInterface.EXTRA_EXTRA; a missing
            // or empty value skips parsing and returns "".
            String key = extras.getString(JPushInterface.EXTRA_EXTRA);
            if (!TextUtils.isEmpty(key)) {
                final JSONObject jsonObject = new JSONObject(key);
                // A missing "type" key and an explicit JSON null are both treated as unrecognised.
                if (!jsonObject.has("type") || jsonObject.isNull("type")) {
                    action = "";
                } else {
                    action = getActionForType(jsonObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return action;
    }

    /**
     * Maps the payload type to a broadcast action string; types not listed here, such as chat,
     * service_msg or open_url, map to "".
     */
    private static String getActionForType(JSONObject jsonObject) throws JSONException {
        String action = "";
        final String type = jsonObject.getString("type");
        if (TextUtils.equals(type, "kicked")) {
            action = "com.sellarel.cloud.defender.action_push_login_invalid";
        } else if (TextUtils.equals(type, "contact_invite")) {
            action = "com.sellarel.cloud.defender.action_push_contact_invite";
        } else if (TextUtils.equals(type, "chat_message")) {
            // A chat_message payload must carry all three numeric fields; a missing one throws
            // JSONException, which getActionFromExtras turns into "".
            final long guid = jsonObject.getLong("group_id");
            final long sendId = jsonObject.getLong("sendid");
            final long coverID = jsonObject.getLong("syncid");
            // Only zero versus non-zero matters: group 0, sync 5, sender 7 is a private chat;
            // group 3, sync 0, sender 0 or group 3, sync 5, sender 0 is a group chat; group 3,
            // sync 0, sender 7 is a group admin chat. Any other combination, such as all three
            // non-zero, leaves "".
            if (guid == 0 && coverID != 0 && sendId != 0) {
                // .私人消息，广播为好友消息
                action = "com.sellarel.cloud.defender.action_push_contact_chat";
            } else if (guid != 0 && coverID == 0 && sendId == 0) {
                // .广播为群组消息
                action = "com.sellarel.cloud.definder.action_push_subscribe_chat";
            } else if (guid != 0 && coverID == 0 && sendId != 0) {
                // .广播为群组管理员消息
                action = "com.sellarel.cloud.definder.action_push_subscribe_admin_chat";
            } else if (guid != 0 && coverID != 0 && sendId == 0) {
                // .广播为群组消息
                action = "com.sellarel.cloud.definder.action_push_subscribe_chat";
            }
        } else if (TextUtils.equals(type, "perm_apply")) {
            // .发送通知广播
            action = "com.sellarel.cloud.defender.action_push_perm_apply";
        } else if (TextUtils.equals(type, "perm_response")) {
            // .发送通知广播
            action = "com.sellarel.cloud.defender.action_push_perm_response";
        } else if (TextUtils.equals(type, "contact_del")) {
            // .发送通知广播
            action = "com.sellarel.cloud.defender.action_push_contact_del";
        } else if (TextUtils.equals(type, "contact_response")) {
            // .发送通知广播。
            action = "com.sellarel.cloud.defender.action_push_contact_response";
        }
        return action;
    }

    private static boolean isAppRunning(Context context, CloudPush push) {
        AppStateUtils.isAppRunning(context);
        return false;
    }

    /**
     * 根据进程是否存在执行相应的回调
     *
     * @param context
     */
    public static void dispatchByProcessState(Context context, CloudPush push, ProcessStateCallback callback) {
        // The process-alive check alone decides which callback runs; the push is passed through
        // unchanged.
        if (!AppStateUtils.isProcessAlive(context)) {
            callback.onProcessDestroyed(context, push);
        } else {
            callback.onProcessAlive(context, push);
        }
    }

    /**
     * Implemented inline by both entry points, each receiving the same context and push that were
     * given to dispatchByProcessState.
     */
    protected interface ProcessStateCallback {
        void onProcessDestroyed(Context context, CloudPush push);

        void onProcessAlive(Context context, CloudPush push);
    }

    /**
     * Returns a fixed int code per push type; contact_invite, perm_apply and perm_response share
     * 258, and a null or unlisted type falls through to 256.
     */
    public static int getIntentType(CloudPush push) {
        FrameworkLog.logDebug("jpush_guide", "getIntentType,获取intent的类别，" + push.getType());
        String type = push.getType();
        if (TextUtils.equals(type, "kicked")) {
            return 260;
        } else if (TextUtils.equals(type, "chat_message")) {
            return 261;
        } else if (TextUtils.equals(type, "contact_invite")) {
            return 258;
        } else if (TextUtils.equals(type, "perm_apply") || TextUtils.equals(type, "perm_response")) {

            // .授权通知

            return 258;
        } else if (TextUtils.equals(type, "open_url")) {
            // .跳转链接
            return 262;
        } else if (TextUtils.equals(type, "medicine_push")) {
            // 用药提醒
            return 265;
        } else if (TextUtils.equals(type, "service_reply")) {
            return 264;
        } else if (TextUtils.equals(type, "service_msg")) {
            return 263;
        } else if (TextUtils.equals(type, "user_message")) {
            return 266;
        } else if (TextUtils.equals(type, "contact_response")) {
            return 267;
        } else {
            return 256;
        }
    }

    /**
     * 通过EventBus分发推送事件。部分事件附带回调，外界可据此判断任务是否完成。
     */
    private static void postPushEvent(JSONObject pushArg, OnCompleteListener listener) {

        // Builds the event from the push's extra JSON; the ServiceMessage predicates below decide
        // which kind it is.
        ServiceMessage msg = new ServiceMessage(pushArg);

        // Chat and service message events are posted without a callback, so the listener is never
        // called for them.
        if (msg.isChat()) {
            EventBus.getDefault().post(msg);
            return;
        }

        if (msg.isServiceMsg()) {
            EventBus.getDefault().post(msg);
            return;
        }

        // A service reply or user message carries the listener so its subscriber can report back;
        // any other kind is not posted at all.
        if (msg.isServiceReply() || msg.isUserMessage()) {
            // 其他均需要回调
            msg.setCallback(listener);
            EventBus.getDefault().post(msg);
        }

    }

    private static boolean shouldSuppressPush(Context ctx) {
        return false;
    }

}
