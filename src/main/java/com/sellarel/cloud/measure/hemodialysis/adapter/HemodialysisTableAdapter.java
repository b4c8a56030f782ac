/*
 * Shows hemodialysis records as table rows, each with its own horizontal scroll view, and keeps
 * every row and the header at the same horizontal offset. Each holder made in inflateHolder is
 * recorded in holders and given the shared scrollListener. When any row reports a new x, scrollX
 * is stored and syncScroll moves every recorded row and the header to that offset. bindHolder
 * fills the cells from the record, showing "--" where a value is absent, and both the detail
 * button and a row tap open the HD module's detail screen for that record.
 */
package com.sellarel.cloud.measure.hemodialysis.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.measure.extraneal.widget.CallbackScrollView;
import com.sellarel.mcloud.data.bean.dbtable.Hemodialysis;
import com.sellarel.mcloud.kidney.databinding.HemodialysisTableItemBinding;
import com.sellarel.mcloud.rafy.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HemodialysisTableAdapter extends RecyclerView.Adapter<HemodialysisTableAdapter.TableHolder> {
	private List<Hemodialysis> items;
	private Context context;
	/**
	 * Every holder built by inflateHolder is added here and none are removed, so syncScroll
	 * reaches every row ever inflated, including recycled ones.
	 */
	List<TableHolder> holders = new ArrayList<>();
	/**
	 * The single horizontal offset shared by all rows and the header; it is written by the
	 * listener and by setScrollPosition.
	 */
	int scrollX = 0;
	HorizontalScrollView headerScroll;
	/**
	 * The newline in the pattern puts the date and the time on separate lines of the time cell.
	 */
	SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd\nHH:mm");
	/**
	 * Reads the 14-digit measureTimeHelp string that bindHolder turns into a Date.
	 */
	SimpleDateFormat parseFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	private CallbackScrollView.ScrollListener scrollListener = new CallbackScrollView.ScrollListener() {
		@Override
		public void onScroll(CallbackScrollView who, int l, int t, int oldl, int oldt) {
			// Returning when the offset is unchanged stops a repeated notification with the same l
			// from resyncing every row.
			if (scrollX == l) return;
			scrollX = l;
			syncScroll();
		}
	};

	@Override
	public void onBindViewHolder(TableHolder holder, int position) {
		bindHolder(holder, position);
	}

	@Override
	public TableHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateHolder(parent, viewType);
	}

	/**
	 * The list is kept by reference, so appendItems and clearItems change the caller's list too.
	 */
	public HemodialysisTableAdapter(Context context, List<Hemodialysis> items, HorizontalScrollView scrollView) {
		this.context = context;
		this.items = items;
		this.headerScroll = scrollView;
	}

	public void appendItems(List<Hemodialysis> items) {
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	public void clearItems() {
		this.items.clear();
		notifyDataSetChanged();
	}

	/**
	 * A row is only moved when its offset differs from scrollX; the header, if any, is always
	 * moved.
	 */
	public void syncScroll() {
		for (final TableHolder holder : holders) {
			if (holder.binding.scrollView.getScrollX() != scrollX) holder.binding.scrollView.scrollTo(scrollX, 0);
		}
		if (this.headerScroll != null) {
			this.headerScroll.scrollTo(scrollX, 0);
		}
	}

	/**
	 * Lets outside code set the shared offset, for example to restore a position, and applies it
	 * at once.
	 */
	public void setScrollPosition(int x) {
		scrollX = x;
		syncScroll();
	}

	public TableHolder inflateHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_list_hemodialysis_table, parent, false);
		final TableHolder holder = new TableHolder(view);
		// The scroll is posted to the view's message queue rather than done immediately, so a
		// newly inflated row picks up the shared offset once the current pass has finished.
		holder.binding.scrollView.post(new Runnable() {
			@Override
			public void run() {
				holder.binding.scrollView.scrollTo(scrollX, 0);
			}
		});
		holder.binding.scrollView.setScrollListener(scrollListener);
		holders.add(holder);
		return new TableHolder(view);
	}

	public void bindHolder(TableHolder holder, int position) {
		final Hemodialysis item = items.get(position);
		Date time = null;
		try {
			// If measureTimeHelp does not match yyyyMMddHHmmss, time stays null and the cell shows
			// "--".
			time = parseFormat.parse(item.getMeasureTimeHelp());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		holder.binding.timeText.setText(time == null ? "--" : timeFormat.format(time));
		holder.binding.durationText.setText(item.getValue_duration() == null ? "--" : String.valueOf(item.getValue_duration()));
		holder.binding.value1Text.setText(item.getValue1() == null ? "--" : String.valueOf(item.getValue1()));

		// bp2 is shown first: bp1 = 80 and bp2 = 120 give "120/80", and a missing side becomes
		// "--", as in "120/--".
		String bp1 = item.getValue_bp1() == null ? "" : String.valueOf(item.getValue_bp1());
		String bp2 = item.getValue_bp2() == null ? "" : String.valueOf(item.getValue_bp2());
		bp1 = TextUtils.isEmpty(bp1) ? "--" : bp1;
		bp2 = TextUtils.isEmpty(bp2) ? "--" : bp2;
		holder.binding.bloodPressureText.setText(bp2 + "/" + bp1);

		holder.binding.value3Text.setText(item.getValue3() == null ? "--" : String.valueOf(item.getValue3()));
		holder.binding.weightText.setText(item.getValue_weight() == null ? "--" : String.valueOf(item.getValue_weight()));
		holder.binding.value2Text.setText(item.getValue2() == null ? "--" : String.valueOf(item.getValue2()));
		// isEmpty treats both null and "" as missing.
		holder.binding.readmeText.setText(TextUtils.isEmpty(item.getReadme()) ? "--" : String.valueOf(item.getReadme()));
		// Both listeners capture this position's item and open its detail by measureUID, so the
		// button and the whole row do the same thing.
		holder.binding.detailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MeasureFactory.getModuleByType(DeviceType2.HD).toSingleDetail(context, item.getMeasureUID(), true);
			}
		});
		holder.binding.rowContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MeasureFactory.getModuleByType(DeviceType2.HD).toSingleDetail(context, item.getMeasureUID(), true);
			}
		});
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	class TableHolder extends RecyclerView.ViewHolder {
		HemodialysisTableItemBinding binding;

		public TableHolder(View itemView) {
			super(itemView);
			binding = DataBindingUtil.bind(itemView);
		}
	}
}
