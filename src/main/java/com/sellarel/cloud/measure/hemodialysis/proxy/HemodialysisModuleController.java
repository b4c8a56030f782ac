/*
 * Hemodialysis measurement proxy. Both creation hooks build the screen through
 * HemodialysisFragments.buildFragment. They differ only in the is_init flag they place into a new
 * Bundle when the caller passes none. A caller-supplied bundle is forwarded unchanged, whatever it
 * holds.
 */
package com.sellarel.cloud.measure.hemodialysis.proxy;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureProxy;
import com.sellarel.cloud.measure.hemodialysis.HemodialysisFragments;
import com.sellarel.mcloud.data.bean.dbtable.Hemodialysis;

/**
 * Only the initial (first step) and refresh (manual entry) views are provided; every other hook
 * returns null.
 */
public class HemodialysisModuleController extends MeasureProxy<Hemodialysis> {

    public HemodialysisModuleController(DeviceType2 device) {
        super(device);
    }

    @Override
    public MeasureBaseFragment createDefaultFragment(Bundle bundle) {
        // For example, createDefaultFragment(null) builds with is_init true, while a non-null
        // bundle without that key is passed on without it.
        if (bundle == null) {
            bundle = new Bundle();
            bundle.putBoolean("is_init", true);
        }
        return HemodialysisFragments.buildFragment(bundle);
    }

    @Override
    public MeasureBaseFragment createInputFragment(Bundle bundle) {
        // Same as createDefaultFragment, but a fresh bundle gets is_init false.
        if (bundle == null) {
            bundle = new Bundle();
            bundle.putBoolean("is_init", false);
        }
        return HemodialysisFragments.buildFragment(bundle);
    }

    public MeasureBaseFragment getHeaderData(Bundle bundle) {
        return null;
    }

    public MeasureBaseFragment getFooterData(Bundle bundle) {
        return null;
    }

    public MeasureBaseFragment getExtraData(Bundle bundle) {
        return null;
    }

    @Override
    public Fragment createFragment(Bundle bundle) {
        // createFragment returns null, so this hook builds no fragment.
        return null;
    }

    @Override
    protected String getNameKey() {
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
