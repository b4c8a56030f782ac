package com.sellarel.cloud.measure.fetalmonitor.module;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.cloud.assignment.AssignmentFragment;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.cloud.base.controller.module.device.ModuleSpecification;
import com.sellarel.cloud.base.controller.module.measure.MeasureModule;
import com.sellarel.cloud.measure.fetalmonitor.FetalMonitorDetailFragment;
import com.sellarel.cloud.measure.fetalmonitor.FetalMonitorMainFragment;
import com.sellarel.cloud.measure.fetalmonitor.FetalMonitorResultFragment;
import com.sellarel.framework.network.UrlBuilder;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;

/**
 * @功能:胎动模块
 */
public class FetalMonitorModule2 extends MeasureModule<BloodOxygen> {

    /**
     * Module for the fetal monitor measurement; every fragment factory passes its bundle through
     * as fragment arguments, except the default fragment.
     */
    public FetalMonitorModule2(ModuleSpecification type) {
        super(type);
    }

    @Override
    public BaseFragment createMainFragment(Bundle bundle) {
        FetalMonitorMainFragment f = new FetalMonitorMainFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public BaseFragment createDetailFragment(Bundle bundle) {
        FetalMonitorDetailFragment f = new FetalMonitorDetailFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public BaseFragment createResultFragment(Bundle bundle) {
        FetalMonitorResultFragment f = new FetalMonitorResultFragment();
        f.setArguments(bundle);
        return f;
    }




    /**
     * The incoming bundle is ignored, so the default view is always a main fragment with no
     * arguments.
     */
    @Override
    public BaseFragment createDefaultFragment(Bundle bundle) {
        return createMainFragment(null);
    }

    /**
     * Queries reuse the main fragment and pass the bundle through unchanged.
     */
    @Override
    public BaseFragment createQueryFragment(Bundle bundle) {
        return createMainFragment(bundle);
    }

    @Override
    public Fragment createAssignmentFragment(Bundle bundle) {
        AssignmentFragment assignmentFragment = new AssignmentFragment();
        assignmentFragment.setArguments(bundle);
        return assignmentFragment;
    }

    /**
     * Only the knowledge URL goes through UrlBuilder.format; the video and help paths below are
     * returned as bare relative paths.
     */
    @Override
    public String getKnowledgeUrl() {
        return UrlBuilder.format("/knowledge/fh.html");
    }

    @Override
    protected String getHelpTitle() {
        return "胎动仪使用流程";
    }

    @Override
    protected String getVideoUrl() {
        return "/knowledge/help/fh/video.html";
    }

    @Override
    protected String getHelpUrl() {
        return "/knowledge/help/fhm/index.html";
    }
}
