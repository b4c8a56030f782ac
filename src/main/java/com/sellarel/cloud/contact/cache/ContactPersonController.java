/*
 * Keeps an in-memory cache of the current account's contacts and sends contact, permission,
 * chatroom, tag and paging requests to the server as asynchronous tasks. Each public request
 * method first checks for an account, builds a task, attaches a listener that handles the result
 * code when the task finishes, and starts it. Successful responses are merged into the passed
 * ContactPerson objects, which are then marked invalid and handed to the inherited
 * removeLocal/saveLocal/deleteItem paths. The full list refresh re-reads the local store into the
 * cache rather than using the downloaded list directly, and tag edits change the packed tag bytes
 * of each contact locally.
 */
package com.sellarel.cloud.contact.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.BaseMeasureCacheController;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.task.AccountPagingTask;
import com.sellarel.cloud.base.task.ContactIdsDeleteTask;
import com.sellarel.cloud.base.task.ContactPersonRequestTask;
import com.sellarel.cloud.base.task.ContactPersonUpdateTask;
import com.sellarel.cloud.base.task.ContactSaveTask;
import com.sellarel.cloud.base.task.ContactSyncTask;
import com.sellarel.cloud.base.task.DataCallback;
import com.sellarel.cloud.base.task.ListRequestTask;
import com.sellarel.cloud.base.task.TypedIdRequestTask;
import com.sellarel.cloud.base.util.VersionHelper;
import com.sellarel.cloud.comp.chatroom.session.MessageSessionManager;
import com.sellarel.cloud.contact.adapter2.ContactPersonDao;
import com.sellarel.cloud.measure.GeguaDataController;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.framework.task.BaseTask;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.ProgressHandler;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.CustomDialogProgressWithImage;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactPersonController extends BaseMeasureCacheController {

    private final String logTag = ContactPersonController.class.getSimpleName();

    private volatile boolean refreshing = false;

    protected ContactPersonDao createAdapter() {
        return new ContactPersonDao();
    }

    @Override
    protected void onAccountChanged(Account account) {
        super.onAccountChanged(account);
        loadFromLocal();
    }

    @Override
    protected void clearCache() {
        super.clearCache();
        FrameworkLog.logInfo("dev_debug","ContactPersonController--->清空了联系人的缓存");
    }

    @Override
    protected DataCache createCache() {
        return createAdapter();
    }

    @Override
    protected ListRequestTask<ContactPerson> createRequestTask(Object... params) {
        ContactSyncTask task = new ContactSyncTask(AccountProxy.getInstance().getCurrentAccount(), null, null);
        return task;
    };

    /**
     * 从服务器刷新联系人数据，成功后从本地重新读取到缓存
     */
    @Override
    public synchronized boolean refresh(ProgressHandler pd, PullToRefreshBase pv, TaskListener taskListener) {

        // When canExecute rejects the stored refresh task, whichever indicator the caller passed
        // is closed so the UI does not wait forever: the progress dialog if there is one,
        // otherwise the pull-to-refresh view.
        if (!canExecute(refreshTask)) {
            if (pd != null)
                pd.dismiss();

            if (pd == null && pv != null)
                pv.onRefreshComplete();
            return false;
        }

        refreshTask = createRequestTask();
        refreshTask.setProgressHandler(pd);
        refreshTask.setRefreshView(pv);
        refreshTask.setTaskListener(taskListener);
        refreshTask.setDataCallback(new DataCallback<ContactPerson>() {

            @Override
            public void onChanged(List<ContactPerson> dataSet) {
                super.onChanged(dataSet);
                // The cache is rebuilt only when the server returned at least one contact and an
                // account is still present, and it is filled from read() on the local store, not
                // from dataSet. An empty download therefore leaves the old cache untouched, but
                // listeners are notified in either case.
                if (dataSet != null && dataSet.size() > 0 && getAccount() != null) {

                    ((ContactPersonDao) getCache()).clear();
                    // 读本地，并写入到自身的缓存里面。
                    ((ContactPersonDao) getCache()).addAll(((ContactPersonDao) getCache()).read());

                    FrameworkLog.logDebug("ContactController", ">>从服务器最新下载的联系人数量：" + dataSet.size() + ",从本地读取的数量：" + ((ContactPersonDao) getCache()).size());
                    FrameworkLog.logInfo(getClass().getSimpleName(), "联系人列表总数量:" + ((ContactPersonDao) getCache()).size());

                }
                notifyDataChanged();
            }
        });

        ((BaseTask) refreshTask).execute();
        return true;
    }

    /**
     * 请求权限，只涉及服务器端的刷新，不涉及本地缓存数据的更新
     *
     * @param context
     * @param cp
     * @param onCompleteListener
     * @return
     */
    public synchronized boolean updateContact(Context context, final ContactPerson cp,
                                                 final OnCompleteListener onCompleteListener) {
        // Returns false without a request when no account is logged in; otherwise true once the
        // task has been started, before any result is known.
        if (!hasAccount())
            return false;

        TaskListener taskListener = new TaskListener() {

            @Override
            public void onPostExecute(int statusCode, TaskResult result) {
                super.onPostExecute(statusCode, result);
                if (onCompleteListener != null) {

                    String state = null;

                    // Only result code 41201 carries a state. The keys are checked in the order
                    // iscare, allowtest, allowview and each one found overwrites state, so with
                    // errors {"iscare":"x","allowview":"y"} the listener gets "y". A parse error
                    // leaves whatever state was set before it.
                    if(result.getResultCode()==41201) {
                        JSONObject o = ((JsonResponse) result).getJsonObject();
                        if (o.has("errors") && !o.isNull("errors")) {
                            try {
                                JSONObject sub = o.getJSONObject("errors");
                                if(sub.has("iscare") && !sub.isNull("iscare")){
                                    state = sub.getString("iscare");
                                }
                                if(sub.has("allowtest") && !sub.isNull("allowtest")){
                                    state = sub.getString("allowtest");
                                }
                                if(sub.has("allowview") && !sub.isNull("allowview")){
                                    state = sub.getString("allowview");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    onCompleteListener.onComplete(result.getResultCode(), state);

                }
            }

        };

        ContactPersonUpdateTask task = new ContactPersonUpdateTask(getAccount().getAccessToken(), cp);
        // A null context means the update runs with no loading dialog.
        if (context != null) {
            task.setProgressHandler(new CustomDialogProgress(context, context.getResources().getString(
                    R.string.punlic_loading)));
        }
        task.setListener(taskListener);
        task.execute();
        return true;
    }

    public synchronized boolean updatePermission(final ContactPerson contactPerson, final String permission, String value,
                                                 final OnCompleteListener onCompleteListener) {
        if (!hasAccount())
            return false;

        TaskListener taskListener = new TaskListener() {
            @Override
            public void onPostExecute(int statusCode, TaskResult result) {
                super.onPostExecute(statusCode, result);
                String state = null;
                // The local contact changes only when the result code is 0 and the server reports
                // state "finished". Then allowedit sets the edit flag, allowview sets view type 2
                // and allowtest sets the gauge flag. For any other permission name no field
                // changes, but the contact is still invalidated, flushed to the DAO and listeners
                // are notified.
                if (result.getResultCode() == 0) {
                    JSONObject jsonObject = ((JsonResponse)result).getJsonObject();
                    if(jsonObject.has("state") && !jsonObject.isNull("state")){
                        try {
                            state = jsonObject.getString("state");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if(TextUtils.equals("finished", state)){
                            if(TextUtils.equals("allowedit", permission)){
                                contactPerson.setAlloweditFM(true);
                            }else if(TextUtils.equals("allowview", permission)){
                                contactPerson.setAllowViewType(2);
                            }else if (TextUtils.equals("allowtest", permission)) {
                                contactPerson.setAllowgaugeFM(true);
                            }

                            contactPerson.invalidate();
                            ContactPersonDao dao = ((ContactPersonDao) getCache());
                            dao.flush(contactPerson);
                            notifyDataChanged();
                        }
                    }
                }
                // The listener is called for every result, with the state string or null when the
                // response had none.
                if (onCompleteListener != null) {
                    onCompleteListener.onComplete(result.getResultCode(), state);
                }
            }
        };
        ContactPersonRequestTask task = new ContactPersonRequestTask(getAccount(), contactPerson, permission, value);
        task.setListener(taskListener);
        task.execute();
        return true;
    }

    /**
     * 同步联系人
     *
     * @param contactPerson
     * @param onCompleteListener
     * @return
     */
    public synchronized boolean syncPerson(final ContactPerson contactPerson, final OnCompleteListener onCompleteListener) {
        if (!hasAccount())
            return false;

        // On success the response is merged into the caller's contactPerson, using the account
        // that the contact belongs to rather than the logged-in one. The same object is then
        // passed to the listener, on failure too.
        TaskListener taskListener = new TaskListener() {

            @Override
            public void onPostExecute(int statusCode, TaskResult result) {
                super.onPostExecute(statusCode, result);
                if (result.getResultCode() == 0) {
                    JsonResponse response = (JsonResponse) result;
                    Account a = contactPerson.getBelongAccount();
                    ContactPerson.createOrUpdateContactPerson(response.getJsonObject(), a, contactPerson);
                    removeLocal(contactPerson);
                }
                if (onCompleteListener != null) {
                    onCompleteListener.onComplete(result.getResultCode(), contactPerson);
                }
            }
        };
        // The request carries a fresh ContactPerson holding only the contact ID, so none of the
        // other fields of the caller's object are sent.
        ContactPerson cp = new ContactPerson();
        cp.setContactPersonID(contactPerson.getContactPersonID());
        ContactPersonUpdateTask task = new ContactPersonUpdateTask(getAccount().getAccessToken(), cp);
        task.setListener(taskListener);
        task.execute();
        return true;
    }

    /**
     * 加入频道
     *
     * @param contactPerson
     * @param identity
     * @param onCompleteListener
     * @return
     */
    @SuppressLint("NewApi")
    public synchronized boolean joinChatroom(final ContactPerson contactPerson, Integer identity,
                                             final OnCompleteListener onCompleteListener) {
        if (!hasAccount())
            return false;

        // A contact whose state flag is 1 is reported to the listener as an immediate success
        // (code 0, no data) and no request is sent.
        if (contactPerson.getStateFlag() == 1) {
            if (onCompleteListener != null) {
                onCompleteListener.onComplete(0, null);
            }
            return true;
        }

        TaskListener taskListener = new TaskListener() {

            @Override
            public void onPostExecute(int statusCode, TaskResult result) {
                super.onPostExecute(statusCode, result);
                // After a successful join, the chat session for this contact is deleted, and both
                // the chatroom and contact-list property listeners are fired with null values so
                // their views reload.
                if (result.getResultCode() == 0) {
                    MessageSessionManager.deleteSessionByChat(getAccount(), contactPerson);
                    PropertyCenter.getInstance().firePropertyChange("property_refresh_chatroom", null,
                            null);
                    PropertyCenter.getInstance().firePropertyChange("property_cp_list", null, null);
                }
                if (onCompleteListener != null) {
                    onCompleteListener.onComplete(result.getResultCode(), null);
                }
            }
        };
        TypedIdRequestTask task = new TypedIdRequestTask(getAccount().getAccessToken(), contactPerson.getContactPersonID(), identity);
        task.setListener(taskListener);
        // On Honeycomb or later the task runs on the inherited executor; older versions use plain
        // execute().
        if (VersionHelper.isHoneycombOrLater()) {
            task.executeOnExecutor(executor);
        } else {
            task.execute();
        }
        return true;
    }

    /**
     * 获取联系人
     *
     * @param account
     * @param start
     * @param pagesize
     * @param onCompleteListener
     * @return
     */
    public synchronized boolean fetchContactList(final Account account, Integer start, Integer pagesize,
                                                 final OnCompleteListener onCompleteListener) {

        // The check is against the controller's own account, but the page is requested for, and
        // parsed with, the account argument.
        if (!hasAccount())
            return false;

        AccountPagingTask task = new AccountPagingTask(account, start, pagesize);
        task.setListener(new TaskListener() {

            @Override
            public void onPostExecute(int statusCode, TaskResult result) {
                super.onPostExecute(statusCode, result);

                // Stays null on failure, so the listener receives null rather than an empty list
                // when the code is not 0.
                List<ContactPerson> contact = null;
                if (result.getResultCode() == 0) {
                    JsonResponse response = (JsonResponse) result;
                    contact = ContactPerson.createOrUpdateContactPersonList(response, account);
                }

                if (onCompleteListener != null) {
                    onCompleteListener.onComplete(result.getResultCode(), contact);
                }
            }
        });
        task.execute();
        return true;
    }

    /**
     * 添加联系人
     *
     * @param context            用于显示加载动画，可为空
     * @param cp                 待添加对象
     * @param compulsory
     * @param asTemp             为真时保存后走 removeLocal，否则走 saveLocal
     * @param onCompleteListener
     * @return
     */
    @SuppressLint("NewApi")
    public synchronized boolean addContact(Context context, final ContactPerson cp, Integer compulsory, final boolean asTemp, final OnCompleteListener onCompleteListener) {
        if (!hasAccount())
            return false;

        TaskListener taskListener = new TaskListener() {

            @Override
            public void onPostExecute(int statusCode, TaskResult result) {
                super.onPostExecute(statusCode, result);
                // On code 0 the tag is cleared and the action flag set to 1000. If the response
                // status is not "ok", the response is merged into cp and stored through
                // removeLocal or saveLocal as asTemp selects. If the status is "ok", nothing is
                // merged and the flag becomes 1500 instead.
                if (result.getResultCode() == 0) {
                    JsonResponse response = (JsonResponse) result;
                    cp.setTag(null);
                    cp.setActionFlag(1000);
                    if(!TextUtils.equals(response.getJsonObject().optString("status"), "ok")){
                        ContactPerson.createOrUpdateContactPerson(response.getJsonObject(), getAccount(), cp);
                        // The listener runs after addContact has returned and released the lock,
                        // so the lock on the controller is taken again here before the local store
                        // is changed.
                        synchronized (ContactPersonController.this) {
                            if (asTemp == true) {
                                removeLocal(cp);
                            } else {
                                saveLocal(cp);
                            }
                        }
                    }else{
                        cp.setActionFlag(1500);
                    }
                } else {
                    // A failed add leaves a label with the result code in cp's tag, so the same
                    // object passed to the listener shows the failure.
                    cp.setTag("同步失败:" + result.getResultCode());
                }
                if (onCompleteListener != null) {
                    onCompleteListener.onComplete(result.getResultCode(), cp);
                }
            }
        };
        ContactSaveTask task = new ContactSaveTask(getAccount().getAccessToken(), cp, compulsory);
        task.setListener(taskListener);
        if (context != null) {
            task.setProgressHandler(new CustomDialogProgressWithImage(context, context
                    .getString(R.string.conatct_task_run_addcontact), context.getResources().getDrawable(
                    R.drawable.set_ic_load)));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(executor);
        } else {
            task.execute();
        }
        return true;
    }

    /**
     * firstValue, secondValue and the contact list are passed to the task unchanged; the listener
     * only ever receives the result code and null.
     */
    public synchronized boolean updateTagsRemote(String firstValue, String secondValue, List<ContactPerson> contacts,
                                               final OnCompleteListener onCompleteListener) {
        if (!hasAccount())
            return false;

        TaskListener taskListener = new TaskListener() {

            @Override
            public void onPostExecute(int statusCode, TaskResult result) {
                super.onPostExecute(statusCode, result);
                if (onCompleteListener != null) {
                    onCompleteListener.onComplete(result.getResultCode(), null);
                }
            }
        };
        // Only the server is updated here; callers then change the local tags (handleTagChanges).
        ContactIdsDeleteTask task = new ContactIdsDeleteTask(getAccount().getAccessToken(), firstValue, secondValue, contacts);
        task.setListener(taskListener);
        task.execute();
        return true;
    }

    /**
     * 删除联系人的健康数据
     *
     * @param accountId 账号
     * @param cpId      联系人ID
     */
    private void deleteGeguaRecord(final int accountId, final int cpId) {

        // The deletion runnable is posted to the scheduler under this controller and flushed
        // straight away, so it is sent before deleteContact removes the contact itself.
        getScheduler().postAction(this, GeguaDataController.getInstance().applyDelGeguaRunnable(accountId, cpId));
        getScheduler().flush();
    }

    /**
     * 删除联系人
     *
     * @param cp
     * @return
     */
    public synchronized boolean deleteContact(ContactPerson cp) {

        // A contact without a local id is refused before anything is deleted.
        if (cp == null || cp.getId() == null) {
            return false;
        }

        deleteGeguaRecord(getAccount().getId(), cp.getId());

        // Invalidated before deleteItem so the base class treats the object as changed when it
        // deletes it.
        cp.invalidate();
        deleteItem(cp);
        return true;
    }

    public synchronized boolean removeLocal(ContactPerson cp) {
        if (cp == null) {
            return false;
        }

        // Only marks the contact as changed and queues it through prepareMeasure; the in-memory
        // DAO list is not touched here, unlike saveLocal.
        cp.invalidate();
        prepareMeasure(cp);
        return true;
    }

    public synchronized boolean saveLocal(ContactPerson cp) {
        if (cp == null) {
            return false;
        }

        cp.invalidate();
        ((ContactPersonDao) getCache()).addOrUpdate(cp);
        saveItem(cp);
        return true;
    }

    /**
     * 关注或者取消关注某个联系人
     *
     * @param cp
     * @return
     */
    public synchronized boolean toggleCare(ContactPerson cp) {
        if (cp == null || cp.getId() == null) {
            return false;
        }
        // Flips the care flag locally only; no server request is sent, and the change is stored
        // through removeLocal.
        cp.setCare(!cp.isCare());
        removeLocal(cp);
        return true;
    }

    /**
     * 判断缓存列表中有无指定标签
     *
     * @param tag
     * @return
     */
    public boolean hasTag(String tag) {
        // Null and empty tags are reported as absent without searching the cache.
        if (TextUtils.isEmpty(tag))
            return false;

        return ((ContactPersonDao) getCache()).hasTag(tag);
    }

    /**
     * 处理标签的新增、更名与删除
     *
     * @param cp
     * @param oldTag
     * @param newTag
     * @return
     */
    public boolean handleTagChanges(List<ContactPerson> cp, String oldTag, String newTag) {

        // Returns false for a null or empty list. Otherwise returns true even when some contacts
        // were skipped or not changed.
        if (cp == null || cp.size() == 0) {
            return false;
        }

        FrameworkLog.logWarn(logTag, "处理标签:oldTag=" + oldTag + ",newTag=" + newTag);

        for (ContactPerson c : cp) {
            handleTagChange(c, oldTag, newTag);
        }

        return true;
    }

    public boolean handleTagChange(ContactPerson cp, String oldTag, String newTag) {

        // An empty newTag means delete oldTag; any non-empty newTag goes to updateTag, which adds
        // the tag or renames oldTag. When both tags are empty nothing is done and false is
        // returned.
        if (cp == null || (TextUtils.isEmpty(oldTag) && TextUtils.isEmpty(newTag))) {
            return false;
        }

        if (TextUtils.isEmpty(newTag)) {
            FrameworkLog.logWarn(logTag, "执行删除：(oldTag=" + oldTag + "，newTag=" + newTag + ")，对应的Id：" + cp.getId());
            removeTag(cp, oldTag);
        } else {
            FrameworkLog.logWarn(logTag, "执行更新或者新增：(oldTag=" + oldTag + "，newTag=" + newTag + ")，对应的Id：" + cp.getId());
            updateTag(cp, oldTag, newTag);
        }

        return true;
    }

    private boolean addTag(ContactPerson contact, String tag) {

        if (contact == null)
            return false;

        if (TextUtils.isEmpty(tag))
            return false;

        // A contact without tags starts from a new empty list, so the first tag becomes the only
        // packed entry.
        List<String> tagsList = contact.getTagsList();
        if (tagsList == null) {
            tagsList = new ArrayList<String>();
        }

        // Duplicates are ignored. With tags [a, b], adding b changes nothing and returns false,
        // while adding c packs [a, b, c], invalidates the contact and queues it.
        if (!tagsList.contains(tag)) {
            FrameworkLog.logDebug(logTag, "处理新增标签情况:(" + contact.getId() + ")新增标签:" + tag);
            tagsList.add(tag);
            contact.setTags(ContactPerson.packList2Byte(tagsList));
            contact.invalidate();
            prepareMeasure(contact);
            return true;
        } else {
            FrameworkLog.logDebug(logTag, "待添加的标签已经存在了，忽略本次添加:(" + contact.getId() + ")新增标签:" + tag);
        }

        return false;
    }

    private boolean removeTag(ContactPerson contact, String tag) {

        if (contact == null)
            return false;

        if (TextUtils.isEmpty(tag))
            return false;

        List<String> tagsList = contact.getTagsList();
        // A missing list or tag returns false with no write. Otherwise the first matching entry is
        // removed: [a, b] with b removed packs [a].
        if (tagsList == null
                || !tagsList.contains(tag)) {
            FrameworkLog.logDebug(logTag, "待删除的联系人中并没有指定的标签:(" + contact.getId() + ")删除标签:" + tag);
            return false;
        } else {
            FrameworkLog.logDebug(logTag, "处理删除标签情况:(" + contact.getId() + ")删除标签:" + tag);
            tagsList.remove(tag);
            contact.setTags(ContactPerson.packList2Byte(tagsList));
            contact.invalidate();
            prepareMeasure(contact);
            return true;
        }
    }

    public boolean updateTag(ContactPerson contact, String oldTag, String newTag) {

        if (contact == null)
            return false;

        if (TextUtils.isEmpty(newTag))
            return false;

        // Only a null oldTag goes straight to adding newTag; an empty oldTag falls through to the
        // contains check below.
        if (oldTag == null) {
            addTag(contact, newTag);
            return true;
        }

        List<String> tagsList = contact.getTagsList();
        if (tagsList == null) {
            addTag(contact, newTag);
            return true;
        } else if (!tagsList.contains(oldTag)) {
            addTag(contact, newTag);
            return true;
        } else {
            if (TextUtils.equals(oldTag, newTag)) {
                FrameworkLog.logDebug(logTag, "检查到新旧标签相同，取消更新操作：" + contact.getId() + "（原计划:" + oldTag + "-update->" + newTag
                        + ")");
                return true;
            }
            FrameworkLog.logDebug(logTag, "处理更新标签的情况:(" + contact.getId() + ")更新标签:" + oldTag + "-update->" + newTag);
            // Replaces oldTag at its position instead of appending, so the order is kept: [a, b]
            // with b renamed to c becomes [a, c].
            tagsList.set(tagsList.indexOf(oldTag), newTag);
            contact.setTags(ContactPerson.packList2Byte(tagsList));
            contact.invalidate();
            prepareMeasure(contact);
            return true;

        }
    }

    /**
     * 创建一个self的联系人。
     *
     * @return
     */
    public static ContactPerson createSelfContact() {
        // Builds an unsaved contact from the current account. Its local id is 0, its contact ID is
        // the account id and its state flag is 2.
        Account account = AccountProxy.getInstance().getCurrentAccount();
        ContactPerson selfContact = new ContactPerson();
        selfContact.setId(0);
        selfContact.setContactPersonID(account.getId());
        selfContact.setStateFlag(2);
        selfContact.setBelongAccount(account);
        selfContact.setNickname(account.getNickname());
        selfContact.setHeadPortraits(account.getHeadPortRait());
        selfContact.setPhone(account.getPhone());
        selfContact.setEmail(account.getEmail());
        selfContact.setGender(((boolean) account.isMale()));
        // The birthday is formatted as yyyy-MM-dd only when the account has one; otherwise it is
        // left unset.
        if (account.getBirthday() != null)
            selfContact.setBirthday(DateFormat.format("yyyy-MM-dd", account.getBirthday()).toString());
        selfContact.setAthleteType(account.getAthleteType());
        // The height is stored as a string, and a missing height stays null rather than becoming
        // "null".
        selfContact.setHeight(account.getTall() == null ? null : String.valueOf(account.getTall()));
        return selfContact;
    }
}
