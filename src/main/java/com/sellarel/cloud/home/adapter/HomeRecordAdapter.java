package com.sellarel.cloud.home.adapter;

import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.sellarel.cloud.uselog.UseLogList;
import com.sellarel.cloud.hospital.bean.RecordCommentStatusList;
import com.sellarel.framework.data.bean.UseLog;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The records tab's list of use logs, with the rows of HomeRecyclerAdapter (one layout per record
 * type). It follows the record model: a page the model appends is added at the end, an empty page
 * ends the paging, and a reloaded list is shown anew.
 */
public class HomeRecordAdapter extends RecyclerArrayAdapter<UseLog> implements Observer {

    private final HomeRecyclerAdapter rows = new HomeRecyclerAdapter();
    private UseLogList records;
    private RecordCommentStatusList commentStatusList;

    public HomeRecordAdapter(Context context) {
        super(context);
    }

    public void setRecords(UseLogList records) {
        this.records = records;
    }

    public List<UseLog> getRecords() {
        return getAllData();
    }

    public void clearRecords() {
        clear();
    }

    public void setCommentStatusList(RecordCommentStatusList commentStatusList) {
        this.commentStatusList = commentStatusList;
    }

    @Override
    public int getViewType(int position) {
        return getItem(position).getType();
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        final com.sellarel.cloud.home.history.BaseViewHolder<UseLog> row = rows.createHolder(parent, viewType);
        return new BaseViewHolder<UseLog>(row.itemView) {
            @Override
            public void setData(UseLog data) {
                row.bind(data);
            }
        };
    }

    @Override
    public void update(Observable observable, Object arg) {
        // Only main-thread notifications redraw, as in HomeRecyclerAdapter.
        if (Looper.myLooper() != Looper.getMainLooper() || records == null) {
            return;
        }
        List<UseLog> logs = records.snapshot();
        int shown = getCount();
        if (logs.size() < shown || !logs.subList(0, shown).equals(getAllData())) {
            setNotifyOnChange(false);
            clear();
            setNotifyOnChange(true);
            shown = 0;
        }
        addAll(logs.subList(shown, logs.size()));
    }
}
