/*
 * Holds the views of a voice message detail layout: a container, a voice icon, a length text and a
 * dot image. Nothing is bound from data, so executeBindings only clears the dirty flags and
 * callers fill the public views directly. The constructor and invalidateAll both request a pass
 * through markDirty.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.sellarel.subscribe.R;

public class VoiceDetailBinding extends ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // All four child views are found by id at slots 1 to 4; only the root at slot 0 has its
        // binding tag cleared in the constructor.
        sViewsWithIds.put(R.id.rl_voice_detail, 1);
        sViewsWithIds.put(R.id.iv_voice_icon, 2);
        sViewsWithIds.put(R.id.tv_voice_length, 3);
        sViewsWithIds.put(R.id.iv_dot, 4);
    }
    // views
    public final android.widget.ImageView dotImage;
    public final android.widget.ImageView voiceIcon;
    private final android.widget.RelativeLayout rootLayout;
    public final android.widget.RelativeLayout voiceDetailLayout;
    public final android.widget.TextView voiceLengthText;
    // bits of the bindings that still have to be executed
    private long mDirtyFlags = -1L;

    public VoiceDetailBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.dotImage = (android.widget.ImageView) bindings[4];
        this.voiceIcon = (android.widget.ImageView) bindings[2];
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.voiceDetailLayout = (android.widget.RelativeLayout) bindings[1];
        this.voiceLengthText = (android.widget.TextView) bindings[3];
        setRootTag(root);
        markDirty();
    }
    public void markDirty() {
        synchronized (this) {
                // Setting rather than OR-ing the bit replaces whatever was pending; with no
                // variables the value only matters for hasPendingBindings.
                mDirtyFlags = 0x1;
        }
        requestRebind();
    }
    @Override
    public void invalidateAll() {
        markDirty();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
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
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Clearing under the lock ends the pending state; no view changes.
            mDirtyFlags = 0;
        }
    }
}
