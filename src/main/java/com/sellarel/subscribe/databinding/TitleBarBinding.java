/*
 * Binds a single title string to the title TextView of a toolbar layout. setTitle() stores the
 * string and sets bit 0x1, and invalidateAll() sets 0x2. executeBindings() writes the title when
 * either bit is set. The toolbar buttons and fragment container are located once and exposed as
 * fields, without being bound.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.subscribe.R;

public class TitleBarBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final ImageView actionbarLeft;
    public final ImageView actionbarRight;
    public final Toolbar cloudToolbar;
    public final FrameLayout fragmentMessageDetail;
    private final LinearLayout rootLayout;
    public final TextView titleText;

    private String title;

    /**
     * Starts with all bits set, so hasPendingBindings() reports pending work until
     * executeBindings() runs.
     */
    private long dirtyFlags = -1;

    static {
        // Id-only views take slots 2 to 5, after the root (0) and titleText (1).
        sViewsWithIds.put(R.id.cloud_toolbar, 2);
        sViewsWithIds.put(com.sellarel.widget.R.id.actionbar_left, 3);
        sViewsWithIds.put(com.sellarel.mchat.R.id.actionbar_right, 4);
        sViewsWithIds.put(com.sellarel.mcloud.rafy.R.id.fragment_message_detail, 5);
    }

    public TitleBarBinding(DataBindingComponent bindingComponent, View root) {
        // Zero observable fields: the title is a plain String, so no listener is registered and
        // onFieldChange has nothing to handle.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.actionbarLeft = (ImageView) bindings[3];
        this.actionbarRight = (ImageView) bindings[4];
        this.cloudToolbar = (Toolbar) bindings[2];
        this.fragmentMessageDetail = (FrameLayout) bindings[5];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleText = (TextView) bindings[1];
        this.titleText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Overwrites with the full-rebind bit, so the first pass writes the current title,
            // even null.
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

    /**
     * Several calls before a pass collapse into one write of the latest value, since the bit is
     * ORed and the field is simply replaced.
     */
    public void setTitle(String Title) {
        this.title = Title;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        // Reports property id 108 to listeners on this binding itself.
        notifyPropertyChanged(108);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object obj, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshots and clears under the lock, so a setTitle() during the pass marks the next one.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        final String titleJavaLangObjectNull = title;
        // 0x3 is the union of the setter bit and the full-rebind bit; a null title is passed to
        // the adapter as it is.
        if ((dirtyFlags & 0x3L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, titleJavaLangObjectNull);
        }
    }
}
