/*
 * Caches four views of a LinearLayout-rooted layout: the cancel, countdown and finish TextViews
 * and an ImageView. Nothing is bound to data. The binding only keeps a dirty flag that
 * invalidateAll sets to 0x1, executeBindings clears and hasPendingBindings reports.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.mcloud.rafy.R;

/**
 * Binding of the fragment_voice_dialog layout: finds its views by id. It has no variables, so a
 * bind pass only clears the dirty flag.
 */
public class VoiceDialogBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slots run 1 to 4, so mapBindings is asked for 5 entries with the root at 0.
        sViewsWithIds.put(R.id.cancel_button, 1);
        sViewsWithIds.put(R.id.countdown_text, 2);
        sViewsWithIds.put(R.id.finish_button, 3);
        sViewsWithIds.put(R.id.voice_hint_image, 4);
    }

    public final TextView cancelButton;
    public final TextView countdownText;
    public final TextView finishButton;
    public final ImageView voiceHintImage;
    private final LinearLayout rootLayout;
    /**
     * -1L sets every bit, so a pass is pending from construction on.
     */
    private long dirtyFlags = -1L;

    public VoiceDialogBinding(DataBindingComponent bindingComponent, View root) {
        // 0 observed fields; onFieldChange therefore never schedules a rebind.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.cancelButton = (TextView) bindings[1];
        this.countdownText = (TextView) bindings[2];
        this.finishButton = (TextView) bindings[3];
        this.voiceHintImage = (ImageView) bindings[4];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Queues the first pass, which only resets the flag.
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
            // The read and the reset happen under the same lock that invalidateAll uses.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
}
