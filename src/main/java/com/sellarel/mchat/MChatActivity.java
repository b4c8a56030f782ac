/*
 * Runs one chat session, picked by the "service_id" extra, for the account passed in the intent.
 * onCreate builds the action bar, a ChatMessageController over a MessageSession with that id, and
 * the list and input views. History is paged by message id: loadLatest asks for the newest page,
 * and pull-to-refresh asks for messages below the first one loaded. Each load ends in
 * onMessagesLoaded, which rebinds the adapter and scrolls to lastMessageId. Text goes out through
 * the Send button or the Enter key, and each path that reaches the image view's showImages is sent
 * as an attachment. EventBus "chat" messages for the same service id trigger a fresh loadLatest.
 */
package com.sellarel.mchat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mchat.controller.ChatImageController;
import com.sellarel.mchat.controller.ChatMessageCallback;
import com.sellarel.mchat.controller.ChatMessageController;
import com.sellarel.mchat.view.MessageAdapter;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase;
import com.sellarel.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.data.bean.dbtable.MMessage;
import com.sellarel.mcloud.data.bean.dbtable.MessageSession;
import com.sellarel.mcloud.event.ServiceMessage;
import com.sellarel.mcloud.image.AbsImageMultipleView;
import com.sellarel.mcloud.image.ImageSelector;
import com.sellarel.mcloud.util.FileNameUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 与在线客服沟通的Activity
 *
 */
public class MChatActivity extends BaseActivity implements View.OnClickListener, ChatMessageCallback {

    /**
     * Goes straight to startPhoneActivity.
     */
    public static final void launch(Context context, Account account, int imServiceId, String nickname) {
        startPhoneActivity(context, account, imServiceId, nickname);
    }

    /**
     * Starts MPhoneActivity with a bare intent that carries no extras.
     */
    public static final void startPhoneActivity(Context context, Account account, int imServiceId, String nickname) {
        Intent intent = new Intent(context, MPhoneActivity.class);
        context.startActivity(intent);
    }

    private PullToRefreshRecyclerView recyclerView;
    private MessageAdapter adapter;
    private EditText inputText;
    private TextView sendButton;

    /**
     * Created here so initChat can set its id before the controller receives it.
     */
    private MessageSession session = new MessageSession();

    private ChatMessageController chatController;
    private ChatImageController imageController;

    private Account account;
    /**
     * The -1 default is replaced in onCreate by the "service_id" extra, which falls back to 0 when
     * absent; the value also filters incoming EventBus messages.
     */
    private int serviceId = -1;
    /**
     * getStringExtra returns null when the extra is missing; the value becomes the action bar
     * title.
     */
    private String assistantName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must be read first, because setupActionBar uses assistantName and initChat
        // needs serviceId and account.
        this.serviceId = getIntent().getIntExtra("service_id", 0);
        this.assistantName = getIntent().getStringExtra("service_assistant");
        account = getIntent().getParcelableExtra("Account:current_account");
        setupActionBar();

        setContentView(R.layout.activity_chat_main);


