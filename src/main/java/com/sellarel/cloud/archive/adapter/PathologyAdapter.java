package com.sellarel.cloud.archive.adapter;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellarel.cloud.archive.PathologyDetalActivity;
import com.sellarel.cloud.archive.holder.RecordViewHolder;
import com.sellarel.cloud.archive.database.CheckListCache;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;
import com.sellarel.mcloud.rafy.R;

import java.text.ParseException;
import java.util.Observable;
import java.util.Observer;

/**
 * Lists the factors a CheckListCache holds under one group key, and as an Observer refreshes the list
 * and its empty view when notified.
 */
public class PathologyAdapter extends RecyclerView.Adapter implements Observer {

    private Context context;

    private CheckListCache store;

    private String groupKey;

    private View emptyView;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((RecordViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public PathologyAdapter(Context context) {
        this.context = context;
    }

    /**
     * Call this before the list is shown, because item count and binding read the store with no
     * null check.
     */
    public void setSource(CheckListCache store, String groupKey, View emptyView) {
        this.store = store;
        this.groupKey = groupKey;
        this.emptyView = emptyView;
    }

    public RecordViewHolder newViewHolder(ViewGroup parent, int viewType) {
        return new PathologyViewHolder(LayoutInflater.from(context).inflate(R.layout.list_pathology_item, parent, false));
    }

    public void bindItem(RecordViewHolder holder, int position) {
        // Positions index the group's factor list, so getSize must match that list's size.
        holder.bind(position, store.getList(groupKey).get(position));
    }

    @Override
    public int getItemCount() {
        return store.getSize(groupKey);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only refresh when notified on the main thread
        if (Looper.getMainLooper() != Looper.myLooper()) {
            // Notifications from other threads are dropped, not reposted, so such a change shows
            // only at the next main-thread notification or rebind.
            return;
        }
        notifyDataSetChanged();
        // The empty view appears only when the group has zero factors; with no empty view or no
        // store, only the list refreshes.
        if (emptyView != null && store != null) {
            if (store.getSize(groupKey) == 0)
                emptyView.setVisibility(View.VISIBLE);
            else
                emptyView.setVisibility(View.GONE);
        }
    }

    public static class PathologyViewHolder extends RecordViewHolder {
        private CheckListFactor factor;
        private TextView dateView;

        public PathologyViewHolder(View view) {
            super(view);
            // The date view id comes from the com.sellarel.profile resource class.
            dateView = (TextView) view.findViewById(com.sellarel.profile.R.id.tv_date);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field when clicked, so a recycled holder opens the factor it
                    // currently shows.
                    PathologyDetalActivity.start(v.getContext(), factor, true);
                }
            });
        }

        @Override
        public void bind(int position, Object item) {
            factor = (CheckListFactor) item;
            try {
                dateView.setText(formatDate(factor.getValueDate()));
            } catch (ParseException e) {
                // On a parse failure the text is cleared, so a recycled view does not keep its
                // earlier date.
                dateView.setText("");
                e.printStackTrace();
            }
        }

        public String formatDate(String date) throws ParseException {
            // Rewrites the value date from PARSE_FORMAT into DATE_FORMAT and throws if the string
            // does not match.
            return DateUtils.DATE_FORMAT.format(DateUtils.PARSE_FORMAT.parse(date));
        }
    }
}
