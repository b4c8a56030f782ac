/*
 * Supplies the fragments and help paths for the fetal monitor measurement flow of a MeasureProxy
 * bound to a DeviceType2. The connect, measure and result fragments are each created new, with the
 * given bundle as their arguments. The default and query views both go through
 * createConnectFragment, while createFragment returns a FetalHeartAssignmentFragment. The
 * remaining overrides return a fixed name key and relative help paths.
 */
package com.sellarel.cloud.measure.fetalmonitor.module;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.cloud.assignment.FetalHeartAssignmentFragment;
import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureProxy;
import com.sellarel.cloud.measure.fetalmonitor.FetalMonitorConnectFragment;
import com.sellarel.cloud.measure.fetalmonitor.FetalMonitorMeasureFragment;
import com.sellarel.cloud.measure.fetalmonitor.FetalMonitorResultFragment;
import com.sellarel.mcloud.network.UrlFormatter;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;

/**
 * @功能:胎动模块
 */
public class FetalMonitorModule2 extends MeasureProxy<BloodOxygen> {

    /**
     * The device is passed unchanged to MeasureProxy.
     */
    public FetalMonitorModule2(DeviceType2 device) {
        super(device);
    }

    /**
     * Each call builds a new fragment instance, so fragments never share arguments between steps.
     */
    @Override
    public MeasureBaseFragment createConnectFragment(Bundle bundle) {
        FetalMonitorConnectFragment f = new FetalMonitorConnectFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public MeasureBaseFragment createMeasureFragment(Bundle bundle) {
        FetalMonitorMeasureFragment f = new FetalMonitorMeasureFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public Fragment createResultFragment(Bundle bundle) {
        FetalMonitorResultFragment f = new FetalMonitorResultFragment();
        f.setArguments(bundle);
        return f;
    }




    /**
     * The incoming bundle is ignored, so the default view is always a connect fragment with no
     * arguments.
     */
    @Override
    public MeasureBaseFragment createDefaultFragment(Bundle bundle) {
        return createConnectFragment(null);
    }

    /**
     * Queries reuse the connect fragment and pass the bundle through unchanged.
     */
    public MeasureBaseFragment createQueryFragment(Bundle bundle) {
        return createConnectFragment(bundle);
    }

    /**
     * Unlike the measurement steps, this returns a plain Fragment: a FetalHeartAssignmentFragment
     * carrying the bundle.
     */
    @Override
    public Fragment createFragment(Bundle bundle) {
        FetalHeartAssignmentFragment assignmentFragment = new FetalHeartAssignmentFragment();
        assignmentFragment.setArguments(bundle);
        return assignmentFragment;
    }

    /**
     * Only the knowledge URL goes through UrlFormatter.format; the video and help paths below are
     * returned as bare relative paths.
     */
    @Override
    public String getKnowledgeUrl() {
        return UrlFormatter.format("/knowledge/fh.html");
    }

    /**
     * The name key is a fixed label, not a path like the tip and description keys.
     */
    @Override
    protected String getNameKey() {
        return "胎动仪使用流程";
    }

    @Override
    protected String getTipKey() {
        return "/knowledge/help/fh/video.html";
    }

    /**
     * This path sits under the fhm folder, while the tip video path sits under fh.
     */
    @Override
    protected String getDescriptionKey() {
        return "/knowledge/help/fhm/index.html";
    }
}
