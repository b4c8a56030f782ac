/*
 * Lets the user write a comment for one message, or view the comment already made for it, and
 * closes with RESULT_OK once the server accepts a new one. The account, message id and commented
 * flag come from the launching Intent and decide everything else. When commented is set, the input
 * is read-only and onStart fetches the stored text. Otherwise the submit button sends the trimmed
 * input through ServiceQueryController.queryServiceStatus. Each click stream is handed to
 * addSubscription.
 */
package com.sellarel.subscribe;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;

import com.jakewharton.rxbinding.view.RxView;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.util.StringUtil;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.rx.ProgressSubScribe;
import com.sellarel.subscribe.controller.ServiceQueryController;
import com.sellarel.subscribe.databinding.CommentInputBinding;
import com.sellarel.subscribe.model.CommentPayload;

import rx.functions.Action1;

public class CommentActivity extends BaseActivity {


    /**
     * Read from the Intent and dereferenced without a null check on submit and in onStart, so the
     * caller must pass it under "Account:current_account".
     */
    private Account account;
    private boolean commented;
    private CommentInputBinding binding;
    /**
     * Set to -1 when the Intent lacks key_message_id, and sent to the server as it is.
     */
    private int messageId;


    @Override
    protected void preLoadData(Bundle savedInstanceState) {
        super.preLoadData(savedInstanceState);
        Intent intent = getIntent();
        // With no Intent the fields keep their Java defaults: account null, messageId 0 rather
        // than -1, commented false.
        if (intent == null)
            return;
        this.account = (Account) intent.getSerializableExtra("Account:current_account");
        this.messageId = intent.getIntExtra("key_message_id", -1);
        this.commented = intent.getBooleanExtra("key_msg_commented", false);
    }

    @Override
    protected void initUI() {
        super.initUI();
        binding = DataBindingUtil.setContentView(this, R.layout.activity_service_comment);
        binding.setTodo(commented);
        // An existing comment is shown read-only
        binding.inputEdit.setFocusable(!commented);
        // Lets long text scroll inside the view, which matters in read-only mode where the view
        // cannot take focus.
        binding.inputEdit.setMovementMethod(ScrollingMovementMethod
                .getInstance());
    }

    @Override
    protected void postInitUI() {
        super.postInitUI();
        addSubscription(RxView.clicks(binding.backIcon)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        finish();
                    }

                }));

        addSubscription(RxView.clicks(binding.submitText)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // Trimmed so that input made only of spaces counts as empty: for example "
                        // " becomes "" and shows the range error instead of being sent.
                        String comment = binding.inputEdit.getText().toString().trim();
                        if (StringUtil.isEmpty(comment)) {
                            ToastUtil.show(CommentActivity.this, R.string.commit_error_text_range);
                            return;
                        }

                        // Passing the comment text makes this call a submission, while onStart
                        // passes null to the same call to read back the stored comment.
                        ServiceQueryController.queryServiceStatus(account.getAccessToken(), messageId, comment)
                                .subscribe(new ProgressSubScribe(CommentActivity.this) {
                                    @Override
                                    public void onNext(Object o) {
                                        handleResult((CommentPayload) o);
                                    }

                                    public void handleResult(CommentPayload payload) {
                                        // Only code 0 closes the screen with RESULT_OK; any other
                                        // code leaves the user on the page with the typed text
                                        // still in place.
                                        if (payload.getCode() == 0) {
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    }
                                });
                    }

                }));

        addSubscription(RxView.clicks(binding.titleText)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void any) {
                        // A disabled view no longer delivers clicks, so this handler runs at most
                        // once per screen instance.
                        binding.titleText.setEnabled(false);
                    }
                }));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Load the comment that was already submitted for this message
        if (commented) {
            ServiceQueryController.queryServiceStatus(account.getAccessToken(), messageId, null)
                    .subscribe(new ProgressSubScribe(this) {
                        @Override
                        public void onNext(Object o) {
                            handleResult((CommentPayload) o);
                        }

                        public void handleResult(CommentPayload payload) {
                            // The stored comment reaches the screen through the binding's text
                            // variable, not by writing into inputEdit.
                            binding.setText(payload.getComment());
                        }
                    });
        }
    }
}
