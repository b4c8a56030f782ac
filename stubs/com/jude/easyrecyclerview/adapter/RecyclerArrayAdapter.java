/*
 * Stand-in for EasyRecyclerView (com.jude:easyrecyclerview, not served by any registry):
 * an array-backed RecyclerView adapter with header/footer views and a "load more" footer.
 */
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    public interface ItemView {
        View onCreateView(ViewGroup parent);

        void onBindView(View headerView);
    }

    public interface OnMoreListener {
        void onMoreShow();

        void onMoreClick();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private static final int HEADER_TYPE_BASE = -1000;
    private static final int FOOTER_TYPE_BASE = -2000;

    protected List<T> mObjects;
    private final Context mContext;
    private final List<ItemView> headers = new ArrayList<>();
    private final List<ItemView> footers = new ArrayList<>();
    private boolean mNotifyOnChange = true;
    private OnItemClickListener mItemClickListener;

    private ItemView moreView;
    private OnMoreListener moreListener;
    private boolean hasMore = true;
    private boolean loadingMore;

    public RecyclerArrayAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    public RecyclerArrayAdapter(Context context, T[] objects) {
        this(context, new ArrayList<>(Arrays.asList(objects)));
    }

    public RecyclerArrayAdapter(Context context, List<T> objects) {
        mContext = context;
        mObjects = objects;
    }

    public Context getContext() {
        return mContext;
    }

    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    public int getViewType(int position) {
        return 0;
    }

    @SuppressWarnings("unchecked")
    public void OnBindViewHolder(BaseViewHolder holder, int position) {
        holder.setData(getItem(position));
    }

    public void addHeader(ItemView view) {
        headers.add(view);
        notifyItemInserted(headers.size() - 1);
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public void setMore(final int res, OnMoreListener listener) {
        setMore(new ItemView() {
            @Override
            public View onCreateView(ViewGroup parent) {
                return LayoutInflater.from(parent.getContext()).inflate(res, parent, false);
            }

            @Override
            public void onBindView(View headerView) {
            }
        }, listener);
    }

    private void setMore(ItemView view, OnMoreListener listener) {
        if (moreView != null) {
            footers.remove(moreView);
        }
        moreView = view;
        moreListener = listener;
        hasMore = true;
        loadingMore = false;
        footers.add(moreView);
        notifyDataSetChanged();
    }

    /** No more pages: the footer goes away until the list is cleared. */
    public void stopMore() {
        loadingMore = false;
        if (hasMore) {
            hasMore = false;
            notifyDataSetChanged();
        }
    }

    private void onDataAdded(int count) {
        loadingMore = false;
        if (moreView != null && count == 0) {
            stopMore();
        }
    }

    public void add(T object) {
        mObjects.add(object);
        onDataAdded(1);
        if (mNotifyOnChange) {
            notifyItemInserted(headers.size() + mObjects.size() - 1);
        }
    }

    public void addAll(Collection<? extends T> collection) {
        int count = collection == null ? 0 : collection.size();
        if (count > 0) {
            mObjects.addAll(collection);
        }
        onDataAdded(count);
        if (mNotifyOnChange) {
            // Every addAll redraws the whole list here, unlike the library, which reports only the
            // inserted range after the headers and the existing items.
            notifyDataSetChanged();
        }
    }

    public void addAll(T[] items) {
        addAll(items == null ? null : Arrays.asList(items));
    }

    public void insert(T object, int index) {
        mObjects.add(index, object);
        if (mNotifyOnChange) {
            notifyItemInserted(headers.size() + index);
        }
    }

    public void update(T object, int pos) {
        mObjects.set(pos, object);
        if (mNotifyOnChange) {
            notifyItemChanged(headers.size() + pos);
        }
    }

    public void remove(T object) {
        int position = mObjects.indexOf(object);
        if (position >= 0) {
            remove(position);
        }
    }

    public void remove(int position) {
        mObjects.remove(position);
        if (mNotifyOnChange) {
            notifyItemRemoved(headers.size() + position);
        }
    }

    public void clear() {
        mObjects.clear();
        hasMore = true;
        loadingMore = false;
        if (mNotifyOnChange) {
            notifyDataSetChanged();
        }
    }

    public void setNotifyOnChange(boolean notifyOnChange) {
        mNotifyOnChange = notifyOnChange;
    }

    public List<T> getAllData() {
        return new ArrayList<>(mObjects);
    }

    public int getCount() {
        return mObjects.size();
    }

    public T getItem(int position) {
        return mObjects.get(position);
    }

    public int getPosition(T item) {
        return mObjects.indexOf(item);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    private List<ItemView> visibleFooters() {
        if (moreView == null || hasMore) {
            return footers;
        }
        List<ItemView> shown = new ArrayList<>(footers);
        shown.remove(moreView);
        return shown;
    }

    @Override
    public final int getItemCount() {
        return headers.size() + mObjects.size() + visibleFooters().size();
    }

    @Override
    public final int getItemViewType(int position) {
        if (position < headers.size()) {
            return HEADER_TYPE_BASE - position;
        }
        int dataPosition = position - headers.size();
        if (dataPosition < mObjects.size()) {
            return getViewType(dataPosition);
        }
        return FOOTER_TYPE_BASE - footers.indexOf(visibleFooters().get(dataPosition - mObjects.size()));
    }

    @Override
    public final BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType <= FOOTER_TYPE_BASE) {
            return new StateViewHolder(footers.get(FOOTER_TYPE_BASE - viewType).onCreateView(parent));
        }
        if (viewType <= HEADER_TYPE_BASE) {
            return new StateViewHolder(headers.get(HEADER_TYPE_BASE - viewType).onCreateView(parent));
        }
        return OnCreateViewHolder(parent, viewType);
    }

    @Override
    public final void onBindViewHolder(BaseViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType <= FOOTER_TYPE_BASE) {
            final ItemView footer = footers.get(FOOTER_TYPE_BASE - viewType);
            footer.onBindView(holder.itemView);
            if (footer == moreView) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moreListener.onMoreClick();
                    }
                });
                if (!loadingMore && moreListener != null) {
                    loadingMore = true;
                    moreListener.onMoreShow();
                }
            }
            return;
        }
        if (viewType <= HEADER_TYPE_BASE) {
            headers.get(HEADER_TYPE_BASE - viewType).onBindView(holder.itemView);
            return;
        }
        final int dataPosition = position - headers.size();
        if (mItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(holder.getAdapterPosition() - headers.size());
                }
            });
        }
        OnBindViewHolder(holder, dataPosition);
    }

    private static final class StateViewHolder extends BaseViewHolder<Object> {
        StateViewHolder(View itemView) {
            super(itemView);
        }
    }
}
