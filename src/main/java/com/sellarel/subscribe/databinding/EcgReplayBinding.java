/*
 * Binds one message item to an ECG replay row. The constructor resolves the row's views from the
 * inflated layout, and setItem stores a MessageContent and sets a dirty bit. executeBindings,
 * which the binding framework runs later after requestRebind, copies the item's creation time,
 * user name and ECG data content into three text views. mDirtyFlags is the shared state: setters
 * and markDirty set bits under a lock on the binding, and executeBindings takes and clears them in
 * one locked step.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.sellarel.subscribe.R;
import com.sellarel.subscribe.model.MessageContent;

public class EcgReplayBinding extends ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the two layout ids that carry no binding expressions to their slots in the bindings
     * array; slots 0 to 3 come from the layout's binding tags.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ll_replay_content, 4);
        sViewsWithIds.put(R.id.iv_ecg_logo, 5);
    }
    // views
    public final android.widget.ImageView logoImage;
    public final android.widget.LinearLayout replayContent;
    private final android.widget.RelativeLayout rootLayout;
    private final android.widget.TextView titleText;
    public final android.widget.TextView timeText;
    public final android.widget.TextView nameText;
    // variables
    private com.sellarel.subscribe.model.MessageContent item;
    // bits of the bindings that still have to be executed
    private long mDirtyFlags = -1L;

    public EcgReplayBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // mapBindings walks the view tree once and returns six entries, so each cast below relies
        // on these indices matching the layout.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.logoImage = (android.widget.ImageView) bindings[5];
        this.replayContent = (android.widget.LinearLayout) bindings[4];
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        // Clears the binding marker tag from each view this binding writes to or owns as root.
        this.rootLayout.setTag(null);
        this.titleText = (android.widget.TextView) bindings[3];
        this.titleText.setTag(null);
        this.timeText = (android.widget.TextView) bindings[2];
        this.timeText.setTag(null);
        this.nameText = (android.widget.TextView) bindings[1];
        this.nameText.setTag(null);
        setRootTag(root);
        // Queues the first pass so the text views are filled even before setItem is called; with
        // no item they all receive null text.
        markDirty();
    }
    public void markDirty() {
        synchronized (this) {
                // 0x2 is the full-refresh bit; it replaces any pending bits rather than adding to
                // them, and executeBindings treats it like 0x1 because both fall in mask 0x3.
                mDirtyFlags = 0x2;
        }
        requestRebind();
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
    public void setItem(MessageContent Item) {

        // Only the dirty bit is set under the lock; the field itself is written before it.
        this.item = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1;
        }
        notifyPropertyChanged(87);
        super.requestRebind();
    }
    
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a setItem that races with this pass sets a
            // fresh bit and causes another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.sellarel.subscribe.model.MessageContent Item = this.item;
        com.sellarel.subscribe.model.MessageContent.EcgData ItemEcgData = null;
        java.lang.String ItemTime = null;
        java.lang.String ItemName = null;
        java.lang.String ItemEcgDataContent = null;

        if ((dirtyFlags & 0x3) != 0) {

                // With a null item every value stays null and all three views are cleared; a
                // non-null item with null ecgData still shows time and name but clears titleText.
                if (Item != null) {
                    // read Item.time
                    ItemTime = Item.getCreateTime();

                    // read Item.name
                    ItemName = Item.getUsername();

                    // read Item.ecgData
                    ItemEcgData = Item.getEcgData();
                }
                if (ItemEcgData != null) {
                    // read Item.ecgData.content
                    ItemEcgDataContent = ItemEcgData.getContent();
                }
        }
        if ((dirtyFlags & 0x3) != 0) {

            // titleText receives the ECG data content, not a title field of the item.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, ItemEcgDataContent);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.timeText, ItemTime);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, ItemName);
        }
    }
}
