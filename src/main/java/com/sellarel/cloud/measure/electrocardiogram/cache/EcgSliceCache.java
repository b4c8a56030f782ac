/*
 * Caches ECG slices in two levels: an access-ordered map of at most 600 entries, whose least
 * recently used overflow moves to soft references that the garbage collector may clear, and get
 * tries the map before the soft references.
 */
package com.sellarel.cloud.measure.electrocardiogram.cache;

import android.util.Log;

import com.sellarel.cloud.measure.electrocardiogram.graph.TimeUtil;
import com.sellarel.mcloud.data.bean.java.EcgSlice;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EcgSliceCache {
    private static final int LRU_CACHE_CAPACITY = 600;// 容量
    /**
     * LRU缓存池：超出容量的最旧切片转入软引用缓存池
     */
    private HashMap<Integer, EcgSlice> lruSlices = new LinkedHashMap<Integer, EcgSlice>(LRU_CACHE_CAPACITY,
            0.75f, true) {

        // LinkedHashMap calls this after each put; the map is in access order, so at 601 entries
        // the least recently used slice moves to softSlices and is dropped here.
        @Override
        protected boolean removeEldestEntry(Map.Entry<Integer, EcgSlice> eldest) {
            if (size() > LRU_CACHE_CAPACITY) {
                softSlices.put(eldest.getKey(), new SoftReference<EcgSlice>(eldest.getValue()));
                return true;
            } else {
                return false;
            }
        }
    };
    /**
     * 软引用缓存池
     */
    private ConcurrentHashMap<Integer, SoftReference<EcgSlice>> softSlices = new ConcurrentHashMap<Integer, SoftReference<EcgSlice>>(
            LRU_CACHE_CAPACITY);

    public void clear() {
        synchronized (lruSlices) {
            lruSlices.clear();
        }
        softSlices.clear();
    }

    /**
     * 缓存中添加波形slice
     * @param key
     * @param value
     */
    public void put(Integer key, EcgSlice value) {
        // Null key or value is ignored; a slice is stored under decodeTimeCode(key) shifted right
        // by two, while get uses its key as given.
        if (key == null || value == null) {
            return;
        }
        int timestamp = (int) (TimeUtil.decodeTimeCode(key) >> 2);
        Log.v("WaveCache", "wave add time = ["+timestamp/250+"]");
        synchronized (lruSlices) {
            lruSlices.put(timestamp, value);
        }
    }

    /**
     * 获取波形缓存
     *
     * @param key 时间戳
     * @return
     */
    public EcgSlice get(Integer key) {
        // A slice found among the soft references is returned but not moved back into the LRU map.
        EcgSlice slice = getFromLru(key);// 先获取近容量的slice，速度更快
        if (slice != null) {
            return slice;
        }
        return getFromSoft(key);
    }

    private EcgSlice getFromLru(Integer key) {
        synchronized (lruSlices) {
            EcgSlice slice = lruSlices.get(key);
            // Re-inserting moves the slice to the most recently used end, out of the way of
            // eviction.
            if (slice != null) {
                lruSlices.remove(key);
                lruSlices.put(key, slice);
            }
            return slice;
        }
    }

    private EcgSlice getFromSoft(Integer key) {
        EcgSlice slice = null;
        SoftReference<EcgSlice> r = softSlices.get(key);
        if (r != null) {
            slice = r.get();
            // Drops a reference whose slice has been collected, so later lookups skip it.
            if (slice == null) {
                softSlices.remove(key);
            }
        }
        return slice;
    }

}
