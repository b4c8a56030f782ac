/*
 * Holds the views of a two-option type selection screen, found once in the constructor.
 * mapBindings walks the root and fills an array whose slot numbers come from sViewsWithIds and
 * sIncludes, and the constructor casts each slot to its field. The included toolbar has its own
 * binding, registered as a child, so invalidateAll, hasPendingBindings and executeBindings all
 * pass through to it.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.mcloud.rafy.R;

/**
 * Binding of the activity_blood_pressure_type_select layout: finds its views by id. It has no
 * variables, so a bind pass only clears the dirty flag.
 */
public class ActivityBloodPressureTypeSelectBinding extends ViewDataBinding {

    /**
     * Describes the toolbar layout included under the root (parent slot 0).
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        // The toolbar included in the root takes slot 4.
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(0, new String[]{"tool_bar_img_txt"}, new int[]{4}, new int[]{R.layout.tool_bar_img_txt});
        sViewsWithIds = new SparseIntArray();
        // These slot numbers must match the casts in the constructor; slot 0 is the root.
        sViewsWithIds.put(R.id.btn_type_one, 1);
        sViewsWithIds.put(R.id.btn_type_zero, 2);
        sViewsWithIds.put(R.id.measure_layout, 3);
    }

    public final TextView btnTypeOne;
    public final TextView btnTypeZero;
    public final LinearLayout measureLayout;
    public final ToolbarBinding title;
    private final LinearLayout rootLayout;
    /**
     * Starts fully dirty until invalidateAll in the constructor sets it to 1.
     */
    private long dirtyFlags = -1L;

    public ActivityBloodPressureTypeSelectBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 5 slots: the root, three views and the toolbar.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.btnTypeOne = (TextView) bindings[1];
        this.btnTypeZero = (TextView) bindings[2];
        this.measureLayout = (LinearLayout) bindings[3];
        this.title = (ToolbarBinding) bindings[4];
        // Makes the toolbar binding a child, so it is bound along with this one.
        setContainedBinding(this.title);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Ties this binding to the root view after the root's own tag has been cleared.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The lock guards dirtyFlags, which executeBindings reads and clears under the same lock.
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        title.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Even with its own flag clear, the screen is pending while the toolbar still is.
        return title.hasPendingBindings();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound, so a field change never asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The flags are taken and cleared under the lock, so an invalidate during the pass
            // sets them again and leads to another pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Runs the toolbar's pending bindings as part of this pass.
        executeBindingsOn(title);
    }
}
