/*
 * Base for chat bubbles sent by a user. It keeps the item view's Context for subclasses, and on
 * each bind it shows the sender's nickname and avatar. The name is replaced with the admin label
 * when the sender ID is null or 0. Subclasses call super.init and super.fillFromItem before
 * binding their own views, and they override onContentClick, which does nothing here.
 */
package com.sellarel.cloud.comp.chatroom.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sellarel.ImageLoader;
import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.Message;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.RoundedImageView;

import java.util.Date;

public abstract class ChatMessageHolder extends BaseViewHolder {

    /**
     * Set from the item view in the constructor and used by subclasses to read resources and start
     * activities.
     */
    protected           Context           context;
    protected           RoundedImageView avatarImage;
    protected           TextView        nameText;

    public ChatMessageHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
    }

    @Override
    public void init(View itemView) {
        avatarImage = (RoundedImageView) itemView.findViewById(R.id.chatting_avatar_iv);
        nameText = (TextView) itemView.findViewById(com.sellarel.subscribe.R.id.tv_name);
    }

    @Override
    public void fillFromItem(Object item) {
        super.fillFromItem(item);
        final Message message = (Message) item;
        nameText.setText(message.getSenderNickname());
        ImageLoader.getInstance().displayImage(message.getSenderIconUrl(), avatarImage);

        // An admin message keeps the sender avatar loaded above, but the admin string overwrites
        // the nickname just set.
        if(isAdmin(message)){
            nameText.setText(context.getResources().getString(R.string.admin));
            if(avatarImage!=null){
                avatarImage.setOnClickListener(null);
            }
        }

        if (avatarImage != null) {
            avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击头像暂不做处理
                }
            });
        }
    }

    /**
     * Empty by default; subclasses with a clickable card override it with their own tap handling.
     */
    protected void onContentClick(Message message) {
    }

    protected String formatTime(Date postTime) {
        return DateUtils.formatChatTime(postTime.getTime());
    }

    protected boolean isAdmin(Message message){
        if((message.getSenderID() == null) || (message.getSenderID()==0)){
            return true;
        }else{
            return false;
        }
    }
}
