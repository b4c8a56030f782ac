/*
 * Builds the friend list view: an expandable list fed by the contact cache, an empty view, an
 * alphabet bar and four buttons that each open another screen. The adapter observes the cache
 * controller only between onStart and onStop, and onStart also asks the controller to refresh, so
 * cache updates reach the list only while the fragment is started. Groups are kept expanded and
 * cannot be collapsed; only child rows react to taps.
 */
package com.sellarel.cloud.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.sellarel.cloud.contact.adapter.AdapterListFriend;
import com.sellarel.cloud.contact.adapter2.ContactPersonDao;
import com.sellarel.cloud.contact.cache.ContactPersonController;
import com.sellarel.cloud.contact.sort.AssortView;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.rafy.R;

/**
 * The friend list of ActivityFriend: the contacts of the cache grouped by the first pinyin letter,
 * with the letter index, refreshed from the server when shown. A row opens the friend's detail;
 * the bar above opens adding a friend, the search, the tags and the contacts not yet synchronised.
 */
public class FriendListFragment extends Fragment implements View.OnClickListener {

	private ExpandableListView listView;
	private View emptyView;
	private AdapterListFriend adapter;
	private ContactPersonController controller;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_friend_list, container, false);
		listView = (ExpandableListView) view.findViewById(R.id.list_friend);
		emptyView = view.findViewById(R.id.relay_empty_view);
		view.findViewById(R.id.tv_friend_add).setOnClickListener(this);
		view.findViewById(R.id.tv_friend_search).setOnClickListener(this);
		view.findViewById(R.id.tv_friend_tags).setOnClickListener(this);
		view.findViewById(R.id.tv_friend_unsynchro).setOnClickListener(this);

		controller = (ContactPersonController) ContactManager.getInstance().getCacheController();
		adapter = new AdapterListFriend(getActivity());
		// The listener is in place before the adapter gets its cache, so any empty state the first
		// fill reports already reaches the empty view.
		adapter.setOnEmptyListener(new AdapterListFriend.OnEmptyListener() {
			@Override
			public void onEmptyChanged(boolean isEmpty) {
				emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
				// Groups are expanded again on every change because groups in an
				// ExpandableListView start collapsed.
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					listView.expandGroup(i);
				}
			}
		});
		listView.setAdapter(adapter);
		adapter.setCache((ContactPersonDao) controller.getCache());
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Consuming the group click stops the list from collapsing the group, keeping
				// every group open.
				return true;
			}
		});
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The child is cast to ContactPerson, so the adapter's children must be
				// ContactPerson objects.
				ActivityViewFriendDetail.start(getActivity(), (ContactPerson) adapter.getChild(groupPosition, childPosition));
				return true;
			}
		});

		AssortView assortView = (AssortView) view.findViewById(R.id.assort_contact);
		assortView.setOnLetterChangedListener(new AssortView.OnLetterChangedListener() {
			@Override
			public void onLetterChanged(String letter, int index, char pageIndex) {
				// The bar's pageIndex is turned into a one-character string and looked up among
				// the section names; a letter with no group gives -1 and is ignored.
				int groupIndex = adapter.getGroups().getSections().indexOf(String.valueOf(pageIndex));
				if (groupIndex >= 0) {
					listView.setSelectedGroup(groupIndex);
				}
			}

			@Override
			public void onSelectionCleared() {
			}
		});
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		controller.addObserver(adapter);
		// The refresh is requested after the observer is added, so a change it reports reaches the
		// adapter.
		controller.refresh(null, null, null);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pairs with addObserver in onStart, so the adapter stops receiving cache changes while
		// the fragment is stopped.
		controller.deleteObserver(adapter);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_friend_add) {
			ActivityAddFriend.start(getActivity());
		} else if (id == R.id.tv_friend_search) {
			SearchContactActivity.start(getActivity());
		} else if (id == R.id.tv_friend_tags) {
			startActivity(new Intent(getActivity(), ActivityListTags.class));
		} else if (id == R.id.tv_friend_unsynchro) {
			startActivity(new Intent(getActivity(), ActivityListUnSynchroFriend.class));
		}
	}
}
