/*
 * Binds a ServiceInfo item to a list row. The avatar goes into an icon and the introduction into a
 * tag text, whose container is hidden when blank. A digest flag sets a badge image's visibility,
 * and department, hospital and title fill three text views. The item is observed through slot 0:
 * setItem or a change notification ORs a bit into mDirtyFlags. executeBindings takes and clears
 * those bits, reads only the getters whose masks were hit, and writes the matching views.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.sellarel.subscribe.R;

public class UserItemBinding extends ViewDataBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes =
    null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slots 8 and 9 are filled by view id; slots 0 to 7 come from their tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.rl_slisd_icon_layout, 8);
        sViewsWithIds.put(R.id.rl_avatar_1, 9);
    }
    // views
    public final android.widget.ImageView icon;
    private final android.widget.RelativeLayout root;
    private final android.widget.ImageView avatarImage;
    private final android.widget.LinearLayout infoLayout;
    private final android.widget.TextView tagText;
    public final android.widget.RelativeLayout avatarLayout;
    public final android.widget.RelativeLayout iconLayout;
    public final android.widget.TextView nameText;
    public final android.widget.TextView detailText;
    public final android.widget.TextView titleText;
    // variables
    private com.sellarel.subscribe.model.ServiceInfo model;
    // dirty flags
    private long mDirtyFlags = 0xffffffffffffffffL;

    public UserItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // Ten slots: 0 root, 1 icon, 2 avatarImage, 3 titleText, 4 detailText, 5 nameText, 6
        // infoLayout, 7 tagText, 8 iconLayout, 9 avatarLayout.
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.icon = (android.widget.ImageView) bindings[1];
        this.icon.setTag(null);
        this.root = (android.widget.RelativeLayout) bindings[0];
        this.root.setTag(null);
        this.avatarImage = (android.widget.ImageView) bindings[2];
        this.avatarImage.setTag(null);
        this.infoLayout = (android.widget.LinearLayout) bindings[6];
        this.infoLayout.setTag(null);
        this.tagText = (android.widget.TextView) bindings[7];
        this.tagText.setTag(null);
        // The two id-mapped layouts keep their tags; only the tag-located views have theirs
        // cleared.
        this.avatarLayout = (android.widget.RelativeLayout) bindings[9];
        this.iconLayout = (android.widget.RelativeLayout) bindings[8];
        this.nameText = (android.widget.TextView) bindings[5];
        this.nameText.setTag(null);
        this.detailText = (android.widget.TextView) bindings[4];
        this.detailText.setTag(null);
        this.titleText = (android.widget.TextView) bindings[3];
        this.titleText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // 0x20 sits in every mask, so this bit alone refreshes all seven written views.
                mDirtyFlags = 0x20L;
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

    public void setItem(com.sellarel.subscribe.model.ServiceInfo model) {
        updateRegistration(0, model);
        this.model = model;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Announces the change to listeners of this binding with property id 93, then requests the
        // rebind.
        notifyPropertyChanged(93);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeModel((com.sellarel.subscribe.model.ServiceInfo) object, fieldId);
        }
        return false;
    }
    /**
     * Ids 61, 108, 54 and 33 set 0x2, 0x4, 0x8 and 0x10, which the masks below tie to the digest
     * badge, the title, the hospital and the department; the avatar and introduction have no bit
     * of their own.
     */
    private boolean onChangeModel(com.sellarel.subscribe.model.ServiceInfo Model, int fieldId) {
        if (fieldId == com.sellarel.subscribe.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 61) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 108) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 54) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 33) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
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

        java.lang.String modelAvatar = null;
        java.lang.String modelIntroduction = null;
        java.lang.String modelHospital = null;
        java.lang.String modelDepartment = null;
        com.sellarel.subscribe.model.ServiceInfo model = this.model;
        boolean modelIntroductionBlank = false;
        int modelDigestViewVISIBLEViewINVISIBLE = 0;
        java.lang.String modelName = null;
        int modelIntroductionBlankViewGONEViewVISIBLE = 0;

        if ((dirtyFlags & 0x3fL) != 0) {

            // Mask 0x29 means a full refresh, a new item, or property id 54.
            if ((dirtyFlags & 0x29L) != 0) {
                if (model != null) {
                    // read model.hospital
                    modelHospital = model.getHospital();
                }
            }
            if ((dirtyFlags & 0x25L) != 0) {
                if (model != null) {
                    // read model.name
                    modelName = model.getTitle();
                }
            }
            // Avatar and introduction share mask 0x21, so they change only with a new item or a
            // full refresh.
            if ((dirtyFlags & 0x21L) != 0) {
                if (model != null) {
                    // read model.introduction
                    modelIntroduction = model.getIntroduction();
                    // read model.avatar
                    modelAvatar = model.getAvatar();
                }

                // read StringUtil.isBlank(model.introduction)
                modelIntroductionBlank = com.sellarel.framework.util.StringUtil.isBlank(modelIntroduction);
                if((dirtyFlags & 0x21L) != 0) {
                    if(modelIntroductionBlank) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }

                // read StringUtil.isBlank(model.introduction) ? View.GONE : View.VISIBLE
                modelIntroductionBlankViewGONEViewVISIBLE = ((modelIntroductionBlank) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
            if ((dirtyFlags & 0x23L) != 0) {
                // A null item reads as not digest, leaving avatarImage INVISIBLE so it keeps its
                // space.
                boolean modelDigest = false;
                if (model != null) {
                    // read model.isDigest
                    modelDigest = model.isDigest();
                }
                if((dirtyFlags & 0x23L) != 0) {
                    if(modelDigest) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }

                // read model.isDigest ? View.VISIBLE : View.INVISIBLE
                modelDigestViewVISIBLEViewINVISIBLE = ((modelDigest) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
            }
            if ((dirtyFlags & 0x31L) != 0) {
                if (model != null) {
                    // read model.department
                    modelDepartment = model.getDepartment();
                }
            }
        }
        // The avatar is loaded into icon, not avatarImage, which only has its visibility set; with
        // a null item the load still runs with a null value.
        if ((dirtyFlags & 0x21L) != 0) {
            com.sellarel.subscribe.viewholder.DataBindingViewHolder.loadImage(this.icon, modelAvatar);
            // Example: if StringUtil.isBlank returns true for the introduction, infoLayout gets
            // GONE, otherwise VISIBLE; tagText receives the introduction either way.
            this.infoLayout.setVisibility(modelIntroductionBlankViewGONEViewVISIBLE);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tagText, modelIntroduction);
        }
        if ((dirtyFlags & 0x23L) != 0) {
            this.avatarImage.setVisibility(modelDigestViewVISIBLEViewINVISIBLE);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            // nameText shows the department, while titleText below shows the title.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, modelDepartment);
        }
        if ((dirtyFlags & 0x29L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.detailText, modelHospital);
        }
        if ((dirtyFlags & 0x25L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, modelName);
        }
    }
}
