package com.sellarel.cloud.contact.sort;

import android.text.TextUtils;

import com.sellarel.framework.util.PinyinUtil;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Contacts grouped under the upper-case first pinyin letter of their display name ("#" for
 * anything else), in the order of the keys.
 */
public class ContactGroups {

	private final GroupMap groupMap = new GroupMap();

	public GroupMap getGroupMap() {
		return groupMap;
	}

	/** The keys in list order (for the letter index). */
	public List<String> getSections() {
		return new ArrayList<String>(groupMap.keys);
	}

	/** The group key of a name's first character: "A".."Z", else "#". */
	public static String toGroupKey(String firstChar) {
		String pinyin = TextUtils.isEmpty(firstChar) ? null : PinyinUtil.getPinyin(firstChar);
		if (TextUtils.isEmpty(pinyin)) {
			return "#";
		}
		char c = pinyin.toUpperCase(Locale.CHINA).charAt(0);
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}

	public static class GroupMap {

		private final List<String> keys = new ArrayList<String>();
		private final Map<String, List<ContactPerson>> children = new LinkedHashMap<String, List<ContactPerson>>();

		public void clear() {
			keys.clear();
			children.clear();
		}

		/** Adds a contact to the group of its display name. */
		public void add(ContactPerson contact) {
			String name = contact.getDisplayName();
			String key = toGroupKey(TextUtils.isEmpty(name) ? null : String.valueOf(name.charAt(0)));
			List<ContactPerson> list = children.get(key);
			if (list == null) {
				list = new ArrayList<ContactPerson>();
				keys.add(key);
				children.put(key, list);
			}
			list.add(contact);
		}

		/** Puts a whole group under key (replacing one there), at the end of the keys when new. */
		public void put(String key, List<ContactPerson> list) {
			if (!children.containsKey(key)) {
				keys.add(key);
			}
			children.put(key, list);
		}

		public void sortKeys(Comparator comparator) {
			Collections.sort(keys, comparator);
		}

		public int groupCount() {
			return keys.size();
		}

		public String getKey(int index) {
			return keys.get(index);
		}

		public int indexOfKey(String key) {
			return keys.indexOf(key);
		}

		public List<ContactPerson> getChildren(int index) {
			return children.get(keys.get(index));
		}

		public ContactPerson getChild(int groupIndex, int childIndex) {
			return getChildren(groupIndex).get(childIndex);
		}
	}
}
