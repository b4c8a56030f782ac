/*
 * Exposes the fifteen child views of a search screen as fields so calling code can drive them
 * directly. These are a toolbar with a back button, title and search text, a guide text and
 * divider, a banner, a search input, and result and department areas with their RecyclerViews. It
 * binds no variables and observes nothing; executeBindings only clears the flag that invalidateAll
 * sets.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.sellarel.subscribe.R;

public class SubscribeSearchBinding extends ViewDataBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes =
    null;
    /**
     * Each view id gets a fixed slot from 1 to 15, with slot 0 being the root; the ids come from
     * this module's R and from the R classes of com.sellarel.widget and com.sellarel.mcloud.rafy.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.cloud_toolbar, 1);
        sViewsWithIds.put(com.sellarel.widget.R.id.actionbar_left, 2);
        sViewsWithIds.put(R.id.toolbar_title, 3);
        sViewsWithIds.put(com.sellarel.mcloud.rafy.R.id.toolbar_search, 4);
        sViewsWithIds.put(R.id.guide, 5);
        sViewsWithIds.put(com.sellarel.mcloud.rafy.R.id.service_introduce, 6);
        sViewsWithIds.put(R.id.department, 7);
        sViewsWithIds.put(R.id.cet_sfs_search, 8);
        sViewsWithIds.put(R.id.search_result_label, 9);
        sViewsWithIds.put(R.id.guide_devider, 10);
        sViewsWithIds.put(R.id.ll_sfs_result, 11);
        sViewsWithIds.put(R.id.rv_list_service, 12);
        sViewsWithIds.put(com.sellarel.mcloud.rafy.R.id.tx_find_doctor, 13);
        sViewsWithIds.put(R.id.ll_sfs_departments_selector, 14);
        sViewsWithIds.put(R.id.rv_sfs_departments, 15);
    }
    // views
    public final android.widget.ImageView backButton;
    public final com.sellarel.widget.CleanableEditText searchInput;
    public final android.support.v7.widget.Toolbar toolbar;
    public final android.support.v7.widget.RecyclerView departmentIndex;
    public final android.widget.TextView guideText;
    public final android.view.View guideDivider;
    public final android.widget.LinearLayout departmentsSelector;
    public final android.widget.LinearLayout resultLayout;
    private final android.widget.LinearLayout root;
    public final android.support.v7.widget.RecyclerView serviceList;
    public final android.support.v7.widget.RecyclerView departmentsList;
    public final android.widget.TextView searchResultLabel;
    public final com.bigkoo.convenientbanner.ConvenientBanner introBanner;
    public final android.widget.TextView searchText;
    public final android.widget.TextView titleText;
    public final android.widget.TextView findDoctorText;
    // dirty flags
    private long mDirtyFlags = 0xffffffffffffffffL;

    public SubscribeSearchBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 16 is the slot count, one more than the highest index registered above.
        final Object[] bindings = mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds);
        // Each field reads the slot its id was given: backButton comes from actionbar_left at 2,
        // departmentIndex from department at 7, guideText from guide at 5, introBanner from
        // service_introduce at 6 and searchText from toolbar_search at 4. Changing a slot number
        // in the map requires changing the matching cast here.
        this.backButton = (android.widget.ImageView) bindings[2];
        this.searchInput = (com.sellarel.widget.CleanableEditText) bindings[8];
        this.toolbar = (android.support.v7.widget.Toolbar) bindings[1];
        this.departmentIndex = (android.support.v7.widget.RecyclerView) bindings[7];
        this.guideText = (android.widget.TextView) bindings[5];
        this.guideDivider = (android.view.View) bindings[10];
        this.departmentsSelector = (android.widget.LinearLayout) bindings[14];
        this.resultLayout = (android.widget.LinearLayout) bindings[11];
        // Only the root was located by its tag, so only its tag is cleared; the id-mapped views
        // keep theirs.
        this.root = (android.widget.LinearLayout) bindings[0];
        this.root.setTag(null);
        this.serviceList = (android.support.v7.widget.RecyclerView) bindings[12];
        this.departmentsList = (android.support.v7.widget.RecyclerView) bindings[15];
        this.searchResultLabel = (android.widget.TextView) bindings[9];
        this.introBanner = (com.bigkoo.convenientbanner.ConvenientBanner) bindings[6];
        this.searchText = (android.widget.TextView) bindings[4];
        this.titleText = (android.widget.TextView) bindings[3];
        this.findDoctorText = (android.widget.TextView) bindings[13];
        setRootTag(root);
        invalidateAll();
    }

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


    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Nothing is bound, so the pass only zeroes the flags to end the pending state.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

}
