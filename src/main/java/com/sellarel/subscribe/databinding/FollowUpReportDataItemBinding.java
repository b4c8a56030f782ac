/*
 * Keeps references to a link text, a linear layout and two recycler views, and stores a Message2
 * for callers to read back. setItem and invalidateAll set bits in dirtyFlags and schedule a pass.
 * executeBindings clears those bits and writes no view, so the item reaches no view through this
 * class.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.mcloud.rafy.R;
import com.sellarel.subscribe.model.Message2;

/**
 * Binding of the report part of a follow-up message row; the row holder fills its views.
 */
public class FollowUpReportDataItemBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slots 1 to 4 receive the link, the layout and the two lists in that order; the
        // constructor's casts must use these slot numbers.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.report_link, 1);
        sViewsWithIds.put(R.id.core_data_layout, 2);
        sViewsWithIds.put(R.id.core_data_list, 3);
        sViewsWithIds.put(R.id.questionnaire_list, 4);
    }

    public final TextView reportLink;
    public final LinearLayout coreDataLayout;
    public final RecyclerView coreDataList;
    public final RecyclerView questionnaireList;
    private final LinearLayout rootLayout;
    private Message2 item;
    /**
     * Bit 0x1 means the item changed and 0x2 means everything is invalid; -1 keeps every bit set
     * until the constructor runs invalidateAll.
     */
    private long dirtyFlags = -1L;

    public FollowUpReportDataItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.reportLink = (TextView) bindings[1];
        this.coreDataLayout = (LinearLayout) bindings[2];
        this.coreDataList = (RecyclerView) bindings[3];
        this.questionnaireList = (RecyclerView) bindings[4];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This assigns instead of OR-ing, so a pending 0x3 becomes 0x2. hasPendingBindings
            // only tests for nonzero, so a pass stays pending either way.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void setItem(Message2 item) {
        // The item is stored before the flag is set and the rebind is requested after, so a
        // scheduled pass finds the new value in place.
        this.item = item;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    public Message2 getItem() {
        return item;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
}
