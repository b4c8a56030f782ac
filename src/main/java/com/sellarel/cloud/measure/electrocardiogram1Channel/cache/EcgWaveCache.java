/*
 * Caches ECG wave objects by their integer timestamp in two tiers. The first is an access-ordered
 * map holding up to 1000 strongly referenced entries, and the second is a map of soft references
 * that receives whatever the first tier evicts. Lookups try the first tier and fall back to the
 * second, so an evicted wave stays readable until the garbage collector clears it. The first tier
 * is locked on the map itself because even a get reorders it; the second is a ConcurrentHashMap
 * and is used without that lock.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel.cache;

import android.util.Log;

import com.sellarel.mcloud.background.ecg.data.EcgWave;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EcgWaveCache {

    //最近访问的缓存，超过1000个时把最久未访问的移入软引用缓存
    private HashMap<Integer, EcgWave> lruCache = new LinkedHashMap<Integer, EcgWave>(500, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Integer, EcgWave> eldest) {
            // Runs after each put. Once there are 1001 distinct keys, the least recently accessed
            // entry is copied into softCache before being dropped, so the first tier settles at
            // 1000 entries.
            if (size() > 1000) {
                softCache.put(eldest.getKey(), new SoftReference<EcgWave>(eldest.getValue()));
                return true;
            } else {
                return false;
            }
        }
    };

    //从最近访问缓存中移出的条目，以软引用保存
    private ConcurrentHashMap<Integer, SoftReference<EcgWave>> softCache = new ConcurrentHashMap<>(500);

    public void clear() {
        Log.i("wave", "clear wave");

        synchronized (lruCache) {
            lruCache.clear();
        }

        softCache.clear();
    }

    public void addWave(EcgWave ecgWave) {
        if (ecgWave == null) return;

        synchronized (lruCache) {
            // A wave whose timestamp is already present replaces the earlier one and counts as a
            // fresh access.
            lruCache.put(ecgWave.timeStamp, ecgWave);
        }
        Log.i("wave", "add wave time =" + ecgWave.timeStamp + ",size=" + lruCache.size());
    }

    public EcgWave getWave(Integer timeStamp) {

        EcgWave ecgWave = getFromLruCache(timeStamp);

        Log.i("wave", "get first wave time =" + timeStamp + ",result =" + ecgWave);

        if (ecgWave != null) {
            return ecgWave;
        }

        // A soft-tier hit is returned as is and is not promoted back. Null means the key was never
        // added, was cleared, or its referent was collected.
        ecgWave = getFromSoftCache(timeStamp);

        Log.i("wave", "get second wave time =" + timeStamp + ",result =" + ecgWave);

        return ecgWave;
    }

    private EcgWave getFromLruCache(Integer timeStamp) {
        synchronized (lruCache) {
            EcgWave ecgWave = lruCache.get(timeStamp);
            return ecgWave;
        }
    }

    private EcgWave getFromSoftCache(Integer timeStamp) {
        SoftReference<EcgWave> ecgWaveSoftReference = softCache.get(timeStamp);

        if (ecgWaveSoftReference != null) {
            EcgWave ecgWave = ecgWaveSoftReference.get();
            return ecgWave;
        } else {
            return null;
        }
    }
}
