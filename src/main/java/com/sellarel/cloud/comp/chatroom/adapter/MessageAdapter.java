/*
 * Maps each chat message to one of ten view-type codes, 0 to 9, and inflates the row layout and
 * holder that match a code. Both methods must use the same codes. The list asks for a message's
 * code, and createItemView then builds a row for it. The code depends on whether the sender is in
 * the session, on the message type and, for type 1, on the parsed link type. A null message or an
 * unknown type gets 0, for which no view is built.
 */
package com.sellarel.cloud.comp.chatroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.sellarel.cloud.base.PagingListCacheAdapter;
import com.sellarel.cloud.comp.chatroom.holder.ChatLinkHolder;
import com.sellarel.cloud.comp.chatroom.holder.ChatNotifyHolder;
import com.sellarel.cloud.comp.chatroom.holder.ChatRecordHolder;
import com.sellarel.cloud.comp.chatroom.holder.ChatResultHolder;
import com.sellarel.cloud.comp.chatroom.holder.ChatTextHolder;
import com.sellarel.cloud.comp.chatroom.session.SessionMessageReader;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.mcloud.data.bean.dbtable.Message;
import com.sellarel.mcloud.rafy.R;

import java.util.Observable;

public class MessageAdapter extends PagingListCacheAdapter<Message, RangeValue, SessionMessageReader> {

	public MessageAdapter(Context context) {
		super(context);
	}

	/**
	 * @param obj
	 *            数据项
	 * @return 表示该视图类型的常量
	 */
	@Override
	public int resolveViewType(Message obj) {
		if (obj == null) {
			return 0;
		}
		// Sent-side codes are 5 to 8 and received-side codes are 1 to 4. Type 3 gives 9 on both
		// sides, so both sides share one layout.
		if (obj.isSenderInSession()) {
			switch (obj.getMessageType()) {
			case 0:
				return 5;
			case 1: {
				// parseChatLink runs on every call. A null linkType counts as "not 2", so it falls
				// back to 7 (sent) or 3 (received).
				Integer linkType = obj.parseChatLink().linkType;
				return linkType != null && linkType.intValue() == 2 ? 8 : 7;
			}
			case 2:
				return 6;
			case 3:
				return 9;
			default:
			}
		} else {
			switch (obj.getMessageType()) {
			case 0:
				return 1;
			case 1: {
				Integer linkType = obj.parseChatLink().linkType;
				// Example: a received message of type 1 with linkType 2 returns 4. That becomes
				// the received link_health_centre layout with a ChatLinkHolder.
				return linkType != null && linkType.intValue() == 2 ? 4 : 3;
			}
			case 2:
				return 2;
			case 3:
				return 9;
			default:
			}
		}
		return 0;
	}

	@Override
	public void bindItemView(View v, Object data) {
		// The cast throws ClassCastException if data is not a Message.
		super.bindItemView(v, (Message) data);
	}

	@Override
	public View createItemView(int viewType, int position) {
		// Code 0 and unknown codes leave this null, so the caller gets no view for them.
		View view = null;
		switch (viewType) {
		case 0:
			break;
		case 1:
			// Inflating with a null parent means the root's layout_* attributes are not applied.
			// The holder is stored as the tag so that binding can find it again.
			view = LayoutInflater.from(context).inflate(R.layout.list_item_message_received, null);
			view.setTag(new ChatTextHolder(view));
			break;
		case 2:
			view = LayoutInflater.from(context).inflate(R.layout.list_item_message_received_record, null);
			view.setTag(new ChatRecordHolder(view));
			break;
		case 3:
			view = LayoutInflater.from(context).inflate(R.layout.list_item_message_received_link, null);
			view.setTag(new ChatResultHolder(view));
			break;
		case 4:
			view = LayoutInflater.from(context).inflate(R.layout.list_item_message_received_link_health_centre, null);
			view.setTag(new ChatLinkHolder(view));
			break;
		case 5:
			view = LayoutInflater.from(context).inflate(R.layout.list_item_message_sent, null);
			view.setTag(new ChatTextHolder(view));
			break;
		case 6:
			view = LayoutInflater.from(context).inflate(R.layout.list_item_message_sent_record, null);
			view.setTag(new ChatRecordHolder(view));
			break;
		case 7:
			view = LayoutInflater.from(context).inflate(R.layout.list_item_message_sent_link, null);
			view.setTag(new ChatResultHolder(view));
			break;
		case 8:
			view = LayoutInflater.from(context).inflate(R.layout.list_item_message_sent_link_health_centre, null);
			view.setTag(new ChatLinkHolder(view));
			break;
		case 9:
			view = LayoutInflater.from(context).inflate(R.layout.list_item_message_notify, null);
			view.setTag(new ChatNotifyHolder(view));
			break;
		default:
			break;
		}
		return view;
	}

	@Override
	public int getViewTypeCount() {
		// Reserves ten slots, one for each code 0 to 9, on top of the base adapter's own view
		// types.
		return 10 + super.getViewTypeCount();
	}

	@Override
	public void update(Observable observable, Object data) {

	}

}
