/*
 * Binds one ArticleMessage to a message row. It shows the title, the creation time, a red unread
 * dot, an action line taken from the message's content, and a hint/result pair driven by the
 * accepted state. setItem stores the item, registers it as observed slot 0 and sets bit 0x1.
 * Changes reported by the item or by its content come in through onFieldChange and set narrower
 * bits. executeBindings takes the accumulated bits under the lock, computes only the values whose
 * masks overlap them, and writes only the matching views.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.cloud.home.bean.ArticleMessage;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.RoundedImageView;

public class MessageItemBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Only the three views with ids appear here, at slots 9 to 11. Slots 1 to 8 are views that
        // mapBindings locates by their binding tags, and the constructor then clears those tags
        // with setTag(null).
        sViewsWithIds.put(R.id.rl_msg_img, 9);
        sViewsWithIds.put(R.id.riv_img, 10);
        sViewsWithIds.put(R.id.v_msg_divider, 11);
    }

    private final RelativeLayout container;
    private final ImageView redDot;
    public final RoundedImageView iconImage;
    public final RelativeLayout actionLayout;
    public final RelativeLayout imageLayout;
    public final TextView hintView;
    public final TextView actionText;
    public final TextView subtitle;
    public final TextView resultView;
    public final TextView extraView;
    public final TextView description;
    public final View divider;
    /**
     * May be null. In that case the accepted value unboxes to 0, so the row shows as pending.
     * isRead stays false, so the red dot shows. The type unboxes to 0, so actionLayout is hidden.
     * The texts become null.
     */
    private ArticleMessage item;
    /**
     * Bit 0x80 forces a full refresh and 0x1 marks the item as replaced. Bits 0x2 to 0x40 each
     * feed exactly one group of views. The initial -1 has every bit set.
     */
    private long mDirtyFlags = -1L;

    public MessageItemBinding(DataBindingComponent bindingComponent, View root) {
        // The 2 is the number of observable slots: slot 0 for the item and slot 1 for its content.
        super(bindingComponent, root, 2);
        final Object[] bindings =
                mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);
        this.container = (RelativeLayout) bindings[0];
        this.container.setTag(null);
        this.redDot = (ImageView) bindings[1];
        this.redDot.setTag(null);
        this.iconImage = (RoundedImageView) bindings[10];
        this.actionLayout = (RelativeLayout) bindings[5];
        this.actionLayout.setTag(null);
        this.imageLayout = (RelativeLayout) bindings[9];
        this.hintView = (TextView) bindings[7];
        this.hintView.setTag(null);
        this.actionText = (TextView) bindings[3];
        this.actionText.setTag(null);
        this.subtitle = (TextView) bindings[4];
        this.subtitle.setTag(null);
        this.resultView = (TextView) bindings[8];
        this.resultView.setTag(null);
        this.extraView = (TextView) bindings[6];
        this.extraView.setTag(null);
        this.description = (TextView) bindings[2];
        this.description.setTag(null);
        this.divider = (View) bindings[11];
        setRootTag(root);
        markDirty();
    }

    public void markDirty() {
        synchronized (this) {
            // 0x80 is part of every mask that executeBindings tests (0x81, 0x85, 0x89, 0x91, 0xa1,
            // 0xc3), so this refreshes every bound view.
            mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    public void setItem(ArticleMessage item) {
        // Moves listener slot 0 from any previous item to the new one before the field is
        // assigned.
        updateRegistration(0, item);
        this.item = item;
        synchronized (this) {
            // 0x1 is also in every mask, so a new item recomputes all values and rewrites all
            // bound views.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(69);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the registration slot. 0 is the item set in setItem, and 1 is the
        // content registered in executeBindings.
        switch (localFieldId) {
            case 0:
                return onChangeItem((ArticleMessage) object, fieldId);
            case 1:
                return onChangeAction((ArticleMessage.ArticleContent) object, fieldId);
        }
        return false;
    }

    private boolean onChangeItem(ArticleMessage item, int fieldId) {
        // A whole-object change (fieldId 0) sets 0x1, like setItem. Each other recognised id sets
        // one bit that appears in only one mask: 0x4 for the description, 0x2 for the action text,
        // 0x8 for the subtitle, 0x10 for the actionLayout visibility and 0x20 for the
        // accepted-state views. Returning true tells the base class to schedule a rebind; unknown
        // ids return false and change nothing.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == 108) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        } else if (fieldId == 26) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        } else if (fieldId == 29) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        } else if (fieldId == 110) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        } else if (fieldId == 1) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeAction(ArticleMessage.ArticleContent action, int fieldId) {
        // For the content object, a whole-object change sets 0x2 and one property sets 0x40. Both
        // bits lead only to re-reading the news text into actionText.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        } else if (fieldId == 76) {
            synchronized (this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ArticleMessage item = this.item;
        int hintVisibility;
        int itemAccepted;
        int resultVisibility;
        int actionVisibility;
        int redDotVisibility;
        boolean pending;
        Drawable redDotDrawable;
        String title;
        String createTime;
        String itemDescription;

        // 0xff covers every bit that setItem, markDirty and onFieldChange can set. If none of them
        // is present, all values stay at their defaults and every view write below is skipped.
        if ((dirtyFlags & 0xffL) != 0L) {
            // Worked example: an accepted value of 0, or null (which safeUnbox turns into 0),
            // makes the row pending. That shows hintView and extraView and hides resultView. Any
            // other value hides the hint and shows the result.
            if ((dirtyFlags & 0xa1L) != 0L) {
                itemAccepted = ViewDataBinding.safeUnbox(item != null ? item.getAccepted() : null);
                pending = itemAccepted == 0;
                if (pending) {
                    dirtyFlags |= 0x800L | 0x8000L | 0x80000L;
                } else {
                    // 0x400 selects the agreed / rejected text below
                    dirtyFlags |= 0x400L | 0x4000L | 0x40000L;
                }
                hintVisibility = pending ? View.VISIBLE : View.GONE;
                resultVisibility = pending ? View.GONE : View.VISIBLE;
            } else {
                itemAccepted = 0;
                hintVisibility = 0;
                resultVisibility = 0;
                pending = false;
            }

            // The description text comes from getTitle(). It is recomputed only when bit 0x80, 0x4
            // or 0x1 is dirty.
            if ((dirtyFlags & 0x85L) != 0L && item != null) {
                itemDescription = item.getTitle();
            } else {
                itemDescription = null;
            }

            if ((dirtyFlags & 0x89L) != 0L && item != null) {
                createTime = item.getCreateTime();
            } else {
                createTime = null;
            }

            // An unread item gets the red_dot drawable and VISIBLE. A read item gets the
            // translucent drawable and GONE.
            if ((dirtyFlags & 0x81L) != 0L) {
                boolean itemRead = false;
                if (item != null) {
                    itemRead = item.isRead();
                }
                if (itemRead) {
                    dirtyFlags |= 0x200L | 0x20000L;
                } else {
                    dirtyFlags |= 0x100L | 0x10000L;
                }
                redDotDrawable = getDrawableFromResource(redDot,
                        itemRead ? R.drawable.translucent : R.drawable.red_dot);
                redDotVisibility = itemRead ? View.GONE : View.VISIBLE;
            } else {
                redDotVisibility = 0;
                redDotDrawable = null;
            }

            // Only a type of exactly 5 shows actionLayout, and a null type unboxes to 0, which
            // hides it. The VISIBLE default in the else branch never reaches a view, because the
            // write below uses the same 0x91 mask.
            if ((dirtyFlags & 0x91L) != 0L) {
                boolean itemTypeIsFive =
                        ViewDataBinding.safeUnbox(item != null ? item.getType() : null) == 5;
                if (itemTypeIsFive) {
                    dirtyFlags |= 0x2000L;
                } else {
                    dirtyFlags |= 0x1000L;
                }
                actionVisibility = itemTypeIsFive ? View.VISIBLE : View.GONE;
            } else {
                actionVisibility = View.VISIBLE;
            }

            // The content is registered as observed slot 1 each time this block runs, so the
            // listener follows a replaced or cleared content. With no content, the action text
            // becomes null.
            if ((dirtyFlags & 0xc3L) != 0L) {
                ArticleMessage.ArticleContent itemAction = null;
                if (item != null) {
                    itemAction = item.getContent();
                }
                updateRegistration(1, itemAction);
                if (itemAction != null) {
                    title = itemAction.getNews();
                } else {
                    title = null;
                }
            } else {
                title = null;
            }
        } else {
            hintVisibility = 0;
            itemAccepted = 0;
            resultVisibility = 0;
            actionVisibility = 0;
            redDotVisibility = 0;
            pending = false;
            redDotDrawable = null;
            title = null;
            createTime = null;
            itemDescription = null;
        }

        String resultText;
        // Bit 0x400 was added above only for a non-pending item. An accepted value of 1 gives
        // message_agreed, and any other non-zero value, such as 2, gives message_rejected.
        if ((dirtyFlags & 0x400L) != 0L) {
            boolean agreed = itemAccepted == 1;
            if (agreed) {
                dirtyFlags |= 0x200000L;
            } else {
                dirtyFlags |= 0x100000L;
            }
            resultText = resultView.getResources().getString(
                    agreed ? R.string.message_agreed : R.string.message_rejected);
        } else {
            resultText = null;
        }
        // A pending item replaces that text with message_agree. When 0xa1 was not dirty the text
        // is null, and the resultView write below is skipped anyway.
        if ((dirtyFlags & 0xa1L) != 0L) {
            if (pending) {
                resultText = resultView.getResources().getString(R.string.message_agree);
            }
        } else {
            resultText = null;
        }

        // Each write block tests the same mask as the computation that fed it, so a view is
        // touched only when its inputs were recomputed in this pass.
        if ((dirtyFlags & 0x81L) != 0L) {
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.redDot, redDotDrawable);
            this.redDot.setVisibility(redDotVisibility);
        }
        if ((dirtyFlags & 0x91L) != 0L) {
            this.actionLayout.setVisibility(actionVisibility);
        }
        if ((dirtyFlags & 0xa1L) != 0L) {
            this.hintView.setVisibility(hintVisibility);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.resultView, resultText);
            this.resultView.setVisibility(resultVisibility);
            // extraView reuses the hint visibility, so it appears and disappears together with
            // hintView.
            this.extraView.setVisibility(hintVisibility);
        }
        if ((dirtyFlags & 0xc3L) != 0L) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.actionText, title);
        }
        if ((dirtyFlags & 0x89L) != 0L) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.subtitle, createTime);
        }
        if ((dirtyFlags & 0x85L) != 0L) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.description, itemDescription);
        }
    }
}
