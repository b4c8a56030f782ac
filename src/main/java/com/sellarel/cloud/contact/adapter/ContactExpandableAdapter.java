/*
 * Builds letter groups from a snapshot of the contact DAO plus one extra group holding the
 * cared-for contacts, so such a contact appears in two groups. The picking state lives in two
 * lists handed in by the caller and changed in place: addChoosed and removeChoosed move a person
 * between them by id, while rebuild copies membership in the added list onto each contact's
 * choosed flag. setDao must be called before any update, since rebuild reads the DAO.
 */
package com.sellarel.cloud.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.sellarel.cloud.base.BaseViewHolder;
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

/**
 * The contacts to pick the members of a tag from, grouped by letter with the cared-for contacts
 * also in a group of their own. The persons picked since the screen opened are the added ones;
 * those given up that were picked at first are the deleted ones.
 */
public class ContactExpandableAdapter extends BaseExpandableListAdapter implements Observer {

	private final Context context;
	/**
	 * The group map is cleared and filled from scratch on every rebuild.
	 */
	private final ContactGroups groups = new ContactGroups();
	private final PinyinContactComparator nameComparator = new PinyinContactComparator();
	private final PinyinStringComparator groupComparator = new PinyinStringComparator();
	private final ArrayList<ContactPerson> addedPersons;
	private final ArrayList<ContactPerson> deletedPersons;
	private ContactPersonDao dao;

	public ContactExpandableAdapter(Context context, ArrayList<ContactPerson> addedPersons, ArrayList<ContactPerson> deletedPersons) {
		this.context = context;
		// Given lists are kept, not copied, so the caller sees every pick; null becomes a fresh
		// empty list.
		this.addedPersons = addedPersons == null ? new ArrayList<ContactPerson>() : addedPersons;
		this.deletedPersons = deletedPersons == null ? new ArrayList<ContactPerson>() : deletedPersons;
	}

	public void setDao(ContactPersonDao dao) {
		this.dao = dao;
		rebuild();
	}

	private void rebuild() {
		groups.getGroupMap().clear();
		List<ContactPerson> cared = new ArrayList<ContactPerson>();
		for (ContactPerson person : dao.snapshot()) {
			// The flag is only set here; addChoosed and removeChoosed change the lists but not the
			// flag, which catches up on the next rebuild.
			person.setChoosed(indexOf(addedPersons, person) >= 0);
			// isCare returns a Boolean, and null counts as not cared for.
			if (person.isCare() != null && person.isCare()) {
				cared.add(person);
			}
			groups.getGroupMap().add(person);
		}
		if (cared.size() > 0) {
			// The cared group uses the one-character key "!" (character 33) and is added only when
			// at least one cared-for contact exists; its position follows from sorting the keys
			// below.
			groups.getGroupMap().put(String.valueOf((char) 33), cared);
		}
		// Keys are sorted first and then each group's children, so group indexes are final before
		// the per-group loop uses them.
		groups.getGroupMap().sortKeys(groupComparator);
		for (int i = 0; i < groups.getGroupMap().groupCount(); i++) {
			Collections.sort(groups.getGroupMap().getChildren(i), nameComparator);
		}
		notifyDataSetChanged();
	}

	private static int indexOf(List<ContactPerson> list, ContactPerson person) {
		for (int i = 0; i < list.size(); i++) {
			// Matching is by id; list entries with a null id never match, so a person without an
			// id is never found in either list.
			if (list.get(i).getId() != null && list.get(i).getId().equals(person.getId())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Adding is idempotent: a person already in the added list by id is not added twice, and any
	 * deleted entry with the same id is dropped.
	 */
	public void addChoosed(ContactPerson person) {
		if (indexOf(addedPersons, person) < 0) {
			addedPersons.add(person);
		}
		int deleted = indexOf(deletedPersons, person);
		if (deleted >= 0) {
			deletedPersons.remove(deleted);
		}
	}

	/**
	 * Only a person currently in the added list moves to the deleted list, and only once. Example:
	 * added [A], deleted []; removeChoosed(A) gives added [], deleted [A]; a later addChoosed(A)
	 * restores added [A], deleted [].
	 */
	public void removeChoosed(ContactPerson person) {
		int added = indexOf(addedPersons, person);
		if (added >= 0) {
			addedPersons.remove(added);
			if (indexOf(deletedPersons, person) < 0) {
				deletedPersons.add(person);
			}
		}
	}

	public List<ContactPerson> getAddedPersons() {
		return addedPersons;
	}

	public List<ContactPerson> getDeletedPersons() {
		return deletedPersons;
	}

	/** The other group the person stands in (a cared-for contact stands in two), else groupPosition. */
	public int findGroupIndex(ContactPerson person, int groupPosition) {
		for (int g = 0; g < getGroupCount(); g++) {
			// Returns the first other group holding the same person, e.g. a cared-for contact
			// tapped in the "!" group gets its letter group; a contact standing in one group gets
			// groupPosition back.
			if (g != groupPosition && findChildIndex(person, g) >= 0) {
				return g;
			}
		}
		return groupPosition;
	}

	public int findChildIndex(ContactPerson person, int groupIndex) {
		List<ContactPerson> children = groups.getGroupMap().getChildren(groupIndex);
		// Uses List.indexOf, so it relies on ContactPerson.equals, unlike the id matching used for
		// the picked lists.
		return children.indexOf(person);
	}

	/** The group that starts with letter, or -1. */
	public int getGroupIndexByLetter(String letter) {
		return groups.getGroupMap().indexOfKey(letter);
	}

	@Override
	public void update(Observable observable, Object data) {
		rebuild();
	}

	@Override
	public int getGroupCount() {
		return groups.getGroupMap().groupCount();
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
	public Object getChild(int groupPosition, int childPosition) {
		return groups.getGroupMap().getChild(groupPosition, childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The group id is the key's hash code, so it stays the same across rebuilds while the key
		// exists.
		return groups.getGroupMap().getKey(groupPosition).hashCode();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		ContactPerson person = groups.getGroupMap().getChildren(groupPosition).get(childPosition);
		// A person without an id falls back to its position within the group.
		return person.getId() == null ? childPosition : person.getId().hashCode();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_group_contact_tag, null);
			convertView.setTag(new ViewHolderClassifyFriend(convertView));
		}
		((BaseViewHolder) convertView.getTag()).fillFromItem(groups.getGroupMap().getKey(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_child_contact_choose, null);
			convertView.setTag(new ContactCheckHolder(convertView));
		}
		((ContactCheckHolder) convertView.getTag()).fillFromItem(getChild(groupPosition, childPosition));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
