/*
 * A list adapter that follows a notification cache, rebuilding its rows from a fresh snapshot
 * whenever setCache or an Observer update arrives. Each rebuild replaces the list, redraws it and
 * switches the empty view. Each row view keeps a NotifyViewHolder in its tag and is filled from
 * the message at its position.
 */
package com.sellarel.cloud.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sellarel.cloud.contact.adapter2.NotifyMessageDao;
import com.sellarel.cloud.contact.viewholder.NotifyViewHolder;
import com.sellarel.mcloud.data.bean.dbtable.NotifyMessage;
import com.sellarel.mcloud.rafy.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The notification inbox: the notifications of the cache, newest first as the cache holds them.
 * The empty view shows while there are none.
 */
public class NotifyMessageAdapter extends BaseAdapter implements Observer {

	private final Context context;
	/**
	 * Null until setCache runs, and while it is null reload shows an empty list.
	 */
	private NotifyMessageDao cache;
	private List<NotifyMessage> messages = new ArrayList<NotifyMessage>();
	private View emptyView;

	public NotifyMessageAdapter(Context context) {
		this.context = context;
	}

	public void setCache(NotifyMessageDao cache) {
		this.cache = cache;
		reload();
	}

	/**
	 * This only stores the view, and its visibility changes only in reload, so set it before
	 * setCache or the first update.
	 */
	public void setEmptyView(View emptyView) {
		this.emptyView = emptyView;
	}

	private void reload() {
		// The whole list is swapped on every call, with no merging, so positions are counted again
		// from the new snapshot.
		messages = cache == null ? new ArrayList<NotifyMessage>() : cache.snapshot();
		notifyDataSetChanged();
		if (emptyView != null) {
			emptyView.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		reload();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public NotifyMessage getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id does not stay with a message once a reload shifts the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows bring their holder in the tag, so inflation and the view lookups happen
		// once per row view.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_notify, parent, false);
			convertView.setTag(new NotifyViewHolder(convertView));
		}
		((NotifyViewHolder) convertView.getTag()).fillFromItem(getItem(position));
		return convertView;
	}
}
