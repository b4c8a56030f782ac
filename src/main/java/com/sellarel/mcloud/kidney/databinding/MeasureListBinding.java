/*
 * Exposes the measurement list screen: a recycler list, an empty-state layout with its text and an
 * included image-and-text toolbar binding held as a ToolbarBinding. A five-slot tree walk in the
 * constructor fills every field. Slot 0 is the root, slot 1 the toolbar and slots 2 to 4 the views
 * with IDs. dirtyFlags together with the toolbar's own state decide whether a rebind is pending,
 * and executing it clears the flags and runs the toolbar.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.ResizeLinearLayout;

public class MeasureListBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        // The include sits under the root in slot 0 and is placed at slot 1, so the three ID'd
        // views take slots 2 to 4.
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(0, new String[]{"tool_bar_img_txt"}, new int[]{1}, new int[]{R.layout.tool_bar_img_txt});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rlv, 2);
        sViewsWithIds.put(R.id.ll_meaure_empty, 3);
        sViewsWithIds.put(R.id.tv_empty_measure, 4);
    }

    /**
     * -1 sets every bit, so the binding starts out as pending.
     */
    private long dirtyFlags = -1L;
    public final LinearLayout emptyLayout;
    public final TextView emptyMeasureText;
    public final RecyclerView recyclerView;
    private final ResizeLinearLayout rootLayout;
    public final ToolbarBinding toolBar;

    public MeasureListBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.toolBar = (ToolbarBinding) bindings[1];
        // Sets this binding as the toolbar's container so that toolbar changes schedule a rebind
        // here.
        setContainedBinding(this.toolBar);
        this.emptyLayout = (LinearLayout) bindings[3];
        this.rootLayout = (ResizeLinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.recyclerView = (RecyclerView) bindings[2];
        this.emptyMeasureText = (TextView) bindings[4];
        setRootTag(root);
        invalidateAllBindings();
    }

    public void invalidateAllBindings() {
        synchronized (this) {
            // A full invalidate writes 2 and cascades to the toolbar before it schedules the
            // rebind.
            dirtyFlags = 2;
        }
        toolBar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Returns true when the toolbar has work, even if this binding's flags are zero.
        if (toolBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeToolBarImgTxt((ToolbarBinding) object, fieldId);
        }
        return false;
    }

    /**
     * Field id 0 ORs in bit 0x1 under the lock and returns true. Every other id returns false.
     */
    private boolean onChangeToolBarImgTxt(ToolbarBinding ToolBarImgTxt, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    dirtyFlags |= 0x1;
                }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirty;
        synchronized (this) {
            // Clears the flags atomically with reading them, then executes the toolbar binding in
            // place.
            dirty = dirtyFlags;
            dirtyFlags = 0;
        }
        executeBindingsOn(toolBar);
    }
}
