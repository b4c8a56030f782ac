/*
 * Shows one chat conversation and lets the user send messages and pull earlier history. The target
 * MessageSession sits in a static field: start stores it (building one for a ContactPerson or
 * Subscribe) before launching, onSaveInstanceState and preLoadData carry it across recreation, and
 * onDestroy clears it. prepareSession fills in missing session details, creates the
 * MessageController and binds the MessageAdapter to its cache. postInitUI wires the list,
 * pull-to-refresh and send button only when the session stayed valid. The controller is marked
 * active in postInitUI and onResume and inactive in onStop, and PropertyCenter events reload
 * messages or close the screen.
 */
package com.sellarel.cloud.comp.chatroom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.comp.chatroom.adapter.MessageAdapter;
import com.sellarel.cloud.comp.chatroom.controller.MessageController;
import com.sellarel.cloud.comp.chatroom.listener.ChatRecyclerListener;
import com.sellarel.cloud.comp.chatroom.session.MessageSessionManager;
import com.sellarel.cloud.contact.adapter2.ContactPersonDao;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.subscribe.ViewSubscribeActivity;
import com.sellarel.cloud.subscribe.store.SubscribeStore;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.ControllerManager;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.util.AppStateUtils;
import com.sellarel.framework.util.DebugUtils;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.cloud.comp.chatroom.session.SessionMessageReader;
import com.sellarel.mcloud.data.bean.IChatUtil;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.MessageSession;
import com.sellarel.mcloud.data.bean.dbtable.Subscribe;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase;
import com.sellarel.widget.pulltorefresh.PullToRefreshListView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 聊天室<br/>
 */
public class ChatRoomActivity extends BasePermissionActivity implements View.OnClickListener, PropertyChangeListener {
    /**
     * Static so that start can hand the session to the new instance without putting it in the
     * Intent.
     */
    private static MessageSession session;
    private PullToRefreshListView listView;
    private EditText messageEdit;
    private TextView sendButton;
    private MessageAdapter adapter;
    private MessageController chatController = null;
    /**
     * Set when there is no session or its contact or subscription cannot be found; postInitUI then
     * only shows a toast.
     */
    private boolean sessionInvalid = false;
    /**
     * Read once when the activity is constructed; fillSessionInfo and createController both use
     * this account.
     */
    private Account account = AccountProxy.getInstance().getCurrentAccount();
    private static final String SESSION_KEY = MessageSession.class.getCanonicalName();

