/*
 * Uploads ECG wave data to a server attachment in two stages. upload asks UploadApi to create an
 * attachment and keeps the returned UploadResult. Only after that succeeds do uploadBlock and
 * uploadBlocks accept data: they wrap waves in an UploadWorker and run it on a shared eight-thread
 * pool. Each worker reports back through WorkerListener, which resubmits failed waves via
 * uploadBlocks and passes the outcome to the BlockUploadListener given to upload. reset clears the
 * UploadResult, so later block calls return -1 until upload runs again.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel.upload;

import android.util.Log;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.mcloud.background.ecg.data.EcgWave;
import com.sellarel.mcloud.data.bean.dbtable.Record;

import rx.Subscriber;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class EcgUploader {

    /**
     * Created on the first getInstance call; every caller then shares its uploadResult, listener
     * and pool.
     */
    static EcgUploader instance;

    public interface UploadCallback {
        void onComplete(boolean isSuccess);
    }

    private EcgUploader() {
    }

    public static EcgUploader getInstance() {
        if (instance == null) {
            instance = new EcgUploader();
        }
        return instance;
    }

    private String filePath;
    private UploadResult uploadResult;
    private String tag = EcgUploader.class.getSimpleName();
    private BlockUploadListener listener;
    /**
     * Also the pool's queue: submitted workers wait here when all eight threads are busy, and
     * reset reads it to find pending workers.
     */
    private BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
    /**
     * Core and maximum sizes are both 8 and the queue is unbounded, so at most eight uploads run
     * at once and the rest wait. keepAliveUnit is static, so it is already set when this instance
     * initializer runs.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(8, 8, 1, keepAliveUnit, workQueue);
    private static final TimeUnit keepAliveUnit = TimeUnit.SECONDS;
    
    /**
     * 创建上传附件
     *
     * @param file     授权码
     * @param recordId 记录
     * @param callback 结果回调
     * @param listener 数据块上传监听器
     * @return 错误码
     */
    public int upload(String file, Record recordId, final UploadCallback callback, BlockUploadListener listener) {
        // Returns -1 when an attachment already exists, and -2 to -4 for a null file, record or
        // record ID. Otherwise it returns 0 once the request is started; the outcome arrives later
        // through callback, which must not be null.
        if (isUploaded()) {
            return -1;
        }

        if (file == null) {
            return -2;
        }

        if (recordId == null) {
            return -3;
        }

        if (recordId.getRecordID() == null) {
            return -4;
        }

        filePath = file;

        this.listener = listener;

        // This fixed value is written into the filename in hex and sent as the size field.
        int timeStamp = 86400000;

        String filename = String.format("ecg-%d-%x.bin", recordId.getRecordID(), timeStamp);
        Log.i(tag, "upload file =" + filename);
        UploadApi.uploadAttachment(AccountProxy.getInstance().getCurrentAccount().getAccessToken(), filename, "" + timeStamp)
                .subscribe(new Subscriber<UploadResult>() {
            @Override
            public void onNext(UploadResult result) {
                Log.i(tag, "upload file succeed" + result.getSegmentUrl(0));
                // Storing the result is what lets uploadBlock and uploadBlocks proceed, and it
                // makes further upload calls return -1.
                uploadResult = result;
                callback.onComplete(true);
            }

            @Override
            public void onError(Throwable e) {
                callback.onComplete(false);
                Log.i(tag, "upload file failed" + e);
            }

            @Override
            public void onCompleted() {

            }
        });

        return 0;
    }

    public boolean isUploaded() {
        return uploadResult != null;
    }

    /**
     * 上传一个数据块
     *
     * @param wave 数据块
     * @return 错误码
     */
    public int uploadBlock(EcgWave wave) {
        Log.i("uploader", "write block[" + wave.timeStamp + "]");
        // Without an attachment there is no URL to PUT to, so the block is dropped with -1.
        if (!isUploaded()) {
            return -1;
        }

        UploadWorker worker = new UploadWorker(wave, uploadResult, new WorkerListener() {
            @Override
            public void onWorkerFinished(UploadWorker worker, boolean ok) {
                workQueue.remove(worker);
                // A failed wave is resubmitted through uploadBlocks, which refuses it if reset has
                // run in the meantime. The listener still hears of each failure, so it may see
                // several false reports for one block before a true one.
                if (!ok) {
                    uploadBlocks(worker.getWaves());
                }
                if (listener != null) {
                    EcgWave[] waves = worker.getWaves();
                    listener.onBlockUploaded(waves[0].timeStamp, 1, ok);
                }
            }
        });

        executor.execute(worker);

        return 0;
    }

    /**
     * 上传多个数据块
     *
     * @param waves 数据块组
     * @return 错误码
     */
    public int uploadBlocks(EcgWave[] waves) {
        if (!isUploaded()) {
            return -1;
        }

        UploadWorker worker = new UploadWorker(waves, uploadResult, new WorkerListener() {
            @Override
            public void onWorkerFinished(UploadWorker worker, boolean ok) {
                workQueue.remove(worker);
                // Same retry as in uploadBlock, but the whole batch is resubmitted and reported
                // together with its length.
                if (!ok) {
                    uploadBlocks(worker.getWaves());
                }
                if (listener != null) {
                    EcgWave[] waves = worker.getWaves();
                    // Guards against an empty array or a null first wave before reading its
                    // timeStamp.
                    if (waves.length > 0 && waves[0] != null) {
                        listener.onBlockUploaded(waves[0].timeStamp, waves.length, ok);
                    }
                }
            }
        });

        executor.execute(worker);

        return 0;
    }

    /**
     * 重置
     */
    public void reset() {
        // Clearing uploadResult makes later block calls return -1 and lets upload create a new
        // attachment.
        filePath = null;
        uploadResult = null;

        // Only workers still waiting in the queue are seen here. Each one's thread is interrupted
        // if it has recorded one, and the worker's retry loop checks for that interrupt.
        UploadWorker[] workers = workQueue.toArray(new UploadWorker[0]);
        int n = workers.length;
        synchronized (this) {
            for (int i = 0; i < n; ++i) {
                Thread t = workers[i].getThread();
                if (t != null) {
                    t.interrupt();
                }
            }
        }
    }

    /**
     * Called on the worker's pool thread once its upload has ended, with ok false on any failure.
     */
    interface WorkerListener {
        /**
         * 工作完成事件
         *
         * @param worker 上传器
         * @param ok     是否成功
         */
        void onWorkerFinished(UploadWorker worker, boolean ok);
    }
}
