/*
 * Two-level cache of ECG waves keyed by timeStamp. An access-ordered map keeps the 1000 most
 * recently used waves strongly, and each wave pushed out of it moves into a map of soft references
 * that the garbage collector may clear. Lookups try the strong map first, then the soft one.
 */
package com.sellarel.mcloudlib.ecg;

import android.util.Log;

import com.sellarel.mcloud.background.ecg.data.EcgWave;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EcgWaveStore {

    private HashMap<Integer, EcgWave> lruCache =
            new LinkedHashMap<Integer, EcgWave>(500, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(
                        Map.Entry<Integer, EcgWave> eldest) {
                    // Checked after each put: at 1001 entries the least recently used wave moves
                    // to softCache and is dropped here; softCache is set before any put can run.
                    if (this.size() > 1000) {
                        softCache.put(eldest.getKey(), new SoftReference<EcgWave>(eldest
                                .getValue()));
                        return true;
                    } else {
                        return false;
                    }
                }
            };

    private ConcurrentHashMap<Integer, SoftReference<EcgWave>> softCache =
            new ConcurrentHashMap<Integer, SoftReference<EcgWave>>(500);

    public EcgWaveStore() {

    }

    public void addWave(EcgWave wave) {
        if (wave == null) {
            return;
        }
        synchronized (lruCache) {
            lruCache.put(wave.timeStamp, wave);
        }
        Log.i("wave", "add wave time =" + wave.timeStamp + ",size=" + lruCache.size());
    }

    public EcgWave getWave(Integer timeStamp) {
        EcgWave result = this.getFromLru(timeStamp);

        Log.i("wave", "get first wave time =" + timeStamp + ",result =" + result);

        if (result != null) {
            return result;
        }

        result = this.getFromSoft(timeStamp);

        Log.i("wave", "get second wave time =" + timeStamp + ",result =" + result);

        return result;
    }

    private EcgWave getFromLru(Integer timeStamp) {
        synchronized (lruCache) {
            return lruCache.get(timeStamp);
        }
    }

    private EcgWave getFromSoft(Integer timeStamp) {
        SoftReference<EcgWave> ref = softCache.get(timeStamp);
        if (ref != null) {
            // Null once the collector has cleared the wave; entries are never removed from
            // softCache.
            return ref.get();
        }

        return null;
    }

}
