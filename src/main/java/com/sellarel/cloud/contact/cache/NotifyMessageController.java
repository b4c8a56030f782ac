/*
 * Caches the current account's notification messages and keeps them in step with the server. A
 * refresh downloads the list, writes it to the local store, replaces the in-memory cache with it,
 * notifies listeners, and then asks the server to mark notifications as read, clearing the unread
 * counts on success. A deletion sends a "D" request for the message id and, on success, removes
 * the matching cached record through the inherited deleteItem. loadFromLocal rebuilds the cache
 * from the store alone.
 */
package com.sellarel.cloud.contact.cache;

import android.content.Context;

import com.sellarel.framework.task.BaseTask;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.BaseMeasureCacheController;
import com.sellarel.cloud.base.other.UnreadMessageCenter;
import com.sellarel.cloud.base.task.DataCallback;
import com.sellarel.cloud.base.task.ListRequestTask;
import com.sellarel.cloud.base.task.NotifyMessageTask;
import com.sellarel.cloud.base.task.TaskLauncher;
import com.sellarel.cloud.contact.adapter2.NotifyMessageDao;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.ProgressHandler;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.util.CollectionUtil;
import com.sellarel.mcloud.data.bean.dbtable.NotifyMessage;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase;

import java.util.List;

public class NotifyMessageController extends BaseMeasureCacheController {

    public void deleteNotification(Context context, final NotifyMessage notification, final OnCompleteListener onCompleteListener) {
        if (!hasAccount())
            return;

        FrameworkLog.logError(getClass().getSimpleName(),">>>#执行删除操作");

        TaskListener taskListener = new TaskListener() {

            @Override
            public void onPostExecute(int statusCode, TaskResult result) {
                super.onPostExecute(statusCode, result);
                // On success the cache snapshot is searched with isSameRecord rather than object
                // identity, and only the first match is invalidated and deleted. The listener is
                // called only on the failure branch.
                if (result.getResultCode() == 0) {
                    FrameworkLog.logError(getClass().getSimpleName(),">>>#删除前："+((NotifyMessageDao) getCache()).size()+">删除ID:"+notification.getId());
                    FrameworkLog.logError(getClass().getSimpleName(),">>>#参数："+notification.hashCode());
                    for (NotifyMessage message : ((NotifyMessageDao) getCache()).snapshot()) {
                        if (message.isSameRecord(notification)) {
                            FrameworkLog.logError(getClass().getSimpleName(),">>>#该记录在缓存中存在"+message.hashCode());
                            message.invalidate();
                            deleteItem(message);
                            break;
                        }
                    }
                    FrameworkLog.logError(getClass().getSimpleName(),">>>#删除成功，通知界面更新");
                    FrameworkLog.logError(getClass().getSimpleName(),">>>#删除后："+((NotifyMessageDao) getCache()).size());
                }else{
                    FrameworkLog.logError(getClass().getSimpleName(),">>>#删除失败");
                    if (onCompleteListener != null) {
                        onCompleteListener.onComplete(result.getResultCode(), null);
                    }
                }
            }
        };

        TaskLauncher.startSendWithText(context, getAccount().getAccessToken(), notification.getMessageId(), "D", taskListener);
    }

    @Override
    public void clearData() {
        ((NotifyMessageDao) getCache()).clear();
    }

    protected NotifyMessageDao createAdapter() {
        return new NotifyMessageDao();
    }

    @Override
    protected DataCache createCache() {
        return createAdapter();
    }

    @Override
    protected ListRequestTask<NotifyMessage> createRequestTask(Object... params) {
        return new NotifyMessageTask(getAccount(), 20);
    }

    @Override
    protected boolean loadFromLocal() {
        ((NotifyMessageDao) getCache()).clear();
        List<NotifyMessage> controllers = ((NotifyMessageDao) getCache()).read();
        ((NotifyMessageDao) getCache()).addAll(controllers);
        notifyDataChanged();
        return true;
    }


    @Override
    public synchronized boolean refresh(ProgressHandler pd, PullToRefreshBase pv, TaskListener task) {

        if (!canExecute(refreshTask)) {
            if (pd != null)
                pd.dismiss();
            if (pd == null && pv != null)
                pv.onRefreshComplete();
            return false;
        }

        // The account is captured when the refresh starts, so the callback checks that account
        // rather than whichever one is current when the download finishes.
        final Account account = getAccount();
        refreshTask = createRequestTask();
        refreshTask.setProgressHandler(pd);
        refreshTask.setRefreshView(pv);
        refreshTask.setTaskListener(task);
        refreshTask.setDataCallback(new DataCallback<NotifyMessage>() {

            @Override
            public void onChanged(List<NotifyMessage> dataSet) {
                super.onChanged(dataSet);
                if (account != null) {
                    ((NotifyMessageDao) getCache()).clearAll();
                    for (NotifyMessage notifyMessage : dataSet) {
                        notifyMessage.invalidate();
                    }

                    ((NotifyMessageDao) getCache()).flush(dataSet);

                    //保存到控制器
                    ((NotifyMessageDao) getCache()).clear();
                    if (!CollectionUtil.isEmpty(dataSet))
                        ((NotifyMessageDao) getCache()).addAll(dataSet);
                    notifyDataChanged();

                } else {
                    FrameworkLog.logWarn(getClass().getSimpleName(), ">>>#获取消息通知列表为空");
                }

                // Runs after every download, even when no account was captured, and uses the
                // account that is current at that moment.
                markNotificationsRead();
            }
        });
        ((BaseTask) refreshTask).execute();
        return true;
    }

    private void markNotificationsRead() {

        TaskListener taskListener = new TaskListener() {

            @Override
            public void onPostExecute(int statusCode, TaskResult result) {
                // Unread notification counts are cleared only when the server accepts the
                // mark-read request.
                if (result.getResultCode() == 0) {
                    UnreadMessageCenter.removeAllNotification();
                }
            }
        };

        TaskLauncher.startSend(AccountProxy.getInstance().getCurrentAccount().getAccessToken(), null, true, taskListener);
    }

}
