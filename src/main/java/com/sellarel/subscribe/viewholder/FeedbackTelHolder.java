/*
 * Shows a hint about a telephone feedback message, chosen only by whether the message state is
 * zero.
 */
package com.sellarel.subscribe.viewholder;

import android.view.View;

import com.sellarel.subscribe.R;
import com.sellarel.subscribe.model.Message2;
import com.sellarel.subscribe.databinding.HintViewBinding;

public class FeedbackTelHolder  extends DataBindingViewHolder<Message2, HintViewBinding> {


    public FeedbackTelHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(Message2 model) {
        if (model == null) {
            return;
        }
        // The initial value is always replaced by the branch below: state 0 picks the pending
        // text, and any other state, such as 1 or -1, picks the finished text.
        int text = R.string.msg_unknow;
        if (model.getState() == 0) {
            text = R.string.service_feed_back_tel;
        } else {
            text = R.string.service_feed_back_tel_over;
        }

        getBinding().hintText.setText(text);
    }
}
