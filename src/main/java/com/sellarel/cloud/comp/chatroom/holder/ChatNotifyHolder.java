/*
 * Binds a system notice row to a single text line: the member name from the notice, followed by a
 * resource string chosen by the notice type.
 */
package com.sellarel.cloud.comp.chatroom.holder;

import android.view.View;
import android.widget.TextView;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.mcloud.data.bean.dbtable.Message;
import com.sellarel.mcloud.rafy.R;

public class ChatNotifyHolder extends BaseViewHolder {

    private TextView notifyText;

    public ChatNotifyHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void init(View itemView) {
        notifyText = (TextView) itemView.findViewById(R.id.tv_notify);
    }

    @Override
    public void fillFromItem(Object item) {
        // Extends BaseViewHolder directly, so unlike the message holders no sender name or avatar
        // is bound here.
        final Message message = (Message) item;
        String notifiedStr = message.parseChatNotify().notifiedName;
        // A type other than join, quit or kicked, including null, leaves the name with no suffix.
        if("join".equals(message.parseChatNotify().notifiedType)){
            notifiedStr = notifiedStr + CloudApplication.getResString(R.string.join_group);
        }else if("quit".equals(message.parseChatNotify().notifiedType)){
            notifiedStr = notifiedStr + CloudApplication.getResString(R.string.out_group);
        }else if("kicked".equals(message.parseChatNotify().notifiedType)){
            notifiedStr = notifiedStr + CloudApplication.getResString(R.string.benefit_group);
        }
        notifyText.setText(notifiedStr);
    }
}
