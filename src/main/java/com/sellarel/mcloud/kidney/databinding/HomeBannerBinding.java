/*
 * Wraps an inflated home page layout with a banner, a tab indicator, a pager, a tag panel with its
 * own list, and a no-network panel with a reload button. Twelve view ids map to slots 1 to 12, and
 * slot 0 is the root. The constructor fills a 13-slot array with mapBindings, casts each slot to
 * the field's view type, then tags the root and marks the binding dirty. The dirty flag is the
 * only shared state; markDirty, hasPendingBindings and executeBindings all read or write it under
 * the instance lock. No values are bound, so a rebind only clears the flag.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.viewpager.PageEnableViewPager;
import com.sellarel.widget.viewpager.TabPagePatientIndicator;

public class HomeBannerBinding extends ViewDataBinding {


    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    public final ConvenientBanner convenientBanner;
    public final TabPagePatientIndicator indicator;
    public final ImageView ivClose;
    public final ImageView ivMore;
    public final LinearLayout llContent;
    public final LinearLayout llNoNet;
    public final RelativeLayout rlTags;
    public final RelativeLayout rlTagsContent;
    public final RecyclerView rvList;
    public final TextView tvComplete;
    public final TextView tvReload;
    public final PageEnableViewPager viewpager;
    private final RelativeLayout rlRoot;
    /**
     * Starts with every bit set (-1L) so the binding counts as pending from construction;
     * markDirty narrows it to 1 and executeBindings clears it to 0.
     */
    private long dirtyFlags = -1L;

    static {
        // Slot numbers here are the indexes the constructor reads; changing one means changing the
        // matching bindings[...] cast as well, or a field receives the wrong view.
        viewsWithIds.put(R.id.ll_content, 1);
        viewsWithIds.put(R.id.convenientBanner, 2);
        viewsWithIds.put(R.id.indicator, 3);
        viewsWithIds.put(R.id.iv_more, 4);
        viewsWithIds.put(R.id.viewpager, 5);
        viewsWithIds.put(R.id.rl_tags, 6);
        viewsWithIds.put(R.id.rl_tags_content, 7);
        viewsWithIds.put(R.id.iv_close, 8);
        viewsWithIds.put(R.id.rv_list, 9);
        viewsWithIds.put(R.id.tv_complete, 10);
        viewsWithIds.put(R.id.ll_no_net, 11);
        viewsWithIds.put(R.id.tv_reload, 12);
    }

    public HomeBannerBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Size 13 is the highest slot (12) plus one for the root at slot 0.
        final Object[] bindings = mapBindings(bindingComponent, root, 13, includes, viewsWithIds);
        // Fields are assigned in name order rather than slot order; what links a field to its view
        // is the index, for example convenientBanner reads slot 2, which R.id.convenientBanner
        // maps to.
        this.convenientBanner = (ConvenientBanner) bindings[2];
        this.indicator = (TabPagePatientIndicator) bindings[3];
        this.ivClose = (ImageView) bindings[8];
        this.ivMore = (ImageView) bindings[4];
        this.llContent = (LinearLayout) bindings[1];
        this.llNoNet = (LinearLayout) bindings[11];
        // Slot 0 is the layout's root, which has no entry in viewsWithIds and is kept private.
        this.rlRoot = (RelativeLayout) bindings[0];
        this.rlRoot.setTag(null);
        this.rlTags = (RelativeLayout) bindings[6];
        this.rlTagsContent = (RelativeLayout) bindings[7];
        this.rvList = (RecyclerView) bindings[9];
        this.tvComplete = (TextView) bindings[10];
        this.tvReload = (TextView) bindings[12];
        this.viewpager = (PageEnableViewPager) bindings[5];
        setRootTag(root);
        // The final step, after all fields are set, so a rebind cannot run before the views are
        // assigned.
        markDirty();
    }

    public void markDirty() {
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
