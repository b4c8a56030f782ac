/*
 * Uploads one or more ECG waves as a single PUT request on a pool thread. run records its thread,
 * calls uploadWithRetry, and in every case reports the outcome to the WorkerListener, with false
 * if an IOException escaped. uploadWithRetry packs the samples into bytes and tries the range URL
 * from UploadResult up to three times. It stops early when its thread has been interrupted, which
 * is how EcgUploader.reset halts it.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel.upload;

import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.network.EnvironmentConfig;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.framework.network.NetworkSettings;
import com.sellarel.framework.util.CheckListHelper;
import com.sellarel.mcloud.background.ecg.data.EcgWave;

import java.io.IOException;

/**
 * 上传工作类
 */
public class UploadWorker implements Runnable {
    private EcgWave[] waves;
    private EcgUploader.WorkerListener listener;
    private Thread thread;
    private UploadResult uploadResult;

    /**
     * Wraps a single wave so that both constructors leave waves as an array.
     */
    UploadWorker(EcgWave wave, UploadResult result, EcgUploader.WorkerListener listener) {
        this.waves = new EcgWave[1];
        waves[0] = wave;
        uploadResult = result;
        this.listener = listener;
    }

    UploadWorker(EcgWave[] waves, UploadResult result, EcgUploader.WorkerListener listener) {
        this.waves = waves;
        uploadResult = result;
        this.listener = listener;
    }

    public EcgWave[] getWaves() {
        return waves;
    }

    public Thread getThread() {
        return thread;
    }

    @Override
    public void run() {
        // Kept so reset can interrupt this worker; cleared at the end of run.
        thread = Thread.currentThread();
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        boolean uploaded = false;
        try {
            uploaded = uploadWithRetry();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs in finally so the listener is told even when uploadWithRetry throws.
            if (listener != null) {
                listener.onWorkerFinished(this, uploaded);
            }
        }

        thread = null;
    }

    /**
     * 上传数据,可重试三次
     *
     * @return 是否上传成功
     */
    private boolean uploadWithRetry() throws IOException {
        CheckListHelper.checkNotNull(uploadResult, "mUrl");
        CheckListHelper.checkNotNull(waves, "mEcgWave");
        CheckListHelper.checkNotNull(waves[0], "mEcgWave");

        // The first wave's timeStamp picks the URL offset, and the buffer is sized from the first
        // wave, so every wave must hold as many samples as it does.
        int startTime = waves[0].timeStamp;
        int arrayLength = waves[0].ecgData.length;
        byte[] data = new byte[arrayLength * 2 * waves.length];
        for (int j = 0; j < waves.length; ++j) {
            short[] ecgData = waves[j].ecgData;
            int offset = ecgData.length * 2 * j;
            for (int i = 0; i < ecgData.length; ++i) {
                // Each 16-bit sample is written low byte first; 0x1234 becomes 0x34 followed by
                // 0x12.
                data[offset + i * 2 + 1] = (byte) (ecgData[i] >> 8);
                data[offset + i * 2] = (byte) ecgData[i];
            }
        }

        for (int i = 0; i < 3; ++i) {
            String url = uploadResult.getRangeUrl(startTime, waves.length);
            // A PUT with timeout 3000 carries the whole packed buffer; a response code of 0 counts
            // as success.
            JsonResponse response = (JsonResponse) EnvironmentConfig.execute(url, NetworkSettings.getDefault().method(NetworkSettings.PUT).timeout(3000).body(data));

            FrameworkLog.logInfo("UploadWorker", "requestUploadBlockEntity," + "net response--->" + response.getCode() + "," + response.getMessage() + "url =" + url + "   ,size =" + data.length);
            if (response.getCode() == 0) {
                FrameworkLog.logInfo("UploadWorker", "分块 upload wave[" + startTime + "]上传成功！");
                return true;
            }

            FrameworkLog.logInfo("UploadWorker", "重试 upload wave[" + startTime + "]" + i + "次");
            //线程被中断就不再重试
            if (null == thread || thread.isInterrupted()) {
                return false;
            }
        }
        return false;
    }
}
