/*
 * Exposes a container layout, content and title labels and an image RecyclerView from an inflated
 * view tree, with the LinearLayout root kept private. All are located in one mapBindings pass in
 * the constructor. Nothing is bound into these views here, so any content has to be set by the
 * caller through the public fields. The single dirty bit is set by invalidateAll, reported by
 * hasPendingBindings and cleared by executeBindings.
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

/**
 * Binding of the follow_up_report_data_list_checklist_item_item layout: finds its views by id. It
 * has no variables, so a bind pass only clears the dirty flag.
 */
public class QuestionnaireImageBinding extends ViewDataBinding {

    /**
     * Null because the layout includes no other binding layouts.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slots 1 to 4 go to container, content_text, image_list and title_text in that order, and
        // the constructor casts them at the same indexes.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.container, 1);
        sViewsWithIds.put(R.id.content_text, 2);
        sViewsWithIds.put(R.id.image_list, 3);
        sViewsWithIds.put(R.id.title_text, 4);
    }

    /**
     * A nested LinearLayout mapped by id, separate from the private root layout.
     */
    public final LinearLayout container;
    public final TextView contentText;
    public final RecyclerView imageList;
    public final TextView titleText;
    private final LinearLayout rootLayout;
    /**
     * Stays -1 until invalidateAll sets it to 0x1, so the binding is dirty from the start.
     */
    private long dirtyFlags = -1L;

    public QuestionnaireImageBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The size 5 is the root plus four ids; the array must stay large enough for the highest
        // slot.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.container = (LinearLayout) bindings[1];
        this.contentText = (TextView) bindings[2];
        this.imageList = (RecyclerView) bindings[3];
        this.titleText = (TextView) bindings[4];
        this.rootLayout = (LinearLayout) bindings[0];
        // Removes the tag the library used to recognise the root.
        this.rootLayout.setTag(null);
        // Saves the binding on the root view so it can be found from the view later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x1 is the only bit, so it is assigned rather than ORed.
            dirtyFlags = 0x1L;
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor declared no observable fields, so no change is ever handled.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            // Clears the flags; no views are written because no variables exist.
            this.dirtyFlags = 0;
        }
    }
}
