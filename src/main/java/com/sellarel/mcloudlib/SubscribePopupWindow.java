/*
 * Full-screen popup over a translucent dark backdrop that holds action buttons and a text label
 * and reports choices through a SubscribeCallback. The constructor stores the context and
 * callback; initViews then inflates the layout, looks up each view, sets the size and backdrop,
 * and calls bindListeners to attach three shared listeners. Three buttons send clicks to the
 * callback, and a long press on the label forwards to onTextLongClick. A touch on any of the four
 * text-view buttons only closes the popup. setText, getText and clearText read and write the
 * label.
 */
package com.sellarel.mcloudlib;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellarel.subscribe.R;

public class SubscribePopupWindow extends PopupWindow {

    private Context context;

    private TextView atLabel;
    private Button attentionButton; // 关注
    private Button cancelButton; // 取消
    private Button buyButton; // 购买
    private TextView submitButton; // 提交
    private TextView closeAlarmButton; // 关警报
    private TextView acceptButton; // 接受
    private TextView chatButton; // 聊天

    private View contentView;
    private SubscribeCallback callback;

    public SubscribePopupWindow(Context context, SubscribeCallback callback, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.callback = callback;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(com.sellarel.mcloud.rafy.R.layout.bench_subscribe_popup, null);
        setContentView(contentView);
        LinearLayout content = (LinearLayout) contentView.findViewById(com.sellarel.mcloud.rafy.R.id.btn_add_contact);
        // The LinearLayout found inside the content view gets its own popup background, separate
        // from the window backdrop set below.
        content.setBackgroundDrawable(context.getResources().getDrawable(com.sellarel.mcloud.rafy.R.drawable.bench_popup_bg));

        atLabel = (TextView) contentView.findViewById(com.sellarel.mchat.R.id.btn_at);
        attentionButton = (Button) contentView.findViewById(R.id.btn_attention);
        cancelButton = (Button) contentView.findViewById(com.sellarel.mchat.R.id.btn_cancel);
        buyButton = (Button) contentView.findViewById(com.sellarel.mcloud.rafy.R.id.btn_buy);
        submitButton = (TextView) contentView.findViewById(com.sellarel.mchat.R.id.btnSubmit);
        closeAlarmButton = (TextView) contentView.findViewById(com.sellarel.mcloud.rafy.R.id.btn_close_alarm);
        acceptButton = (TextView) contentView.findViewById(com.sellarel.mcloud.rafy.R.id.btn_accept);
        chatButton = (TextView) contentView.findViewById(com.sellarel.mcloud.rafy.R.id.btn_chat);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 0xb0000000 is an ARGB color: alpha 0xb0 (176 of 255, about 69% opaque) over black, which
        // dims whatever lies behind the full-screen window.
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        setOutsideTouchable(true);
        // The listener fields are instance initializers, assigned after super() returns and before
        // initViews runs, so they are ready here. bindListeners uses every view looked up above,
        // so it must come after those lookups.
        bindListeners();
    }

    private void bindListeners() {
        attentionButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        buyButton.setOnClickListener(clickListener);
        atLabel.setOnLongClickListener(longClickListener);
        submitButton.setOnTouchListener(touchListener);
        closeAlarmButton.setOnTouchListener(touchListener);
        acceptButton.setOnTouchListener(touchListener);
        chatButton.setOnTouchListener(touchListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Ids from different resource classes share one switch, and any other id does nothing.
            switch (view.getId()) {
            case R.id.btn_attention:
                callback.onAttention();
                break;
            case com.sellarel.mcloud.rafy.R.id.btn_buy:
                callback.onBuy();
                break;
            case com.sellarel.mchat.R.id.btn_cancel:
                callback.onCancel();
                break;

            default:
                break;
            }
        }
    };

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Dismisses on any touch action, including the first down event. Returning false lets
            // the view still handle the touch itself.
            if (isShowing()) {
                dismiss();
            }
            return false;
        }
    };

    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            callback.onTextLongClick();
            // Returning false leaves the long press unconsumed.
            return false;
        }
    };

    public void setText(String content) {
        // A null argument leaves the current text unchanged; clearText is the way to empty the
        // label.
        if (content != null) {
            atLabel.setText(content);
        }
    }

    public String getText() {
        // TextView.getText returns a CharSequence, so this cast holds only while the label
        // contains a plain String.
        return (String) atLabel.getText();
    }

    public void clearText() {
        atLabel.setText("");
    }

    /**
     * Implemented by the popup's owner. These methods are called only from the button listeners,
     * and the popup does not dismiss itself when it calls them.
     */
    public interface SubscribeCallback {
        public void onAttention();

        public void onCancel();

        public void onTextLongClick();

        public void onBuy();
    }
}
