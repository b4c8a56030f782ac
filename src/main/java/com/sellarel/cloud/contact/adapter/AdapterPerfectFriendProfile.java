/*
 * Lists contacts with their name, description line and a delete button, passing row taps and
 * delete taps to one optional listener. The handlers are set again on every bind because rows are
 * reused, and each one captures the contact bound at that moment.
 */
package com.sellarel.cloud.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.rafy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts linked to the profile being completed: a row shows the contact and can be removed
 * with its delete button.
 */
public class AdapterPerfectFriendProfile extends BaseAdapter {

	public interface OnContactActionListener {
		/**
		 * Receives the contact of the tapped row.
		 */
		void onItemClick(ContactPerson group);

		void onDeleteClick(ContactPerson contactPerson);
	}

	private final Context context;
	private List<ContactPerson> data = new ArrayList<ContactPerson>();
	private OnContactActionListener listener;

	public AdapterPerfectFriendProfile(Context context) {
		this.context = context;
	}

	public void setOnContactActionListener(OnContactActionListener listener) {
		this.listener = listener;
	}

	public void setData(List<ContactPerson> data) {
		// Null becomes an empty list so getCount never sees null; a non-null list is kept as
		// given, so later changes to it show after the next notifyDataSetChanged.
		this.data = data == null ? new ArrayList<ContactPerson>() : data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public ContactPerson getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_profile_contact, parent, false);
		}
		final ContactPerson person = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_profile_contact_name)).setText(person.getDisplayName());
		((TextView) convertView.findViewById(R.id.tv_profile_contact_phone)).setText(person.getDiscriptionMessage());
		// Both handlers are replaced on each bind; without that a reused row would report the
		// contact it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, taps do nothing.
				if (listener != null) {
					listener.onItemClick(person);
				}
			}
		});
		convertView.findViewById(R.id.btn_profile_contact_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onDeleteClick(person);
				}
			}
		});
		return convertView;
	}
}
