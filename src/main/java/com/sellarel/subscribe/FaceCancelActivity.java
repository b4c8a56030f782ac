/*
 * Collects a free-text reason and hands it back to the activity that started this one for a
 * result. The back button returns RESULT_CANCELED with no data. The commit button returns
 * RESULT_OK with the trimmed text under the "reason" extra.
 */
package com.sellarel.subscribe;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;

import com.jakewharton.rxbinding.view.RxView;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.subscribe.databinding.ReasonCommitBinding;

import rx.functions.Action1;

public class FaceCancelActivity extends BaseActivity {

    private ReasonCommitBinding binding;
    private Account account;

    @Override
    protected void preLoadData(Bundle savedInstanceState) {
        super.preLoadData(savedInstanceState);
        Intent intent = getIntent();
        // Without an Intent, account stays null.
        if (intent == null)
            return;
        this.account = (Account) intent.getSerializableExtra("Account:current_account");
    }

    @Override
    protected void initUI() {
        super.initUI();
        binding = DataBindingUtil.setContentView(this, R.layout.activity_service_face_cancel);
        // Unlike the comment screen, this input is always editable.
        binding.reasonEdit.setFocusable(true);
        binding.reasonEdit.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    protected void postInitUI() {
        super.postInitUI();

        addSubscription(RxView.clicks(binding.backIcon)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // Set explicitly, so the caller can tell a back press from a commit.
                        setResult(RESULT_CANCELED);
                        finish();
                    }

                }));

        // Return the entered reason to the caller
        addSubscription(RxView.clicks(binding.commitText)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void Void) {
                        // There is no emptiness check here, so blank or all-space input comes back
                        // as an empty string and the caller has to deal with that case.
                        String reason = binding.reasonEdit.getText().toString().trim();
                        Intent intent=new Intent();
                        intent.putExtra("reason",reason);
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                }));

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

}
