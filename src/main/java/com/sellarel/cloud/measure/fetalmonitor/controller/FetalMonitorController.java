/*
 * Data controller for fetal heart monitor measurements. It binds to the current account when built
 * and uses a FetalMonitorCache as its model for lookups by measure UID or record ID; each result
 * is flagged for forced parsing. uploadMeasure checks the network and then either starts a cache
 * sync for a record that has no record ID yet, or queues the WAV attachment and shares the record
 * using the chart type set earlier through setChartType. It also builds sample chart series from
 * resource arrays, plus synthetic linear and sine series.
 */
package com.sellarel.cloud.measure.fetalmonitor.controller;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.CacheController;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.measure.fetalmonitor.FetalMonitorResultFragment;
import com.sellarel.cloud.measure.fetalmonitor.cache.FetalMonitorCache;
import com.sellarel.cloud.upload.UploadClient;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.controller.DataController;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.mcloud.data.bean.dbtable.FetalMonitor;
import com.sellarel.mcloud.rafy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FetalMonitorController extends DataController {

    protected ModuleController<?> module;

    @Override
    protected DataCache createModel() {
        // Each call builds a fresh cache through newFetalMonitorCache, attached to the account
        // current at that moment.
        return newFetalMonitorCache();
    }

    @Override
    protected Fragment createFragment(int type) {
        // Type 4098 opens the result screen; every other type is resolved by the base controller.
        if (type == 4098) {
            return new FetalMonitorResultFragment();
        } else {
            return super.createFragment(type);
        }
    }

    public FetalMonitorController() {
        // The account is captured once at construction, so a later account switch does not change
        // it for this instance.
        setAccount(AccountProxy.getInstance().getCurrentAccount());
    }

    protected FetalMonitorCache newFetalMonitorCache() {
        FetalMonitorCache dataCache = new FetalMonitorCache();
        // The cache is tied to whichever account is current when it is created.
        dataCache.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
        return dataCache;
    }

    /**
     * 根据测量UID查询
     *
     * @param recordUID 测量UID
     * @return 查询到的测量数据
     */
    public FetalMonitor findByMeasureUid(String recordUID) {
        // Relies on createModel having produced a FetalMonitorCache; if the query yields null, the
        // next line throws.
        FetalMonitor fetalMonitor = ((FetalMonitorCache) getModel()).queryForMeasureUID(recordUID);
        // 请求解析
        fetalMonitor.setForceParse(true);
        return fetalMonitor;
    }

    /**
     * 根据记录ID查询
     *
     * @param recordID 记录ID
     * @return 查询到的测量数据
     */
    public FetalMonitor findByRecordId(String recordID) {
        FetalMonitor fetalMonitor = ((FetalMonitorCache) getModel()).queryForMeasureRID(recordID);
        // 请求解析
        fetalMonitor.setForceParse(true);
        return fetalMonitor;
    }


    public void uploadMeasure(final Context context, HashMap<String, FetalMonitor> dataModels, OnCompleteListener listener) {
        // The incoming model is keyed by class name, and only its UID is used to reload the stored
        // record that gets checked and shared.
        FetalMonitor temp = dataModels.get(FetalMonitor.class.getName());
        final FetalMonitor fhm = findByMeasureUid(temp.getMeasureUID());

        if (!NetworkUtils.isNetworkAvailable(context)) {
            // Without a network the listener gets code 18100 with a null result, and nothing else
            // happens.
            listener.onComplete(18100, null);
            return;
        }

        if (fhm.getRecordID() == null) {
            // A record with no record ID reports 18101 at once, then starts a background sync of
            // the fetal heart module's cache. The listener is not called again from here.
            listener.onComplete(18101, null);

            module = DefaultModuleManager.getInstance().getModuleByType(getAccount(), DeviceType2.FHM);
            CacheController cacheController = (CacheController) module.getCacheController();
            cacheController.synchronize(null, null, new TaskListener()
            {
                @Override
                public void onPostExecute(int taskCode, TaskResult result) {
                    // 无需处理结果
                }

            });

        } else {
            // The attachment uses the id and WAV address of the passed-in model, while the share
            // below uses the cached record.
            UploadClient.getInstance().putAttachment(DeviceType2.FHM, 4115, temp.getId(), temp.getWavAddress(), FetalMonitorCache.class.getCanonicalName());
            shareMeasure(context, fhm);
        }
    }

    private void shareMeasure(final Context context, FetalMonitor fhm) {
        // These temporary entries are saved before the share task is created and run.
        TemporaryData.save(FetalMonitor.class.getName(), fhm);
        TemporaryData.save("share_type", 0);
        TemporaryData.save("measure_type", DeviceType2.FHM.getKey());
        new com.sellarel.cloud.measure.fetalmonitor.share.external.FetalMonitorShare(context)
                .setShareFlag(chartType)
                .execute();
    }

    /**
     * Stays 0 until setChartType is called, and is read at share time.
     */
    private int chartType = 0;

    public void setChartType(int chartType) {
        this.chartType = chartType;
    }

    /**
     * 获取默认图样
     *
     * @param chartType 图样类型
     * @return 图样数据，没有匹配的类型时为null
     */
    public List<Integer> getChartData(int chartType) {
        int[] sourceData = null;
        List<Integer> wrapData = null;

        switch (chartType) {
            case 4097:// 正常型
                sourceData = CloudApplication.getInstance().getResources().getIntArray(R.array.sample_chart_normal_fetal);
                break;
            case 4098:// 快速型
                sourceData = CloudApplication.getInstance().getResources().getIntArray(R.array.sample_chart_anoxia_with_fast_rate);
                break;
            case 4099:// 低速型
                sourceData = CloudApplication.getInstance().getResources().getIntArray(R.array.sample_chart_anoxia_with_low_rate);
                break;
            case 4101:// 睡眠型
                sourceData = CloudApplication.getInstance().getResources().getIntArray(R.array.sample_chart_sleep);
                break;
            default:
                FrameworkLog.logWarn("shadow", "no matched chart resources about type:" + chartType);
                return null;
        }

        wrapData = new ArrayList<Integer>();
        // A null resource array yields an empty list instead of failing.
        int count = sourceData == null ? 0 : sourceData.length;

        for (int k = 0; k < count; k++) {
            int value = sourceData[k];
            int index = k * 2;
            int start = 0;
            int end = 0;
            int fhrValue = 0;
            // For example, k = 3 with value 140 gives index 6, start 6 << 16 = 393216, and a
            // packed value of 393356. The value fits in the low 16 bits as long as it is between 0
            // and 65535.
            start = index << 16;
            end = value;
            fhrValue = start | end; // 高16位为序号的两倍，其余位与原始数值按位或。
            wrapData.add(fhrValue);
        }
        return wrapData;
    }

    /**
     * 产生线性数据，每拍叠加1
     */
    public double[] createLinearData() {
        // 320 samples holding 0 through 319.
        double[] data = new double[320];

        for (int i = 0; i < data.length; i++) {
            data[i] = i;
        }
        return data;
    }

    /**
     * 正弦波
     */
    public double[] createSineWaveData() {
        double[] data = new double[320];
        // Used both as the amplitude and as a phase shift of 5 samples.
        double offset = 5.0f;
        double cypher = Math.PI / 10;
        for (int i = 0; i < data.length; i++) {
            // With step π/10 the period is 20 samples, and the curve ranges from 120 to 130. For
            // example, i = 0 gives sin(-π/2) = -1, so the value is 120.
            data[i] = 125 + offset * Math.sin(cypher * (i - offset));
            FrameworkLog.logDebug("matrix", "create item--->i:" + i);
            FrameworkLog.logDebug("matrix", "create item--->PI:" + Math.PI);
            FrameworkLog.logDebug("matrix", "create item--->i:" + Math.sin(cypher * (i - offset)));
        }
        return data;
    }
}
