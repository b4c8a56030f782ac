/*
 * Adapts a paging cache (a BaseMessageDao) to a ListView. Count and items come from the cache
 * passed to setCache, and until then the adapter reports 0 rows and null items. As an Observer it
 * calls notifyDataSetChanged on every update, so the list redraws whenever the observed source
 * notifies. Each getView builds a new view with createItemView and fills it through the
 * BaseViewHolder stored in that view's tag.
 */
package com.sellarel.cloud.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.bean.BaseIdDatabaseObject;
import com.sellarel.framework.data.range.PagingItem;
import com.sellarel.mcloud.dao.BaseMessageDao;

import java.util.Observable;
import java.util.Observer;

public abstract class PagingListCacheAdapter<T extends BaseIdDatabaseObject, S extends PagingItem<S>, C extends BaseMessageDao<T, S>>
        extends BaseAdapter implements Observer {
    protected C cache;
    protected Context context;

    public Object getItem(int position) {

        return getItemAt(position);
    }

    public PagingListCacheAdapter(Context context) {
        this.context = context;
    }

    public void setCache(C cache) {
        this.cache = cache;
    }

    @Override
    public int getCount() {
        if (!isCacheReady()) {
            return 0;
        }

        return cache.size();
    }

    /**
     * 注意所有的数的index表示一条UI中相关联的数据
     */

    public T getItemAt(int index) {
        if (!isCacheReady()) {
            return null;
        }

        return cache.get(index);
    }

    /**
     * Uses the item's database id, converted with intValue, as the row id.
     */
    @Override
    public long getItemId(int position) {
        // Data base id
        return getItemAt(position).getId().intValue();
    }

    private boolean isCacheReady() {
        if (cache == null) {
            FrameworkLog.logWarn(getClass().getSimpleName(), "-->cache is null");
            return false;
        }
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = createItemView(getItemViewType(position), position);

        final Object item = getItemAt(position);
        bindItemView(view, item);

        return view;
    }

    public abstract View createItemView(int viewType, int position);

    /**
     * Asks the subclass for the type only when the cache exists and holds an item at position;
     * otherwise BaseAdapter's default type is returned.
     */
    @Override
    public int getItemViewType(int position) {
        if (cache != null) {
            T item = cache.get(position);
            if (item != null) {
                return resolveViewType(item);
            }
        }
        return super.getItemViewType(position);
    }

    public abstract int resolveViewType(T item);

    /**
     * createItemView must set a BaseViewHolder as the view's tag, or this cast fails.
     */
    public void bindItemView(View view, Object item) {
        BaseViewHolder holder = (BaseViewHolder) view.getTag();
        holder.fillFromItem(item);
    }

    @Override
    public void update(Observable observable, Object data) {
        notifyDataSetChanged();
    }

}
