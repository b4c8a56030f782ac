/*
 * Shows a face consultation status line for a message and offers a cancel action that opens
 * FaceCancelActivity for the current account. The click listener is wired once in the constructor,
 * while bind only changes the hint text from the message state.
 */
package com.sellarel.subscribe.viewholder;

import android.content.Intent;
import android.view.View;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.subscribe.FaceCancelActivity;
import com.sellarel.subscribe.MessageDetailActivity;
import com.sellarel.subscribe.R;
import com.sellarel.subscribe.model.Message2;
import com.sellarel.subscribe.databinding.FaceDialogBinding;

import java.io.Serializable;

public class FaceStatusHolder extends DataBindingViewHolder<Message2, FaceDialogBinding> {

    private Account account;
    private MessageDetailActivity activity;

    public FaceStatusHolder(MessageDetailActivity activity, Account account, View itemView) {
        super(itemView);
        this.activity = activity;
        this.account = account;
        // Set up once per holder rather than per bind, so the same account and activity serve
        // every message this holder later shows.
        getBinding().cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FaceStatusHolder.this.activity, FaceCancelActivity.class);
                intent.putExtra("Account:current_account", (Serializable) account);
                // The result returns to the activity's onActivityResult under request code 4, so
                // the activity handles whatever follows a cancel.
                FaceStatusHolder.this.activity.startActivityForResult(intent, 4);
            }
        });
    }

    @Override
    public void bind(Message2 model) {
        if ( model == null ){
            return;
        }
        int text;
        // States 1 and 3 show the success text, 0 and 2 the processing text, and every other
        // value, negatives included, shows the failure text; default is written first, but Java
        // still matches the explicit cases.
        switch (model.getState()){
            default:
                text = R.string.face_fail;
                break;

            case 1:
            case 3:
                text = R.string.face_ok;
                break;

            case 0:
            case 2:
                text = R.string.face_processing;
                break;
        }
        getBinding().hintText.setText(text);
    }
}
