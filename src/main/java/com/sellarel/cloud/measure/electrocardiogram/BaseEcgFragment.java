/*
 * Gives ECG screens two controllers for as long as their view exists: the record controller cached
 * by the ECG module in DefaultModuleManager, and the shared EcgMeasureController singleton, which
 * this fragment joins as a listener. Both fields are set in onCreateView and cleared in
 * onDestroyView, so they are null outside that span. Subclasses that override onCreateView must
 * call super to get them.
 */
package com.sellarel.cloud.measure.electrocardiogram;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgMeasureController;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgRecordController;

/**
 * 包含有Controller的Fragment基类
 * 
 * */
public abstract class BaseEcgFragment extends MeasureBaseFragment {
    protected EcgRecordController recordController;
    protected EcgMeasureController controller;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The cast expects the ECG module's cache controller to be an EcgRecordController; any
        // other type throws ClassCastException.
        recordController = (EcgRecordController) DefaultModuleManager.getInstance().getModuleByType(DeviceType2.ECG).getCacheController();

        controller = EcgMeasureController.getInstance();

        // Must stay paired with removeListener in onDestroyView, or the singleton keeps a
        // reference to the destroyed fragment.
        controller.addListener(this);

        // The controllers are ready before the base class builds the view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        controller.removeListener(this);
        // The fields are cleared only after unregistering, because removeListener needs the
        // instance.
        controller = null;

        recordController = null;
    }

    /** Sets up the host's action bar for this page. */
    protected void setupActionBar() {
    }

    /**
     * No-op default that subclasses override to react to device messages.
     */
    @Override
    public void handleDeviceMessage(Message msg) {

    }
}
