/*
 * Lists the message sessions of one account and one session type in a plain list adapter. The
 * constructor runs reload, so the data is queried from MessageSessionManager as soon as the
 * adapter exists. Later calls to reload re-query and redraw. Each row is the list_item_session
 * layout with a MessageSessionHolder in its tag, filled through bindView.
 */
package com.sellarel.cloud.comp.chatroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.comp.chatroom.holder.MessageSessionHolder;
import com.sellarel.cloud.comp.chatroom.session.MessageSessionManager;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.MessageSession;
import com.sellarel.mcloud.rafy.R;

import java.util.List;

public class SessionAdapter extends BaseAdapter {

	private List<MessageSession> sessions;

	private Context context;

	private Account account;

	private int type;

	public SessionAdapter(Context ctx, Account account, int type) {
		context = ctx;
		this.account = account;
		this.type = type;
		reload();
	}

	public void reload() {

		// With no account, the sessions list stays as it was (null after construction), so
		// getCount reports 0 and nothing is redrawn.
		if (account == null) {
			return;
		}

		sessions = MessageSessionManager.querySessionsByType(account, type);

		notifyDataSetChanged();
	}

	private boolean isSessionsNull() {
		return this.sessions == null;
	}

	@Override
	public int getCount() {
		// A null list counts as empty. Otherwise position goes straight to List.get, so an
		// out-of-range index throws.
		return isSessionsNull() ? 0 : sessions.size();
	}

	@Override
	public Object getItem(int position) {
		return isSessionsNull() ? null : sessions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return isSessionsNull() ? 0 : sessions.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// Every row uses the same layout, so any recycled view can be bound again without checking
		// its type.
		if (view == null) {
			view = createView(position);
		}

		bindView(view, getItem(position));
		return view;
	}

	/**
	 * This relies on the tag set in createView being a BaseViewHolder.
	 */
	public void bindView(View convertView, Object item) {
		((BaseViewHolder) convertView.getTag()).fillFromItem(item);
	}

	public View createView(int position) {
		View view = LayoutInflater.from(context).inflate(R.layout.list_item_session, null);
		MessageSessionHolder holder = new MessageSessionHolder(view);
		view.setTag(holder);
		return view;
	}

}
