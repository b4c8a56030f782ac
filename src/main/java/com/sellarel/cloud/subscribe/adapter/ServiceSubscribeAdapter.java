/*
 * Shows the stored subscribes in a list or grid. Each row is drawn by a SubscribeViewHolder that
 * is kept as the row view's tag. Count and items are read live from the SubscribeStore by
 * position. The items field holds only the last snapshot, which the change check uses. As an
 * Observer, each update compares a fresh store snapshot with that snapshot. notifyDataSetChanged
 * is called only when the check reports a change.
 */
package com.sellarel.cloud.subscribe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sellarel.cloud.subscribe.holder.SubscribeViewHolder;
import com.sellarel.cloud.subscribe.store.SubscribeStore;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.mcloud.data.bean.dbtable.Subscribe;
import com.sellarel.mcloud.rafy.R;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * {@link com.sellarel.cloud.subscribe.store.SubscribeStore} 的外观模式适配器，提供统一的转换存储的接口。屏蔽和隔绝数据层内容依赖
 * 避免了{@link BaseAdapter#getItem(int)} getItemId 等方法对数据层的粘性依赖。
 * 
 */
public class ServiceSubscribeAdapter extends BaseAdapter implements Observer {

	/**
	 * The live source for getCount and getSubscribeAt; the items snapshot is never used for
	 * display.
	 */
	private SubscribeStore store;
	private Context context;
	/**
	 * The snapshot from the previous refreshItems call; it is null until the first update.
	 */
	private List<Subscribe> items;

	/**
	 * Construct the Adapter .
	 * 
	 * @param context
	 *            上下文
	 */
	public ServiceSubscribeAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return store.size();
	}

	@Override
	public Object getItem(int position) {
		return getSubscribeAt(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id is not tied to a subscribe if the store
		// reorders.
		return position;
	}

	public Subscribe getSubscribeAt(int position) {
		return store.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Recycled rows already carry their holder tag, which fillView casts back; only a null
		// convertView inflates a new layout.
		if (view == null) {
			view = createItemView();
		}
		fillView(view, getSubscribeAt(position));
		return view;
	}

	/**
	 * 创建Adapter Item View.
	 * 
	 * @return View.
	 */
	private View createItemView() {
		View view;
		view = LayoutInflater.from(context).inflate(R.layout.gridview_item_service_subscribe, null);
		view.setTag(new SubscribeViewHolder(view));
		return view;
	}

	/**
	 * 将宿主数据动态地填充到转交的convertView中。
	 * 
	 * @param view
	 *            待填充的View。
	 * @param o
	 *            将要转化的POJO对象。统一转型为Object类型。
	 */
	private void fillView(View view, Object o) {
		((SubscribeViewHolder) view.getTag()).fillFromItem(o);
	}

	/**
	 * 本方法用于在刷新数据源后，判断是否发生了数据更新。
	 * 
	 * @return 若任一数据集合为空、数目不同或数据源中出现了新的机构号，返回true。其他情况下，返回false；
	 */
	private boolean refreshItems() {
		int iSize; // 本地老数据集合大小。
		int nSize; // 从持久化取回的新数据集合大小。

		if (items == null) {
			iSize = 0;
		} else {
			iSize = items.size();
		}

		List<Subscribe> list = store.snapshot();

		FrameworkLog.logInfo("SubscribeController", "数据源中机构号：" + list.size() + "个" + store.hashCode());

		if (list == null) {
			nSize = 0;
		} else {
			nSize = list.size();
		}

		// 0 ,0代表最初始状态，列表从没加载过任何数据
		// 如果原来的Adapter有任何数据，则进入之后的步骤。

		if (iSize == 0 || nSize == 0 || iSize != nSize) {
			items = list;
			return true;
		} else {

			// When the sizes are equal and non-zero, a change is reported only if some new item
			// with a non-null id has no old item with the same id value. For example, old ids
			// {1,2} and new ids {1,3} give true. Old {1,2} and new {2,1} give false.
			for (Subscribe item : list) {

				if (item.getId() == null) {
					continue;
				}
				boolean isFound = false;
				for (Subscribe oldItem : items) {
					if (oldItem.getId() == null) {
						continue;
					}
					// Comparing intValue matches equal ids even when they are separate Integer
					// objects.
					if (item.getId().intValue() == oldItem.getId().intValue()) {
						isFound = true;
						break;
					}
				}
				if (!isFound) {
					items = list;
					return true;
				}
			}

			// The old snapshot is kept, because the id sets match.
			return false;
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		if (refreshItems()) {
			notifyDataSetChanged();
			FrameworkLog.logInfo("SubscribeController", "检测到Adapter数据变更了。");
		} else {
			FrameworkLog.logInfo("SubscribeController", "检测到Adapter数据没有改变过。");
		}
	}

}
