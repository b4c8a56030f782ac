/*
 * Shows the booking status of a service message as a hint and hides the whole row while the
 * booking is still in one of its early states.
 */
package com.sellarel.subscribe.viewholder;

import android.view.View;

import com.sellarel.subscribe.R;
import com.sellarel.subscribe.model.Message2;
import com.sellarel.subscribe.databinding.HintBinding;

/**
 * 显示服务预约状态
 */
public class ServiceBookHolder extends DataBindingViewHolder<Message2, HintBinding> {

    public ServiceBookHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(Message2 model) {
        if (model == null) {
            return;
        }
        int text;
        // Visibility is reset first because a recycled row may still be hidden from an earlier
        // bind.
        getBinding().getRoot().setVisibility(View.VISIBLE);
        // States 0 to 2 hide the row, 3 shows success, 4 failure and 5 timeout; any other value
        // shows the unknown text. For example, state 2 sets GONE and leaves the unknown text in a
        // hidden view.
        switch (model.getState()) {
            default:
                text = R.string.msg_unknow;
                break;

            case 0:
            case 1:
            case 2:
                text = R.string.msg_unknow;
                getBinding().getRoot().setVisibility(View.GONE);
                break;

            case 3:
                text = R.string.service_book_ok;
                break;

            case 5:
                text = R.string.service_book_timeout;
                break;

            case 4:
                text = R.string.service_book_fail;
                break;
        }

        getBinding().hintText.setText(text);
    }
}
