/*
 * Binds one Message2 to a report-card layout by pushing its text, images and visibility flags into
 * views that the constructor fetches once from the inflated tree. setItem stores the message,
 * registers it for field-change callbacks and marks it dirty; onFieldChange turns each later
 * property change into one bit of mDirtyFlags. executeBindings then takes and clears the masks
 * under the lock, reads only the getters those bits need, and touches only the views whose bit
 * masks match. Which optional panels show is decided by chains of tests on getMsgType and
 * getSubType, with branch markers kept in the local copies of both masks. The two included item
 * bindings are invalidated together with this one and flushed at the end of every pass.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.framework.util.StringUtil;
import com.sellarel.subscribe.BR;
import com.sellarel.subscribe.R;
import com.sellarel.subscribe.model.Message2;
import com.sellarel.subscribe.binding.ImageBinding;
import com.sellarel.subscribe.widget.AuthorizedWebView;
import com.sellarel.widget.ImageGallery;
import com.sellarel.widget.JsonPanel;
import com.sellarel.widget.recyclerview.FullRecyclerView;

public class FollowUpReportBinding extends ViewDataBinding {
    /**
     * Sized 23 to match the 23 binding slots passed to mapBindings; only the root, slot 0, hosts
     * included layouts.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(
            23);
    /**
     * Gives a slot to a view that is located by its id instead of a binding tag; only slot 22 is
     * registered this way.
     */
    private static final SparseIntArray sViewsWithIds;
    public final AuthorizedWebView webView;
    public final FrameLayout container;
    public final TextView label;
    public final FullRecyclerView voiceList;
    public final ImageGallery gallery;
    public final ImageView imageIcon;
    public final ImageView imageArrow;
    public final JsonPanel jsonPanel;
    /**
     * Included item bindings; setContainedBinding ties them to this binding, and their changes
     * arrive at onFieldChange under local ids 1 and 2.
     */
    public final FollowUpReportDataItemBinding includeReportItem;
    public final FollowUpWarnDataItemBinding includeWarnItem;
    public final LinearLayout warnPanel;
    /**
     * These views are private because only executeBindings drives them, mostly through visibility.
     */
    private final RelativeLayout rootLayout;
    private final LinearLayout contentLayout;
    private final TextView warnTitle;
    private final ImageView redDot;
    public final RecyclerView warnList;
    public final TextView reportTime;
    public final TextView reportName;
    public final TextView reportDesc;
    public final TextView warnText;
    public final TextView unitText;
    public final TextView valueText;
    public final TextView resultText;
    /**
     * Read once at the start of each executeBindings; when it is null every getter-derived value
     * falls back to null, false or 0.
     */
    private Message2 mItem;
    /**
     * Bits 0x1 to 0x40000 record why a rebind is needed; the larger bits are only ever set on the
     * local copy inside executeBindings, to remember which side of a type test was taken. The
     * initial -1 is replaced by invalidateAll, which the constructor calls.
     */
    private long mDirtyFlags = -1;
    /**
     * Second mask for branch markers that no longer fit in the first; invalidateAll resets the
     * stored value to zero.
     */
    private long mDirtyFlags2 = -1;

    static {
        // The two include names, their slots 20 and 21 and their layout ids are matched by
        // position, so the three arrays must keep the same order.
        sIncludes.setIncludes(0, new String[]{"follow_up_report_data_item", "follow_up_warn_data_item"},
                new int[]{20, 21},
                new int[]{R.layout.follow_up_report_data_item, R.layout.follow_up_warn_data_item});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.frv_voice, 22);
    }

    public FollowUpReportBinding(DataBindingComponent bindingComponent, View root) {
        // The 3 is the number of observable local field ids, which are 0 for the message and 1 and
        // 2 for the two includes, as dispatched in onFieldChange.
        super(bindingComponent, root, 3);
        // mapBindings walks the view tree once and returns an array indexed by slot; every cast
        // below depends on the slot numbers used in the layout.
        final Object[] bindings = mapBindings(bindingComponent, root, 23, sIncludes,
                sViewsWithIds);
        this.webView = (AuthorizedWebView) bindings[16];
        // Clears the tag that the binding layout used to find this view, so it does not keep that
        // marker at run time; the same is done for each tagged view below.
        this.webView.setTag(null);
        this.container = (FrameLayout) bindings[1];
        this.container.setTag(null);
        this.label = (TextView) bindings[7];
        this.label.setTag(null);
        // Found through sViewsWithIds by its id rather than a binding tag, so its tag is left as
        // it is.
        this.voiceList = (FullRecyclerView) bindings[22];
        this.gallery = (ImageGallery) bindings[17];
        this.gallery.setTag(null);
        this.imageIcon = (ImageView) bindings[3];
        this.imageIcon.setTag(null);
        this.imageArrow = (ImageView) bindings[13];
        this.imageArrow.setTag(null);
        this.jsonPanel = (JsonPanel) bindings[18];
        this.jsonPanel.setTag(null);
        this.includeReportItem = (FollowUpReportDataItemBinding) bindings[20];
        // Registers the include as part of this binding so that its own changes are reported back
        // here.
        this.setContainedBinding(this.includeReportItem);
        this.includeWarnItem = (FollowUpWarnDataItemBinding) bindings[21];
        this.setContainedBinding(this.includeWarnItem);
        this.warnPanel = (LinearLayout) bindings[12];
        this.warnPanel.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.contentLayout = (LinearLayout) bindings[11];
        this.contentLayout.setTag(null);
        this.warnTitle = (TextView) bindings[15];
        this.warnTitle.setTag(null);
        this.redDot = (ImageView) bindings[4];
        this.redDot.setTag(null);
        this.warnList = (RecyclerView) bindings[8];
        this.warnList.setTag(null);
        this.reportTime = (TextView) bindings[9];
        this.reportTime.setTag(null);
        this.reportName = (TextView) bindings[14];
        this.reportName.setTag(null);
        this.reportDesc = (TextView) bindings[2];
        this.reportDesc.setTag(null);
        this.warnText = (TextView) bindings[19];
        this.warnText.setTag(null);
        this.unitText = (TextView) bindings[6];
        this.unitText.setTag(null);
        this.valueText = (TextView) bindings[10];
        this.valueText.setTag(null);
        this.resultText = (TextView) bindings[5];
        this.resultText.setTag(null);
        // Stores this binding on the root view so it can be looked up again from that view.
        this.setRootTag(root);
        // Schedules the first full bind; without it the views would stay empty until setItem is
        // called.
        this.invalidateAll();
    }

    /**
     * Sets only 0x40000, which every mask tested in executeBindings contains, so the next pass
     * recomputes and rewrites every view.
     */
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x40000L;
            mDirtyFlags2 = 0x0L;
        }
        // Invalidates the includes too, so that executeBindingsOn at the end of the next pass
        // refreshes their views as well.
        includeReportItem.invalidateAll();
        includeWarnItem.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            if (mDirtyFlags2 != 0) {
                return true;
            }
        }
        if (includeReportItem.hasPendingBindings()) {
            return true;
        }
        if (includeWarnItem.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * updateRegistration(0, item) moves the observer from the previous message to the new one, so
     * changes on the old object stop marking this binding. Bit 0x1 is in every mask, so replacing
     * the item refreshes every item-driven view.
     */
    public void setItem(Message2 item) {
        updateRegistration(0, item);
        this.mItem = item;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies listeners of this binding with property id 68 before a rebind is requested.
        notifyPropertyChanged(68);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(
            int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeItem((Message2) object, fieldId);
            case 1:
                return onChangeIncludeReportItem((FollowUpReportDataItemBinding) object, fieldId);
            case 2:
                return onChangeIncludeWarnItem((FollowUpWarnDataItemBinding) object, fieldId);
        }
        return false;
    }

    /**
     * Maps each changed property id to one reason bit, and that bit decides which views the next
     * pass rewrites. BR._all sets 0x1 and refreshes everything item-driven. For example, id 18
     * sets 0x40, which only the mask 0x40041 contains, so only imageIcon is reloaded.
     */
    private boolean onChangeItem(Message2 item, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == 74) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        } else if (fieldId == 104) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        } else if (fieldId == 38) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        } else if (fieldId == 18) {
            synchronized (this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        } else if (fieldId == 82) {
            synchronized (this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        } else if (fieldId == 52) {
            synchronized (this) {
                mDirtyFlags |= 0x100L;
            }
            return true;
        } else if (fieldId == 111) {
            synchronized (this) {
                mDirtyFlags |= 0x200L;
            }
            return true;
        } else if (fieldId == 113) {
            synchronized (this) {
                mDirtyFlags |= 0x400L;
            }
            return true;
        } else if (fieldId == 7) {
            synchronized (this) {
                mDirtyFlags |= 0x800L;
            }
            return true;
        } else if (fieldId == 107) {
            synchronized (this) {
                mDirtyFlags |= 0x1000L;
            }
            return true;
        } else if (fieldId == 57) {
            synchronized (this) {
                mDirtyFlags |= 0x2000L;
            }
            return true;
        } else if (fieldId == 10) {
            synchronized (this) {
                mDirtyFlags |= 0x4000L;
            }
            return true;
        } else if (fieldId == 8) {
            synchronized (this) {
                mDirtyFlags |= 0x8000L;
            }
            return true;
        } else if (fieldId == 16) {
            synchronized (this) {
                mDirtyFlags |= 0x10000L;
            }
            return true;
        } else if (fieldId == 30) {
            synchronized (this) {
                mDirtyFlags |= 0x20000L;
            }
            return true;
        }
        // Ids not listed return false, so no rebind is requested for them.
        return false;
    }

    /**
     * Only a whole-object change of the include counts; it sets 0x2, which makes
     * hasPendingBindings true and keeps a rebind scheduled, while the include's own views are
     * refreshed by executeBindingsOn.
     */
    private boolean onChangeIncludeReportItem(
            FollowUpReportDataItemBinding includeReportItem, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Same pattern as the report include, with bit 0x4.
     */
    private boolean onChangeIncludeWarnItem(
            FollowUpWarnDataItemBinding includeWarnItem, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        long dirtyFlags2 = 0;
        // Takes and clears both masks in one locked step, so a change that arrives while the views
        // are being written sets fresh bits and triggers a later pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
            dirtyFlags2 = mDirtyFlags2;
            mDirtyFlags2 = 0;
        }
        Message2 item = mItem;
        String nullString = null;
        // The unit text starts VISIBLE; only the message-type chain near the end can switch it to
        // GONE.
        int unitTextVisibility = View.VISIBLE;
        Integer contentTypeCode;
        String warnTitleText;
        Drawable redDotDrawable;
        Spanned descriptionText;
        String unitTextValue;
        CharSequence valueTextValue;
        int contentLayoutVisibility;
        int labelVisibility;
        boolean isMsgType3;
        boolean isMsgType2;
        boolean isContentType3;
        boolean isContentType2;
        boolean isMsgType1;
        int redDotVisibility;
        String jsonContent;
        String imageUrl;
        int msgType;
        int contentType;
        String avatarUrl;
        int galleryVisibility;
        boolean isMsgType6;
        boolean isMsgType17;
        String reportNameText;
        String imageUrls;
        // 0x7fff9 covers every reason bit except the include bits 0x2 and 0x4; when none is set,
        // all values take the defaults in the else branch.
        if ((dirtyFlags & 0x7fff9L) != 0L) {
            // Each getter runs only when its own bit, 0x1 or 0x40000 is set and the item is not
            // null; otherwise its value stays null.
            if ((dirtyFlags & 0x44001L) != 0L && item != null) {
                reportNameText = item.getTitle();
            } else {
                reportNameText = null;
            }
            if ((dirtyFlags & 0x60001L) != 0L && item != null) {
                jsonContent = item.getDataText();
            } else {
                jsonContent = null;
            }
            // An image list that is null or empty per TextUtils.isEmpty hides the gallery; for
            // example "" gives GONE and any non-empty string gives VISIBLE.
            long imageUrlsFlags = dirtyFlags & 0x50001L;
            if (imageUrlsFlags != 0L) {
                if (item != null) {
                    imageUrls = item.getImages();
                } else {
                    imageUrls = null;
                }
                boolean imageUrlsEmpty = TextUtils.isEmpty(imageUrls);
                if (imageUrlsFlags != 0L) {
                    dirtyFlags = imageUrlsEmpty ? dirtyFlags | 0x100000000000000L : dirtyFlags | 0x80000000000000L;
                }
                galleryVisibility = imageUrlsEmpty ? View.GONE : View.VISIBLE;
            } else {
                imageUrls = null;
                galleryVisibility = 0;
            }
            if ((dirtyFlags & 0x42001L) != 0L && item != null) {
                imageUrl = item.getImage();
            } else {
                imageUrl = null;
            }
            // getSubType returns a boxed Integer; safeUnbox turns a null item or null subtype into
            // 0, which matches none of the subtype tests.
            long contentTypeFlags = dirtyFlags & 0x40011L;
            if (contentTypeFlags != 0L) {
                if (item != null) {
                    contentTypeCode = item.getSubType();
                } else {
                    contentTypeCode = null;
                }
                contentType = safeUnbox(contentTypeCode);
                isContentType3 = contentType == 3;
                isContentType2 = contentType == 2;
                if (contentTypeFlags != 0L) {
                    // The 0x800000000 marker, meaning the subtype is not 3, is the one that later
                    // allows the subtype-6 test.
                    dirtyFlags = isContentType3 ? dirtyFlags | 0x1000000000L : dirtyFlags | 0x800000000L;
                }
                if ((dirtyFlags & 0x40011L) != 0L) {
                    // The 0x20000000 marker, meaning the subtype is not 2, is the one that later
                    // allows the subtype-1 test.
                    dirtyFlags = isContentType2 ? dirtyFlags | 0x40000000L : dirtyFlags | 0x20000000L;
                }
            } else {
                contentTypeCode = null;
                isContentType2 = false;
                contentType = 0;
                isContentType3 = false;
            }
            if ((dirtyFlags & 0x41001L) != 0L && item != null) {
                valueTextValue = item.getTipText();
            } else {
                valueTextValue = null;
            }
            if ((dirtyFlags & 0x40401L) != 0L && item != null) {
                unitTextValue = item.getAskType();
            } else {
                unitTextValue = null;
            }
            // Unread messages get the red_dot drawable and a visible dot; read ones get the
            // translucent drawable and GONE. A null item counts as unread.
            long readFlags = dirtyFlags & 0x40081L;
            if (readFlags != 0L) {
                boolean isRead;
                if (item != null) {
                    isRead = item.isRead();
                } else {
                    isRead = false;
                }
                if (readFlags != 0L) {
                    dirtyFlags2 = isRead ? dirtyFlags2 | 0x10L | 0x40L : dirtyFlags2 | 0x8L | 0x20L;
                }
                redDotVisibility = isRead ? View.GONE : View.VISIBLE;
                int drawableRes = isRead ? R.drawable.translucent : R.drawable.red_dot;
                // Loads the drawable through redDot's context, so the choice made here also
                // reaches the view later, in the write stage.
                redDotDrawable = getDrawableFromResource(redDot, drawableRes);
            } else {
                redDotDrawable = null;
                redDotVisibility = 0;
            }
            if ((dirtyFlags & 0x40041L) != 0L && item != null) {
                avatarUrl = item.getResolvedIcon();
            } else {
                avatarUrl = null;
            }
            if ((dirtyFlags & 0x40021L) != 0L && item != null) {
                descriptionText = item.getContentSpanned();
            } else {
                descriptionText = null;
            }
            if ((dirtyFlags & 0x48001L) != 0L && item != null) {
                warnTitleText = item.getHeadTitle();
            } else {
                warnTitleText = null;
            }
            // 0x40b19 is the union of reason bits whose views depend on the message type, so
            // getMsgType is read at most once in this stage; a null item gives type 0.
            if ((dirtyFlags & 0x40b19L) != 0L) {
                if (item != null) {
                    msgType = item.getMsgType();
                } else {
                    msgType = 0;
                }
                // The individual type tests run only for the structural bits 0x1, 0x8 and 0x40000;
                // the other bits that need msgType only use the type-17 and type-6 tests below.
                long msgTypeFlags = dirtyFlags & 0x40009L;
                if (msgTypeFlags != 0L) {
                    isMsgType1 = msgType == 1;
                    boolean isMsgType7 = msgType == 7;
                    isMsgType3 = msgType == 3;
                    isMsgType2 = msgType == 2;
                    if (msgTypeFlags != 0L) {
                        dirtyFlags = isMsgType1 ? dirtyFlags | 0x40000000000000L : dirtyFlags | 0x20000000000000L;
                    }
                    long typeFlags = dirtyFlags & 0x40009L;
                    if (typeFlags != 0L) {
                        dirtyFlags2 = isMsgType7 ? dirtyFlags2 | 0x1000000L : dirtyFlags2 | 0x800000L;
                    }
                    if (typeFlags != 0L) {
                        // The 0x80000 marker in the second mask means the type is not 3; later it
                        // decides whether the type-2 or type-10 tests are needed.
                        dirtyFlags2 = isMsgType3 ? dirtyFlags2 | 0x100000L : dirtyFlags2 | 0x80000L;
                    }
                    if (typeFlags != 0L || (dirtyFlags2 & 0x80000L) != 0L) {
                        // The 0x2 marker in the second mask means the type is not 2, and it is the
                        // one that enables reading type 10 in the next stage.
                        dirtyFlags2 = isMsgType2 ? dirtyFlags2 | 0x4L : dirtyFlags2 | 0x2L;
                    }
                    // The label is hidden only for type 7.
                    labelVisibility = isMsgType7 ? View.GONE : View.VISIBLE;
                } else {
                    isMsgType1 = false;
                    labelVisibility = 0;
                    isMsgType3 = false;
                    isMsgType2 = false;
                }
                if ((dirtyFlags & 0x40819L) != 0L) {
                    isMsgType17 = msgType == 17;
                    if ((dirtyFlags & 0x40019L) != 0L) {
                        // For type 17 the markers 0x4000000, 0x400000000 and 0x4000 allow the
                        // later subtype tests for 3, 4 and 5; other types set the opposite
                        // markers, so those tests stay false.
                        if (isMsgType17) {
                            dirtyFlags = dirtyFlags | 0x4000000L | 0x400000000L;
                            dirtyFlags2 |= 0x4000L;
                        } else {
                            dirtyFlags = dirtyFlags | 0x2000000L | 0x200000000L;
                            dirtyFlags2 |= 0x2000L;
                        }
                    }
                    long formFlags = dirtyFlags & 0x40009L;
                    if (formFlags != 0L) {
                        dirtyFlags2 = isMsgType17 ? dirtyFlags2 | 0x10000000L : dirtyFlags2 | 0x8000000L;
                    }
                    if ((dirtyFlags & 0x40809L) != 0L) {
                        dirtyFlags2 = isMsgType17 ? dirtyFlags2 | 0x40000000L : dirtyFlags2 | 0x20000000L;
                    }
                    if (formFlags != 0L) {
                        // The content layout is shown only for type 17; for example type 1 gives
                        // GONE.
                        contentLayoutVisibility = isMsgType17 ? View.VISIBLE : View.GONE;
                    } else {
                        contentLayoutVisibility = 0;
                    }
                } else {
                    isMsgType17 = false;
                    contentLayoutVisibility = 0;
                }
                long resultFlags = dirtyFlags & 0x40309L;
                if (resultFlags != 0L) {
                    isMsgType6 = msgType == 6;
                    if (resultFlags != 0L) {
                        // Marks whether type 6 holds, which decides the source of the resultText
                        // text.
                        dirtyFlags2 = isMsgType6 ? dirtyFlags2 | 0x10000L : dirtyFlags2 | 0x8000L;
                    }
                } else {
                    isMsgType6 = false;
                }
            } else {
                isMsgType6 = false;
                contentLayoutVisibility = 0;
                isMsgType17 = false;
                labelVisibility = 0;
                isMsgType3 = false;
                isMsgType2 = false;
                isMsgType1 = false;
                msgType = 0;
            }
        } else {
            avatarUrl = null;
            imageUrl = null;
            jsonContent = null;
            imageUrls = null;
            contentTypeCode = null;
            warnTitleText = null;
            redDotDrawable = null;
            reportNameText = null;
            descriptionText = null;
            unitTextValue = null;
            valueTextValue = null;
            isMsgType6 = false;
            contentLayoutVisibility = 0;
            isMsgType17 = false;
            labelVisibility = 0;
            isMsgType3 = false;
            isMsgType2 = false;
            galleryVisibility = 0;
            isContentType3 = false;
            isContentType2 = false;
            isMsgType1 = false;
            msgType = 0;
            contentType = 0;
            redDotVisibility = 0;
        }
        long formContentFlags = dirtyFlags & 0x424000000L;
        String resultValue;
        boolean isContentType5;
        boolean isContentType1;
        CharSequence reportTimeValue;
        CharSequence formTimeValue;
        String resultLabelValue;
        boolean isMsgType10;
        boolean isContentType4;
        // The second stage runs only when some marker calls for a getter whose need depended on a
        // type test; otherwise all its values stay null or false.
        if (formContentFlags == 0L && (dirtyFlags2 & 0x6001c002L) == 0L) {
            reportTimeValue = null;
            formTimeValue = null;
            resultValue = null;
            resultLabelValue = null;
            isContentType1 = false;
            isContentType5 = false;
            isContentType4 = false;
            isMsgType10 = false;
        } else {
            // Only the getter for the chosen branch runs: getQuestionContent when msgType is not 6 (marker
            // 0x8000), getAskTitle when it is (marker 0x10000).
            resultValue = (dirtyFlags2 & 0x8000L) != 0L && item != null ? item.getQuestionContent() : null;
            if (formContentFlags == 0L && (dirtyFlags2 & 0x4000L) == 0L) {
                isContentType1 = false;
                isContentType5 = false;
                isContentType4 = false;
            } else {
                // Reads the subtype again from the item, or reuses the boxed value when the item
                // is null, so that the type-17 subtype tests see current data.
                contentType = safeUnbox(item != null ? item.getSubType() : contentTypeCode);
                // Subtype 5 counts only when the type-17 marker 0x4000 is set.
                isContentType5 = (dirtyFlags2 & 0x4000L) != 0L && contentType == 5;
                if ((dirtyFlags & 0x4000000L) != 0L) {
                    isContentType3 = contentType == 3;
                    if ((dirtyFlags & 0x40011L) != 0L) {
                        dirtyFlags = isContentType3 ? dirtyFlags | 0x1000000000L : dirtyFlags | 0x800000000L;
                    }
                }
                // Subtype 4 is tested here only with the type-17 marker; subtype 1 only when the
                // subtype was found not to be 2.
                isContentType4 = (dirtyFlags & 0x400000000L) != 0L && contentType == 4;
                isContentType1 = (dirtyFlags & 0x20000000L) != 0L && contentType == 1;
            }
            resultLabelValue = (dirtyFlags2 & 0x10000L) != 0L && item != null ? item.getAskTitle() : null;
            // For msgType 17 the time comes from getCreateTime, otherwise from getUpTime. Each
            // is fetched only when its branch was marked.
            formTimeValue = (dirtyFlags2 & 0x40000000L) != 0L && item != null ? item.getCreateTime() : null;
            reportTimeValue = (dirtyFlags2 & 0x20000000L) != 0L && item != null ? item.getUpTime() : null;
            // Type 10 is tested only when the type is not 2, so isMsgType10 stays false for type
            // 2.
            if ((dirtyFlags2 & 0x2L) != 0L) {
                msgType = item != null ? item.getMsgType() : msgType;
                isMsgType10 = msgType == 10;
            } else {
                isMsgType10 = false;
            }
        }
        long type1Or2Flags = dirtyFlags & 0x40009L;
        boolean isMsgType1Or2;
        if (type1Or2Flags != 0L) {
            // Combines types 1 and 2 for the later chains that decide the unit text.
            isMsgType1Or2 = isMsgType1 || isMsgType2;
            if (type1Or2Flags != 0L) {
                dirtyFlags2 = isMsgType1Or2 ? dirtyFlags2 | 0x400L : dirtyFlags2 | 0x200L;
            }
        } else {
            isMsgType1Or2 = false;
        }
        long formVisibilityFlags = dirtyFlags & 0x40019L;
        int containerVisibility;
        int warnListVisibility;
        int warnTextVisibility;
        if (formVisibilityFlags != 0L) {
            // Each of these three views depends on type 17 together with a subtype. For example,
            // type 17 with subtype 4 hides warnText and warnList but keeps the container visible,
            // and any type other than 17 gives warnText GONE with warnList and container VISIBLE.
            boolean isFormContentType3 = isMsgType17 && isContentType3;
            boolean isFormContentType4 = isMsgType17 && isContentType4;
            boolean isFormContentType5 = isMsgType17 && isContentType5;
            if (formVisibilityFlags != 0L) {
                dirtyFlags2 = isFormContentType3 ? dirtyFlags2 | 0x100L : dirtyFlags2 | 0x80L;
            }
            if (formVisibilityFlags != 0L) {
                dirtyFlags = isFormContentType4 ? dirtyFlags | 0x10000000L : dirtyFlags | 0x8000000L;
            }
            if ((dirtyFlags & 0x40019L) != 0L) {
                dirtyFlags = isFormContentType5 ? dirtyFlags | 0x1000000000000000L : dirtyFlags | 0x800000000000000L;
            }
            warnTextVisibility = isFormContentType3 ? View.VISIBLE : View.GONE;
            warnListVisibility = isFormContentType4 ? View.GONE : View.VISIBLE;
            containerVisibility = isFormContentType5 ? View.GONE : View.VISIBLE;
        } else {
            containerVisibility = 0;
            warnListVisibility = 0;
            warnTextVisibility = 0;
        }
        long contentTypeGroupFlags = dirtyFlags & 0x40011L;
        boolean isContentType1Or2;
        if (contentTypeGroupFlags != 0L) {
            // Subtypes 1 and 2 are grouped; when neither holds, the marker 0x8000000000 lets
            // subtype 4 be tested again further down.
            isContentType1Or2 = isContentType2 || isContentType1;
            if (contentTypeGroupFlags != 0L) {
                dirtyFlags = isContentType1Or2 ? dirtyFlags | 0x10000000000L : dirtyFlags | 0x8000000000L;
            }
        } else {
            isContentType1Or2 = false;
        }
        long type2Or10Flags = dirtyFlags & 0x40009L;
        boolean isMsgType2Or10;
        if (type2Or10Flags == 0L && (dirtyFlags2 & 0x80000L) == 0L) {
            isMsgType2Or10 = false;
        } else {
            // Types 2 and 10 are grouped; the 0x4000000 marker in the second mask is the one that
            // allows getUrl to be read.
            isMsgType2Or10 = isMsgType2 || isMsgType10;
            if (type2Or10Flags != 0L) {
                dirtyFlags = isMsgType2Or10 ? dirtyFlags | 0x4000000000000000L : dirtyFlags | 0x2000000000000000L;
            }
            if ((dirtyFlags & 0x40009L) != 0L || (dirtyFlags2 & 0x80000L) != 0L) {
                dirtyFlags2 = isMsgType2Or10 ? dirtyFlags2 | 0x4000000L : dirtyFlags2 | 0x2000000L;
            }
        }
        String resultString;
        if ((dirtyFlags & 0x40309L) != 0L) {
            // Type 6 shows the ask title; every other type shows the question content, and either
            // can be null.
            resultString = isMsgType6 ? resultLabelValue : resultValue;
        } else {
            resultString = null;
        }
        CharSequence reportTimeText;
        if ((dirtyFlags & 0x40809L) != 0L) {
            // Type 17 shows the create time, every other type the up time.
            reportTimeText = isMsgType17 ? formTimeValue : reportTimeValue;
        } else {
            reportTimeText = null;
        }
        // Counts as an attachment only for types 2 and 10 with a non-null url; an empty url string
        // still counts.
        boolean hasAttachment = (dirtyFlags2 & 0x4000000L) != 0L
                && (item != null ? item.getUrl() : null) != null;
        long combinedTypeFlags = dirtyFlags & 0x40009L;
        boolean isMsgType2Or10Or17;
        boolean isMsgType1To3;
        if (combinedTypeFlags != 0L) {
            // Two more groupings: types 2, 10 or 17 hide valueText, and types 1 to 3 start the
            // unit-text chain.
            isMsgType2Or10Or17 = isMsgType2Or10 || isMsgType17;
            isMsgType1To3 = isMsgType1Or2 || isMsgType3;
            if (combinedTypeFlags != 0L) {
                dirtyFlags = isMsgType2Or10Or17 ? dirtyFlags | 0x100000L : dirtyFlags | 0x80000L;
            }
            if ((dirtyFlags & 0x40009L) != 0L) {
                dirtyFlags = isMsgType1To3 ? dirtyFlags | 0x400000000000L : dirtyFlags | 0x200000000000L;
            }
        } else {
            isMsgType2Or10Or17 = false;
            isMsgType1To3 = false;
        }
        // Subtype 6 is tested only when the subtype was found not to be 3; subtype 4 is then
        // re-tested when it is neither 1 nor 2.
        boolean isContentType6 = (dirtyFlags & 0x800000000L) != 0L && contentType == 6;
        if ((dirtyFlags & 0x8000000000L) != 0L) {
            isContentType4 = contentType == 4;
        }
        long warnTitleFlags = dirtyFlags & 0x40011L;
        boolean isContentType3Or6;
        int warnTitleVisibility;
        if (warnTitleFlags != 0L) {
            // warnTitle is hidden for subtypes 1, 2 and 4 and shown otherwise, including subtype 0
            // from a null subtype.
            isContentType3Or6 = isContentType3 || isContentType6;
            boolean isContentType1Or2Or4 = isContentType1Or2 || isContentType4;
            if (warnTitleFlags != 0L) {
                dirtyFlags = isContentType3Or6 ? dirtyFlags | 0x400000L : dirtyFlags | 0x200000L;
            }
            if ((dirtyFlags & 0x40011L) != 0L) {
                dirtyFlags = isContentType1Or2Or4 ? dirtyFlags | 0x400000000000000L : dirtyFlags | 0x200000000000000L;
            }
            warnTitleVisibility = isContentType1Or2Or4 ? View.GONE : View.VISIBLE;
        } else {
            warnTitleVisibility = 0;
            isContentType3Or6 = false;
        }
        long webViewFlags = dirtyFlags & 0x40009L;
        int webViewVisibility;
        int jsonPanelVisibility;
        if (webViewFlags != 0L || (dirtyFlags2 & 0x80000L) != 0L) {
            // The web view shows only for types 2 or 10 with a url, and the JSON panel hides when
            // the web view shows or the type is 3. For example, type 10 with a url gives webView
            // VISIBLE and jsonPanel GONE, and type 10 without a url gives the reverse.
            boolean showAttachment = isMsgType2Or10 && hasAttachment;
            if (webViewFlags != 0L) {
                dirtyFlags2 = showAttachment ? dirtyFlags2 | 0x40000L : dirtyFlags2 | 0x20000L;
            }
            if (webViewFlags != 0L) {
                webViewVisibility = showAttachment ? View.VISIBLE : View.GONE;
                boolean hideJsonPanel = showAttachment || isMsgType3;
                if (webViewFlags != 0L) {
                    dirtyFlags = hideJsonPanel ? dirtyFlags | 0x1000000L : dirtyFlags | 0x800000L;
                }
                jsonPanelVisibility = hideJsonPanel ? View.GONE : View.VISIBLE;
            } else {
                webViewVisibility = 0;
                jsonPanelVisibility = 0;
            }
        } else {
            webViewVisibility = 0;
            jsonPanelVisibility = 0;
        }
        long type6Flags = dirtyFlags & 0x40009L;
        boolean isMsgType1To3Or6;
        if (type6Flags != 0L) {
            // Adds type 6 to the group of types 1 to 3 that start the unit-text chain.
            isMsgType1To3Or6 = isMsgType1To3 || isMsgType6;
            if (type6Flags != 0L) {
                dirtyFlags = isMsgType1To3Or6 ? dirtyFlags | 0x4000000000000L : dirtyFlags | 0x2000000000000L;
            }
        } else {
            isMsgType1To3Or6 = false;
        }
        boolean valueTextEmpty;
        // getTipText is read again only when msgType is not 2, 10 or 17. For those types
        // valueText is GONE without looking at its text.
        if ((dirtyFlags & 0x80000L) != 0L) {
            // A null tip text passes nullString, which is null, to StringUtil.isEmpty.
            CharSequence itemValueText;
            if (item != null) {
                itemValueText = item.getTipText();
            } else {
                itemValueText = null;
            }
            valueTextEmpty = StringUtil.isEmpty(itemValueText != null ? itemValueText.toString() : nullString);
        } else {
            valueTextEmpty = false;
        }
        if ((dirtyFlags & 0x200000L) != 0L) {
            isContentType4 = contentType == 4;
        }
        long valueTextFlags = dirtyFlags & 0x40009L;
        int valueTextVisibility;
        if (valueTextFlags != 0L) {
            // valueText is hidden for types 2, 10 or 17, or when the tip text is empty; for
            // example type 1 with tip "5" stays VISIBLE, and type 1 with tip "" is GONE.
            boolean hideValueText = isMsgType2Or10Or17 || valueTextEmpty;
            if (valueTextFlags != 0L) {
                dirtyFlags2 = hideValueText ? dirtyFlags2 | 0x400000L : dirtyFlags2 | 0x200000L;
            }
            valueTextVisibility = hideValueText ? View.GONE : View.VISIBLE;
        } else {
            valueTextVisibility = 0;
        }
        long warnPanelFlags = dirtyFlags & 0x40011L;
        int warnPanelVisibility;
        if (warnPanelFlags != 0L) {
            // warnPanel is hidden for subtypes 3, 4 and 6; subtype 4 is re-tested just above when
            // the subtype is neither 3 nor 6.
            boolean hideWarnPanel = isContentType3Or6 || isContentType4;
            if (warnPanelFlags != 0L) {
                dirtyFlags = hideWarnPanel ? dirtyFlags | 0x100000000L : dirtyFlags | 0x80000000L;
            }
            warnPanelVisibility = hideWarnPanel ? View.GONE : View.VISIBLE;
        } else {
            warnPanelVisibility = 0;
        }
        // the unit text stays visible only for the message types gathered by the chain below
        boolean isUnitType9 = (dirtyFlags & 0x2000000000000L) != 0L && msgType == 9;
        long type9Flags = dirtyFlags & 0x40009L;
        if (type9Flags != 0L) {
            if (isMsgType1To3Or6) {
                isUnitType9 = true;
            }
            if (type9Flags != 0L) {
                dirtyFlags = isUnitType9 ? dirtyFlags | 0x40000000000L : dirtyFlags | 0x20000000000L;
            }
        } else {
            isUnitType9 = false;
        }
        // Starts from the type-10 test of the second stage, then repeats it when the 0x20000000000
        // marker shows the chain is still false.
        boolean isUnitType10 = isMsgType10;
        if ((dirtyFlags & 0x20000000000L) != 0L) {
            isUnitType10 = msgType == 10;
        }
        long type10Flags = dirtyFlags & 0x40009L;
        if (type10Flags != 0L) {
            if (isUnitType9) {
                isUnitType10 = true;
            }
            if (type10Flags != 0L) {
                dirtyFlags2 = isUnitType10 ? dirtyFlags2 | 0x1000L : dirtyFlags2 | 0x800L;
            }
        } else {
            isUnitType10 = false;
        }
        boolean isUnitType12 = (dirtyFlags2 & 0x800L) != 0L && msgType == 12;
        if (type10Flags != 0L) {
            if (isUnitType10) {
                isUnitType12 = true;
            }
            if (type10Flags != 0L) {
                dirtyFlags = isUnitType12 ? dirtyFlags | 0x4000000000L : dirtyFlags | 0x2000000000L;
            }
        } else {
            isUnitType12 = false;
        }
        boolean isUnitType13 = (dirtyFlags & 0x2000000000L) != 0L && msgType == 13;
        long type13Flags = dirtyFlags & 0x40009L;
        if (type13Flags != 0L) {
            if (isUnitType12) {
                isUnitType13 = true;
            }
            if (type13Flags != 0L && !isUnitType13) {
                dirtyFlags |= 0x8000000000000000L;
            }
        } else {
            isUnitType13 = false;
        }
        long type17Flags = dirtyFlags & 0x40009L;
        boolean isUnitType17;
        if (type17Flags != 0L) {
            isUnitType17 = isUnitType13 || isMsgType17;
            if (type17Flags != 0L) {
                dirtyFlags = isUnitType17 ? dirtyFlags | 0x10000000000000L : dirtyFlags | 0x8000000000000L;
            }
        } else {
            isUnitType17 = false;
        }
        boolean isUnitType19 = (dirtyFlags & 0x8000000000000L) != 0L && msgType == 19;
        long type19Flags = dirtyFlags & 0x40009L;
        if (type19Flags != 0L) {
            if (isUnitType17) {
                isUnitType19 = true;
            }
            if (type19Flags != 0L) {
                dirtyFlags = isUnitType19 ? dirtyFlags | 0x100000000000L : dirtyFlags | 0x80000000000L;
            }
        } else {
            isUnitType19 = false;
        }
        boolean isUnitType20 = (dirtyFlags & 0x80000000000L) != 0L && msgType == 20;
        long type20Flags = dirtyFlags & 0x40009L;
        if (type20Flags != 0L) {
            if (isUnitType19) {
                isUnitType20 = true;
            }
            if (type20Flags != 0L) {
                dirtyFlags = isUnitType20 ? dirtyFlags | 0x1000000000000L : dirtyFlags | 0x800000000000L;
            }
            // Only a chain that is still false after type 20 hides the unit text; when the type
            // bits are clear, unitTextVisibility is never written because the block below is
            // skipped.
            if (!isUnitType20) {
                unitTextVisibility = View.GONE;
            }
        }
        // The write stage sets each view only when its own mask matches, so views whose inputs did
        // not change are left untouched.
        if ((dirtyFlags & 0x40009L) != 0L) {
            webView.setVisibility(webViewVisibility);
            label.setVisibility(labelVisibility);
            jsonPanel.setVisibility(jsonPanelVisibility);
            contentLayout.setVisibility(contentLayoutVisibility);
            unitText.setVisibility(unitTextVisibility);
            valueText.setVisibility(valueTextVisibility);
        }
        if ((dirtyFlags & 0x40019L) != 0L) {
            container.setVisibility(containerVisibility);
            warnList.setVisibility(warnListVisibility);
            warnText.setVisibility(warnTextVisibility);
        }
        if ((dirtyFlags & 0x50001L) != 0L) {
            gallery.setVisibility(galleryVisibility);
            // Passes the raw image string, which may be null, straight to the gallery.
            gallery.setImageUrls(imageUrls);
        }
        if ((dirtyFlags & 0x40041L) != 0L) {
            // The url passed to loadImage may be null when the item or its icon is missing.
            ImageBinding.loadImage(imageIcon, avatarUrl);
        }
        if ((dirtyFlags & 0x42001L) != 0L) {
            ImageBinding.loadImage(imageArrow, imageUrl);
        }
        if ((dirtyFlags & 0x60001L) != 0L) {
            // The JSON text may be null when the item is null.
            jsonPanel.setJson(jsonContent);
        }
        if ((dirtyFlags & 0x40011L) != 0L) {
            warnPanel.setVisibility(warnPanelVisibility);
            warnTitle.setVisibility(warnTitleVisibility);
        }
        if ((dirtyFlags & 0x48001L) != 0L) {
            TextViewBindingAdapter.setText(warnTitle, warnTitleText);
        }
        if ((dirtyFlags & 0x40081L) != 0L) {
            ImageViewBindingAdapter.setImageDrawable(redDot, redDotDrawable);
            redDot.setVisibility(redDotVisibility);
        }
        if ((dirtyFlags & 0x40809L) != 0L) {
            TextViewBindingAdapter.setText(reportTime, reportTimeText);
        }
        if ((dirtyFlags & 0x44001L) != 0L) {
            TextViewBindingAdapter.setText(reportName, reportNameText);
        }
        if ((dirtyFlags & 0x40021L) != 0L) {
            TextViewBindingAdapter.setText(reportDesc, descriptionText);
        }
        if ((dirtyFlags & 0x40401L) != 0L) {
            TextViewBindingAdapter.setText(unitText, unitTextValue);
        }
        if ((dirtyFlags & 0x41001L) != 0L) {
            TextViewBindingAdapter.setText(valueText, valueTextValue);
        }
        if ((dirtyFlags & 0x40309L) != 0L) {
            TextViewBindingAdapter.setText(resultText, resultString);
        }
        // Flushes the two included bindings after this layout's own views are written, so their
        // views are updated in the same pass.
        executeBindingsOn(includeReportItem);
        executeBindingsOn(includeWarnItem);
    }
}
