/*
 * Keeps heart-rate samples by integer timestamp in the same two tiers as the wave cache: an
 * access-ordered map of at most 1000 strong entries, whose evictions move into a concurrent map of
 * soft references. Reads check the strong tier first, under a lock on that map because every get
 * changes its access order, and then the soft tier. clear empties both while holding that lock.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel.cache;

import android.util.Log;

import com.sellarel.mcloud.data.bean.java.HeartRate;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HeartRateCache {

    //最近访问的缓存，超过1000个时把最久未访问的移入软引用缓存
    private HashMap<Integer, HeartRate> lruCache = new LinkedHashMap<Integer, HeartRate>(500, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Integer, HeartRate> eldest) {
            // Exceeding 1000 entries demotes the least recently accessed sample to softCache. For
            // example, after 1001 distinct timestamps with no reads, the first one added is the
            // one moved.
            if (size() > 1000) {
                softCache.put(eldest.getKey(), new SoftReference<HeartRate>(eldest.getValue()));
                return true;
            } else {
                return false;
            }
        }
    };

    //从最近访问缓存中移出的条目，以软引用保存
    private ConcurrentHashMap<Integer, SoftReference<HeartRate>> softCache = new ConcurrentHashMap<>(500);

    public void clear() {
        Log.i("wave", "clear wave");

        synchronized (lruCache) {
            lruCache.clear();

            softCache.clear();
        }
    }

    public void addHeartRate(HeartRate heartRate) {
        if (heartRate == null) return;

        synchronized (lruCache) {
            // A duplicate timestamp overwrites the stored sample; null samples were already
            // dropped above.
            lruCache.put(heartRate.timeStamp, heartRate);
        }
        Log.i("heartRate", "add wave time =" + heartRate.timeStamp + ",size=" + lruCache.size());
    }

    public HeartRate getHeartRate(Integer timeStamp) {

        HeartRate heartRate = getFromLruCache(timeStamp);

        Log.i("heartRate", "get first wave time =" + timeStamp + ",result =" + heartRate);

        if (heartRate != null) {
            return heartRate;
        }

        heartRate = getFromSoftCache(timeStamp);

        Log.i("heartRate", "get second wave time =" + timeStamp + ",result =" + heartRate);

        return heartRate;
    }

    private HeartRate getFromLruCache(Integer timeStamp) {
        synchronized (lruCache) {
            HeartRate heartRate = lruCache.get(timeStamp);
            return heartRate;
        }
    }

    private HeartRate getFromSoftCache(Integer timeStamp) {
        SoftReference<HeartRate> heartRateReference = softCache.get(timeStamp);

        if (heartRateReference != null) {
            // Yields null once the collector has reclaimed the sample, so callers must handle a
            // miss even for a timestamp that was once added.
            HeartRate heartRate = heartRateReference.get();
            return heartRate;
        } else {
            return null;
        }
    }
}
