/*
 * Chooses the fragments of the Extraneal measure flow for one device type. Measuring, input and
 * the default step all open the entry fragment, while result, page and plain fragment requests
 * open the record fragment. There is no connect step, and the name, description and tip keys are
 * null.
 */
package com.sellarel.cloud.measure.extraneal.proxy;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureProxy;
import com.sellarel.cloud.measure.extraneal.ExtranealInputFragment;
import com.sellarel.cloud.measure.extraneal.ExtranealRecordFragment;
import com.sellarel.mcloud.data.bean.dbtable.Extraneal;

public class ExtranealFragmentFactory extends MeasureProxy<Extraneal> {

    /**
     * The device type is only passed up to MeasureProxy.
     */
    public ExtranealFragmentFactory(DeviceType2 deviceType2) {
        super(deviceType2);
    }

    @Override
    public MeasureBaseFragment createMeasureFragment(Bundle args) {
        return createInputFragment(args);
    }

    /**
     * Not an override; it backs createResultFragment, while createFragment builds the same
     * fragment on its own.
     */
    public MeasureBaseFragment createPage(Bundle args) {
        return ExtranealRecordFragment.newInstance(args);
    }

    @Override
    public MeasureBaseFragment createConnectFragment(Bundle args) {
        // Null, so callers of the connect step must handle a missing fragment.
        return null;
    }

    @Override
    public MeasureBaseFragment createInputFragment(Bundle args) {
        return ExtranealInputFragment.newInstance(args);
    }

    /** After an exchange is saved: the day's records (the record fragment). */
    @Override
    public MeasureBaseFragment createResultFragment(Bundle args) {
        return createPage(args);
    }

    /** The flow starts with the exchange entry. */
    @Override
    public MeasureBaseFragment createDefaultFragment(Bundle args) {
        return createInputFragment(args);
    }

    @Override
    public Fragment createFragment(Bundle args) {
        // Returns a plain Fragment of the same record class that createPage builds.
        return ExtranealRecordFragment.newInstance(args);
    }

    @Override
    protected String getNameKey() {
        // The three key getters return null, so no resource keys are supplied for name,
        // description or tip.
        return null;
    }

    @Override
    protected String getDescriptionKey() {
        return null;
    }

    @Override
    protected String getTipKey() {
        return null;
    }
}
