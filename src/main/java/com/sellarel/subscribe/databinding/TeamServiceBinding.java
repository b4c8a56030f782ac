/*
 * Maps a team-service screen into public fields from one 7-slot mapBindings pass. The views are
 * two empty-state groups, a find-doctor group, a service group and two FullRecyclerView lists for
 * team entries and a menu. It binds nothing: invalidateAll sets bit 0x1 and schedules a rebind,
 * and executeBindings only consumes that bit.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.sellarel.subscribe.R;
import com.sellarel.widget.recyclerview.FullRecyclerView;

public class TeamServiceBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    // views
    public final LinearLayout llEmpty;
    public final LinearLayout llFindDoctor;
    public final LinearLayout llFindDoctorEmpty;
    public final LinearLayout llService;
    public final FullRecyclerView rlTeamList;
    public final FullRecyclerView rlTeamMenu;
    private final LinearLayout rootView;
    // runtime
    private long mDirtyFlags = -1;

    static {
        sViewsWithIds.put(R.id.ll_empty, 1);
        sViewsWithIds.put(R.id.ll_find_doctor_empty, 2);
        sViewsWithIds.put(R.id.ll_service, 3);
        sViewsWithIds.put(R.id.rl_team_list, 4);
        sViewsWithIds.put(R.id.rl_team_menu, 5);
        // ll_find_doctor is slot 6, last in the table. The constructor assigns fields in a
        // different order, and only the index match matters.
        sViewsWithIds.put(R.id.ll_find_doctor, 6);
    }

    public TeamServiceBinding(DataBindingComponent bindingComponent, View root) {
        // No observable slots are reserved.
        super(bindingComponent, root, 0);
        // 7 is one more than the highest slot, 6.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.llEmpty = (LinearLayout) bindings[1];
        this.llFindDoctor = (LinearLayout) bindings[6];
        this.llFindDoctorEmpty = (LinearLayout) bindings[2];
        this.llService = (LinearLayout) bindings[3];
        this.rootView = (LinearLayout) bindings[0];
        // The root's tag is cleared after mapping; the root is reached through getRoot().
        this.rootView.setTag(null);
        this.rlTeamList = (FullRecyclerView) bindings[4];
        this.rlTeamMenu = (FullRecyclerView) bindings[5];
        setRootTag(root);
        // Schedules the first pass once every field is set.
        invalidateAll();
    }


    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The full-rebind bit, the only one in this class.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Stays true until executeBindings zeroes the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The read and reset happen in one locked step so a concurrent invalidateAll is not
            // lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With nothing observed, no change can require a rebind.
        return false;
    }

}
