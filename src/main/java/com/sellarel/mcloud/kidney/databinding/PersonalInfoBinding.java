/*
 * Gives typed access to a scrollable form with a banner, four rows for gender, height, weight and
 * labor, and a commit text. mapBindings fills twelve slots from the inflated tree; the constructor
 * casts slot 0 to the private root ScrollView and slots 1 to 11 to the public fields, then tags
 * the root and marks it dirty. Height and weight come back as AutoEditText inputs while gender and
 * labor are plain texts. No variables are bound, so callers fill and read every view themselves.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.view.View;

import com.sellarel.mcloud.kidney.R;

public class PersonalInfoBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots go in pairs: each row container precedes its value view, so relay_gender is 3 and
     * tv_personal_gender 4, relay_height 5 and tv_personal_tall 6, relay_weight 7 and
     * tv_personal_weight 8, relay_labor 9 and tv_personal_labor 10.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.rl_banner, 1);
        sViewsWithIds.put(R.id.tv_banner_text, 2);
        sViewsWithIds.put(R.id.relay_gender, 3);
        sViewsWithIds.put(R.id.tv_personal_gender, 4);
        sViewsWithIds.put(R.id.relay_height, 5);
        sViewsWithIds.put(R.id.tv_personal_tall, 6);
        sViewsWithIds.put(R.id.relay_weight, 7);
        sViewsWithIds.put(R.id.tv_personal_weight, 8);
        sViewsWithIds.put(R.id.relay_labor, 9);
        sViewsWithIds.put(R.id.tv_personal_labor, 10);
        sViewsWithIds.put(R.id.tv_commit, 11);
    }
    // views
    public final android.widget.LinearLayout genderLayout;
    public final android.widget.LinearLayout heightLayout;
    public final android.widget.LinearLayout laborLayout;
    public final android.widget.LinearLayout weightLayout;
    private final android.widget.ScrollView rootScroll;
    public final android.widget.RelativeLayout bannerLayout;
    public final android.widget.TextView bannerText;
    public final android.widget.TextView commitText;
    public final android.widget.TextView genderText;
    public final android.widget.TextView laborText;
    public final com.sellarel.widget.AutoEditText heightInput;
    public final com.sellarel.widget.AutoEditText weightInput;
    /**
     * All bits set at first, so hasPendingBindings is true until the first pass.
     */
    private long mDirtyFlags = -1L;

    public PersonalInfoBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Twelve slots: the root plus eleven mapped ids, so the count must stay one above the
        // largest index, 11.
        final Object[] bindings = mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);
        this.rootScroll = (android.widget.ScrollView) bindings[0];
        this.rootScroll.setTag(null);
        // The relay_* rows are cast to LinearLayout; if the layout used another view type for
        // them, construction would fail with a ClassCastException.
        this.genderLayout = (android.widget.LinearLayout) bindings[3];
        this.heightLayout = (android.widget.LinearLayout) bindings[5];
        this.laborLayout = (android.widget.LinearLayout) bindings[9];
        this.weightLayout = (android.widget.LinearLayout) bindings[7];
        this.bannerLayout = (android.widget.RelativeLayout) bindings[1];
        this.bannerText = (android.widget.TextView) bindings[2];
        this.commitText = (android.widget.TextView) bindings[11];
        this.genderText = (android.widget.TextView) bindings[4];
        this.laborText = (android.widget.TextView) bindings[10];
        // Slot 6 is tv_personal_tall, yet it is cast to AutoEditText and exposed as heightInput;
        // the same holds for slot 8 and weightInput.
        this.heightInput = (com.sellarel.widget.AutoEditText) bindings[6];
        this.weightInput = (com.sellarel.widget.AutoEditText) bindings[8];
        // Stores this binding on the root view, then invalidateAll schedules the first empty pass.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Sets the one dirty bit under the lock and requests a rebind.
     */
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads and zeroes the flags; no expression writes into the form, so typed input is left
     * alone.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    /**
     * Without observable fields no id can match, so no change is ever reported.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

}
