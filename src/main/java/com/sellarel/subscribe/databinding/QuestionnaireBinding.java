/*
 * Writes the text of one NamedValue into a single TextView, using the value's toString. Two dirty
 * bits steer the rebind: 0x1 means setItem supplied a new value, and 0x2 means invalidateAll asked
 * for everything. executeBindings redraws when either bit is set. The item is not registered as
 * observable, so edits inside a NamedValue only show after setItem is called again or the binding
 * is invalidated.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.mcloud.rafy.R;
import com.sellarel.questionnaire.model.NamedValue;

/**
 * Binds one core data line of a follow-up report: the name and value as NamedValue writes them.
 */
public class QuestionnaireBinding extends ViewDataBinding {

    /**
     * Null because the layout includes no other binding layouts.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Only value_text is mapped, to slot 1, after the root in slot 0.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.value_text, 1);
    }

    public final TextView valueText;
    private final LinearLayout rootLayout;
    /**
     * This is the current value; it may be null, and then the label is bound to null text.
     */
    private NamedValue item;
    /**
     * Bit 0x1 marks a new item and bit 0x2 a full invalidation; -1 sets both until the constructor
     * runs.
     */
    private long dirtyFlags = -1L;

    public QuestionnaireBinding(DataBindingComponent bindingComponent, View root) {
        // The 0 is the count of observable fields, which matches setItem never calling
        // updateRegistration.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.valueText = (TextView) bindings[1];
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the root's library tag once mapBindings has resolved it.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns 0x2 to drop any earlier bits, since a full rebind covers them.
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

    public void setItem(NamedValue item) {
        // The item is stored without registering a listener, so property changes on it trigger
        // nothing here.
        this.item = item;
        synchronized (this) {
            // ORs in 0x1 to keep a pending 0x2. For example, right after construction the flags
            // are 0x2 and become 0x3.
            dirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    public NamedValue getItem() {
        return item;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No field was registered, so every notice is ignored.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        String text = null;
        // Mask 0x3 tests both bits. A flag value of 0x1, 0x2 or 0x3 enters, while 0 skips both
        // blocks and leaves the view untouched.
        if ((dirtyFlags & 0x3L) != 0 && item != null) {
            text = item.toString();
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // When the item is null, text is still null here, so the label is set to null text.
            TextViewBindingAdapter.setText(this.valueText, text);
        }
    }
}
