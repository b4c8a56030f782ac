/*
 * Static entry points that build and execute particular tasks. Most start methods keep the last
 * task of their kind in a static field and return silently while that task's AsyncTask status is
 * RUNNING, so a second call during a request is dropped rather than queued, and a finished task is
 * simply replaced. startBooleanRequest keeps no reference, and startSendWithText skips the check,
 * so both always start a new task. Where a Context is given, it is mostly used only to show a
 * CustomDialogProgress.
 */
package com.sellarel.cloud.base.task;

import android.content.Context;
import android.os.AsyncTask;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.ProgressHandler;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.mcloud.rafy.R;

/**
 * 启动各类任务，可选择使用自定义的Progress。同一类任务正在执行时不会重复启动。
 */
public class TaskLauncher {

    public static void startUpload(Context context, String accessToken, String url, String filepath, String type,
                                   TaskListener listener) {

        // Only a running earlier upload blocks; a pending or finished one does not.
        if (uploadTask != null && uploadTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        uploadTask = new StringQuadRequestTask(accessToken, url, filepath, type);
        uploadTask.setListener(listener);
        // Without a context the upload runs with no progress dialog.
        if (context != null) {
            CustomDialogProgress customDialogProgress = new CustomDialogProgress(context, "");
            uploadTask.setProgressHandler(customDialogProgress);
        }
        uploadTask.execute();
    }


    public static void startAccountSync(Context context, Account account, TaskListener listener) {
        if (accountSyncTask != null && accountSyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        // The context is not used here, and no progress dialog is shown.
        accountSyncTask = new AccountContactSaveTask(account);
        accountSyncTask.setListener(listener);
        accountSyncTask.execute();
    }

    public static void startAccessTokenSync(Context context, Account account, TaskListener listener) {
        if (accessTokenTask != null && accessTokenTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        accessTokenTask = new AccountInfoTask(account.getAccessToken());
        // A null context skips the loading dialog; the listener is set after the progress handler
        // but before execute.
        if (context != null)
            accessTokenTask.setProgressHandler(new CustomDialogProgress(context, context.getResources().getString(
                    R.string.punlic_loading)));
        accessTokenTask.setListener(listener);
        accessTokenTask.execute();
    }

    public static void startLogin(Context context, Account account, int accountType, TaskListener listener) {

        if (loginTask != null && loginTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        // context must be non-null here, since the progress dialog is built from it
        // unconditionally; the listener is attached through setTaskListener rather than
        // setListener.
        loginTask = new AccountTokenTask(account, accountType);
        loginTask.setTaskListener(listener);
        loginTask.setProgressHandler(new CustomDialogProgress(context, context.getString(R.string.please_waiting)));
        loginTask.execute();

    }

    /**
     * Shared by startProfileUpdate and startProfileFetch, so a running update blocks a fetch and
     * the reverse.
     */
    private static ProfileUpdateTask2 profileTask;

    /**
     * 上传Profile
     */
    public static void startProfileUpdate(Context context, Account account, TaskListener listener) {
        if (profileTask != null && profileTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        // Passes no request type and no extras, so the request carries null for the type and for
        // both extras.
        profileTask = new ProfileUpdateTask2(account.getAccessToken(), null, account);
        profileTask.setListener(listener);
        profileTask.execute();
    }

    public static void startProfileFetch(Context context, int acitionType, Account account, TaskListener listener) {
        if (profileTask != null && profileTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        // Uses the current account's token rather than the passed account's, and needs a logged-in
        // account, because getCurrentAccount is dereferenced directly.
        profileTask = new ProfileUpdateTask2(AccountProxy.getInstance().getCurrentAccount().getAccessToken(),
                acitionType, account);
        profileTask.setListener(listener);

        if (context != null)
            profileTask.setProgressHandler(new CustomDialogProgress(context, context.getString(R.string.please_waiting)));

        profileTask.execute();
    }

    /**
     * 布尔请求类型的Task
     */
    public static void startBooleanRequest(Context context, String accessToken, String rUrl, Boolean pColumn,
                                           String contactId, TaskListener listener) {

        // Keeps no static reference and does no running check, so each call starts a separate
        // task.
        BooleanRequestTask task = new BooleanRequestTask(accessToken, rUrl, pColumn, contactId);
        task.setListener(listener);
        task.execute();
    }

    private static ContactSearchTask contactTask;

    /**
     * 按手机号或邮箱查询联系人（ContactSearchTask）；type 不影响查询。
     */
    public static void startContactQuery(Context context, String keyword, Integer type, ProgressHandler progressHandler,
                                         TaskListener listener) {
        if (contactTask != null && contactTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        // Requires a current account; the progress handler is optional and the context is unused.
        String accessToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
        contactTask = new ContactSearchTask(keyword, accessToken);
        if (progressHandler != null) {
            contactTask.setProgressHandler(progressHandler);
        }
        contactTask.setListener(listener);
        contactTask.execute();
    }

    private static TitledContentTask dataTask;

    public static void startDataQuery(Context context, String content, Integer type, ProgressHandler progressHandler,
                                      TaskListener listener) {

        // The token is read before the running check, so a missing current account fails even when
        // the call would have been dropped.
        String accessToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
        if (dataTask != null && dataTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        dataTask = new TitledContentTask(accessToken, type, content);
        if (progressHandler != null) {
            dataTask.setProgressHandler(progressHandler);
        }
        dataTask.setListener(listener);
        dataTask.execute();
    }

    private static NameOnlyTask queryTask;

    /**
     * 使用通用的查询Task
     */
    public static void startQuery(Context context, String url, TaskListener listener) {
        if (queryTask != null && queryTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        queryTask = new NameOnlyTask(url);
        queryTask.setListener(listener);
        queryTask.execute();
    }

    /**
     * Shared by startSend and startSendWithText.
     */
    private static ParamRequestTask sendTask;

    public static void startSend(String accessToken, Integer supremeKey, Boolean isWrong, TaskListener listener) {

        if (sendTask != null && sendTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        sendTask = new ParamRequestTask(accessToken, supremeKey, isWrong, null);
        sendTask.setListener(listener);
        sendTask.execute();

    }

    public static void startSendWithText(Context context, String accessToken, Integer supremeKey, String wechatId,
                                         TaskListener listener) {
        // Replaces sendTask even while a send is running; after that, startSend checks only the
        // newer task.
        sendTask = new ParamRequestTask(accessToken, supremeKey, wechatId, null);
        sendTask.setListener(listener);
        sendTask.execute();
    }

    /**
     * References for the remaining launchers, each null until its first launch.
     */
    private static AccountTokenTask loginTask;
    private static AccountInfoTask accessTokenTask;
    private static AccountContactSaveTask accountSyncTask;
    private static StringQuadRequestTask uploadTask;

}
