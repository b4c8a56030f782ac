package com.sellarel.cloud.comp.chatroom.holder;

import android.view.View;
import android.widget.TextView;

import com.sellarel.ImageLoader;
import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.MessageSession;
import com.sellarel.profile.R;
import com.sellarel.widget.RoundedImageView;

/**
 * Binds one row of the message session list: avatar, title, last message, its time and the unread
 * count.
 */
public class MessageSessionHolder extends BaseViewHolder {

    private TextView dateView;
    private TextView nameView;
    private TextView messageView;
    private TextView newMsgCountView;
    private RoundedImageView avatarView;

    public MessageSessionHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void init(View view) {
        dateView = (TextView) view.findViewById(R.id.tv_date);
        // The ids come from several modules' R classes, so each lookup names its own R.
        nameView = (TextView) view.findViewById(com.sellarel.subscribe.R.id.tv_name);
        messageView = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.tv_message);
        newMsgCountView = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.tv_new_msg_count);
        avatarView = (RoundedImageView) view.findViewById(com.sellarel.mcloud.rafy.R.id.riv_headport);
    }

    @Override
    public void fillFromItem(Object item) {
        super.fillFromItem(item);

        MessageSession session = (MessageSession) item;

        ImageLoader.getInstance();
        ImageLoader.displayImage(session.getSessionLogo(), avatarView);

        // The date view is written only when a last message time exists.
        if (session.getSessionLastMsgTime() != null) {
            dateView.setText(DateUtils.formatMessageTime(session.getSessionLastMsgTime()));
        }
        nameView.setText(session.getSessionTitle());
        messageView.setText(session.getSessionLastMsgContent());
        // The badge shows only for a positive count; zero or less hides it, so a reused row never
        // keeps an old count.
        if (session.getNewMsgCount() > 0) {
            newMsgCountView.setText(String.valueOf(session.getNewMsgCount()));
            newMsgCountView.setVisibility(View.VISIBLE);
        } else {
            newMsgCountView.setVisibility(View.GONE);
        }
    }
}
