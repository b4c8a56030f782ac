/*
 * Shows a picture for a ConsultSettings item in an ImageView. The item is observed, and its
 * changes set dirty bits. executeBindings then chooses the file path when it is non-null and
 * otherwise the url, and passes the result to ServiceEventViewHolder.showPicture. Bit 0x1 marks a
 * new item, 0x2 and 0x4 two observed properties, and 0x8 a full refresh.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

public class ServiceItemBinding2 extends ViewDataBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes =
    null;
    private static final android.util.SparseIntArray sViewsWithIds =
    null;
    // views
    public final android.widget.ImageView icon;
    private final android.widget.RelativeLayout container;
    // variables
    private com.sellarel.subscribe.model.ConsultSettings model;
    // dirty flags
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ServiceItemBinding2(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // Two slots: 0 is the RelativeLayout root and 1 is the icon.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.icon = (android.widget.ImageView) bindings[1];
        this.icon.setTag(null);
        this.container = (android.widget.RelativeLayout) bindings[0];
        this.container.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // 0x8 lies inside the 0xf mask, so this single bit makes the next pass recompute
                // the picture.
                mDirtyFlags = 0x8L;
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

    public void setItem(com.sellarel.subscribe.model.ConsultSettings model) {
        // Routes the item's changes through local slot 0 to onFieldChange, then marks the flag,
        // reports the change with property id 15 and requests a rebind.
        updateRegistration(0, model);
        this.model = model;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeModel((com.sellarel.subscribe.model.ConsultSettings) object, fieldId);
        }
        return false;
    }
    /**
     * Property ids 66 and 86 each set their own bit, but every bit falls under the same 0xf mask,
     * so any of them recomputes the whole picture.
     */
    private boolean onChangeModel(com.sellarel.subscribe.model.ConsultSettings Model, int fieldId) {
        if (fieldId == com.sellarel.subscribe.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 66) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 86) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        com.sellarel.subscribe.model.ConsultSettings model = this.model;
        java.lang.String modelFilePath = null;
        java.lang.String modelUrl = null;
        boolean modelFilePathJavaLangObjectNull = false;
        java.lang.String picture = null;

        // Also entered on the first pass and for a null item, where filePath stays null.
        if ((dirtyFlags & 0xfL) != 0) {

                if (model != null) {
                    // read model.filePath
                    modelFilePath = model.getFilePath();
                }

                // read model.filePath == null
                modelFilePathJavaLangObjectNull = (modelFilePath) == (null);
            // 0x20 and 0x10 live only in the local copy and record which branch the choice took.
            if((dirtyFlags & 0xfL) != 0) {
                if(modelFilePathJavaLangObjectNull) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
        }
        // the url is only read when there is no file path
        if ((dirtyFlags & 0x20L) != 0) {
            if (model != null) {
                // read model.url
                modelUrl = model.getUrl();
            }
        }

        // Example: filePath "a.jpg" gives picture "a.jpg" without calling getUrl; filePath null
        // and url "b" gives "b"; a null item gives null.
        if ((dirtyFlags & 0xfL) != 0) {
            // read model.filePath == null ? model.url : model.filePath
            picture = ((modelFilePathJavaLangObjectNull) ? (modelUrl) : (modelFilePath));
        }
        if ((dirtyFlags & 0xfL) != 0) {
            // showPicture runs on every pass that reaches here, even when the picture equals the
            // previous one.
            com.sellarel.subscribe.viewholder.ServiceEventViewHolder.showPicture(this.icon, picture);
        }
    }
}
