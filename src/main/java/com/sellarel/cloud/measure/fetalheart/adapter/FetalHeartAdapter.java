/*
 * Paged list adapter for fetal-heart records backed by a FetalHeartCache. Non-null records resolve
 * to view type 1 and null items to 0. Type-1 rows inflate the record layout with a holder stored
 * as the view tag. Each cache change notification also broadcasts whether the list is empty.
 */
package com.sellarel.cloud.measure.fetalheart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.sellarel.cloud.base.PagingListCacheAdapter;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.measure.fetalheart.cache.FetalHeartCache;
import com.sellarel.cloud.measure.fetalheart.holder.FetalHeartItemHolder;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.mcloud.data.bean.dbtable.FetalHeart;
import com.sellarel.mcloud.rafy.R;

import java.util.Observable;

public class FetalHeartAdapter extends PagingListCacheAdapter<FetalHeart, RangeValue, FetalHeartCache> {

	public FetalHeartAdapter(Context context) {
		super(context);
	}

	@Override
	public View createItemView(int type, int position) {
		View itemView = null;
		// Only type 1 builds a view; type 0, given to null items, and any other type return null.
		switch (type) {
		case 1:
			itemView = LayoutInflater.from(context).inflate(R.layout.list_item_record_fetalheart, null);
			itemView.setTag(new FetalHeartItemHolder(itemView, context));
			break;
		}
		return itemView;
	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		// 判断是否有数据，并以此通知空视图刷新
		boolean showEmptyText = cache == null ? true : cache.size() > 0 ? false : true;
		// Sends true when the cache is null or holds no rows and false otherwise, under a fixed
		// property key.
		PropertyCenter.getInstance().firePropertyChange("property_refresh_home_history_empty_view_fh", null, showEmptyText);
	}

	@Override
	public int resolveViewType(FetalHeart item) {
		return item == null ? 0 : 1;
	}

}
