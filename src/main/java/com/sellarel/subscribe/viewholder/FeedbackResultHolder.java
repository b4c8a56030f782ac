/*
 * Shows one hint line that reports the outcome of a service feedback. The text is chosen from the
 * message's type and state.
 */
package com.sellarel.subscribe.viewholder;

import android.view.View;

import com.sellarel.subscribe.R;
import com.sellarel.subscribe.databinding.HintTextBinding;
import com.sellarel.subscribe.model.Message2;

/**
 * 服务反馈结果 ViewHolder
 */

public class FeedbackResultHolder extends DataBindingViewHolder<Message2, HintTextBinding> {
    public FeedbackResultHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(Message2 item) {
        // A null item leaves the previous text in place.
        if (item == null) {
            return;
        }
        // The fallback text, kept whenever the state is neither 1 nor 5.
        int string_res = R.string.msg_unknow;
        int state = item.getState();
        // Type 12 takes the visit strings and every other type takes the custom strings. For
        // example, type 12 with state 5 shows the visit failure text, and type 3 with state 1
        // shows the custom success text.
        if (item.getMsgType() == 12) { //visit
            if (state == 1)
                string_res = R.string.service_feed_back_visit_detail_ok;
            else if (state == 5)
                string_res = R.string.service_feed_back_visit_detail_fail;
        } else {
            if (state == 1)
                string_res = R.string.service_feed_back_custom_detail_ok;
            else if (state == 5)
                string_res = R.string.service_feed_back_custom_detail_fail;
        }
        // An int passed to setText is read as a string resource id.
        getBinding().hintText.setText(string_res);
    }
}
