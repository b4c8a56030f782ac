/*
 * Shows PhoneContact entries in an expandable list grouped by pinyin letter key, with group
 * headers from ViewHolderClassifyFriend and rows from PhoneContactHolder. Unlike the
 * contact-person adapters, it observes nothing: callers push a list through showContacts, which
 * rebuilds the groups and then notifies. The overridden notifyDataSetChanged tells an optional
 * PhoneFriendEmptyListener whether the last pushed list was empty.
 */
package com.sellarel.cloud.contact.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.contact.bean.PhoneContact;
import com.sellarel.cloud.contact.sort.ContactGroups;
import com.sellarel.cloud.contact.sort.PinyinContactComparator;
import com.sellarel.cloud.contact.sort.PinyinStringComparator;
import com.sellarel.cloud.contact.viewholder.ViewHolderClassifyFriend;
import com.sellarel.cloud.contact.viewholder.PhoneContactHolder;
import com.sellarel.mcloud.rafy.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 按分组列出手机联系人及其状态
 */
public class AdapterListPhoneFriendState extends BaseExpandableListAdapter {

	protected Context context;
	private ContactGroups groups = new ContactGroups();
	private PinyinContactComparator nameComparator = new PinyinContactComparator();
	private PinyinStringComparator groupComparator = new PinyinStringComparator();
	private List<PhoneContact> phoneContacts = new ArrayList<PhoneContact>();
	/**
	 * Optional; while it is null, the empty state is not reported.
	 */
	private PhoneFriendEmptyListener emptyListener;

	public AdapterListPhoneFriendState(Context context) {
		this.context = context;
	}

	/**
	 * Replaces the whole content. The list must not be null, since its elements are copied in with
	 * addAll.
	 */
	public void showContacts(List<PhoneContact> list) {
		rebuildGroups(list);
		notifyDataSetChanged();
	}

	/**
	 * Every contact goes into a letter group; there are no care or unsynchronized groups here.
	 * Keys are sorted first and then each group's children by name, so index i matches the final
	 * order.
	 */
	private void rebuildGroups(List<PhoneContact> list) {
		phoneContacts.clear();
		groups.getGroupMap().clear();
		phoneContacts.addAll(list);
		for (PhoneContact contact : phoneContacts) {
			groups.getGroupMap().add(contact);
		}

		groups.getGroupMap().sortKeys(groupComparator);
		int count = groups.getGroupMap().groupCount();
		for (int i = 0; i < count; i++) {
			Collections.sort(groups.getGroupMap().getChildren(i), nameComparator);
		}

	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.getGroupMap().getChild(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are positions within the group.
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
		View convertView = LayoutInflater.from(context).inflate(R.layout.list_item_child_contact_state, null);
		convertView.setTag(new PhoneContactHolder(convertView));
		return convertView;
	}

	/**
	 * 绑定联系人信息
	 * 
	 * @param convertView
	 */
	private void bindChildView(View convertView, Object contactPerson) {
		((PhoneContactHolder) convertView.getTag()).fillFromItem(contactPerson);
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
		// Group ids here are plain positions, unlike the key-hash ids of the contact-person
		// adapters.
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// The timing around the header bind is only written to the log.
		long s = System.currentTimeMillis();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_group_contact_tag, null);
			convertView.setTag(new ViewHolderClassifyFriend(convertView));
			convertView.setClickable(true);
		}

		String item = groups.getGroupMap().getKey(groupPosition);
		((BaseViewHolder) convertView.getTag()).fillFromItem(item);
		long e = System.currentTimeMillis();
		Log.d(getClass().getSimpleName(), "getGroupView:" + (e - s));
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

	public void setEmptyListener(PhoneFriendEmptyListener emptyListener) {
		this.emptyListener = emptyListener;
	}

	/**
	 * Callback told after each notify whether the list is empty.
	 */
	public interface PhoneFriendEmptyListener {
		// true为空，false代表非空
		void onEmptyChanged(boolean isEmpty);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (emptyListener != null) {
			// Empty means the last list given to showContacts had no entries.
			emptyListener.onEmptyChanged(phoneContacts == null || phoneContacts.size() <= 0);
		}
	}

}
