/*
 * Holds typed references to the seven id-bearing views of a form layout: date and type selector
 * rows with their texts, an image list, a remark input and a submit button. The constructor maps
 * them once from the inflated root and then marks the binding dirty. Since there are no variables
 * or observed objects, a bind pass does nothing beyond clearing that mark.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.mcloud.rafy.R;

/**
 * Binding of the fragment_add_finger_karte layout: finds its views by id. It has no variables, so
 * a bind pass only clears the dirty flag.
 */
public class FragmentAddFingerKarteBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slot 0 of the mapped array is the root, so these ids take slots 1 through 7, in the order
     * the constructor casts them.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.date_selector, 1);
        sViewsWithIds.put(R.id.date_text, 2);
        sViewsWithIds.put(R.id.image_list, 3);
        sViewsWithIds.put(R.id.remark_input, 4);
        sViewsWithIds.put(R.id.submit_button, 5);
        sViewsWithIds.put(R.id.type_selector, 6);
        sViewsWithIds.put(R.id.type_text, 7);
    }

    public final LinearLayout dateSelector;
    public final TextView dateText;
    public final RecyclerView imageList;
    public final EditText remarkInput;
    public final TextView submitButton;
    public final LinearLayout typeSelector;
    public final TextView typeText;
    private final LinearLayout rootLayout;
    /**
     * Guarded by the lock on this binding; any nonzero value makes hasPendingBindings return true.
     */
    private long dirtyFlags = -1L;

    public FragmentAddFingerKarteBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Eight slots: seven ids plus the root. Adding an id means raising this count and giving
        // the id its slot above.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.dateSelector = (LinearLayout) bindings[1];
        this.dateText = (TextView) bindings[2];
        this.imageList = (RecyclerView) bindings[3];
        this.remarkInput = (EditText) bindings[4];
        this.submitButton = (TextView) bindings[5];
        this.typeSelector = (LinearLayout) bindings[6];
        this.typeText = (TextView) bindings[7];
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the root's plain tag, then setRootTag stores this binding on the root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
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
        // Returns false because no observable fields are registered, so nothing here needs a
        // rebind.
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
