/*
 * Supplies the single-channel ECG screens to the generic MeasureProxy flow. The connect, measure
 * and result fragments each receive the passed Bundle as arguments, and the default entry is the
 * connect screen. Description and tip point to two relative help-page paths, while the name key,
 * the extra fragment and createFragment return null.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel.proxy;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureProxy;
import com.sellarel.cloud.measure.electrocardiogram1Channel.EcgConnectFragment;
import com.sellarel.cloud.measure.electrocardiogram1Channel.EcgMeasureFragment;
import com.sellarel.cloud.measure.electrocardiogram1Channel.EcgReportFragment;
import com.sellarel.mcloud.data.bean.dbtable.ElectroCardioGram;

public class EcgModuleFactory extends MeasureProxy<ElectroCardioGram> {

    public EcgModuleFactory(DeviceType2 deviceType) {
        super(deviceType);
    }

    @Override
    public MeasureBaseFragment createConnectFragment(Bundle bundle) {
        // Each call builds a new fragment and attaches the caller's Bundle as its arguments.
        MeasureBaseFragment measureBaseFragment = new EcgConnectFragment();
        measureBaseFragment.setArguments(bundle);
        return measureBaseFragment;
    }

    @Override
    public MeasureBaseFragment createMeasureFragment(Bundle bundle) {
        MeasureBaseFragment measureBaseFragment = new EcgMeasureFragment();
        measureBaseFragment.setArguments(bundle);
        return measureBaseFragment;
    }

    @Override
    public MeasureBaseFragment createResultFragment(Bundle bundle) {
        MeasureBaseFragment measureBaseFragment = new EcgReportFragment();
        measureBaseFragment.setArguments(bundle);
        return measureBaseFragment;
    }

    // The entry screen is the connect screen
    @Override
    public MeasureBaseFragment createDefaultFragment(Bundle bundle) {
        // Delegates so the default entry stays the same as the connect screen, with the same
        // arguments.
        return createConnectFragment(bundle);
    }

    public MeasureBaseFragment createExtraFragment(Bundle bundle) {
        return null;
    }

    @Override
    protected String getNameKey() {
        return null;
    }

    @Override
    protected String getDescriptionKey() {
        return "/knowledge/help/ecg/index.html";
    }

    @Override
    protected String getTipKey() {
        return "/knowledge/help/ecg/video.html";
    }

    @Override
    public Fragment createFragment(Bundle bundle) {
        return null;
    }
}
