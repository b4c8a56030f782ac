/*
 * Shows the title of a ServiceInfo in tvTitle on a screen rooted in a LinearLayout, and exposes
 * the other header and fragment views as fields. The constructor maps the view tree once into an
 * array indexed by position, stores the views and marks everything dirty. setTeam and change
 * callbacks from the registered team set bits in dirtyFlags under this object's lock and request a
 * rebind. executeBindings then takes and clears those bits and writes the title.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.subscribe.model.ServiceInfo;
import com.sellarel.widget.R;

public class ActivityServiceMenuBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes =
            null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // The numbers are positions in the mapBindings array; positions 0 (root) and 1 (title) are
        // not listed here and are read from the array directly.
        sViewsWithIds.put(R.id.actionbar_left, 2);
        sViewsWithIds.put(com.sellarel.mchat.R.id.actionbar_right, 3);
        sViewsWithIds.put(com.sellarel.subscribe.R.id.actionbar_right_img, 4);
        sViewsWithIds.put(com.sellarel.mcloud.rafy.R.id.actionbar_right_txt, 5);
        sViewsWithIds.put(com.sellarel.mcloud.rafy.R.id.fragment, 6);
    }

    // views
    public final ImageView actionbarLeft;
    public final LinearLayout actionbarRight;
    public final ImageView ivRightImage;
    public final TextView tvRightText;
    public final FrameLayout flFragment;
    public final TextView tvTitle;
    // variables
    private ServiceInfo team;
    /**
     * All bits set until the constructor's invalidateAll replaces them with 0x4, so
     * hasPendingBindings is true from the start.
     */
    private long dirtyFlags = -1L;
    private final LinearLayout rootLayout;

    public ActivityServiceMenuBinding(DataBindingComponent bindingComponent, View root) {
        // The 1 is the number of observed local fields; the team is slot 0, which onFieldChange
        // dispatches on.
        super(bindingComponent, root, 1);
        // 7 covers the root at 0, the title at 1 and the five id positions 2 to 6.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.actionbarLeft = (ImageView) bindings[2];
        this.actionbarRight = (LinearLayout) bindings[3];
        this.ivRightImage = (ImageView) bindings[4];
        this.tvRightText = (TextView) bindings[5];
        this.flFragment = (FrameLayout) bindings[6];
        this.rootLayout = (LinearLayout) bindings[0];
        // The view is kept in a field, so its tag is cleared; setRootTag below then stores this
        // binding on the root view.
        this.rootLayout.setTag(null);
        this.tvTitle = (TextView) bindings[1];
        this.tvTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // 0x4 is the full-invalidate bit; executeBindings tests mask 0x7, so this bit alone
            // still rewrites the title.
            dirtyFlags = 0x4L;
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

    public void setTeam(ServiceInfo Team) {
        // The registration for slot 0 moves from the old team to the new one before the field is
        // replaced, so only the current team reports changes; a null team leaves nothing
        // registered and later shows a null title.
        updateRegistration(0, Team);
        this.team = Team;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(63);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeTeam((ServiceInfo) object, fieldId);
        }
        return false;
    }

    // field ids are the generated BR property ids
    private boolean onChangeTeam(ServiceInfo Team, int fieldId) {
        // fieldId 0 means every property of the team changed; it sets the same bit as setTeam.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == 108) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The bits are copied and zeroed under the lock, so a change arriving while views are
        // written sets fresh bits and triggers another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        String teamTitle = null;
        com.sellarel.subscribe.model.ServiceInfo team = this.team;

        // Example: after a change to property 108 the flags are 0x2, and 0x2 & 0x7 = 2 is not 0,
        // so the title is read again; a null team yields a null title.
        if ((dirtyFlags & 0x7L) != 0) {


                // read team.title
                teamTitle = (team != null) ? team.getTitle() : null;
        }
        if ((dirtyFlags & 0x7L) != 0) {

            TextViewBindingAdapter.setText(this.tvTitle, teamTitle);
        }
    }
}
