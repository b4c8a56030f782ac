/*
 * Flat list of the contacts from a ContactPersonDao whose getAllowgaugeFM flag is true, sorted
 * with ContactPersonComparator and bound through ContactActionHolder. setCache, and update when
 * the observed data changes, rebuild the list from a fresh snapshot and redraw it.
 */
package com.sellarel.cloud.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sellarel.cloud.contact.adapter2.ContactPersonDao;
import com.sellarel.cloud.contact.sort.ContactPersonComparator;
import com.sellarel.cloud.contact.viewholder.ContactActionHolder;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.rafy.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 已经废弃的文件。
 */
@Deprecated
public class AdapterListGeguaFriend extends BaseAdapter implements Observer {

	private Context context;
	private ContactPersonDao cache;

	public AdapterListGeguaFriend(Context context) {
		this.context = context;
	}

	public void setCache(ContactPersonDao cache) {
		this.cache = cache;
		refreshList();
		notifyDataSetChanged();
	}

	private List<ContactPerson> contacts = new ArrayList<ContactPerson>();

	/**
	 * The list starts empty on each call, so contacts that lost the flag drop out at the next
	 * refresh.
	 */
	private void refreshList() {
		contacts.clear();
		for (ContactPerson contact : cache.snapshot()) {
			if (contact.getAllowgaugeFM())
				contacts.add(contact);
		}
		ContactPersonComparator comparator = new ContactPersonComparator<ContactPerson>();
		Collections.sort(contacts, comparator);
	}

	public int getCount() {
		return contacts.size();
	}

	public Object getItem(int position) {
		return contacts.get(position);
	}

	public long getItemId(int position) {
		// Item ids are positions, so they shift whenever the filtered list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup group) {
		if (convertView == null)
		{
			convertView = createView();
		}

		bindView(convertView, getItem(position));

		return convertView;
	}

	private View createView() {
		View convertView = LayoutInflater.from(context).inflate(R.layout.list_item_child_contact_allowgauge, null);
		convertView.setTag(new ContactActionHolder(convertView));
		return convertView;
	}

	private void bindView(View convertView, Object contactPerson) {
		((ContactActionHolder) convertView.getTag()).fillFromItem(contactPerson);
	}

	@Override
	public void update(Observable observable, Object data) {
		// Reruns setCache with the stored DAO. setCache must have been called once before, or the
		// snapshot call throws on a null cache.
		setCache(cache);
	}
}
