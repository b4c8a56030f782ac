/*
 * Supplies the blood sugar meter screens to the shared measuring flow. Each create method builds a
 * new fragment of the matching class and attaches the caller's Bundle as its arguments unchanged.
 * The default screen is the connect screen, reached by delegating to createConnectFragment. The
 * three key methods hand the MeasureProxy base fixed strings: a display name and two paths under
 * the same help folder.
 */
package com.sellarel.cloud.measure.bloodsugar.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.cloud.assignment.BloodSugarAssignmentFragment;
import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureProxy;
import com.sellarel.cloud.measure.bloodsugar.BloodSugarConnectFragment;
import com.sellarel.cloud.measure.bloodsugar.BloodSugarInputFragment;
import com.sellarel.cloud.measure.bloodsugar.BloodSugarMeasureFragment;
import com.sellarel.cloud.measure.bloodsugar.BloodSugarResultFragment2;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;

/**
 * 血糖仪的业务实现工厂类
 */
public class BloodSugarFragmentFactory extends MeasureProxy<BloodOxygen> {

    /**
     * The device type goes straight to MeasureProxy, and the factory keeps no state of its own.
     */
    public BloodSugarFragmentFactory(DeviceType2 deviceType2) {
        super(deviceType2);
    }

    @Override
    public MeasureBaseFragment createConnectFragment(Bundle args) {
        BloodSugarConnectFragment fragment = new BloodSugarConnectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public MeasureBaseFragment createMeasureFragment(Bundle args) {
        BloodSugarMeasureFragment fragment = new BloodSugarMeasureFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The result and assignment methods return a plain Fragment rather than a MeasureBaseFragment,
     * as their overridden signatures require.
     */
    @Override
    public Fragment createResultFragment(Bundle args) {
        BloodSugarResultFragment2 fragment = new BloodSugarResultFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public MeasureBaseFragment createInputFragment(Bundle args) {
        BloodSugarInputFragment fragment = new BloodSugarInputFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Because this delegates to createConnectFragment, the flow opens on the device connect screen
     * by default, and changing this line changes the first screen shown.
     */
    @Override
    public MeasureBaseFragment createDefaultFragment(Bundle args) {
        return createConnectFragment(args);
    }

    @Override
    public Fragment createFragment(Bundle args) {
        BloodSugarAssignmentFragment fragment = new BloodSugarAssignmentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getNameKey() {
        // This key is a literal display string, not a resource id, so it is not localised through
        // resources.
        return "血糖仪使用流程";
    }

    @Override
    protected String getDescriptionKey() {
        // The description key points at index.html and the tip key at video.html, both inside the
        // same /knowledge/help/bs/ folder.
        return "/knowledge/help/bs/index.html";
    }

    @Override
    protected String getTipKey() {
        return "/knowledge/help/bs/video.html";
    }
}
