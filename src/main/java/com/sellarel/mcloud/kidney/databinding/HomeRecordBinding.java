/*
 * Holds direct references to the twenty views with ids on the home record screen, plus one dirty
 * bit for the data-binding framework. The constructor resolves every view in one mapBindings pass
 * over the view tree, then marks the binding dirty. The framework later calls executeBindings,
 * which resets the bit, and hasPendingBindings reports whether that has happened yet. Every read
 * and write of the bit holds the binding's lock.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.sellarel.mcloud.rafy.R;

/**
 * Binding of the fragment_home_record layout: finds its views by id. It has no variables, so a
 * bind pass only clears the dirty flag.
 */
public class HomeRecordBinding extends ViewDataBinding {

    /**
     * Null because the layout includes no other binding layouts, so mapBindings has no included
     * bindings to create.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the array that mapBindings returns. Slot 0 is the root, so
     * ids start at 1, and the highest slot, 20, must stay below the count of 21 passed in the
     * constructor.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_check_list, 1);
        sViewsWithIds.put(R.id.iv_extraneal, 2);
        sViewsWithIds.put(R.id.iv_hemodialysis, 3);
        sViewsWithIds.put(R.id.iv_karte, 4);
        sViewsWithIds.put(R.id.iv_measure1, 5);
        sViewsWithIds.put(R.id.iv_measure2, 6);
        sViewsWithIds.put(R.id.iv_measure3, 7);
        sViewsWithIds.put(R.id.iv_medicine, 8);
        sViewsWithIds.put(R.id.iv_more, 9);
        sViewsWithIds.put(R.id.ll_measure1, 10);
        sViewsWithIds.put(R.id.ll_measure2, 11);
        sViewsWithIds.put(R.id.ll_measure3, 12);
        sViewsWithIds.put(R.id.ll_scheme_f, 13);
        sViewsWithIds.put(R.id.ll_scheme_g, 14);
        sViewsWithIds.put(R.id.recycler_view, 15);
        sViewsWithIds.put(R.id.tv_all_archive, 16);
        sViewsWithIds.put(R.id.tv_measure1, 17);
        sViewsWithIds.put(R.id.tv_measure2, 18);
        sViewsWithIds.put(R.id.tv_measure3, 19);
        sViewsWithIds.put(R.id.tv_more, 20);
    }

    public final ImageView ivCheckList;
    public final ImageView ivExtraneal;
    public final ImageView ivHemodialysis;
    public final ImageView ivKarte;
    public final ImageView ivMeasure1;
    public final ImageView ivMeasure2;
    public final ImageView ivMeasure3;
    public final ImageView ivMedicine;
    public final ImageView ivMore;
    public final LinearLayout llMeasure1;
    public final LinearLayout llMeasure2;
    public final LinearLayout llMeasure3;
    public final LinearLayout llSchemeF;
    public final LinearLayout llSchemeG;
    public final EasyRecyclerView recyclerView;
    public final TextView tvAllArchive;
    public final TextView tvMeasure1;
    public final TextView tvMeasure2;
    public final TextView tvMeasure3;
    public final TextView tvMore;
    private final LinearLayout rootLayout;
    /**
     * Starts with all bits set and is reset to 1 by invalidateAll in the constructor; only zero
     * means no bind pass is pending.
     */
    private long dirtyFlags = -1L;

    public HomeRecordBinding(DataBindingComponent bindingComponent, View root) {
        // The 0 says the binding observes no fields, which is why onFieldChange never has anything
        // to react to.
        super(bindingComponent, root, 0);
        // Each cast below must name the type of the view at the slot given to its id above, or it
        // fails here with ClassCastException. A slot whose id is not in the layout stays null.
        final Object[] bindings = mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds);
        this.ivCheckList = (ImageView) bindings[1];
        this.ivExtraneal = (ImageView) bindings[2];
        this.ivHemodialysis = (ImageView) bindings[3];
        this.ivKarte = (ImageView) bindings[4];
        this.ivMeasure1 = (ImageView) bindings[5];
        this.ivMeasure2 = (ImageView) bindings[6];
        this.ivMeasure3 = (ImageView) bindings[7];
        this.ivMedicine = (ImageView) bindings[8];
        this.ivMore = (ImageView) bindings[9];
        this.llMeasure1 = (LinearLayout) bindings[10];
        this.llMeasure2 = (LinearLayout) bindings[11];
        this.llMeasure3 = (LinearLayout) bindings[12];
        this.llSchemeF = (LinearLayout) bindings[13];
        this.llSchemeG = (LinearLayout) bindings[14];
        this.recyclerView = (EasyRecyclerView) bindings[15];
        this.tvAllArchive = (TextView) bindings[16];
        this.tvMeasure1 = (TextView) bindings[17];
        this.tvMeasure2 = (TextView) bindings[18];
        this.tvMeasure3 = (TextView) bindings[19];
        this.tvMore = (TextView) bindings[20];
        this.rootLayout = (LinearLayout) bindings[0];
        // The root's tag is cleared, and then setRootTag stores this binding on the root view so
        // the binding can be found again from that view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Makes hasPendingBindings true and schedules the first bind pass.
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
