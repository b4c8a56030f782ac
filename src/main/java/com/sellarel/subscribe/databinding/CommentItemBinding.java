/*
 * Binds a Message2 to a comment row: an unread badge, a state tag (text, colour and background), a
 * type label with a fallback string, a title, subtitle, footer, date and thumbnail. setModel
 * registers the model as observed field 0, and onFieldChange and onChangeModel turn each property
 * change into its own dirty bit. executeBindings takes and clears the bits under the lock, then
 * refreshes only the views whose mask overlaps them. Every mask includes bit 0x1 (new model) and
 * bit 0x1000 (invalidate all), so either of them refreshes every view. Whether the reply time is
 * empty decides if the sub layout or the title is shown.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.mchat.R;
import com.sellarel.subscribe.model.Message2;
import com.sellarel.subscribe.viewholder.ServiceDetailHolder;
import com.sellarel.subscribe.viewholder.ServiceTagViewHolder;

public class CommentItemBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    public final ImageView avatar;
    public final FrameLayout container;
    public final TextView countText;
    public final LinearLayout contentLayout;
    public final RelativeLayout replyLayout;
    public final TextView actionText;
    public final View divider;
    public final TextView footerText;
    public final TextView subtitleText;
    public final TextView statusText;
    public final TextView titleText;

    private Message2 model;
    private long dirtyFlags = -1;
    private final LinearLayout subLayout;
    private final ImageView thumbnail;
    public final TextView dateText;
    private final FrameLayout badgeContainer;
    private final ImageView badgeIcon;

    public CommentItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // There are 16 slots. Slots 0 to 10 are views tagged in the layout, and their tags are
        // cleared below. Slots 11 to 15 are found by id through the static block and keep their
        // tags.
        Object[] bindings = mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds);
        this.avatar = ((ImageView) bindings[12]);
        this.container = ((FrameLayout) bindings[11]);
        this.countText = ((TextView) bindings[6]);
        this.countText.setTag(null);
        this.contentLayout = ((LinearLayout) bindings[14]);
        this.replyLayout = ((RelativeLayout) bindings[13]);
        this.actionText = ((TextView) bindings[4]);
        this.actionText.setTag(null);
        this.badgeContainer = ((FrameLayout) bindings[0]);
        this.badgeContainer.setTag(null);
        this.divider = ((View) bindings[15]);
        this.footerText = ((TextView) bindings[2]);
        this.footerText.setTag(null);
        this.badgeIcon = ((ImageView) bindings[1]);
        this.badgeIcon.setTag(null);
        this.subtitleText = ((TextView) bindings[3]);
        this.subtitleText.setTag(null);
        this.statusText = ((TextView) bindings[5]);
        this.statusText.setTag(null);
        this.titleText = ((TextView) bindings[7]);
        this.titleText.setTag(null);
        this.dateText = ((TextView) bindings[10]);
        this.dateText.setTag(null);
        this.subLayout = ((LinearLayout) bindings[8]);
        this.subLayout.setTag(null);
        this.thumbnail = ((ImageView) bindings[9]);
        this.thumbnail.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // 0x1000 forces every binding to be refreshed
        synchronized (this) {
            // 0x1000 sits above the twelve property bits 0x1 to 0x800 and is part of every mask
            // tested in executeBindings, such as 0x1401 and 0x1031.
            dirtyFlags = 0x1000L;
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

    public void setModel(com.sellarel.subscribe.model.Message2 model) {
        // Ties local field 0 to this model, so property changes on it reach onFieldChange with
        // localFieldId 0.
        updateRegistration(0, model);
        this.model = model;
        synchronized (this) {
            // A new model sets bit 0x1, which every mask in executeBindings contains, so all views
            // are rewritten.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(68);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        case 0 :
            // Only local field 0 is ever registered, so any other id returns false and no rebind
            // follows.
            return onChangeModel((com.sellarel.subscribe.model.Message2) object, fieldId);
        }
        return false;
    }

    // maps each observed property id of the model to its dirty bit
    private boolean onChangeModel(com.sellarel.subscribe.model.Message2 model, int fieldId) {
        // Field id 0 reports that all properties changed, so it sets the same bit as a new model
        // and refreshes every view.
        if (fieldId == 0) {
            synchronized (this) {
                        dirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 82) {
            synchronized (this) {
                        dirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 111) {
            synchronized (this) {
                        dirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 29) {
            synchronized (this) {
                        dirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 116) {
            synchronized (this) {
                        dirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 113) {
            synchronized (this) {
                        dirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 100) {
            synchronized (this) {
                        dirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 101) {
            synchronized (this) {
                        dirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 99) {
            synchronized (this) {
                        dirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 26) {
            synchronized (this) {
                        dirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == 108) {
            synchronized (this) {
                        dirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == 57) {
            synchronized (this) {
                        dirtyFlags |= 0x800L;
            }
            return true;
        }
        // An unknown property id leaves the flags untouched and returns false, so no rebind is
        // requested.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock, so a change that arrives during this
        // pass sets fresh bits for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        Drawable badgeDrawable = null;
        String viewModelSubContent = null;
        String viewModelThumbnailUrl = null;
        Spanned viewModelContent = null;
        String viewModelSubtitle = null;
        String viewModelStatus = null;
        String viewModelFooter = null;
        int viewModelCountTextRes = 0;
        int viewModelCountTextColor = 0;
        int viewModelCountBackground = 0;
        int badgeVisibility = 0;
        int subLayoutVisibility = 0;
        int titleVisibility = 0;
        boolean viewModelStatusNull = false;
        com.sellarel.subscribe.model.Message2 model = this.model;
        // 0x1fff covers the twelve property bits plus 0x1000, so this guard is false only when no
        // flag that matters is set.
        if ((dirtyFlags & 0x1fffL) != 0) {
            // Mask 0x1401 is a new model, property bit 0x400 or invalidate-all. For example, a
            // null or empty reply time gives subLayout GONE and titleText VISIBLE, and "10:20"
            // gives the reverse.
            if ((dirtyFlags & 0x1401L) != 0) {
                if (model != null) {
                    viewModelSubContent = model.getReplyTime();
                }
                boolean viewModelSubContentEmpty = TextUtils.isEmpty(viewModelSubContent);

                if ((dirtyFlags & 0x1401L) != 0) {
                    if (viewModelSubContentEmpty) {
                        // Bits above 0x1000 only record which branch was taken. They are set on
                        // the local copy, and the stored flags were already cleared.
                        dirtyFlags |= 0x4000L;
                        dirtyFlags |= 0x100000L;
                    } else {
                        dirtyFlags |= 0x2000L;
                        dirtyFlags |= 0x80000L;
                    }
                }
                subLayoutVisibility = viewModelSubContentEmpty ? View.GONE : View.VISIBLE;
                titleVisibility = viewModelSubContentEmpty ? View.VISIBLE : View.GONE;
            }
            // getHeadTitle feeds subtitleText, and it is refreshed when property bit 0x8 changes.
            if ((dirtyFlags & 0x1009L) != 0) {
                if (model != null) {
                    viewModelSubtitle = model.getHeadTitle();
                }
            }
            // Mask 0x1003 adds property bit 0x2, and the read state it tracks drives both the
            // badge drawable and the badge visibility.
            if ((dirtyFlags & 0x1003L) != 0) {
                boolean viewModelIsRead = false;
                if (model != null) {
                    viewModelIsRead = model.isRead();
                }

                if ((dirtyFlags & 0x1003L) != 0) {
                    if (viewModelIsRead) {
                        dirtyFlags |= 0x40000L;
                        dirtyFlags |= 0x400000L;
                    } else {
                        dirtyFlags |= 0x20000L;
                        dirtyFlags |= 0x200000L;
                    }
                }
                // unread items show a red dot
                badgeDrawable = getDrawableFromResource(this.badgeIcon, viewModelIsRead ? com.sellarel.subscribe.R.drawable.translucent : com.sellarel.subscribe.R.drawable.red_dot);
                // A read item gets the translucent drawable on a hidden badge. An unread item
                // shows the red dot.
                badgeVisibility = viewModelIsRead ? View.GONE : View.VISIBLE;
            }
            if ((dirtyFlags & 0x1005L) != 0) {
                if (model != null) {
                    viewModelFooter = model.getTip();
                }
            }
            if ((dirtyFlags & 0x1101L) != 0) {
                if (model != null) {
                    // The state icon is not set as an image; it is handed to
                    // ServiceTagViewHolder.setTagBackground for countText.
                    viewModelCountBackground = model.getStateIcon();
                }
            }
            if ((dirtyFlags & 0x1081L) != 0) {
                if (model != null) {
                    // setTextColor(int) takes a colour value, so getStateColor must return a
                    // resolved colour, not a resource id.
                    viewModelCountTextColor = model.getStateColor();
                }
            }
            // Mask 0x1031 includes property bits 0x10 and 0x20, so a change to either re-reads the
            // type name. Whether that name is null picks the 0x8000 or the 0x10000 branch.
            if ((dirtyFlags & 0x1031L) != 0) {
                if (model != null) {
                    viewModelStatus = model.getTypeName();
                }
                viewModelStatusNull = viewModelStatus == null;

                if ((dirtyFlags & 0x1031L) != 0) {
                    if (viewModelStatusNull) {
                        dirtyFlags |= 0x10000L;
                    } else {
                        dirtyFlags |= 0x8000L;
                    }
                }
            }
            if ((dirtyFlags & 0x1801L) != 0) {
                if (model != null) {
                    viewModelThumbnailUrl = model.getResolvedIcon();
                }
            }
            if ((dirtyFlags & 0x1201L) != 0) {
                if (model != null) {
                    viewModelContent = model.getContentSpanned();
                }
            }
            if ((dirtyFlags & 0x1041L) != 0) {
                if (model != null) {
                    viewModelCountTextRes = model.getStateText();
                }
            }
        }
        String viewModelActionText = null;
        // 0x8000 is set only when the type name was non-null in this pass, and then the getter is
        // called again to supply the action text.
        if ((dirtyFlags & 0x8000L) != 0) {
            if (model != null) {
                viewModelActionText = model.getTypeName();
            }
        }
        String actionTextValue = null;
        if ((dirtyFlags & 0x1031L) != 0) {
            actionTextValue = viewModelStatusNull ? this.actionText.getResources().getString(com.sellarel.subscribe.R.string.todo) : viewModelActionText;
        }
        if ((dirtyFlags & 0x1041L) != 0) {
            // getStateText must return a string resource id, because setText(int) resolves it
            // through the view's Resources.
            this.countText.setText(viewModelCountTextRes);
        }
        if ((dirtyFlags & 0x1081L) != 0) {
            this.countText.setTextColor(viewModelCountTextColor);
        }
        if ((dirtyFlags & 0x1101L) != 0) {
            // The background is chosen from the icon int inside ServiceTagViewHolder.
            ServiceTagViewHolder.setTagBackground(this.countText, viewModelCountBackground);
        }
        if ((dirtyFlags & 0x1003L) != 0) {
            // The drawable and visibility are set together, so a read item's translucent drawable
            // is also hidden.
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.badgeIcon, badgeDrawable);
            this.badgeIcon.setVisibility(badgeVisibility);
        }
        if ((dirtyFlags & 0x1401L) != 0) {
            this.subLayout.setVisibility(subLayoutVisibility);
            this.titleText.setVisibility(titleVisibility);
            // dateText gets the raw reply time, so an empty time gives an empty date while the
            // title takes its place.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.dateText, viewModelSubContent);
        }
        if ((dirtyFlags & 0x1801L) != 0) {
            // getResolvedIcon is passed to ServiceDetailHolder.loadImage as it is, null included.
            ServiceDetailHolder.loadImage(this.thumbnail, viewModelThumbnailUrl);
        }
        if ((dirtyFlags & 0x1201L) != 0) {
            // titleText takes the spanned content. Its visibility was already set from the reply
            // time.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, viewModelContent);
        }
        if ((dirtyFlags & 0x1009L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleText, viewModelSubtitle);
        }
        // Mask 0x1011 lacks 0x20, so a change on property bit 0x20 alone rewrites actionText but
        // not statusText.
        if ((dirtyFlags & 0x1011L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.statusText, viewModelStatus);
        }
        if ((dirtyFlags & 0x1031L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.actionText, actionTextValue);
        }
        if ((dirtyFlags & 0x1005L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.footerText, viewModelFooter);
        }
    }

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 11 to 15 are bound by id because those views carry no binding tag. R.id.container
        // resolves through the imported R class, and the others through the subscribe R class.
        sViewsWithIds.put(R.id.container, 11);
        sViewsWithIds.put(com.sellarel.subscribe.R.id.iv_avatar, 12);
        sViewsWithIds.put(com.sellarel.subscribe.R.id.ll_reply, 13);
        sViewsWithIds.put(com.sellarel.subscribe.R.id.ll_content, 14);
        sViewsWithIds.put(com.sellarel.subscribe.R.id.v_mlia_divider, 15);
    }

}
