/*
 * Lists the ECG events for one position and passes taps to an ItemClickListener. The list and the
 * position come in through the arguments bundle that newInstance builds. bindList, onStart and
 * propertyChange read that bundle, while propertyChange and onSaveInstanceState write the current
 * list back into it, so a recreated fragment shows the latest events. While its view exists the
 * fragment listens to PropertyCenter. On an event-list change it takes the inner list at its
 * position from the new value, rebinds the adapter and restores the scroll offset it recorded.
 */
package com.sellarel.cloud.measure.electrocardiogram;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.measure.electrocardiogram.adapter.EcgEventListAdapter;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgReporter;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.rafy.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

public final class EcgEventListFragment extends BaseFragment implements PropertyChangeListener {

	private ListView listView;

	// user data
	private int position = 0;
	private EcgEventListAdapter adapter;
	private ArrayList<EcgReporter.TypeAndTime> items = new ArrayList<EcgReporter.TypeAndTime>();
	/**
	 * Set through setListener; while it is null, taps on rows do nothing.
	 */
	public ItemClickListener listener;

	/**
	 * Kept up to date by the scroll listener so that propertyChange can scroll back to the same
	 * row after the list is replaced.
	 */
	private int firstVisibleIndex = 0;

	/**
	 * Stores the event list under "key_content" and the position under "key_position"; the
	 * position later picks which inner list propertyChange takes from a change event.
	 */
	public static EcgEventListFragment newInstance(ArrayList<EcgReporter.TypeAndTime> items, int position) {
		EcgEventListFragment f = new EcgEventListFragment();
		Bundle args = new Bundle();
		args.putParcelableArrayList("key_content", items);
		args.putInt("key_position", position);
		f.setArguments(args);

		return f;
	}

	public interface ItemClickListener {
		void onItemSelected(EcgReporter.TypeAndTime item);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Rows are redrawn only when an adapter exists and the fragment is visible.
		if (adapter != null && isVisible()) {
			adapter.notifyDataSetChanged();
		}
		// Only an empty list is refilled from the arguments, which propertyChange and
		// onSaveInstanceState keep current, so a non-empty list in memory wins.
		if (items.size() == 0) {
			Bundle args = getArguments();
			if (args != null && args.containsKey("key_content")) {
				position = args.getInt("key_position");
				items = args.getParcelableArrayList("key_content");
				adapter.setEvents(items);
			}

		}
	}

	private void bindList() {

		Bundle args = getArguments();
		if (args != null && args.containsKey("key_content")) {
			position = args.getInt("key_position");
			// A non-empty list is kept, for example when the view is rebuilt while the fragment
			// instance survives; only an empty one is taken from the arguments.
			if (items.size() == 0) {
				items = args.getParcelableArrayList("key_content");
			}
		}

		// 传入的是通过Position算出来的实际的事件数组
		adapter = new EcgEventListAdapter(getActivity(), items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
				if (listener != null) {
					// This reads the items field at click time, so after propertyChange swaps the
					// list, itemPosition indexes the new list.
					listener.onItemSelected(items.get(itemPosition));
				}
			}
		});

		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Called on every scroll and layout pass, so the field always holds the top
				// visible row.
				firstVisibleIndex = firstVisibleItem;
				Log.v("event", "first index=" + firstVisibleIndex);
			}
		});

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the returned view is added by the fragment framework itself.
		View view = inflater.inflate(R.layout.ecg_event_list, null);
		listView = (ListView) view.findViewById(R.id.lv);
		// 获取EventLists参数
		bindList();

		// 监听事件
		PropertyCenter.getInstance().addPropertyChangeListener(this);
		return view;
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in onCreateView, so change events stop reaching this
		// fragment once its view is gone.
		PropertyCenter.getInstance().removePropertyChangeListener(this);
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saved into the arguments rather than outState; the framework keeps the arguments with
		// the fragment, so onStart and bindList find the list after recreation.
		getArguments().putParcelableArrayList("key_content", this.items);
	}

	public void setListener(ItemClickListener l) {
		listener = l;
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Events arriving before bindList has built the adapter, or after detaching, are dropped.
		if (isDetached() || adapter == null)
			return;

		if ("property_ecg_event_list_change".equalsIgnoreCase(event.getPropertyName())) {
			Bundle args = getArguments();
			if (args != null && args.containsKey("key_position")) {
				position = args.getInt("key_position");
			}
			// Captured before the swap so that the restored offset is the one from before the new
			// data, whatever scroll callbacks do in between.
			final int savedIndex = firstVisibleIndex;
			Log.v("event", "first index xx=" + firstVisibleIndex);
			ArrayList all = (ArrayList) event.getNewValue();
			// The new value is a list of lists indexed by position; with position 2 it needs at
			// least 3 entries, otherwise the current items stay and are still written back and
			// rebound.
			if (all != null && all.size() > position) {
				items = (ArrayList<EcgReporter.TypeAndTime>) all.get(position);
			}
			getArguments().putParcelableArrayList("key_content", items);

			adapter.setEvents(items);
			// 刷新后恢复到原来的滚动位置
			listView.post(new Runnable() {

				@Override
				public void run() {
					// Posted to the list's queue so the selection is applied after the list has
					// taken in the new adapter data.
					listView.setSelection(savedIndex);
				}
			});

		}

	}
}
