/*
 * Binds one HomeMessage to a service detail layout. It fills the name, tag, description, price and
 * time texts, shows or hides two view groups, and sets a bottom margin on the description. setItem
 * stores the item, registers it for change callbacks and sets dirty bit 0x1, while onChangeItem
 * turns each observed property id into its own bit. executeBindings later takes and clears the
 * collected bits and rewrites only the views whose masks they hit. These methods share mDirtyFlags
 * under the binding's monitor, and the avatar, article, link, container and list views are only
 * held as references for other code to fill.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.text.Html;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.sellarel.cloud.home.adapter.HomeMessageAdapter;
import com.sellarel.cloud.home.bean.HomeMessage;
import com.sellarel.framework.util.CollectionUtil;
import com.sellarel.framework.util.StringUtil;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.subscribe.model.ArticleInfo;
import com.sellarel.subscribe.model.ArticleRef;

/**
 * Bits 0x1 to 0x80 stand for the item and its seven observed properties, and 0x100 for a full
 * refresh. Bits from 0x200 upward exist only in the local copy inside executeBindings, where they
 * record which side of a null or empty test was taken.
 */
public class ServiceDetailBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 8 to 13 of the bindings array are found by view id through this table; the constructor
     * takes slots 0 to 7 from the other views that mapBindings returns.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.iv_avatar_icon, 8);
        sViewsWithIds.put(R.id.fl_voice_or_images_container, 9);
        sViewsWithIds.put(R.id.erv_voice_list, 10);
        sViewsWithIds.put(R.id.erv_img_list, 11);
        sViewsWithIds.put(R.id.iv_article, 12);
        sViewsWithIds.put(R.id.iv_link, 13);
    }

    /**
     * Visible only when the item has an article; executeBindings sets it to GONE otherwise.
     */
    public final Group groupA;
    /**
     * Visible only when the item has a link.
     */
    public final Group groupB;
    public final ImageView articleImage;
    public final ImageView avatarIcon;
    public final ImageView linkImage;
    public final EasyRecyclerView imgList;
    public final TextView nameText;
    public final TextView tagText;
    public final TextView descriptionText;
    public final TextView priceText;
    public final TextView timeText;
    public final ConstraintLayout rootLayout;
    public final EasyRecyclerView voiceList;
    public final FrameLayout voiceOrImagesContainer;
    /**
     * With a null item, nameText, tagText and descriptionText get an empty string, priceText and
     * timeText get null, and both groups are hidden.
     */
    private HomeMessage mItem;
    /**
     * Starts with every bit set; the constructor's invalidateAll replaces this with 0x100.
     */
    private long mDirtyFlags = -1;

    /**
     * The 1 passed up declares one observable slot, which setItem fills at index 0. mapBindings
     * fills a 14-entry array from the view tree, and clearing the tags removes the markers that
     * were used to find the bound views. invalidateAll at the end schedules the first full
     * binding.
     */
    public ServiceDetailBinding(DataBindingComponent bindingComponent, View view) {
        super(bindingComponent, view, 1);
        final Object[] bindings = mapBindings(bindingComponent, view, 14, sIncludes, sViewsWithIds);
        this.groupA = (Group) bindings[4];
        this.groupA.setTag(null);
        this.groupB = (Group) bindings[2];
        this.groupB.setTag(null);
        this.articleImage = (ImageView) bindings[12];
        this.avatarIcon = (ImageView) bindings[8];
        this.linkImage = (ImageView) bindings[13];
        this.imgList = (EasyRecyclerView) bindings[11];
        this.nameText = (TextView) bindings[3];
        this.nameText.setTag(null);
        this.tagText = (TextView) bindings[5];
        this.tagText.setTag(null);
        this.descriptionText = (TextView) bindings[1];
        this.descriptionText.setTag(null);
        this.priceText = (TextView) bindings[6];
        this.priceText.setTag(null);
        this.timeText = (TextView) bindings[7];
        this.timeText.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.voiceList = (EasyRecyclerView) bindings[10];
        this.voiceOrImagesContainer = (FrameLayout) bindings[9];
        // Ties this binding to its root view so it can be looked up from that view later.
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning 0x100 alone is enough, because every mask tested in executeBindings
            // contains 0x100.
            mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from any change until the next executeBindings clears the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The item is registered before it is stored, so later property changes on the new item reach
     * onFieldChange; updateRegistration also stops listening to the previous item. Bit 0x1 is in
     * every mask, so a new item refreshes every bound view. notifyPropertyChanged(53) reports the
     * variable change to observers of this binding.
     */
    public void setItem(HomeMessage Item) {
        updateRegistration(0, Item);
        this.mItem = Item;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(53);
        super.requestRebind();
    }

    public HomeMessage getItem() {
        return mItem;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeItem((HomeMessage) object, fieldId);
        }
        return false;
    }

    /**
     * Each property id maps to one dirty bit, and id 0, meaning the whole object changed, reuses
     * 0x1. Returning true asks the base class for a rebind, while unknown ids return false and
     * leave the flags alone. Example: id 65 sets 0x20, which only the link mask 0x121 contains, so
     * the next pass rewrites only groupB and tagText.
     */
    private boolean onChangeItem(HomeMessage Item, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == 4) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        } else if (fieldId == 120) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        } else if (fieldId == 16) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        } else if (fieldId == 107) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        } else if (fieldId == 65) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        } else if (fieldId == 108) {
            synchronized (this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        } else if (fieldId == 39) {
            synchronized (this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared in one locked step, so a change that arrives during
        // this pass sets fresh bits for the next rebind instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        HomeMessage item = mItem;
        ArticleRef itemLink;
        java.lang.String itemTip;
        ArticleInfo itemArticle;
        java.lang.String itemTitle;
        java.lang.String itemDiffTime;
        int descriptionTextVisibility;
        int groupAVisibility;
        boolean itemTipNull;
        boolean itemArticleNull;
        boolean itemLinkNull;
        int groupBVisibility;

        // 0x1ff covers every item-level bit. If none of them is set, no getter runs and every
        // value keeps a neutral default.
        if ((dirtyFlags & 0x1ffL) != 0) {
            // Treated as null until an article is actually read below, so a null item counts as
            // having no article.
            itemArticleNull = true;
            // Mask 0x121 is the item, the link property's bit 0x20 and the full refresh.
            if ((dirtyFlags & 0x121L) != 0) {
                if (item != null) {
                    // read item.link
                    itemLink = item.getLink();
                } else {
                    itemLink = null;
                }
                itemLinkNull = itemLink == null;
                if ((dirtyFlags & 0x121L) != 0) {
                    if (itemLinkNull) {
                        // The bits set here record whether the link was present; 0x20000 marks the
                        // present case, which later allows link.getTag to be called.
                        dirtyFlags |= 0x10000L | 0x40000L;
                    } else {
                        dirtyFlags |= 0x8000L | 0x20000L;
                    }
                }
                // read item.link == null ? View.GONE : View.VISIBLE
                groupBVisibility = itemLinkNull ? View.GONE : View.VISIBLE;
            } else {
                itemLink = null;
                groupBVisibility = 0;
                itemLinkNull = false;
            }
            // Mask 0x181 ties diffTime to bit 0x80, which property 39 sets.
            if ((dirtyFlags & 0x181L) != 0 && item != null) {
                // read item.diffTime
                itemDiffTime = item.getDiffTime();
            } else {
                itemDiffTime = null;
            }
            // Mask 0x111 ties the tip to bit 0x10, which property 107 sets.
            if ((dirtyFlags & 0x111L) != 0) {
                if (item != null) {
                    // read item.tip
                    itemTip = item.getTip();
                } else {
                    itemTip = null;
                }
                itemTipNull = itemTip == null;
                boolean itemTipEmpty = StringUtil.isEmpty(itemTip);
                if ((dirtyFlags & 0x111L) != 0) {
                    if (itemTipNull) {
                        // 0x200000 marks a non-null tip; only in that case does Html.fromHtml run
                        // below.
                        dirtyFlags |= 0x400000L;
                    } else {
                        dirtyFlags |= 0x200000L;
                    }
                }
                // read StringUtil.isEmpty(item.tip) ? View.GONE : View.VISIBLE
                descriptionTextVisibility = itemTipEmpty ? View.GONE : View.VISIBLE;
                if ((dirtyFlags & 0x111L) != 0) {
                    if (itemTipEmpty) {
                        dirtyFlags |= 0x100000L;
                    } else {
                        dirtyFlags |= 0x80000L;
                    }
                }
            } else {
                itemTip = null;
                itemTipNull = false;
                descriptionTextVisibility = 0;
            }
            // Mask 0x141 ties the title to bit 0x40, which property 108 sets.
            if ((dirtyFlags & 0x141L) != 0 && item != null) {
                // read item.title
                itemTitle = item.getTitle();
            } else {
                itemTitle = null;
            }
            // The article feeds two things: groupA and nameText through mask 0x103, and the margin
            // decision through mask 0x10f, which also reacts to properties 120 and 16 through bits
            // 0x4 and 0x8.
            if ((dirtyFlags & 0x10fL) != 0) {
                if (item != null) {
                    // read item.article
                    itemArticle = item.getArticle();
                } else {
                    itemArticle = null;
                }
                if (itemArticle != null) {
                    itemArticleNull = false;
                }
                if ((dirtyFlags & 0x103L) != 0) {
                    if (itemArticleNull) {
                        // 0x800000 marks an article as present, which allows getName below.
                        dirtyFlags |= 0x4000L | 0x1000000L;
                    } else {
                        dirtyFlags |= 0x2000L | 0x800000L;
                    }
                }
                if ((dirtyFlags & 0x10fL) != 0) {
                    if (itemArticleNull) {
                        // 0x4000000 marks that there is no article, the only case in which the
                        // voices are inspected.
                        dirtyFlags |= 0x4000000L;
                    } else {
                        dirtyFlags |= 0x2000000L;
                    }
                }
                if ((dirtyFlags & 0x103L) != 0) {
                    // read item.article == null ? View.GONE : View.VISIBLE
                    groupAVisibility = itemArticleNull ? View.GONE : View.VISIBLE;
                } else {
                    groupAVisibility = 0;
                }
            } else {
                groupAVisibility = 0;
                itemArticleNull = false;
                itemArticle = null;
            }
        } else {
            itemLink = null;
            itemTip = null;
            itemArticle = null;
            itemTitle = null;
            itemDiffTime = null;
            descriptionTextVisibility = 0;
            groupAVisibility = 0;
            itemTipNull = false;
            itemArticleNull = false;
            itemLinkNull = false;
            groupBVisibility = 0;
        }
        // The tag is read only when this pass found a non-null link.
        java.lang.String itemLinkTag = (dirtyFlags & 0x20000L) != 0 && itemLink != null ? itemLink.getTag() : null;
        boolean noArticleAndNoVoices;
        // With an article present, the voices are never read and the combined test stays false.
        if ((dirtyFlags & 0x4000000L) != 0) {
            // read CollectionUtil.isEmpty(item.voices)
            noArticleAndNoVoices = CollectionUtil.isEmpty(item != null ? item.getVoices() : null);
        } else {
            noArticleAndNoVoices = false;
        }
        // Html.fromHtml gets the tip only when 0x200000 recorded it as non-null, so it never
        // receives null here.
        java.lang.CharSequence itemTipText = (dirtyFlags & 0x200000L) != 0 ? Html.fromHtml(itemTip) : null;
        java.lang.String itemArticleName = (dirtyFlags & 0x800000L) != 0 && itemArticle != null ? itemArticle.getName() : null;
        // A missing source object becomes an empty string so the TextView is cleared rather than
        // left showing old text. When the mask is not hit, the value does not matter because the
        // view is not touched; the same holds for the tip and the article name below.
        if ((dirtyFlags & 0x121L) != 0) {
            if (itemLinkNull) {
                itemLinkTag = "";
            }
        } else {
            itemLinkTag = null;
        }
        if ((dirtyFlags & 0x111L) != 0) {
            if (itemTipNull) {
                itemTipText = "";
            }
        } else {
            itemTipText = null;
        }
        if ((dirtyFlags & 0x103L) != 0) {
            if (itemArticleNull) {
                itemArticleName = "";
            }
        } else {
            itemArticleName = null;
        }
        // An article forces the combined test to false. 0x400 then marks the only case that goes
        // on to check the attachment.
        if ((dirtyFlags & 0x10fL) != 0) {
            if (!itemArticleNull) {
                noArticleAndNoVoices = false;
            }
            if ((dirtyFlags & 0x10fL) != 0) {
                if (noArticleAndNoVoices) {
                    dirtyFlags |= 0x400L;
                } else {
                    dirtyFlags |= 0x200L;
                }
            }
        } else {
            noArticleAndNoVoices = false;
        }
        boolean noAttachment;
        // The attachment is read only when the item has no article and its voices are empty.
        if ((dirtyFlags & 0x400L) != 0) {
            // read StringUtil.isEmpty(item.attachment)
            noAttachment = StringUtil.isEmpty(item != null ? item.getAttachment() : null);
        } else {
            noAttachment = false;
        }
        // The default of 0 means any refresh with an article, voices or an attachment present
        // writes a zero margin. Example: no article, empty voices and an empty attachment set
        // 0x4000000, then 0x400, then 0x1000, and the margin becomes the dimension below; with an
        // article the chain stops at the first test and stays 0.
        float descriptionTextMarginBottom = 0.0F;
        if ((dirtyFlags & 0x10fL) != 0) {
            // the margin is only set when there is no article, no voices and no attachment
            if (!noArticleAndNoVoices) {
                noAttachment = false;
            }
            if ((dirtyFlags & 0x10fL) != 0) {
                if (noAttachment) {
                    dirtyFlags |= 0x1000L;
                } else {
                    dirtyFlags |= 0x800L;
                }
            }
            if (noAttachment) {
                // getDimension gives the value in pixels for the current display.
                descriptionTextMarginBottom = this.descriptionText.getResources().getDimension(R.dimen.tv_service_name_margin_bottom);
            }
        }

        // Views are written only after every value is computed, each one under the same mask that
        // computed its value.
        if ((dirtyFlags & 0x103L) != 0) {
            this.groupA.setVisibility(groupAVisibility);
            TextViewBindingAdapter.setText(this.nameText, itemArticleName);
        }
        if ((dirtyFlags & 0x121L) != 0) {
            this.groupB.setVisibility(groupBVisibility);
            TextViewBindingAdapter.setText(this.tagText, itemLinkTag);
        }
        if ((dirtyFlags & 0x10fL) != 0) {
            // The margin reaches the view through HomeMessageAdapter.setBottomMargin, which is
            // called even when the value is 0.
            HomeMessageAdapter.setBottomMargin(this.descriptionText, descriptionTextMarginBottom);
        }
        if ((dirtyFlags & 0x111L) != 0) {
            // The text and the visibility both come from the same tip read in this pass.
            TextViewBindingAdapter.setText(this.descriptionText, itemTipText);
            this.descriptionText.setVisibility(descriptionTextVisibility);
        }
        if ((dirtyFlags & 0x141L) != 0) {
            TextViewBindingAdapter.setText(this.priceText, itemTitle);
        }
        if ((dirtyFlags & 0x181L) != 0) {
            TextViewBindingAdapter.setText(this.timeText, itemDiffTime);
        }
    }
}
