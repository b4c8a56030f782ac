/*
 * Lists contacts with state flag 1 for syncing, each bound through ContactSyncHolder. The first
 * refresh that finds such contacts sorts them and records their ids. Every later setCache or
 * update reloads exactly those ids from the new snapshot, in the same order, so rows stay in place
 * even after a contact's flag changes. getUnsynchroContacts then returns only the rows whose flag
 * is still 1.
 */
package com.sellarel.cloud.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sellarel.cloud.contact.adapter2.ContactPersonDao;
import com.sellarel.cloud.contact.sort.ContactPersonComparator;
import com.sellarel.cloud.contact.viewholder.ContactSyncHolder;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.rafy.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 首次加载时从整个缓存中列出未同步的联系人，并临时记录其ID；
 * 之后按记录的ID从缓存中重新取出这些联系人。
 */
public class AdapterListUnSynchroFriend extends BaseAdapter implements Observer {

	private Context context;
	private ContactPersonDao cache;
	private List<ContactPerson> contacts = new ArrayList<ContactPerson>();

	/**
	 * Ids recorded on the first load that finds any flagged contact. No shown code clears them, so
	 * they fix the list from then on.
	 */
	private List<Integer> pendingIds = new ArrayList<Integer>();

	public AdapterListUnSynchroFriend(Context context) {
		this.context = context;
	}

	public void setCache(ContactPersonDao cache) {
		this.cache = cache;
		refresh();
		notifyDataSetChanged();
	}

	private void collectIds(List<ContactPerson> contacts) {
		for (ContactPerson contact : contacts)
		{
			pendingIds.add(contact.getId());
		}
	}

	/**
	 * 在此将所有之前需要同步的联系人重新加载进来。
	 */
	private void refresh() {
		contacts.clear();
		// While no ids are recorded, each refresh scans again; a first scan that finds no flagged
		// contacts records nothing, so the next refresh scans too.
		if (pendingIds.size() == 0) {
			for (ContactPerson contact : cache.snapshot()) {
				if (contact.getStateFlag() == 1)
					contacts.add(contact);
			}
			ContactPersonComparator comparator = new ContactPersonComparator<ContactPerson>();
			Collections.sort(contacts, comparator);

			collectIds(contacts);
		}
		else {
			// Ids missing from the new snapshot drop out of the list. The snapshot is fetched once
			// per recorded id.
			for (Integer id : pendingIds) {
				for (ContactPerson contact : cache.snapshot()) {
					if (contact.getId().intValue() == id.intValue()) {
						contacts.add(contact);
					}
				}
			}
		}
	}
	
	/**
	 * Builds a new list on each call, keeping only the rows whose flag is still 1 at call time.
	 */
	public List<ContactPerson> getUnsynchroContacts(){
		List<ContactPerson> list = new ArrayList<ContactPerson>();
		
		for(ContactPerson contact : contacts){
			if(contact.getStateFlag()==1){
				list.add(contact);
			}
		}
		return list;
	}

	public int getCount() {
		return contacts.size();
	}

	public Object getItem(int position) {
		return contacts.get(position);
	}

	public long getItemId(int position) {
		// Item ids are positions in the current list.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup group) {
		if (convertView == null) {
			convertView = createView();
		}

		bindView(convertView, getItem(position));

		return convertView;
	}

	private View createView() {
		View convertView = LayoutInflater.from(context).inflate(R.layout.list_item_child_contact_unsynchro, null);
		convertView.setTag(new ContactSyncHolder(convertView));
		return convertView;
	}

	private void bindView(View convertView, Object contactPerson) {
		((ContactSyncHolder) convertView.getTag()).fillFromItem(contactPerson);
	}

	@Override
	public void update(Observable observable, Object data) {
		setCache(cache);
	}

}
