/*
 * Lists check factor types, one row per factor. Each row shows the factor's label and the latest
 * record time for its factor key, read from the adapter's own CheckListController and formatted as
 * yyyy-MM-dd. Tapping a row stores the factor on the current module from ArchiveManager and opens
 * that module's history screen.
 */
package com.sellarel.cloud.archive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellarel.cloud.archive.ArchiveManager;
import com.sellarel.cloud.archive.controller.CheckListController;
import com.sellarel.cloud.archive.factor.CheckListModule;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor.CheckFactor;
import com.sellarel.mcloud.rafy.R;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 检验单类型列表
 */
public class CheckListAdapter extends RecyclerView.Adapter {



	/**
	 * Each adapter owns its own controller instance, used here only for getLatestTime.
	 */
	CheckListController cacheController = new CheckListController();

	private Context context;
	private List<CheckFactor> factors;
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Keeps the caller's list reference and redraws everything. It must be called before the list
	 * is laid out, because factors starts null and getItemCount reads its size.
	 */
	public void setData(List<CheckFactor> factors) {
		this.factors = factors;
		notifyDataSetChanged();
	}

	public CheckListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public CheckListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new CheckListViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_check_list, null));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		CheckListViewHolder viewHolder = (CheckListViewHolder) holder;
		viewHolder.bind(factors.get(position));
	}

	@Override
	public int getItemCount() {
		return factors.size();
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever the list is replaced.
		return position;
	}


	protected class CheckListViewHolder extends RecyclerView.ViewHolder {

		private TextView timeView, moduleNameView, undocumentedView;
		private View rootView;

		public CheckListViewHolder(View itemView) {
			super(itemView);

			timeView = (TextView) itemView.findViewById(com.sellarel.subscribe.R.id.tv_time);
			moduleNameView = (TextView) itemView.findViewById(R.id.tv_module_name);
			undocumentedView = (TextView) itemView.findViewById(R.id.tv_undocumented);
			rootView = itemView;
		}

		public void bind(Object o) {
			if (o == null) {
				return;
			}

			final CheckFactor factor = (CheckFactor) o;
			moduleNameView.setText(factor.getLabel());
			// When a factor key has no latest time, the time view is cleared, so a recycled row
			// never keeps an old date.
			Long time = cacheController.getLatestTime(factor.getFactorKey());
			if (time == null) {
				timeView.setText("");
			} else {
				timeView.setText(dateFormat.format(time));
			}
			undocumentedView.setVisibility(View.GONE);

			rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The module is read from the singleton at click time, not at bind time.
					CheckListModule module = ArchiveManager.getInstance().getCheckListModule();
					module.setCheckItemInfo(factor);
					module.toHistory(context);
				}
			});
		}
	}
}
