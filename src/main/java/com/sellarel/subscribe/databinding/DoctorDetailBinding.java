/*
 * Binds a ServiceInfo model to a doctor detail screen. The constructor finds fourteen views, and
 * setModel() and the model's change notifications set bits in dirtyFlags. executeBindings() then
 * copies onto the views only the model values whose bits are set. Bit 0x1 marks a replaced model
 * and 0x100 a full rebind; both are in every mask, so either one refreshes every bound view. Each
 * observed field id has its own bit from 0x2 to 0x80, which limits the next pass to the views fed
 * by that field.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.subscribe.R;
import com.sellarel.subscribe.ServiceMenuActivity;
import com.sellarel.subscribe.model.ServiceInfo;
import com.sellarel.subscribe.widget.DoctorListView;

import java.util.List;

public class DoctorDetailBinding extends ViewDataBinding {
    /**
     * No included layouts are mapped, so mapBindings receives null for them.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the resource id of each view that has an id but no binding expression to its slot in
     * the bindings array; the static block below fills it.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final ImageView actionbarLeft;
    public final ImageView avatar;
    public final Toolbar cloudToolbar;
    public final TextView docDescription;
    public final TextView summaryText;
    public final ImageView statusIcon;
    private final LinearLayout rootLayout;
    private final DoctorListView doctorList;
    private final TextView departmentText;
    private final TextView doctorName;
    private final TextView hospitalText;
    private final TextView priceText;
    private final TextView professionalTitle;
    private final TextView specialtyText;

    private ServiceInfo model;

    /**
     * All bits are set until the constructor's invalidateAll() replaces them with 0x100, so the
     * binding reports pending work from the moment it exists.
     */
    private long dirtyFlags = -1;

    static {
        // Id-only views take slots 11 to 13, after the root and the expression views in slots 0 to
        // 10; the 14 passed to mapBindings must cover slot 13.
        sViewsWithIds.put(R.id.cloud_toolbar, 11);
        sViewsWithIds.put(com.sellarel.widget.R.id.actionbar_left, 12);
        sViewsWithIds.put(R.id.doc_dec, 13);
    }

    public DoctorDetailBinding(DataBindingComponent bindingComponent, View root) {
        // The 1 is the count of observable local fields: only the model, at local id 0, is
        // watched.
        super(bindingComponent, root, 1);
        // Views with binding expressions land at their tagged index, and the three id-only views
        // at the slots given by sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds);
        this.actionbarLeft = (ImageView) bindings[12];
        this.statusIcon = (ImageView) bindings[2];
        // The tag on each expression view serves only to locate it and is cleared once it is
        // found; id-only views such as actionbarLeft are left untouched.
        this.statusIcon.setTag(null);
        this.cloudToolbar = (Toolbar) bindings[11];
        this.docDescription = (TextView) bindings[13];
        this.avatar = (ImageView) bindings[3];
        this.avatar.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.doctorList = (DoctorListView) bindings[10];
        this.doctorList.setTag(null);
        this.doctorName = (TextView) bindings[4];
        this.doctorName.setTag(null);
        this.hospitalText = (TextView) bindings[5];
        this.hospitalText.setTag(null);
        this.departmentText = (TextView) bindings[6];
        this.departmentText.setTag(null);
        this.professionalTitle = (TextView) bindings[7];
        this.professionalTitle.setTag(null);
        this.specialtyText = (TextView) bindings[8];
        this.specialtyText.setTag(null);
        this.priceText = (TextView) bindings[9];
        this.priceText.setTag(null);
        this.summaryText = (TextView) bindings[1];
        this.summaryText.setTag(null);
        setRootTag(root);
        // Sets the full-rebind bit, so the first pass writes every bound view.
        invalidateAll();
    }

    /**
     * updateRegistration moves the change listener from the old model to the new one at local id
     * 0, so later field notifications reach onFieldChange. Bit 0x1 then forces every view to be
     * rewritten. Several calls before a pass still give one rebind, because the bits are ORed.
     */
    public void setModel(ServiceInfo model) {
        updateRegistration(0, model);
        this.model = model;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        // Reports property id 63 to listeners on this binding itself; this is separate from the
        // dirty bits.
        notifyPropertyChanged(63);
        super.requestRebind();
    }

    /**
     * Overwrites rather than ORs, so any pending field bits are dropped; nothing is lost, because
     * 0x100 already refreshes everything.
     */
    public void invalidateAll() {
        synchronized (this) {
            // 0x100 is the full-rebind bit and is part of every mask in executeBindings().
            dirtyFlags = 0x100L;
        }
        requestRebind();
    }

    /**
     * True from construction until executeBindings() clears the flags, and true again after any
     * setter call or model notification.
     */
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
    protected boolean onFieldChange(int localFieldId, Object obj, int fieldId) {
        // Only local id 0 is registered, so any other id falls through to false.
        switch (localFieldId) {
            case 0:
                return onModelChanged((ServiceInfo) obj, fieldId);
        }
        return false;
    }

    /**
     * Turns a model field id into one dirty bit. True means the binding is stale and a rebind
     * follows; false ignores the notification. Example: id 36 sets 0x8, which only the department
     * mask 0x109 contains, so the next pass rewrites departmentText alone.
     */
    private boolean onModelChanged(ServiceInfo Model, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == 108) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        } else if (fieldId == 103) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        } else if (fieldId == 36) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        } else if (fieldId == 98) {
            synchronized (this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        } else if (fieldId == 17) {
            synchronized (this) {
                dirtyFlags |= 0x20L;
            }
            return true;
        } else if (fieldId == 42) {
            synchronized (this) {
                dirtyFlags |= 0x40L;
            }
            return true;
        } else if (fieldId == 41) {
            synchronized (this) {
                dirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshots and clears the shared flags under the lock, so a notification arriving
        // mid-pass marks bits for the next pass instead of being wiped by this one.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // The model is read once into a local, so every value in this pass comes from the same
        // object.
        final ServiceInfo modelValue = model;
        int statusIconVisibility;
        int hospitalTextVisibility;
        String imageUrl;
        List doctors;
        String titleValue;
        String departmentValue;
        String professionalTitleValue;
        String specialtyValue;
        String countValue;
        // 0x1ff is the union of every mask below; if none of those bits is set, the model is not
        // read at all.
        if ((dirtyFlags & 0x1ffL) != 0) {
            if ((dirtyFlags & 0x105L) != 0) {
                boolean iconShown;
                // A null model counts as not subscribed, so statusIcon is hidden and hospitalText
                // is shown.
                if (modelValue != null) {
                    iconShown = modelValue.isSubscribed();
                } else {
                    iconShown = false;
                }
                if (iconShown) {
                    dirtyFlags |= 0x400L;
                    dirtyFlags |= 0x1000L;
                } else {
                    dirtyFlags |= 0x200L;
                    dirtyFlags |= 0x800L;
                }

                // The two views swap: a subscribed model makes the icon VISIBLE and the hospital
                // text GONE, and an unsubscribed one does the reverse.
                statusIconVisibility = (iconShown) ? View.VISIBLE : View.GONE;
                hospitalTextVisibility = (iconShown) ? View.GONE : View.VISIBLE;
            } else {
                // These zeroes are never applied, because the visibility write at the 0x105 check
                // below is skipped in the same case.
                statusIconVisibility = 0;
                hospitalTextVisibility = 0;
            }
            if ((dirtyFlags & 0x141L) != 0) {
                // Builds the text for priceText: a comment count of 12 gives (12), and a null
                // model gives (0).
                countValue = "(" + (modelValue != null ? modelValue.getCommentNum() : 0) + ")";
            } else {
                countValue = null;
            }
            // Each value is read only when its own mask is hit. A null model yields null, which is
            // still written to the view when the mask matches.
            doctors = (dirtyFlags & 0x181L) != 0 && modelValue != null ? modelValue.getDoctors() : null;
            titleValue = (dirtyFlags & 0x103L) != 0 && modelValue != null ? modelValue.getTitle() : null;
            imageUrl = (dirtyFlags & 0x101L) != 0 && modelValue != null ? modelValue.getAvatar() : null;
            departmentValue = (dirtyFlags & 0x109L) != 0 && modelValue != null ? modelValue.getDepartment() : null;
            specialtyValue = (dirtyFlags & 0x121L) != 0 && modelValue != null ? modelValue.getSpecialty() : null;
            professionalTitleValue = (dirtyFlags & 0x111L) != 0 && modelValue != null ? modelValue.getSpecialty() : null;
        } else {
            // With nothing dirty, these defaults only satisfy definite assignment, since every
            // write below is skipped too.
            statusIconVisibility = 0;
            hospitalTextVisibility = 0;
            imageUrl = null;
            doctors = null;
            titleValue = null;
            departmentValue = null;
            professionalTitleValue = null;
            specialtyValue = null;
            countValue = null;
        }
        if ((dirtyFlags & 0x105L) != 0) {
            this.statusIcon.setVisibility(statusIconVisibility);
            this.hospitalText.setVisibility(hospitalTextVisibility);
        }
        if ((dirtyFlags & 0x101L) != 0) {
            // Image loading is delegated to ServiceMenuActivity.loadImage, which gets the avatar
            // view and the URL.
            ServiceMenuActivity.loadImage(this.avatar, imageUrl);
        }
        if ((dirtyFlags & 0x181L) != 0) {
            this.doctorList.setItems(doctors);
        }
        if ((dirtyFlags & 0x103L) != 0) {
            // The title feeds both doctorName and summaryText, so bit 0x2 (field 108) refreshes
            // both.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.doctorName, titleValue);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.summaryText, titleValue);
        }
        if ((dirtyFlags & 0x109L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.departmentText, departmentValue);
        }
        if ((dirtyFlags & 0x111L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.professionalTitle, professionalTitleValue);
        }
        if ((dirtyFlags & 0x121L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.specialtyText, specialtyValue);
        }
        if ((dirtyFlags & 0x141L) != 0) {
            // priceText gets the parenthesised comment count built above, and is refreshed by bit
            // 0x40 (field 42).
            android.databinding.adapters.TextViewBindingAdapter.setText(this.priceText, countValue);
        }
    }
}
