/*
 * Wraps an inflated medical-tools panel: five entries, each a container, an icon and a label, plus
 * an all-archive label and an empty-state container. The static table maps 17 ids to slots 1 to
 * 17, and the constructor has mapBindings fill an 18-slot array and casts each slot to its field.
 * dirtyFlags is shared by markDirty, hasPendingBindings and executeBindings, each reading or
 * writing it under the instance lock. With no bound values, a rebind pass only clears the flag.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.mcloud.kidney.R;

public class MedicalToolsBinding extends ViewDataBinding {


    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    public final ImageView ivCheckList;
    public final ImageView ivExtraneal;
    public final ImageView ivHemodialysis;
    public final ImageView ivKarte;
    public final ImageView ivMedicine;
    public final LinearLayout llCheckList;
    public final LinearLayout llExtraneal;
    public final LinearLayout llHemodialysis;
    public final LinearLayout llKarte;
    public final LinearLayout llMedicine;
    /**
     * Typed as LinearLayout, so the view with id rl_empty must be a LinearLayout or subclass, or
     * the cast at slot 17 throws.
     */
    public final LinearLayout rlEmpty;
    public final TextView tvAllArchive;
    public final TextView tvCheckList;
    public final TextView tvExtraneal;
    public final TextView tvHemodialysis;
    public final TextView tvKarte;
    public final TextView tvMedicine;
    private final LinearLayout llRoot;
    /**
     * Starts at -1L so a fresh binding reports pending work; later it holds 1 after markDirty and
     * 0 after executeBindings.
     */
    private long dirtyFlags = -1L;

    static {
        // Entries come in triples of container, icon and label in consecutive slots, for example
        // hemodialysis uses 1, 2 and 3, and karte uses 13, 14 and 15.
        viewsWithIds.put(R.id.ll_hemodialysis, 1);
        viewsWithIds.put(R.id.iv_hemodialysis, 2);
        viewsWithIds.put(R.id.tv_hemodialysis, 3);
        viewsWithIds.put(R.id.ll_extraneal, 4);
        viewsWithIds.put(R.id.iv_extraneal, 5);
        viewsWithIds.put(R.id.tv_extraneal, 6);
        viewsWithIds.put(R.id.ll_medicine, 7);
        viewsWithIds.put(R.id.iv_medicine, 8);
        viewsWithIds.put(R.id.tv_medicine, 9);
        viewsWithIds.put(R.id.ll_check_list, 10);
        viewsWithIds.put(R.id.iv_check_list, 11);
        viewsWithIds.put(R.id.tv_check_list, 12);
        viewsWithIds.put(R.id.ll_karte, 13);
        viewsWithIds.put(R.id.iv_karte, 14);
        viewsWithIds.put(R.id.tv_karte, 15);
        // The two standalone views take the last slots, 16 and 17, after the five triples (5 × 3 =
        // 15).
        viewsWithIds.put(R.id.tv_all_archive, 16);
        viewsWithIds.put(R.id.rl_empty, 17);
    }

    public MedicalToolsBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Size 18 is the highest slot (17) plus one for the root at slot 0.
        final Object[] bindings = mapBindings(bindingComponent, root, 18, includes, viewsWithIds);
        // Each cast reads the slot the static table gave that id; for example ivCheckList reads
        // slot 11 from iv_check_list.
        this.ivCheckList = (ImageView) bindings[11];
        this.ivExtraneal = (ImageView) bindings[5];
        this.ivHemodialysis = (ImageView) bindings[2];
        this.ivKarte = (ImageView) bindings[14];
        this.ivMedicine = (ImageView) bindings[8];
        this.llCheckList = (LinearLayout) bindings[10];
        this.llExtraneal = (LinearLayout) bindings[4];
        this.llHemodialysis = (LinearLayout) bindings[1];
        this.llKarte = (LinearLayout) bindings[13];
        this.llMedicine = (LinearLayout) bindings[7];
        this.llRoot = (LinearLayout) bindings[0];
        // Clears the root's tag after mapping so setRootTag below can attach this binding.
        this.llRoot.setTag(null);
        this.rlEmpty = (LinearLayout) bindings[17];
        this.tvAllArchive = (TextView) bindings[16];
        this.tvCheckList = (TextView) bindings[12];
        this.tvExtraneal = (TextView) bindings[6];
        this.tvHemodialysis = (TextView) bindings[3];
        this.tvKarte = (TextView) bindings[15];
        this.tvMedicine = (TextView) bindings[9];
        setRootTag(root);
        // Called last so the rebind it schedules runs only after every field is assigned.
        markDirty();
    }

    public void markDirty() {
        // The lock matches the one in executeBindings, so setting and clearing the flag cannot
        // interleave.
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
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // batch finished
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
