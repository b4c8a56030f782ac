/*
 * Binds a MessageContent to a detail view with an image gallery, a photo, an info layout, a title,
 * subtitle, name and date. setModel stores the model and sets a dirty bit. The next
 * executeBindings reads seven getters at once and writes every view, because all bindings share
 * the 0x3 mask. Whether the image string, summary and title are empty decides if the gallery, info
 * layout and title are shown. The recycler view is only located by id, and model changes are not
 * observed, so only setModel or invalidateAll refreshes the screen.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.subscribe.R;
import com.sellarel.subscribe.model.MessageContent;
import com.sellarel.subscribe.viewholder.ServiceDetailHolder;
import com.sellarel.widget.ImageGallery;
import com.sellarel.widget.recyclerview.FullRecyclerView;

public class VoiceDetailBinding2 extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    public final FrameLayout container1;
    public final ImageGallery gallery;
    public final LinearLayout infoLayout;
    public final ImageView photo;
    public final FullRecyclerView voiceList;

    private MessageContent model;
    private long dirtyFlags = -1;

    public VoiceDetailBinding2(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // There are nine slots. Slots 0 to 7 are views tagged in the layout, and their tags are
        // cleared. Slot 8 is the recycler view, found through frv_voice in the static block.
        Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.container1 = ((FrameLayout) bindings[0]);
        this.container1.setTag(null);
        this.voiceList = ((FullRecyclerView) bindings[8]);
        this.gallery = ((ImageGallery) bindings[7]);
        this.gallery.setTag(null);
        this.photo = ((ImageView) bindings[5]);
        this.photo.setTag(null);
        this.infoLayout = ((LinearLayout) bindings[4]);
        this.infoLayout.setTag(null);
        this.titleText = ((TextView) bindings[3]);
        this.titleText.setTag(null);
        this.subtitleText = ((TextView) bindings[6]);
        this.subtitleText.setTag(null);
        this.nameText = ((TextView) bindings[2]);
        this.nameText.setTag(null);
        this.dateText = ((TextView) bindings[1]);
        this.dateText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // 0x2 forces every binding to be refreshed
        synchronized (this) {
            // 0x2 joins the 0x1 model bit in the 0x3 mask, which is the only mask executeBindings
            // tests.
            dirtyFlags = 0x2L;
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

    public void setModel(MessageContent model) {
        this.model = model;
        synchronized (this) {
            // The model bit is set without registering the model, so edits made inside it later
            // are not picked up.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(88);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        int viewModelTitleVisibility = 0;
        int viewModelInfoVisibility = 0;
        int viewModelImgSetVisibility = 0;
        String viewModelImageUrls = null;
        String viewModelName = null;
        Spanned viewModelSubTitle = null;
        String viewModelImageUrl = null;
        String viewModelInfo = null;
        Spanned viewModelTitle = null;
        String viewModelCreateTime = null;
        MessageContent model = this.model;
        if ((dirtyFlags & 0x3L) != 0) {
            // With a null model every value stays null, so all three emptiness checks are true and
            // the gallery, info layout and title are all hidden.
            if (model != null) {
                viewModelName = model.getUsername();
                viewModelImageUrls = model.getImages();
                viewModelCreateTime = model.getCreateTime();
                viewModelImageUrl = model.getAttachImage();
                // The summary only decides whether infoLayout is shown; no text view here receives
                // it.
                viewModelInfo = model.getSummary();
                viewModelSubTitle = model.getContentSpanned();
                viewModelTitle = model.getUnderlinedTitle();
            }
            boolean viewModelImageUrlsEmpty = TextUtils.isEmpty(viewModelImageUrls);
            boolean viewModelInfoEmpty = TextUtils.isEmpty(viewModelInfo);
            boolean viewModelTitleEmpty = TextUtils.isEmpty(viewModelTitle);

            // These bits record each branch taken: 0x4 or 0x8 for images, 0x10 or 0x20 for info,
            // and 0x40 or 0x80 for the title. They are set only on the local copy.
            if ((dirtyFlags & 0x3L) != 0) {
                if (viewModelImageUrlsEmpty) {
                    dirtyFlags |= 0x8L;
                } else {
                    dirtyFlags |= 0x4L;
                }
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (viewModelInfoEmpty) {
                    dirtyFlags |= 0x20L;
                } else {
                    dirtyFlags |= 0x10L;
                }
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (viewModelTitleEmpty) {
                    dirtyFlags |= 0x80L;
                } else {
                    dirtyFlags |= 0x40L;
                }
            }
            // views without content are hidden
            viewModelImgSetVisibility = viewModelImageUrlsEmpty ? View.GONE : View.VISIBLE;
            viewModelInfoVisibility = viewModelInfoEmpty ? View.GONE : View.VISIBLE;
            viewModelTitleVisibility = viewModelTitleEmpty ? View.GONE : View.VISIBLE;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.gallery.setVisibility(viewModelImgSetVisibility);
            // The gallery receives the raw image string even when it is hidden, null included.
            this.gallery.setImageUrls(viewModelImageUrls);
            // The photo has no visibility rule. loadImage receives the URL as it is, null
            // included.
            ServiceDetailHolder.loadImage(this.photo, viewModelImageUrl);
            this.infoLayout.setVisibility(viewModelInfoVisibility);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, viewModelTitle);
            // For example, an underlined title of length zero sets the empty text and then hides
            // the view.
            this.titleText.setVisibility(viewModelTitleVisibility);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleText, viewModelSubTitle);
            // The name and the date have no visibility rule, so a null value simply clears the
            // text.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, viewModelName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.dateText, viewModelCreateTime);
        }
    }

    public final TextView dateText;

    public final TextView nameText;

    public final TextView subtitleText;

    public final TextView titleText;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.frv_voice, 8);
    }

}
