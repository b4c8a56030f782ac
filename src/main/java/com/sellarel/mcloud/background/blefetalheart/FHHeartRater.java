/*
 * Estimates fetal heart rate on a background thread. feed copies each sample block into a 30-slot
 * queue, and the thread started by init takes blocks and resamples them into a 44100-value buffer
 * with Decode.fhapResample. It then slides each half of that buffer into a rolling 176400-short
 * window. After each half-second shift the window goes to HrmeasureGetSmoothFreq and then to
 * smoothFrequence, and the result is passed to the callback, so each block yields two readings.
 * uninit stops the loop, and because the Thread object is created once, init can start it only
 * once per instance.
 */
package com.sellarel.mcloud.background.blefetalheart;

import android.util.Log;

import com.sellarel.mcloud.background.abHelper.Decode;
import com.sellarel.mcloud.background.fetalheart.HrmeasureGetSmoothFreq;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class FHHeartRater {
    /**
     * Readings from 110 to 160 are accepted at once, with no smoothing.
     */
    private static final double minNormalFreq = 110;
    private static final double maxNormalFreq = 160;

    private double freqChangeRange = 0;
    private int freqLength = 0;
    private double normalFreq = 0;
    private double finalFreq = 0;
    private double lastFreq = 0;
    // 两次胎心差别
    private double changeFreq = 0;
    private int zeroFreqLength = 0;

    private volatile boolean mRunning;

    private BlockingQueue<double[]> fetalHeartDataQueue = new ArrayBlockingQueue<double[]>(30);

    private HrmeasureGetSmoothFreq hrmeasureGetSmoothFreq = HrmeasureGetSmoothFreq.getInstance();
    private iFetalHeartCallback mCallback;

    /**
     * 动态调整参数使算法适应各个变化（待完善）
     * 
     * @param freq
     */
    private double smoothFrequence(double freq) {
        if ((freq >= minNormalFreq) && (freq <= maxNormalFreq)) {
            // 心跳在正常范围内
            normalFreq = freq;
            lastFreq = freq;
            finalFreq = freq;
            freqLength = 0;
            zeroFreqLength = 0;
        } else if (freq == 0) {// continue zero freq
            zeroFreqLength += 1;
            // Up to two zeros in a row keep reporting the last normal value; the third reports 0.
            if (zeroFreqLength <= 2) {
                finalFreq = normalFreq;
            } else {
                finalFreq = freq;
            }
            lastFreq = freq;
            freqLength = 0;
        } else {
            changeFreq = Math.abs(freq - lastFreq);// the value of 2times freq'differ range
            freqChangeRange = lastFreq * 0.10d;
            // With lastFreq 150 the allowed change is 15. A reading of 170 reports normalFreq and
            // resets the count, while 165 counts as stable and is adopted on the third stable
            // reading in a row.
            if (changeFreq > freqChangeRange) {
                // 当前频率超出正常范围,输出前一次的正常频率值
                finalFreq = normalFreq;
                freqLength = 0;
            } else {
                freqLength += 1;
                if (freqLength <= 2) {
                    finalFreq = normalFreq;
                } else {
                    // 心跳新范围形成,确定为正常心跳
                    finalFreq = freq;
                    normalFreq = freq;
                }
            }
            lastFreq = freq;
            zeroFreqLength = 0;
        }

        System.out.print("fetal heart= " + freq + "\t=>" + finalFreq + "\n");
        return finalFreq;
    }

    public void init(iFetalHeartCallback callback) {
        mCallback = callback;
        mRunning = true;
        // The thread is started before the queue is cleared.
        fetalHeartRateThread.start();
        fetalHeartDataQueue.clear();
    }

    public void feed(double[] ds) {
        double[] copy = new double[ds.length];
        System.arraycopy(ds, 0, copy, 0, ds.length);
        // The copy keeps later changes to the caller's array out of queued data; add throws
        // IllegalStateException once 30 blocks are waiting.
        fetalHeartDataQueue.add(copy);
    }

    public void uninit() {
        // The thread is interrupted so a blocked take returns and the flag is seen; join gives up
        // after 100 ms.
        mRunning = false;
        fetalHeartRateThread.interrupt();
        try {
            fetalHeartRateThread.join(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reused for every block and touched only by the worker thread.
     */
    private double[] resampleData = new double[44100];

    private Thread fetalHeartRateThread = new Thread(new Runnable() {
        @Override
        public void run() {
            // 176400 values hold 4 seconds at 44100 samples per second.
            short[] hrm_buf = new short[1764 * 100];
            while (mRunning) {
                try {
                    double[] data = fetalHeartDataQueue.take();
                    Decode.fhapResample(data, resampleData);

                    for (int j = 0; j < 2; j++) {
                        // ///////////////////胎心补点测试///////////////
                        for (int i = 0; i < 44100 * (4 - 0.5); i++) {
                            // Moves the newest 3.5 seconds to the front, freeing the last 22050
                            // slots for the next half second.
                            hrm_buf[i] = hrm_buf[i + ((int)(44100 * 0.5))]; // 3.5s
                        }
                        for (int i = 0; i < 44100 * 0.5; i++) {
                            // j 0 copies resampleData[0..22049] and j 1 copies
                            // resampleData[22050..44099].
                            int index = 44100 * j / 2 + i;
                            // Scaling by 32767 / 2 maps 1.0 to 16383, so only magnitudes above 2.0
                            // reach the clamps.
                            double value = resampleData[index] * 32767 / 2.0;
                            if (value > Short.MAX_VALUE) {
                                hrm_buf[i + ((int)(44100 * (4 - 0.5)))] = Short.MAX_VALUE;
                            } else if (value < Short.MIN_VALUE) {
                                hrm_buf[i + ((int)(44100 * (4 - 0.5)))] = Short.MIN_VALUE;
                            } else {
                                hrm_buf[i + ((int)(44100 * (4 - 0.5)))] = (short)value;
                            }
                        }
                        double freq = hrmeasureGetSmoothFreq.getFreq(hrm_buf);
                        double smoothedFreq = smoothFrequence(freq);
                        Log.i("fetalHeartRate", "value ==> " + smoothedFreq);
                        if (mCallback != null) {
                            mCallback.onFetalHeart(smoothedFreq, (int)smoothedFreq);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }, "fetalHeartRateThread");
}