        // The adapter must exist before initChat gives it the controller's message list and before
        // initViews attaches it to the list view.
        adapter = new MessageAdapter(this);
        initChat();
        initViews();
    }

    @SuppressLint("InflateParams")
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent because setCustomView attaches it, with layout params that
        // fill the bar; that is why the InflateParams lint warning is suppressed.
        View customActionBarView = inflater.inflate(
                R.layout.custom_actionbar_with_image, null);

        ((TextView) customActionBarView.findViewById(R.id.actionbar_title)).setText(assistantName);
        ImageButton leftImageBtn = ((ImageButton) customActionBarView.findViewById(R.id.actionbar_left));

        leftImageBtn.setImageResource(R.drawable.public_ic_back);
        leftImageBtn.setOnClickListener(this);

        actionBar.setCustomView(customActionBarView, lp);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);

        // Zeroing the Toolbar's content insets lets the custom view span the full width; the check
        // skips this when the view has no parent yet.
        if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
            Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }
    }

    private void initChat() {
        session.setId(serviceId);

        // Passing this activity as the callback routes every finished load to onMessagesLoaded;
        // the adapter then shares the controller's list.
        chatController = new ChatMessageController(this, account, session, this);
        adapter.setMessages(chatController.getMessages());
        // account comes from the intent extra and must be non-null here.
        adapter.setSenderNickname(account.getNickname());

        loadLatest();
    }

    /**
     * Message id that onMessagesLoaded scrolls to: Integer.MAX_VALUE after a latest load or a
     * send, or the old top message's id after paging back.
     */
    private long lastMessageId;

    private void loadLatest() {
        // Integer.MAX_VALUE as the cursor puts no practical upper bound on ids, so this requests
        // the newest page.
        chatController.loadMessages(Integer.MAX_VALUE);
        lastMessageId = Integer.MAX_VALUE;
    }

    private void loadMore() {
        chatController.getMessages();

        // With no messages loaded, the cursor stays 0 and lastMessageId keeps its previous value.
        // Example: if index 0 holds id 120, loadMessages(120) asks for messages below 120, and the
        // later scroll targets id 120.
        long firstMessageId = 0;
        if (!chatController.getMessages().isEmpty()) {
            firstMessageId = chatController.getMessages().get(0).getMessageID();
            lastMessageId = firstMessageId;
        }

        // The controller takes an int cursor, so the long id is narrowed here.
        chatController.loadMessages((int) firstMessageId);
    }

    private void initViews() {
        recyclerView = (PullToRefreshRecyclerView) findViewById(R.id.session);
        recyclerView.getRefreshableView().setAdapter(adapter);
        recyclerView.getRefreshableView().setLayoutManager(new LinearLayoutManager(this));
        // Pull-to-refresh pages older history. The spinner is stopped and the list is redrawn at
        // once, and onMessagesLoaded repeats both when the controller reports back.
        recyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loadMore();

                recyclerView.onRefreshComplete();
                adapter.notifyDataSetChanged();
            }
        });
        recyclerView.invalidate();

        inputText = (EditText) findViewById(R.id.send_text);
        sendButton = (TextView) findViewById(R.id.send);


        sendButton.setOnClickListener(this);
        inputText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down Enter sends, and returning true consumes it so no newline is
                // inserted.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    sendText();
                    return true;
                }
                return false;
            }
        });

        // Sets the initial visibility, since the watcher only reacts to later edits.
        updateSendButton();
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendButton();
            }
        });

        findViewById(R.id.send_picture).setOnClickListener(this);

        initImageController();
    }

    private void updateSendButton() {
        // Trimming keeps the button hidden for whitespace-only input such as "   ".
        if (TextUtils.isEmpty(inputText.getText().toString().trim())) {
            sendButton.setVisibility(View.GONE);
        } else {
            sendButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.actionbar_left) {
            finish();
        } else if (id == R.id.send) {
            sendText();
        } else if (id == R.id.send_picture) {
            pickPicture();
        }
    }

    private void sendText() {
        String text = inputText.getText().toString();
        // Text goes out with a null attachment; sendAttachment below does the reverse.
        chatController.sendAttachment(text, null);

        // Resetting the cursor makes the next onMessagesLoaded scroll by the same id as
        // loadLatest.
        lastMessageId = Integer.MAX_VALUE;

        // Clearing the field also fires afterTextChanged, which hides the send button again.
        inputText.setText("");
    }

    private void sendAttachment(String attachment) {
        chatController.sendAttachment(null, attachment);

        lastMessageId = Integer.MAX_VALUE;
    }

    private void pickPicture() {
        // The selection is handled in onActivityResult under PictureConfig.CHOOSE_REQUEST.
        ImageSelector.startMultipleSelector(this, 0, 3, true);
    }

    @Override
    public void onMessagesLoaded(List<MMessage> messages) {
        // A null list leaves both the list and the scroll position untouched.
        if (messages != null) {
            recyclerView.onRefreshComplete();

            adapter.setMessages(chatController.getMessages());
            adapter.notifyDataSetChanged();

            // After paging back, this keeps the message that was at index 0 before the load in
            // view.
            int pos = chatController.findPositionByMessageId(lastMessageId);
            recyclerView.getRefreshableView().scrollToPosition(pos);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, for example backing out of the picker, is ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case PictureConfig.CHOOSE_REQUEST:
                // The selected media are handed to imageController for upload.
                imageController.upload(PictureSelector.obtainMultipleResult(data));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the activity becomes visible, so the check prevents a second
        // registration. Unregistering only in onDestroy keeps events arriving while the activity
        // is stopped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ServiceMessage message) {
        if (message == null) return;

        String type = message.getType();
        // Only "chat" events for this screen's serviceId act, and they refetch the newest page
        // rather than using the event's content.
        if (!TextUtils.isEmpty(type) && type.equals("chat")) {
            int serviceId = message.getServiceId();
            if (this.serviceId != serviceId) {
                return;
            }
            loadLatest();
        }

    }

    private void initImageController() {
        // Image view handed to ChatImageController; addImage is left empty.
        AbsImageMultipleView<String> imageSelectController = new AbsImageMultipleView<String>(this) {
            @Override
            public void addImage(List<String> images, String image) {
            }

            @Override
            protected void onDialogCancel(DialogInterface dialog) {
                // imageController can still be null here, because this view is built before
                // imageController is assigned at the end of this method.
                if (imageController != null) {
                    imageController.reset();
                }
            }

            @Override
            public void showImages(List<String> images) {
                super.showImages(images);
                // Each path becomes its own attachment message; an empty list sends nothing.
                if (images.size() > 0) {
                    for (String path : images) {
                        sendAttachment(path);
                    }
                }
            }

        };

        ChatImageController.FileNameCreator nameCreator = new ChatImageController.FileNameCreator() {
            @Override
            public String createFileName(LocalMedia localMedia) {
                // The name depends only on the account id and serviceId, with a "jpg" extension;
                // the localMedia argument is not used.
                return FileNameUtils.buildFileName(account.getId(), "" + serviceId, "jpg");
            }
        };

        imageController = new ChatImageController(imageSelectController, account, nameCreator);
    }

}
