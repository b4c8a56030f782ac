/*
 * Builds the dialysis table month by month from PdDataLoader. reload starts over from the current
 * month, cut off at today, and scrolls to the newest row. Each time the list comes to rest at its
 * top, the month cursor moves back one month and that month's rows are prepended. The horizontal
 * header drives every row's horizontal offset through the adapter, and reloads triggered through
 * EventBus run only while the view exists.
 */
package com.sellarel.cloud.measure.extraneal;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.cloud.measure.extraneal.adapter.TableAdapter;
import com.sellarel.cloud.measure.extraneal.bean.ExtranealChangedEvent;
import com.sellarel.cloud.measure.extraneal.bean.PdBean;
import com.sellarel.cloud.measure.extraneal.cache.PdDataLoader;
import com.sellarel.cloud.measure.extraneal.widget.CallbackScrollView;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.rafy.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The peritoneal dialysis table of the data centre: one row a day up to today (exchanges, weight,
 * blood pressure, urine volume), oldest first; scrolling to the top reads the month before, and a
 * saved or deleted exchange reloads it.
 */
public class ExtranealTableFragment extends BaseFragment {

	private TableAdapter adapter;

	private PdDataLoader loader;

	private RecyclerView table;

	/** The earliest month shown. */
	private Calendar month;

	public static ExtranealTableFragment newInstance() {
		return new ExtranealTableFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_extraneal_table, container, false);
		CallbackScrollView header = (CallbackScrollView) view.findViewById(R.id.csv_table_header);
		table = (RecyclerView) view.findViewById(R.id.rv_table);
		table.setLayoutManager(new LinearLayoutManager(getContext()));
		// The header's scroll listener below forwards each x offset to the adapter so the rows
		// scroll along with the header.
		adapter = new TableAdapter(header);
		table.setAdapter(adapter);
		header.setScrollListener(new CallbackScrollView.ScrollListener() {
			@Override
			public void onScroll(CallbackScrollView scrollView, int x, int y, int oldx, int oldy) {
				adapter.setScrollX(x);
			}
		});
		table.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// This fires whenever scrolling stops at the top. Each stop, including repeated
				// ones at the same spot, steps one more month back.
				if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(-1)) {
					month.add(Calendar.MONTH, -1);
					// Calendar months are 0-based, so the +1 turns January's 0 into the 1 that
					// readMonth receives.
					adapter.prependBeans(loader.readMonth(month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1));
				}
			}
		});
		EventBus.getDefault().register(this);
		reload(null);
		return view;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void reload(ExtranealChangedEvent event) {
		// A new loader and a new month cursor mean that a reload drops any earlier months that had
		// been prepended.
		loader = new PdDataLoader();
		// month starts at today. The subList keeps rows 0 to DAY_OF_MONTH-1, so on the 12th it
		// keeps twelve rows.
		month = Calendar.getInstance();
		// this month's days up to today
		List<PdBean> days = new ArrayList<PdBean>(loader.readMonth(month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1)
				.subList(0, month.get(Calendar.DAY_OF_MONTH)));
		adapter.clearAll();
		adapter.setBeans(days);
		// Scrolls to the last row. The max with 0 avoids position -1 when the table is empty.
		table.scrollToPosition(Math.max(0, adapter.getItemCount() - 1));
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}
}
