/*
 * Drives the main friend list. Contacts from a ContactPersonDao are optionally filtered by a
 * keyword, then split into pinyin letter groups, a care group and an extra group of contacts with
 * state flag 1, and shown as expandable rows. setCache and update both go through
 * setFilterKeyword, which picks either the full snapshot or the result of searchContacts.
 * showContacts then rebuilds the groups and notifies, and the overridden notifyDataSetChanged
 * reports to an optional OnEmptyListener whether the shown list is empty. Group headers are filled
 * by ViewHolderClassifyFriend and child rows by ContactFriendHolder.
 */
package com.sellarel.cloud.contact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.contact.adapter2.ContactPersonDao;
import com.sellarel.cloud.contact.sort.ContactGroups;
import com.sellarel.cloud.contact.sort.PinyinContactComparator;
import com.sellarel.cloud.contact.sort.PinyinStringComparator;
import com.sellarel.cloud.contact.viewholder.ViewHolderClassifyFriend;
import com.sellarel.cloud.contact.viewholder.ContactFriendHolder;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.rafy.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class AdapterListFriend extends BaseExpandableListAdapter implements Observer {

	protected Context context;
	private ContactGroups groups = new ContactGroups();
	private PinyinContactComparator nameComparator = new PinyinContactComparator();
	private PinyinStringComparator groupComparator = new PinyinStringComparator();
	private List<ContactPerson> contacts = new ArrayList<ContactPerson>();
	private List<ContactPerson> careContacts = new ArrayList<ContactPerson>();
	private List<ContactPerson> unsynchroContacts = new ArrayList<ContactPerson>();
	private ContactPersonDao cache;
	@Deprecated
	private String keyword;
	private OnEmptyListener emptyListener;

	public AdapterListFriend(Context context) {
		this.context = context;
	}

	/**
	 * A null or empty keyword shows the whole snapshot. cache must already be set, since both
	 * branches read it.
	 */
	public void setFilterKeyword(String keyword) {
		this.keyword = keyword;
		if (TextUtils.isEmpty(keyword)) {
			showContacts(cache.snapshot());
		} else {
			showContacts(searchContacts(keyword));
		}
	}

	/**
	 * Case-insensitive substring search over phone, ID card, nickname, remark and email, lowering
	 * both sides with the default locale. A contact matches if any non-empty field contains the
	 * key; for example, key "Li" becomes "li" and matches a nickname "Lily".
	 */
	private List<ContactPerson> searchContacts(String key) {
		List<ContactPerson> list = cache.snapshot();
		List<ContactPerson> rs = new ArrayList<ContactPerson>();
		String memberPhone = null;
		String memberIdNo = null;
		String memberNickName = null;
		String memberMark = null;
		String memberEmail = null;
		key = key.toLowerCase(Locale.getDefault());
		for (ContactPerson mem : list) {
			if (!TextUtils.isEmpty(mem.getPhone())) {
				memberPhone = mem.getPhone().toLowerCase(Locale.getDefault());
			}
			if (!TextUtils.isEmpty(mem.getIDCard())) {
				memberIdNo = mem.getIDCard().toLowerCase(Locale.getDefault());
			}
			if (!TextUtils.isEmpty(mem.getNickname())) {
				memberNickName = mem.getNickname().toLowerCase(Locale.getDefault());
			}
			if (!TextUtils.isEmpty(mem.getRemark())) {
				memberMark = mem.getRemark().toLowerCase(Locale.getDefault());
			}
			if (!TextUtils.isEmpty(mem.getEmail())) {
				memberEmail = mem.getEmail().toLowerCase(Locale.getDefault());
			}
			if ((memberPhone != null && memberPhone.contains(key)) || (memberIdNo != null && memberIdNo.contains(key))
					|| (memberNickName != null && memberNickName.contains(key))
					|| (memberMark != null && memberMark.contains(key))
					|| (memberEmail != null && memberEmail.contains(key))) {
				rs.add(mem);
			}
			// 重置，防止被其他枚举影响
			memberPhone = null;
			memberIdNo = null;
			memberNickName = null;
			memberMark = null;
			memberEmail = null;
		}
		return rs;
	}

	/**
	 * Stores the DAO and reruns the current filter, which in turn rebuilds the groups and
	 * notifies.
	 */
	public void setCache(ContactPersonDao cache) {
		Log.d("FragmentListFriend", ">>>adapter->setCache:" + cache.size());
		this.cache = cache;
		setFilterKeyword(keyword);
	}

	public void showContacts(List<ContactPerson> list) {
		Log.d("FragmentListFriend", ">>>adapter->setList:" + list.size());
		rebuildGroups(list);
		notifyDataSetChanged();
	}

	/**
	 * Clears and refills every derived list, so the result depends only on the list passed in.
	 */
	private void rebuildGroups(List<ContactPerson> list) {
		contacts.clear();
		careContacts.clear();
		unsynchroContacts.clear();
		groups.getGroupMap().clear();

		contacts.addAll(list);

		for (ContactPerson contact : contacts) {
			// A care contact also stays in its letter group unless it has state flag 1.
			if (contact.isCare())
				careContacts.add(contact);
			// Contacts with state flag 1 are kept out of the letter groups and collected for their
			// own group.
			if (contact.getStateFlag() == 1) {
				unsynchroContacts.add(contact);
				continue;
			}
			groups.getGroupMap().add(contact);
		}

		// The care list is added as a group before the sorts, so its members are sorted by name as
		// well.
		if (careContacts.size() > 0)
			groups.getGroupMap().put(String.valueOf((char) 33), careContacts);
		groups.getGroupMap().sortKeys(groupComparator);
		int count = groups.getGroupMap().groupCount();
		for (int i = 0; i < count; i++) {
			Collections.sort(groups.getGroupMap().getChildren(i), nameComparator);
		}

		// The unsynchronized group is added after both sorts, so neither the key sort nor the name
		// sort touches it. Take contacts A (care), B (flag 1) and C: A and C go under their
		// letters, A again under the care key, and B under (char) 92.
		if (unsynchroContacts.size() > 0)
			groups.getGroupMap().put(String.valueOf((char) 92), unsynchroContacts);
		Log.d("ContactController", "sort contact complete");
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
		View convertView = LayoutInflater.from(context).inflate(R.layout.list_item_child_contact, null);
		convertView.setTag(new ContactFriendHolder(convertView));
		return convertView;
	}

	/**
	 * 绑定联系人信息
	 * 
	 * @param convertView
	 */
	private void bindChildView(View convertView, Object contactPerson) {
		((ContactFriendHolder) convertView.getTag()).fillFromItem(contactPerson);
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
		// Group ids derive from the key's hash, so the same key keeps its id across rebuilds,
		// matching hasStableIds.
		return groups.getGroupMap().getKey(groupPosition).hashCode();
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

	/**
	 * 当被观察者发生变化时，自动通知到该观察者，观察者在此会对联系人排序以响应变化。
	 */
	@Override
	public void update(Observable observable, Object data) {
		setFilterKeyword(keyword);
	}

	/**
	 * Callback told after each notify whether the shown list is empty.
	 */
	public interface OnEmptyListener {
		// true为空，false代表非空
		void onEmptyChanged(boolean isEmpty);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (emptyListener != null) {
			// Emptiness is judged on contacts, the list last passed to rebuildGroups, so a search
			// with no match reports empty.
			boolean isEmpty = contacts == null || contacts.size() <= 0;
			Log.d(getClass().getSimpleName(), "isEmpty:" + isEmpty);
			emptyListener.onEmptyChanged(isEmpty);
		}
	}

	public void setOnEmptyListener(OnEmptyListener emptyListener) {
		this.emptyListener = emptyListener;
	}

}
