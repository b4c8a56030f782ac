/*
 * Binds a ServiceInfo model to a status header. The title goes into statusText, and one status
 * value decides whether the status icon, pop layout and divider are shown. setModel() and model
 * notifications set bits 0x1, 0x2 or 0x4 in dirtyFlags, and invalidateAll() sets 0x8.
 * executeBindings() clears the flags and rewrites only the views whose mask is hit. The pop
 * button, status menu and fragment container are only looked up and exposed, never bound.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.subscribe.R;
import com.sellarel.subscribe.model.ServiceInfo;
import com.sellarel.subscribe.widget.StatusMenu;
import com.sellarel.widget.PopMenuButton;

public class StatusMenuBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final ImageView actionbarLeft;
    public final Toolbar cloudToolbar;
    public final FrameLayout fragmentMessage;
    public final PopMenuButton popButton;
    public final StatusMenu statusMenu;
    public final TextView statusText;
    public final ImageView statusIcon;
    private final LinearLayout rootLayout;
    private final RelativeLayout popLayout;
    private final View divider;

    private ServiceInfo model;

    /**
     * All bits are set until the constructor's invalidateAll() replaces them with 0x8.
     */
    private long dirtyFlags = -1;

    static {
        // Id-only views take slots 5 to 9; slots 0 to 4 hold the root and the four views with
        // expressions.
        sViewsWithIds.put(R.id.cloud_toolbar, 5);
        sViewsWithIds.put(com.sellarel.widget.R.id.actionbar_left, 6);
        sViewsWithIds.put(R.id.popButton, 7);
        sViewsWithIds.put(R.id.fragment_message, 8);
        sViewsWithIds.put(R.id.status_menu, 9);
    }

    public StatusMenuBinding(DataBindingComponent bindingComponent, View root) {
        // One observable local field: the model at local id 0.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.actionbarLeft = (ImageView) bindings[6];
        this.statusIcon = (ImageView) bindings[2];
        this.statusIcon.setTag(null);
        this.cloudToolbar = (Toolbar) bindings[5];
        this.fragmentMessage = (FrameLayout) bindings[8];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.popLayout = (RelativeLayout) bindings[3];
        this.popLayout.setTag(null);
        this.divider = (View) bindings[4];
        // The divider carries a visibility binding, so it is mapped by tag and its tag is cleared
        // like the other expression views.
        this.divider.setTag(null);
        this.popButton = (PopMenuButton) bindings[7];
        this.statusMenu = (StatusMenu) bindings[9];
        this.statusText = (TextView) bindings[1];
        this.statusText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Moves the change listener to the new model at local id 0 and sets bit 0x1, which both masks
     * contain, so title and visibility are both recomputed.
     */
    public void setModel(ServiceInfo model) {
        updateRegistration(0, model);
        this.model = model;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        // Reports property id 63 to listeners on this binding itself.
        notifyPropertyChanged(63);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Overwrites with the full-rebind bit 0x8, which both masks 0xd and 0xb include.
            dirtyFlags = 0x8L;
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

    @Override
    protected boolean onFieldChange(int localFieldId, Object obj, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onModelChanged((ServiceInfo) obj, fieldId);
        }
        return false;
    }

    /**
     * Maps model notifications to dirty bits: 0 (whole model) to 0x1, field 108 to 0x2, field 94
     * to 0x4. Other ids return false. 0x8 is the full-rebind bit set by invalidateAll().
     */
    private boolean onModelChanged(ServiceInfo Model, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == 108) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        } else if (fieldId == 94) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshots and clears under the lock, so changes made during the pass mark the next pass.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        final ServiceInfo modelValue = model;
        // Starts as 0 (View.VISIBLE) and changes only when the status is 1.
        int statusViewsVisibility = 0;
        String modelTitle;
        // 0xf covers both masks; otherwise the title stays null and no view is written.
        if ((dirtyFlags & 0xfL) != 0) {
            // Visibility is recomputed for a new model, field 94 or a full rebind, but not for a
            // title-only change (0x2).
            if ((dirtyFlags & 0xdL) != 0) {
                // The status is the model's field 94 (BR.serviceId). A null model reads as status 0,
                // which keeps the three views visible. Status 1 gives 8 (View.GONE).
                int modelStatus = modelValue != null ? modelValue.getServiceId() : 0;
                boolean statusNotOne = modelStatus != 1;
                if (statusNotOne) {
                    dirtyFlags |= 0x20L;
                } else {
                    dirtyFlags |= 0x10L;
                }
                // Status icon, pop layout and divider are hidden while the status is 1
                if (!statusNotOne) {
                    statusViewsVisibility = View.GONE;
                }
            }
            // Example: a field 108 notification sets 0x2, which hits 0xb but not 0xd, so only
            // statusText is rewritten.
            if ((dirtyFlags & 0xbL) != 0 && modelValue != null) {
                modelTitle = modelValue.getTitle();
            } else {
                modelTitle = null;
            }
        } else {
            modelTitle = null;
        }
        if ((dirtyFlags & 0xdL) != 0) {
            // All three views share one visibility value, so they always show or hide together.
            this.statusIcon.setVisibility(statusViewsVisibility);
            this.popLayout.setVisibility(statusViewsVisibility);
            this.divider.setVisibility(statusViewsVisibility);
        }
        if ((dirtyFlags & 0xbL) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.statusText, modelTitle);
        }
    }
}
