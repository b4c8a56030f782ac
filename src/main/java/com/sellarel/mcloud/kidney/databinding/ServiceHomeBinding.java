/*
 * Gives typed access to the views of a home screen with a scroll view, an ECG measuring block,
 * three measurement tiles, five icon-and-text entries, two further entries and a container
 * FrameLayout. mapBindings fills forty slots from the inflated tree, and the constructor casts
 * slot 0 to the private root LinearLayout and slots 1 to 39 to public fields. Each cast must match
 * the view type in the layout, or construction fails with a ClassCastException. No variables are
 * bound, so the dirty bit only tracks the one empty pass, and all content is set by callers.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.view.View;

import com.sellarel.mcloud.kidney.R;

public class ServiceHomeBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots are grouped: 1 is the scroll view, 2 to 7 the ECG block, 8 the container of the other
     * measures, 9 to 20 three measure tiles of layout, shadow, icon and text, 21 the more-measures
     * text, 22 to 36 five layout, icon and text triples, 37 and 38 the find entries, 39 the
     * container.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.sv_scroll, 1);
        sViewsWithIds.put(R.id.ll_ecg_measure, 2);
        sViewsWithIds.put(R.id.iv_ecg_measure, 3);
        sViewsWithIds.put(R.id.ecg_measuring, 4);
        sViewsWithIds.put(R.id.tv_ecg_measure_hr, 5);
        sViewsWithIds.put(R.id.tv_ecg_measure_time, 6);
        sViewsWithIds.put(R.id.tv_ecg_measure_event, 7);
        sViewsWithIds.put(R.id.ll_other_measures, 8);
        // For example ll_measure2 is 13, sl_measure2 14, iv_measure2 15 and tv_measure2 16, the
        // same four-slot pattern as tiles 1 and 3 shifted by four.
        sViewsWithIds.put(R.id.ll_measure1, 9);
        sViewsWithIds.put(R.id.sl_measure1, 10);
        sViewsWithIds.put(R.id.iv_measure1, 11);
        sViewsWithIds.put(R.id.tv_measure1, 12);
        sViewsWithIds.put(R.id.ll_measure2, 13);
        sViewsWithIds.put(R.id.sl_measure2, 14);
        sViewsWithIds.put(R.id.iv_measure2, 15);
        sViewsWithIds.put(R.id.tv_measure2, 16);
        sViewsWithIds.put(R.id.ll_measure3, 17);
        sViewsWithIds.put(R.id.sl_measure3, 18);
        sViewsWithIds.put(R.id.iv_measure3, 19);
        sViewsWithIds.put(R.id.tv_measure3, 20);
        sViewsWithIds.put(R.id.tv_more_measure, 21);
        // Each triple here runs ll, iv, tv; for example ll_karte 34, iv_karte 35 and tv_karte 36
        // become karteLayout, karteIcon and karteText.
        sViewsWithIds.put(R.id.ll_hemodialysis, 22);
        sViewsWithIds.put(R.id.iv_hemodialysis, 23);
        sViewsWithIds.put(R.id.tv_hemodialysis, 24);
        sViewsWithIds.put(R.id.ll_extraneal, 25);
        sViewsWithIds.put(R.id.iv_extraneal, 26);
        sViewsWithIds.put(R.id.tv_extraneal, 27);
        sViewsWithIds.put(R.id.ll_medicine, 28);
        sViewsWithIds.put(R.id.iv_medicine, 29);
        sViewsWithIds.put(R.id.tv_medicine, 30);
        sViewsWithIds.put(R.id.ll_check_list, 31);
        sViewsWithIds.put(R.id.iv_check_list, 32);
        sViewsWithIds.put(R.id.tv_check_list, 33);
        sViewsWithIds.put(R.id.ll_karte, 34);
        sViewsWithIds.put(R.id.iv_karte, 35);
        sViewsWithIds.put(R.id.tv_karte, 36);
        sViewsWithIds.put(R.id.ll_find_food, 37);
        sViewsWithIds.put(R.id.ll_find_doctor_1, 38);
        sViewsWithIds.put(R.id.fl_service_home_container, 39);
    }
    // views
    public final android.widget.TextView ecgMeasuringText;
    public final android.widget.FrameLayout serviceHomeContainer;
    public final android.widget.ImageView checkListIcon;
    public final android.widget.ImageView ecgMeasureIcon;
    public final android.widget.ImageView extranealIcon;
    public final android.widget.ImageView hemodialysisIcon;
    public final android.widget.ImageView karteIcon;
    public final android.widget.ImageView measure1Icon;
    public final android.widget.ImageView measure2Icon;
    public final android.widget.ImageView measure3Icon;
    public final android.widget.ImageView medicineIcon;
    public final android.widget.LinearLayout checkListLayout;
    public final android.widget.RelativeLayout ecgMeasureLayout;
    public final android.widget.LinearLayout extranealLayout;
    public final android.widget.LinearLayout findDoctorLayout;
    public final android.widget.LinearLayout findFoodLayout;
    public final android.widget.LinearLayout hemodialysisLayout;
    public final android.widget.LinearLayout karteLayout;
    public final android.widget.LinearLayout measure1Layout;
    public final android.widget.LinearLayout measure2Layout;
    public final android.widget.LinearLayout measure3Layout;
    public final android.widget.LinearLayout medicineLayout;
    public final android.widget.LinearLayout otherMeasuresLayout;
    private final android.widget.LinearLayout rootLayout;
    public final com.dd.ShadowLayout measure1Shadow;
    public final com.dd.ShadowLayout measure2Shadow;
    public final com.dd.ShadowLayout measure3Shadow;
    public final com.sellarel.widget.MyScrollView scrollView;
    public final android.widget.TextView checkListText;
    public final android.widget.TextView ecgMeasureEventText;
    public final android.widget.TextView ecgMeasureHrText;
    public final android.widget.TextView ecgMeasureTimeText;
    public final android.widget.TextView extranealText;
    public final android.widget.TextView hemodialysisText;
    public final android.widget.TextView karteText;
    public final android.widget.TextView measure1Text;
    public final android.widget.TextView measure2Text;
    public final android.widget.TextView measure3Text;
    public final android.widget.TextView medicineText;
    public final android.widget.TextView moreMeasureText;
    /**
     * Starts with every bit set, so the binding counts as pending until the first executeBindings.
     */
    private long mDirtyFlags = -1L;

    public ServiceHomeBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Forty slots: thirty-nine mapped ids plus the root, so the count must stay one above the
        // largest index, 39.
        final Object[] bindings = mapBindings(bindingComponent, root, 40, sIncludes, sViewsWithIds);
        // Fields are assigned in no slot order; what matters is that each index matches its put
        // above, for example ecg_measuring in slot 4 goes to ecgMeasuringText as a TextView.
        this.ecgMeasuringText = (android.widget.TextView) bindings[4];
        this.serviceHomeContainer = (android.widget.FrameLayout) bindings[39];
        this.checkListIcon = (android.widget.ImageView) bindings[32];
        this.ecgMeasureIcon = (android.widget.ImageView) bindings[3];
        this.extranealIcon = (android.widget.ImageView) bindings[26];
        this.hemodialysisIcon = (android.widget.ImageView) bindings[23];
        this.karteIcon = (android.widget.ImageView) bindings[35];
        this.measure1Icon = (android.widget.ImageView) bindings[11];
        this.measure2Icon = (android.widget.ImageView) bindings[15];
        this.measure3Icon = (android.widget.ImageView) bindings[19];
        this.medicineIcon = (android.widget.ImageView) bindings[29];
        this.checkListLayout = (android.widget.LinearLayout) bindings[31];
        // Slot 2, ll_ecg_measure, is cast to RelativeLayout, unlike the other ll_ views, which are
        // LinearLayout.
        this.ecgMeasureLayout = (android.widget.RelativeLayout) bindings[2];
        this.extranealLayout = (android.widget.LinearLayout) bindings[25];
        this.findDoctorLayout = (android.widget.LinearLayout) bindings[38];
        this.findFoodLayout = (android.widget.LinearLayout) bindings[37];
        this.hemodialysisLayout = (android.widget.LinearLayout) bindings[22];
        this.karteLayout = (android.widget.LinearLayout) bindings[34];
        this.measure1Layout = (android.widget.LinearLayout) bindings[9];
        this.measure2Layout = (android.widget.LinearLayout) bindings[13];
        this.measure3Layout = (android.widget.LinearLayout) bindings[17];
        this.medicineLayout = (android.widget.LinearLayout) bindings[28];
        this.otherMeasuresLayout = (android.widget.LinearLayout) bindings[8];
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        // Clears the root's tag after mapping has located it.
        this.rootLayout.setTag(null);
        // Slots 10, 14 and 18 are the sl_measure views, cast to com.dd.ShadowLayout, each sitting
        // between its tile layout and icon in the slot order.
        this.measure1Shadow = (com.dd.ShadowLayout) bindings[10];
        this.measure2Shadow = (com.dd.ShadowLayout) bindings[14];
        this.measure3Shadow = (com.dd.ShadowLayout) bindings[18];
        // Slot 1 is cast to com.sellarel.widget.MyScrollView, so sv_scroll in the layout must be
        // that type.
        this.scrollView = (com.sellarel.widget.MyScrollView) bindings[1];
        this.checkListText = (android.widget.TextView) bindings[33];
        this.ecgMeasureEventText = (android.widget.TextView) bindings[7];
        this.ecgMeasureHrText = (android.widget.TextView) bindings[5];
        this.ecgMeasureTimeText = (android.widget.TextView) bindings[6];
        this.extranealText = (android.widget.TextView) bindings[27];
        this.hemodialysisText = (android.widget.TextView) bindings[24];
        this.karteText = (android.widget.TextView) bindings[36];
        this.measure1Text = (android.widget.TextView) bindings[12];
        this.measure2Text = (android.widget.TextView) bindings[16];
        this.measure3Text = (android.widget.TextView) bindings[20];
        this.medicineText = (android.widget.TextView) bindings[30];
        this.moreMeasureText = (android.widget.TextView) bindings[21];
        // Stores this binding on the root view, then invalidateAll marks it dirty and schedules
        // the first pass.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Sets dirty bit 0x1 under the lock; no other bits are used because no variables exist.
     */
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Reads the flags under the lock shared with invalidateAll and executeBindings, so it never
     * sees a half-done update.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Zeroes the flags; with forty slots but no expressions, no view is written during the pass.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    /**
     * The super constructor was given zero observable fields, so nothing is registered and this
     * always returns false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

}
