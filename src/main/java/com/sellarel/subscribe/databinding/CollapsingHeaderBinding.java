/*
 * Binds a CollapsingItem model to a header layout of six views. It holds the model, listens for
 * its property changes and, on each rebind, copies only the affected values into the views.
 * setModel or a change notification ORs a bit into mDirtyFlags and asks for a rebind.
 * executeBindings later takes and clears those bits, calls the getters whose masks they hit, and
 * writes the matching views. Bit 0x1 means a new model, 0x20 means everything, and 0x2, 0x4, 0x8
 * and 0x10 each stand for one observed property.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.ViewDataBinding;
import android.text.TextUtils;
import android.view.View;

public class CollapsingHeaderBinding extends ViewDataBinding  {

    /**
     * Both are null: there are no included layouts and no views mapped through view ids, so
     * mapBindings locates every slot through the layout's own tags.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes =
    null;
    private static final android.util.SparseIntArray sViewsWithIds =
    null;
    // views
    public final android.widget.ImageView icon;
    private final android.widget.RelativeLayout root;
    public final android.widget.TextView nameText;
    public final android.widget.TextView detailText;
    public final com.sellarel.widget.CollapsingTextView collapsingText;
    public final android.widget.TextView descText;
    // variables
    private com.sellarel.subscribe.model.CollapsingItem model;
    // dirty flags
    private long mDirtyFlags = 0xffffffffffffffffL;

    public CollapsingHeaderBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 1 reserves one observable slot, the local id 0 that setModel registers the model
        // under.
        super(bindingComponent, root, 1);
        // Fills a six-slot array: slot 0 is the root and slots 1 to 5 are the child views cast
        // below; a cast that does not match the slot's view type throws ClassCastException here.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.icon = (android.widget.ImageView) bindings[1];
        this.icon.setTag(null);
        this.root = (android.widget.RelativeLayout) bindings[0];
        this.root.setTag(null);
        this.nameText = (android.widget.TextView) bindings[2];
        this.nameText.setTag(null);
        this.detailText = (android.widget.TextView) bindings[4];
        this.detailText.setTag(null);
        this.collapsingText = (com.sellarel.widget.CollapsingTextView) bindings[5];
        this.collapsingText.setTag(null);
        this.descText = (android.widget.TextView) bindings[3];
        this.descText.setTag(null);
        // Stores this binding on the root view so it can be looked up from the view later.
        setRootTag(root);
        // Schedules the first bind while the model is still null, so every getter is skipped: text
        // views receive null, and detailText is hidden because TextUtils.isEmpty(null) is true.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs; 0x20 lies in every mask executeBindings tests, so this
                // one bit refreshes all views.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reads the flags under the same lock the writers use, so a bit set on another thread
            // is seen.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void setModel(com.sellarel.subscribe.model.CollapsingItem model) {
        // Moves observation slot 0 to the new model, so its changes reach onFieldChange with
        // localFieldId 0 and the previous model's changes are no longer routed here.
        updateRegistration(0, model);
        this.model = model;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Reports the variable change with property id 63 to listeners of this binding, then
        // requests the rebind that applies it.
        notifyPropertyChanged(63);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 exists; any other local id returns false, meaning no rebind is needed.
        switch (localFieldId) {
            case 0 :
                return onChangeModel((com.sellarel.subscribe.model.CollapsingItem) object, fieldId);
        }
        return false;
    }
    /**
     * Maps a property id from the model to one dirty bit and returns true so a rebind follows;
     * BR._all marks the whole model, and an unlisted id returns false and leaves the flags alone.
     */
    private boolean onChangeModel(com.sellarel.subscribe.model.CollapsingItem Model, int fieldId) {
        if (fieldId == com.sellarel.subscribe.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 18) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 75) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 108) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 98) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies and zeroes the flags in one locked step, so a change arriving while views are
        // being written sets fresh bits and gets its own pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        java.lang.String modelIconUrl = null;
        java.lang.String modelName = null;
        java.lang.String modelTitle = null;
        // Reads the field once so every getter below uses the same model even if setModel runs
        // meanwhile.
        com.sellarel.subscribe.model.CollapsingItem model = this.model;
        java.lang.String modelIntroduction = null;
        boolean modelIntroductionEmpty = false;
        int modelIntroductionEmptyViewGONEViewVISIBLE = 0;

        // 0x3f is the union of all six tracked bits; if none is set, no getter is called.
        if ((dirtyFlags & 0x3fL) != 0) {

            // Mask 0x29 is 0x20, 0x8 and 0x1: a full refresh, property id 108, or a new model.
            if ((dirtyFlags & 0x29L) != 0) {
                if (model != null) {
                    // read model.title
                    modelTitle = model.getTitle();
                }
            }
            if ((dirtyFlags & 0x23L) != 0) {
                if (model != null) {
                    // read model.iconUrl
                    modelIconUrl = model.getIconUrl();
                }
            }
            if ((dirtyFlags & 0x25L) != 0) {
                if (model != null) {
                    // read model.name
                    modelName = model.getName();
                }
            }
            // Example: getIntroduction() returning "" or null makes isEmpty true and detailText
            // GONE; returning "abc" makes it VISIBLE.
            if ((dirtyFlags & 0x31L) != 0) {
                if (model != null) {
                    // read model.introduction
                    modelIntroduction = model.getIntroduction();
                }

                // read TextUtils.isEmpty(model.introduction)
                modelIntroductionEmpty = TextUtils.isEmpty(modelIntroduction);
                if((dirtyFlags & 0x31L) != 0) {
                    if(modelIntroductionEmpty) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }

                // read TextUtils.isEmpty(model.introduction) ? View.GONE : View.VISIBLE
                modelIntroductionEmptyViewGONEViewVISIBLE = ((modelIntroductionEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
        }
        if ((dirtyFlags & 0x23L) != 0) {
            // With a null model the icon is still passed a url, which is null because modelIconUrl
            // keeps its initial value.
            com.sellarel.subscribe.viewholder.DataBindingViewHolder.loadImage(this.icon, modelIconUrl);
        }
        if ((dirtyFlags & 0x25L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, modelName);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            // The visibility of detailText follows the introduction, while the introduction text
            // itself goes to collapsingText.
            this.detailText.setVisibility(modelIntroductionEmptyViewGONEViewVISIBLE);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.collapsingText, modelIntroduction);
        }
        if ((dirtyFlags & 0x29L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.descText, modelTitle);
        }
    }
}
