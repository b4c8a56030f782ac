/*
 * Base for the ECG fragments. When a view is created it takes the DCG1 module's record controller
 * and the shared EcgMonitor and registers itself as a listener. When the view is destroyed it
 * unregisters and clears both. Device messages are passed to the record controller only while that
 * field is set.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.measure.electrocardiogram1Channel.controller.EcgMonitor;
import com.sellarel.cloud.measure.electrocardiogram1Channel.controller.EcgRecordController;

public abstract class EcgMeasureBaseFragment extends MeasureBaseFragment {

    protected EcgRecordController recordController;
    protected EcgMonitor measureController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recordController = (EcgRecordController) DefaultModuleManager.getInstance().getModuleByType(DeviceType2.DCG1).getCacheController();
        measureController = EcgMonitor.getInstance();
        // Registration comes before super.onCreateView, so messages can arrive as soon as the view
        // is being built.
        measureController.addListener(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        measureController.removeListener(this);
        // Cleared after unregistering. handleDeviceMessage checks recordController, so a message
        // arriving after teardown is dropped.
        measureController = null;
        recordController = null;
    }

    @Override
    public void handleDeviceMessage(Message msg) {
        if (recordController != null) {
            recordController.handleMessage(msg);
        }
    }
}