    public static void start(Context context, Object object) {
        setSession(object);
        Intent intent = new Intent(context, ChatRoomActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * A MessageSession is used as is; a ContactPerson or Subscribe becomes a session through
     * findOrCreateSession with type 4096 or 4097, the same values that fillSessionInfo, onClick
     * and setupActionBar branch on. Any other object leaves the previous static value in place
     * and, in verbose mode, calls DebugUtils.assertTrue with false.
     */
    private static void setSession(Object object) {
        if (object instanceof MessageSession) {
            session = (MessageSession) object;
        } else if (object instanceof ContactPerson) {
            ContactPerson person = (ContactPerson) object;
            session = MessageSessionManager.findOrCreateSession(AccountProxy.getInstance().getCurrentAccount(), person,
                    4096);
        } else if (object instanceof Subscribe) {
            Subscribe subscribe = (Subscribe) object;
            session = MessageSessionManager.findOrCreateSession(AccountProxy.getInstance().getCurrentAccount(),
                    subscribe, 4097);
        } else {
            if (FrameworkFlags.verboseMode) {
                DebugUtils.assertTrue(false, CloudApplication.getResString(R.string.err_chat_type));
            }
        }
        if (session != null) {
            session.setActionFlag(1000);
        }
    }

    @Override
    protected void onDestroy() {
        Log.i(getClass().getSimpleName(), "onDestroy");
        if (chatController != null) {
            ControllerManager.getInstance().remove(chatController);
            chatController = null;
        }
        // Clearing the static field drops the session with this screen, so a later launch has to
        // go through start again.
        if (session != null) {
            session = null;
        }
        PropertyCenter.getInstance().removePropertyChangeListener(ChatRoomActivity.this);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The session is stored as a Parcelable so that a recreated activity can restore the
        // static field even after the static value has been lost.
        outState.putParcelable(SESSION_KEY, session);
        Log.d(getClass().getSimpleName(), "--->onSaveInstanceState,保存session到内存中");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void preLoadData(Bundle savedInstanceState) {
        super.preLoadData(savedInstanceState);
        // Only a saved bundle replaces the session; on a fresh launch the value set by start is
        // kept and the log line only records that nothing was saved.
        if (savedInstanceState != null && savedInstanceState.containsKey(SESSION_KEY)) {
            session = (MessageSession) savedInstanceState.get(SESSION_KEY);
        } else {
            Log.e(getClass().getSimpleName(), "--->内存中不存在session");
        }
    }

    @Override
    protected void preInitUI() {
        // Builds the controller, adapter and action bar from the static session; postInitUI
        // depends on what this creates.
        prepareSession();
    }

    @Override
    protected void initUI() {
        setContentView(R.layout.activity_chat);
        listView = (PullToRefreshListView) findViewById(R.id.freelook_listview);
        listView.setMinimumHeight(listView.getHeight());
        sendButton = (TextView) findViewById(R.id.tv_send);
        messageEdit = (EditText) findViewById(R.id.edit_message);
        // Enter sends the message on key down and returns true to consume that event; key up and
        // every other key pass through unhandled.
        messageEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 回车键事件
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    sendMessage();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    protected void postInitUI() {
        // An invalid session gets only a toast: no adapter, refresh listener or send handler is
        // attached, so the screen stays inert.
        if (sessionInvalid) {
            ToastUtil.show(getApplicationContext(), getString(R.string.sorry_friend));
        } else {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    loadMore();
                }
            });
            listView.setAdapter(adapter);
            listView.getRefreshableView().setRecyclerListener(new ChatRecyclerListener());
            // Each controller notification scrolls to the last item, and one scroll is done right
            // away so the chat opens at the newest message.
            if (chatController != null) {
                chatController.setActive(true);
                chatController.setObserver(new Observer() {

                    @Override
                    public void update(Observable observable, Object data) {
                        scrollToPosition(adapter.getCount() - 1);
                    }
                });
                scrollToPosition(adapter.getCount() - 1);
            }
            sendButton.setOnClickListener(this);
        }
    }

    /**
     * Positions passed here count adapter items only, so the list's header views, such as the
     * pull-to-refresh header, are added for setSelection to land on the intended message.
     * TRANSCRIPT_MODE_NORMAL keeps the list at the bottom on later data changes while it is
     * already scrolled there.
     */
    private void scrollToPosition(int position) {
        if (listView != null && adapter != null) {
            ListView listview = listView.getRefreshableView();
            listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
            listview.setSelection(listview.getHeaderViewsCount() + position);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.sellarel.widget.R.id.actionbar_left) {
            finish();
        } else if (id == com.sellarel.mchat.R.id.actionbar_right) {
            // 订阅号会话才有设置入口
            if (session.getSessionType() == 4097) {
                ViewSubscribeActivity.start(this, session.getiChatObject());
            }
        } else if (id == R.id.tv_send) {
            if (FrameworkFlags.verboseMode) {
                scrollToPosition(8);
            }
            sendMessage();
        }
    }

    /**
     * checkContent returns 0 for sendable text; code 12302 is dropped silently and any other code
     * opens an error dialog. After a successful send the list is refreshed and the field cleared;
     * after a failure the text stays, and nothing happens if the activity is already finishing.
     */
    private void sendMessage() {
        if (chatController == null) {
            return;
        }
        String content = messageEdit.getText().toString();
        int errorCode = MessageController.checkContent(content);
        if (errorCode == 0) {
            chatController.sendMessage(this, 0, content, new OnCompleteListener() {
                @Override
                public void onComplete(int errorCode, Object o) {
                    if (!isFinishing()) {
                        if (errorCode != 0) {
                            ErrorDialogManager.showErrorToast(ChatRoomActivity.this, 16, errorCode);
                        } else {
                            reloadMessages();
                            messageEdit.setText(null);
                        }
                    }
                }
            });
        } else if (errorCode == 12302) {
            return;
        } else {
            ErrorDialogManager.showErrorDialog(this, 16, errorCode, true);
        }
    }

    /**
     * Does nothing before createController has run or after onDestroy has cleared the controller.
     */
    private void reloadMessages() {
        if (chatController != null) {
            chatController.refresh(null, null, null);
        }
    }

    /**
     * Created along with the activity on the main thread, so scrollToBottom, posted once the
     * history task ends, runs on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Keeps the reading position after history loads: the count after the load minus headCount is
     * the number of older messages added, and the last of them is selected. Example: 20 items
     * before and 35 after gives 15, so position 14 is shown, the message just above the old first
     * one; if nothing was added, position 0 is selected.
     */
    Runnable scrollToBottom = new Runnable() {
        @Override
        public void run() {
            int scrollToPosition2 = adapter.getCount() - headCount;
            scrollToPosition(scrollToPosition2 > 0 ? scrollToPosition2 - 1 : 0);
        }
    };
    /**
     * Adapter size recorded in loadMore just before a history load and read back by
     * scrollToBottom.
     */
    volatile int headCount;

    /**
     * Triggered by pull-to-refresh; the controller loads history with the list view passed in, and
     * the scroll adjustment is posted when the task ends.
     */
    private void loadMore() {
        if (chatController != null) {
            headCount = adapter.getCount();
            chatController.loadHistory(null, listView, new TaskListener() {

                @Override
                public void onPostExecute(int cmd, TaskResult result) {
                    super.onPostExecute(cmd, result);
                    handler.post(scrollToBottom);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (chatController != null) {
            chatController.setActive(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK answer to request code 0 closes the chat as well.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Refresh events reload messages only while the app is in the foreground; deleting the
        // chat list or the subscription closes this screen, and an account refresh only redraws
        // the existing rows.
        if (event.getPropertyName().equals("property_refresh_chatroom")) {
            if (AppStateUtils.isForeground(this)) {
                reloadMessages();
            }
        } else if (event.getPropertyName().equals("property_chat_list_delete")) {
            finish();
        } else if (event.getPropertyName().equals("property_refresh_account")) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (event.getPropertyName().equals("property_subscribe_del")) {
            finish();
        }
        // Checked apart from the chain above; its name differs from all of those, so it reloads
        // under the same foreground condition.
        if (event.getPropertyName().equals("property_refresh_subscribe_chat")) {
            if (AppStateUtils.isForeground(this)) {
                reloadMessages();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Removed only in onDestroy, so events still arrive while the activity is stopped; the
        // reload branches are gated on foreground state.
        PropertyCenter.getInstance().addPropertyChangeListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(getClass().getSimpleName(), "onStop");
        if (chatController != null) {
            // Marks the controller inactive while the chat is not visible; onResume and postInitUI
            // switch it back on.
            chatController.setActive(false);
        }
    }

    @Override
    public void finish() {
        super.finish();
        Log.i(getClass().getSimpleName(), "finish");
        // Closing through finish broadcasts property_refresh_chatroom, which
        // MessageSessionActivity handles by reloading its session list.
        PropertyCenter.getInstance().firePropertyChange("property_refresh_chatroom", null, null);
    }

    /**
     * With no session only sessionInvalid is set. Otherwise the order matters: the controller
     * switches to the session that has just been filled, and bindAdapter needs that controller.
     * fillSessionInfo can still mark the session invalid, and the later steps run regardless.
     */
    private void prepareSession() {

        if (session != null) {
            sessionInvalid = false;
            fillSessionInfo();
            createController();
            bindAdapter();
            setupActionBar();
        } else {
            Log.e(getClass().getSimpleName(), "--->session is null");
            sessionInvalid = true;
        }
    }

    private void fillSessionInfo() {
        // The foreign local id yields one or two ids: with two, the first is the target and the
        // second the source; with one, only the target is known.
        List<Long> list = IChatUtil.convertInterlocutorId(session.getForeignLocalId());
        Long target = null, source = null;
        if (list.size() == 2) {
            target = list.get(0);
            source = list.get(1);
        } else if (list.size() == 1) {
            target = list.get(0);
        }

        if (target != null && source != null) {
            // 双方 ID 都已知时不补全会话信息
            Log.d(getClass().getSimpleName(), "ingore server messagesession rich request.");
        } else {

            // With only the target known, the chat object, owning account, logo and title are
            // filled from the local contact or subscription record and the session is saved; a
            // missing record marks the session invalid.
            switch (session.getSessionType()) {
            case 4096: {
                // Contact sessions look the person up by target id, as subscribe sessions below
                // do.
                ContactPerson person = ContactPersonDao.findById(target);
                if (person != null) {
                    session.setiChatObject(person);
                    session.setBelongAccount(account);
                    session.setSessionLogo(person.getHeadPortraits());
                    session.setSessionTitle(person.getDisplayName());
                    MessageSessionManager.saveSession(session);
                } else {
                    Log.e(getClass().getSimpleName(), "--->type_contact_person_chat isSessionInvalid=true");
                    sessionInvalid = true;
                }
            }
                break;
            case 4097: {
                Subscribe subscribe = SubscribeStore.findSubscribe(account, target);
                if (subscribe != null) {
                    session.setiChatObject(subscribe);
                    session.setBelongAccount(account);
                    session.setSessionLogo(subscribe.getHeadPortrait());
                    session.setSessionTitle(subscribe.getSubscribeName());
                    MessageSessionManager.saveSession(session);
                } else {
                    Log.e(getClass().getSimpleName(), "--->type_subscribe_chat isSessionInvalid=true");
                    sessionInvalid = true;
                }
                break;
            }

            default:
                break;
            }
        }

    }

    /**
     * Builds the controller only once per instance, bound to the current account and switched to
     * the static session.
     */
    private void createController() {
        if (chatController == null) {
            chatController = new MessageController();
            chatController.setAccount(account);
            chatController.switchSession(session);
        }
    }

    /**
     * The adapter reads messages from the controller's cache and is registered as its observer, so
     * controller updates reach the list; the cast requires getCache to return a
     * SessionMessageReader.
     */
    private void bindAdapter() {
        if (chatController != null) {
            if (adapter == null) {
                adapter = new MessageAdapter(this);
            }
            adapter.setCache((SessionMessageReader) chatController.getCache());
            chatController.addObserver(adapter);
        }
    }

    /**
     * Replaces the action bar with a custom view holding the session title and a back button;
     * zeroing the parent Toolbar's content insets lets that view span the full width.
     */
    private void setupActionBar() {
        ActionBar mBar = getSupportActionBar();
        ActionBar.LayoutParams mParam = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        View mTitleBar = LayoutInflater.from(this).inflate(com.sellarel.profile.R.layout.custom_actionbar_with_image, null);
        TextView mTextView = (TextView) mTitleBar.findViewById(com.sellarel.profile.R.id.actionbar_title);
        mTextView.setText(session.getSessionTitle());

        ImageButton mBtnLeft = (ImageButton) mTitleBar.findViewById(com.sellarel.widget.R.id.actionbar_left);
        mBtnLeft.setImageResource(R.drawable.public_ic_back);
        mBtnLeft.setOnClickListener(this);
        mTextView.setOnClickListener(this);

        mBar.setCustomView(mTitleBar, mParam);
        mBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mBar.setDisplayShowCustomEnabled(true);
        if (mBar.getCustomView() != null && mBar.getCustomView().getParent() != null) {
            ((Toolbar) mBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        }

        // Only subscription sessions get the settings button, matching the check in onClick that
        // opens ViewSubscribeActivity.
        if (session.getSessionType() == 4097) {
            ImageButton mBtnRight = (ImageButton) mTitleBar.findViewById(com.sellarel.mchat.R.id.actionbar_right);
            mBtnRight.setImageResource(R.drawable.contact_setting);
            mBtnRight.setOnClickListener(this);
        }
    }
}
