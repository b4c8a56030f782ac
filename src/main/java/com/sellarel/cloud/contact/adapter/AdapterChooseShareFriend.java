/*
 * Feeds an expandable list in which contacts from a ContactPersonDao are shown with a checkable
 * row each, grouped under pinyin letter keys plus a care group. setCache stores the DAO and
 * rebuilds the groups. update, called by an Observable the adapter is registered with, repeats
 * that rebuild and then shows or hides an optional empty view. refresh sorts the group keys with
 * PinyinStringComparator and each group's contacts with PinyinContactComparator. The list then
 * reads groups and children by position from that same ContactGroups map, so positions hold only
 * until the next rebuild.
 */
package com.sellarel.cloud.contact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.sellarel.cloud.contact.adapter2.ContactPersonDao;
import com.sellarel.cloud.contact.sort.ContactGroups;
import com.sellarel.cloud.contact.sort.PinyinContactComparator;
import com.sellarel.cloud.contact.sort.PinyinStringComparator;
import com.sellarel.cloud.contact.viewholder.ContactCheckHolder;
import com.sellarel.cloud.contact.viewholder.ViewHolderClassifyFriend;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.rafy.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class AdapterChooseShareFriend extends BaseExpandableListAdapter implements Observer {

	protected Context context;
	/**
	 * Source of contacts; it must be set through setCache before update runs, because update
	 * rereads it.
	 */
	private ContactPersonDao cache;
	private List<ContactPerson> contacts;
	private ContactGroups groups = new ContactGroups();
	private PinyinContactComparator nameComparator = new PinyinContactComparator();
	private PinyinStringComparator groupComparator = new PinyinStringComparator();
	private List<ContactPerson> careContacts = new ArrayList<ContactPerson>();
	private List<ContactPerson> unsynchroContacts = new ArrayList<ContactPerson>();

	public AdapterChooseShareFriend(Context context) {
		this.context = context;
	}

	public void setCache(ContactPersonDao cache) {
		this.cache = cache;
		// The snapshot becomes the backing list; refresh then refills it and derives the groups,
		// and only after that is the list told to redraw.
		contacts = cache.snapshot();
		refresh();
		notifyDataSetChanged();
	}

	public int getCount() {
		return contacts == null ? 0 : contacts.size();
	}

	private View emptyView;

	public void setEmptyView(View view) {
		this.emptyView = view;
	}

	/**
	 * Rebuilds every derived collection from scratch, so each call reflects only the latest
	 * snapshot and nothing left over from a previous one.
	 */
	private void refresh() {
		contacts.clear();
		unsynchroContacts.clear();
		careContacts.clear();
		groups.getGroupMap().clear();
		contacts.addAll(cache.snapshot());
		for (ContactPerson contact : contacts) {
			// A care contact is also kept in its letter group below, unless its state flag is 1.
			if (contact.isCare())
				careContacts.add(contact);
			// Contacts with state flag 1 are collected aside and left out of every group in this
			// adapter.
			if (contact.getStateFlag() == 1) {
				unsynchroContacts.add(contact);
				continue;
			}
			groups.getGroupMap().add(contact);
		}

		// The care list itself becomes a group under key (char) 33, so the sorting loop below also
		// sorts careContacts in place by name.
		if (careContacts.size() > 0)
			groups.getGroupMap().put(String.valueOf((char) 33), careContacts);
		// Keys are sorted before the children so that index i in the loop matches the final group
		// order.
		groups.getGroupMap().sortKeys(groupComparator);
		int count = groups.getGroupMap().groupCount();
		for (int i = 0; i < count; i++) {
			Collections.sort(groups.getGroupMap().getChildren(i), nameComparator);
		}
	}

	/**
	 * 组位置,是否需要在此处调整过
	 * 
	 * @param contact
	 */
	public int getGroupIndex(ContactPerson contact, int groupOption) {
		 // Only option 0 finds the group from the first character of the display name, via
		 // ContactGroups.toGroupKey; any other option returns 0. An empty display name throws from
		 // charAt.
		 if (groupOption == 0)
		 {
		 String name = contact.getDisplayName();
		 return groups.getGroupMap().indexOfKey(ContactGroups.toGroupKey(String.valueOf(name.charAt(0))));
		 }

		return 0;
	}

	public int indexInGroup(ContactPerson contact, int groupIndex) {
		List<ContactPerson> list = groups.getGroupMap().getChildren(groupIndex);
		// Matches by integer id value rather than by reference, so a contact object from a newer
		// snapshot is still found. When no child matches, a NullPointerException is thrown instead
		// of returning -1.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getId().intValue() == contact.getId().intValue())
				return i;
		}
		throw new NullPointerException();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.getGroupMap().getChild(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are positions, so they change whenever a group's contents shift.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {

		if (convertView == null) {
			convertView = createChildView();
		}

		bindChildView(convertView, getChild(groupPosition, childPosition));

		return convertView;
	}

	private View createChildView() {
		View convertView = LayoutInflater.from(context).inflate(R.layout.list_item_child_contact_choose, null);
		convertView.setTag(new ContactCheckHolder(convertView));
		return convertView;
	}

	/**
	 * 绑定联系人信息
	 * 
	 * @param convertView
	 */
	private void bindChildView(View convertView, Object contactPerson) {
		((ContactCheckHolder) convertView.getTag()).fillFromItem(contactPerson);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.getGroupMap().getChildren(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.getGroupMap().getChildren(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.getGroupMap().groupCount();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group ids come from the key string's hash, so a group keeps its id across rebuilds, as
		// hasStableIds declares.
		return groups.getGroupMap().getKey(groupPosition).hashCode();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_group_contact_tag, null);
			convertView.setClickable(true);
		}

		TextView tv = ((TextView) convertView.findViewById(R.id.name));
		String item = groups.getGroupMap().getKey(groupPosition);
		// Three keys get special captions: (char) 33 shows the care label, (char) 92 the
		// unsynchronized label and (char) 91 a hash sign. Any other key is shown as it is.
		if (TextUtils.equals(item, String.valueOf((char) 33))) {
			tv.setText(ViewHolderClassifyFriend.TAG_DESCRIPTION_CARE);
		} else if (TextUtils.equals(item, String.valueOf((char) 92))) {
			tv.setText(ViewHolderClassifyFriend.TAG_DESCRIPTION_UNSYNCHROED);
		} else if (TextUtils.equals(item, String.valueOf((char) 91))) {
			tv.setText("#");
		} else {
			tv.setText(item);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * @return the groups
	 */
	public ContactGroups getGroups() {
		return groups;
	}

	/**
	 * 当被观察者发生变化时，自动通知到该观察者，观察者在此会对联系人排序以响应变化。
	 */
	@Override
	public void update(Observable observable, Object data) {
		setCache(cache);
		// The rebuild runs first so that getCount below sees the new snapshot; when no empty view
		// is set, only the rebuild happens.
		if (emptyView == null) {
			return;
		}
		// getCount counts every contact in the snapshot, state flag 1 ones included, not the rows
		// in the groups.
		if (this.getCount() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}

	}

}
