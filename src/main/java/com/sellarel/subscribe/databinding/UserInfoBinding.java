/*
 * Binds a ServiceInfo item to a row with an avatar, a badge icon, an unread count, a name and two
 * dividers. It observes the item so that each property change rebinds only the views that depend
 * on it. setItem or a change notification ORs a bit into mDirtyFlags. executeBindings takes and
 * clears the bits, reads the getters whose masks are hit, derives visibilities and a background,
 * then applies them. Bit 0x1 is a new item, 0x20 a full refresh, and 0x2, 0x4, 0x8 and 0x10 each
 * one observed property.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.sellarel.subscribe.R;

public class UserInfoBinding extends ViewDataBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes =
    null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the avatar layout is found by id, at slot 8; the other eight slots, root included,
        // come from their tags.
        sViewsWithIds.put(R.id.rl_avatar, 8);
    }
    // views
    public final android.widget.ImageView avatar;
    private final android.view.View dividerTop;
    public final android.widget.RelativeLayout avatarLayout;
    public final android.widget.ImageView badgeIcon;
    private final android.widget.RelativeLayout infoLayout;
    public final android.widget.TextView countText;
    public final android.widget.TextView nameText;
    private final android.widget.LinearLayout container;
    private final android.view.View dividerBottom;
    // variables
    private com.sellarel.subscribe.model.ServiceInfo model;
    // dirty flags
    private long mDirtyFlags = 0xffffffffffffffffL;

    public UserInfoBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // Nine slots: 0 the root container, 1 the info layout, 2 the avatar, 3 the badge, 4 the
        // count, 5 the name, 6 and 7 the top and bottom dividers, 8 the avatar layout.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.avatar = (android.widget.ImageView) bindings[2];
        this.avatar.setTag(null);
        this.dividerTop = (android.view.View) bindings[6];
        this.dividerTop.setTag(null);
        // Reached by id, so unlike the others its tag is not cleared.
        this.avatarLayout = (android.widget.RelativeLayout) bindings[8];
        this.badgeIcon = (android.widget.ImageView) bindings[3];
        this.badgeIcon.setTag(null);
        this.infoLayout = (android.widget.RelativeLayout) bindings[1];
        this.infoLayout.setTag(null);
        this.countText = (android.widget.TextView) bindings[4];
        this.countText.setTag(null);
        this.nameText = (android.widget.TextView) bindings[5];
        this.nameText.setTag(null);
        this.container = (android.widget.LinearLayout) bindings[0];
        this.container.setTag(null);
        this.dividerBottom = (android.view.View) bindings[7];
        this.dividerBottom.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // 0x20 appears in every mask executeBindings tests, so this one bit refreshes all
                // views; assigning rather than ORing drops the all-ones starting value.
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
        // Reports the change to this binding's own listeners with property id 63 before requesting
        // the rebind.
        notifyPropertyChanged(63);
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
     * Ids 94, 61, 112 and 108 set bits 0x2, 0x4, 0x8 and 0x10. Through the masks below, these
     * refresh, in that order, the info and divider visibilities, the badge, the unread count, and
     * the name. Unlisted ids return false and request nothing.
     */
    private boolean onChangeModel(com.sellarel.subscribe.model.ServiceInfo Model, int fieldId) {
        if (fieldId == com.sellarel.subscribe.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 94) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 61) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 112) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 108) {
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

        com.sellarel.subscribe.model.ServiceInfo model = this.model;
        java.lang.String modelAvatar = null;
        java.lang.String modelName = null;
        java.lang.String modelUnreadText = null;
        Drawable countBackground = null;
        int badgeVisibility = 0;
        int dividerVisibility = 0;
        int infoVisibility = 0;
        int countVisibility = 0;

        // 0x3f is the union of every tracked bit; with none set, no getter runs and no view is
        // written.
        if ((dirtyFlags & 0x3fL) != 0) {

            if ((dirtyFlags & 0x23L) != 0) {
                // Stays 0 when the item is null, and 0 differs from -153, so a null item shows the
                // info layout and hides both dividers.
                int modelServiceId = 0;
                if (model != null) {
                    // read model.serviceId
                    modelServiceId = model.getServiceId();
                }

                // the entry with service id -153 shows the dividers instead of the info layout
                boolean showInfo = (modelServiceId) != (-153);
                boolean showDividers = (modelServiceId) == (-153);
                if((dirtyFlags & 0x23L) != 0) {
                    if(showInfo) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }
                if((dirtyFlags & 0x23L) != 0) {
                    if(showDividers) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }

                // The two visibilities are always opposite: one of the info layout and the divider
                // pair is VISIBLE and the other GONE.
                infoVisibility = ((showInfo) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                dividerVisibility = ((showDividers) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            if ((dirtyFlags & 0x25L) != 0) {
                // A null item reads as false, giving INVISIBLE, which unlike GONE keeps the
                // badge's space in the layout.
                boolean modelIsDigest = false;
                if (model != null) {
                    // read model.isDigest
                    modelIsDigest = model.isDigest();
                }

                // read model.isDigest ? View.VISIBLE : View.INVISIBLE
                badgeVisibility = ((modelIsDigest) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
                if((dirtyFlags & 0x25L) != 0) {
                    if(modelIsDigest) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }
            }
            if ((dirtyFlags & 0x31L) != 0) {
                if (model != null) {
                    // read model.name
                    modelName = model.getTitle();
                }
            }
            // Mask 0x21 contains no per-property bit, so the avatar is reloaded only for a new
            // item or a full refresh, never for a field notification.
            if ((dirtyFlags & 0x21L) != 0) {
                if (model != null) {
                    // read model.avatar
                    modelAvatar = model.getAvatar();
                }
            }
            if ((dirtyFlags & 0x29L) != 0) {
                // Example: unread 0 gives text "0", with the count GONE on the translucent
                // background; unread 3 gives "3", VISIBLE on red_dot. Negative values also count
                // as no unread.
                int modelUnread = 0;
                if (model != null) {
                    // read model.unread
                    modelUnread = model.getUnread();
                }

                // read model.unread < 1
                boolean noUnread = (modelUnread) < (1);
                // The text is built even when the count will be hidden, so the view still holds
                // the number.
                modelUnreadText = "" + modelUnread;
                if((dirtyFlags & 0x29L) != 0) {
                    if(noUnread) {
                            dirtyFlags |= 0x80L | 0x8000L;
                    }
                    else {
                            dirtyFlags |= 0x40L | 0x4000L;
                    }
                }

                // read model.unread < 1 ? View.GONE : View.VISIBLE
                countVisibility = ((noUnread) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read model.unread < 1 ? @drawable/translucent : @drawable/red_dot
                countBackground = ((noUnread) ? (getDrawableFromResource(this.countText, R.drawable.translucent)) : (getDrawableFromResource(this.countText, R.drawable.red_dot)));
            }
        }
        // Each view is written only when one of the bits in its mask was set in this pass.
        if ((dirtyFlags & 0x21L) != 0) {
            com.sellarel.subscribe.viewholder.DataBindingViewHolder.loadImage(this.avatar, modelAvatar);
        }
        if ((dirtyFlags & 0x25L) != 0) {
            this.badgeIcon.setVisibility(badgeVisibility);
        }
        if ((dirtyFlags & 0x23L) != 0) {
            this.infoLayout.setVisibility(infoVisibility);
            this.dividerTop.setVisibility(dividerVisibility);
            this.dividerBottom.setVisibility(dividerVisibility);
        }
        if ((dirtyFlags & 0x29L) != 0) {
            // Background, text and visibility are all derived from the same unread value, read
            // once above.
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.countText, countBackground);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.countText, modelUnreadText);
            this.countText.setVisibility(countVisibility);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            // nameText receives getTitle(), read under mask 0x31.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, modelName);
        }
    }
}
