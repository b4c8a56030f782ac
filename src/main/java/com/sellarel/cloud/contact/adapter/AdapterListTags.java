/*
 * Lists each distinct tag found on the contacts of a ContactPersonDao. Each caption is built from
 * the tag name and the number of contacts the DAO returns for that tag. setCache and update
 * rebuild the tag list from a fresh snapshot; update also shows or hides an optional empty view
 * depending on whether any tag was found.
 */
package com.sellarel.cloud.contact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellarel.cloud.contact.adapter2.ContactPersonDao;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.rafy.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class AdapterListTags extends BaseAdapter implements Observer {

	private Context context;
	private ContactPersonDao cache;
	private List<TagItem> tags = new ArrayList<TagItem>();
	private View emptyView;

	public AdapterListTags(Context context) {
		this.context = context;
	}

	public void setEmptyView(View view) {
		this.emptyView = view;
	}

	public void setCache(ContactPersonDao cache) {
		this.cache = cache;
		refreshTags();
		notifyDataSetChanged();
	}

	/**
	 * Tags keep the first-seen order of the contacts and of their tag lists. Duplicates are
	 * skipped by name through containsTag, a linear scan. For example, contacts tagged [work,
	 * home] and [work] give the items work and home, each counted with cache.findByTag.
	 */
	private void refreshTags() {
		tags.clear();
		for (ContactPerson contact : cache.snapshot()) {
			List<String> list = contact.getTagsList();
			if (list == null || list.size() == 0)
				continue;
			for (String item : list) {
				if (containsTag(item))
					continue;
				// A null result from findByTag counts as 0.
				tags.add(new TagItem(item, cache.findByTag(item) == null ? 0 : cache.findByTag(item).size()));
			}
		}
	}

	private boolean containsTag(String tag) {
		for (TagItem item : tags) {
			// Names are compared exactly, so the check is case-sensitive.
			if (item.getName().equals(tag))
				return true;
		}
		return false;
	}

	public int getCount() {
		return tags.size();
	}

	public Object getItem(int position) {
		return tags.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup group) {
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_tag, null);
		}

		TextView tv = (TextView) convertView.findViewById(R.id.tv_tag);
		tv.setText(((TagItem) getItem(position)).getDescription());
		return convertView;
	}

	@Override
	public void update(Observable observable, Object data) {
		// The rebuild runs first so that getCount reflects the new tags.
		setCache(cache);
		if (this.getCount() == 0)
		{
			if (emptyView != null) {
				emptyView.setVisibility(View.VISIBLE);
			}
		} else {
			if (emptyView != null) {
				emptyView.setVisibility(View.GONE);
			}
		}

	}

	protected class TagItem {
		private String name;
		private int count;

		protected TagItem(String name, int count) {
			this.name = name;
			this.count = count;
		}

		public String getName() {
			return name;
		}

		@Override
		public String toString() {
			return this.name;
		}

		/**
		 * The caption is the tag_personal string with the name filled in first and the count
		 * second; for example, work with 3 contacts fills those two placeholders in that order.
		 */
		protected String getDescription() {
			return String.format(context.getString(R.string.tag_personal), name, count);
		}

		@Override
		public boolean equals(Object o) {
			// Two items are equal when their names match, with null names handled by
			// TextUtils.equals.
			if (o instanceof TagItem) {
				TagItem item = (TagItem) o;
				return TextUtils.equals(item.getName(), this.getName());
			}
			return false;
		}

		@Override
		public int hashCode() {
			int hashCode = 0;
			if (TextUtils.isEmpty(getName())) {
				int length = getName().getBytes().length;
				hashCode += length << 3 + length;
			}
			return hashCode;

		}
	}

}
