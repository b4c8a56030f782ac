/*
 * Binds a ServiceInfo item to a suspension notice. When the item is flagged as suspended, a frame
 * shows its description and a formatted suspend date and the list is hidden; otherwise the frame
 * is gone and the list is shown. setItem stores the item, registers it as observed slot 0 and sets
 * dirty bit 0x1. onFieldChange sets the same bit when the item notifies a whole-object change, and
 * invalidateAll sets 0x2. executeBindings takes and clears the bits under the lock and, if either
 * is set, recomputes all four bound views from the current item.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.subscribe.R;
import com.sellarel.subscribe.model.ServiceInfo;

public class FetalReadBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    // views
    public final FrameLayout frameLayout;
    public final ImageView ivFetalRead;
    public final LinearLayout llCategoryEmpty;
    public final RelativeLayout llFetalRead;
    /**
     * The root and the two private text views carry bound values and are written only inside
     * executeBindings, never by callers.
     */
    private final LinearLayout linearLayout;
    // variables
    private ServiceInfo item;
    private final TextView firstText;
    private final TextView dateText;
    public final RecyclerView rvDescription;
    public final RecyclerView recyclerView;
    public final TextView tvFetalRead;
    public final LinearLayout tvFspNoProjectPrompt;
    // runtime
    private long mDirtyFlags = -1;

    static {
        // Slots 0 to 4 are absent here because they hold the root and the bound views (frame, two
        // texts, list), whose tags the constructor clears.
        sViewsWithIds.put(R.id.rv_description, 5);
        sViewsWithIds.put(R.id.ll_fetal_read, 6);
        sViewsWithIds.put(R.id.iv_fetal_read, 7);
        sViewsWithIds.put(R.id.tv_fetal_read, 8);
        sViewsWithIds.put(R.id.ll_category_empty, 9);
        sViewsWithIds.put(R.id.tv_fsp_no_project_prompt, 10);
    }

    public FetalReadBinding(DataBindingComponent bindingComponent, View root) {
        // Reserves one observed-object slot, the one setItem fills through updateRegistration(0,
        // ...).
        super(bindingComponent, root, 1);
        // 11 slots cover indexes 0 to 10, the highest being tv_fsp_no_project_prompt.
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.frameLayout = (FrameLayout) bindings[1];
        this.frameLayout.setTag(null);
        this.ivFetalRead = (ImageView) bindings[7];
        this.llCategoryEmpty = (LinearLayout) bindings[9];
        this.llFetalRead = (RelativeLayout) bindings[6];
        this.linearLayout = (LinearLayout) bindings[0];
        this.linearLayout.setTag(null);
        this.firstText = (TextView) bindings[2];
        this.firstText.setTag(null);
        this.dateText = (TextView) bindings[3];
        this.dateText.setTag(null);
        this.rvDescription = (RecyclerView) bindings[5];
        this.recyclerView = (RecyclerView) bindings[4];
        this.recyclerView.setTag(null);
        this.tvFetalRead = (TextView) bindings[8];
        this.tvFspNoProjectPrompt = (LinearLayout) bindings[10];
        setRootTag(root);
        invalidateAll();
    }

    public void setItem(ServiceInfo info) {
        // Registers the item as local field 0, so its change notifications are routed to
        // onFieldChange case 0.
        updateRegistration(0, info);
        this.item = info;
        synchronized (this) {
            // 0x1 marks the item as changed. executeBindings tests it together with 0x2 through
            // the 0x3 mask.
            mDirtyFlags |= 0x1L;
        }
        // Notifies this binding's property listeners before the rebind is requested.
        notifyPropertyChanged(93);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 alone passes the 0x3 test in executeBindings, so the views are refreshed even if
            // setItem was never called.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                // Local field 0 is the item registered by setItem; no other id is observed.
                return onChangeItem((ServiceInfo) object, fieldId);
        }
        return false;
    }

    private boolean onChangeItem(ServiceInfo Item, int fieldId) {
        // Only field id 0, the whole-object notification, marks the item dirty. Changes to a
        // single property return false and cause no rebind.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The field is read once, so the whole pass works on one item even if setItem runs
        // meanwhile.
        ServiceInfo info = this.item;
        String suspendTimeText = null;
        // Stays 0 (View.VISIBLE) unless the item is suspended, so a null or non-suspended item
        // shows the list.
        int recyclerViewVisibility = 0;
        String suspendDesc;
        int frameLayoutVisibility;

        if ((dirtyFlags & 0x3L) != 0) {
            long suspendTime;
            boolean suspended;
            // A null item counts as not suspended, with time 0 and no description. The frame is
            // hidden and the description cleared, while the date text still gets the formatted
            // value of time 0.
            if (info != null) {
                // read item.suspendTime
                suspendTime = info.getSuspendTime();
                // read item.suspendedFlag
                suspended = info.isSuspendedFlag();
                // read item.suspendDesc
                suspendDesc = info.getSuspendDesc();
            } else {
                suspendDesc = null;
                suspended = false;
                suspendTime = 0L;
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (suspended) {
                    dirtyFlags |= 0x8L;
                    dirtyFlags |= 0x20L;
                } else {
                    dirtyFlags |= 0x4L;
                    dirtyFlags |= 0x10L;
                }
            }
            // suspend time is stored in seconds
            long suspendTimeMillis = suspendTime * 1000L;
            // The two visibilities are set as opposites: suspended shows the frame and hides the
            // list, otherwise the frame is GONE and the list stays visible.
            frameLayoutVisibility = suspended ? View.VISIBLE : View.GONE;
            if (suspended) {
                recyclerViewVisibility = View.GONE;
            }
            // Formats with the pattern of DateUtils.dateFormat. For example, a suspendTime of 60
            // becomes 60000 ms, one minute after the epoch, before formatting.
            suspendTimeText = com.sellarel.framework.util.DateUtils.format(suspendTimeMillis, com.sellarel.framework.util.DateUtils.dateFormat.toPattern());
        } else {
            // These values only satisfy definite assignment: the write-back below uses the same
            // mask, so they never reach a view.
            suspendDesc = null;
            frameLayoutVisibility = 0;
        }

        // All four views are written together, so they always reflect the same item.
        if ((dirtyFlags & 0x3L) != 0) {
            this.frameLayout.setVisibility(frameLayoutVisibility);
            TextViewBindingAdapter.setText(this.firstText, suspendDesc);
            TextViewBindingAdapter.setText(this.dateText, suspendTimeText);
            this.recyclerView.setVisibility(recyclerViewVisibility);
        }
    }

}
