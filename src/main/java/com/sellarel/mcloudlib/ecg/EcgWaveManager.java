/*
 * Process-wide singleton, created under a class lock, that forwards adds and lookups to its single
 * EcgWaveStore, keyed by each wave's timeStamp.
 */
package com.sellarel.mcloudlib.ecg;

import com.sellarel.mcloud.background.ecg.data.EcgWave;

public class EcgWaveManager {

    private static EcgWaveManager instance;

    private EcgWaveManager() {

    }

    public static synchronized EcgWaveManager getInstance() {
        if (instance == null) {
            instance = new EcgWaveManager();
        }

        return instance;
    }

    private EcgWaveStore store = new EcgWaveStore();

    public EcgWave getWave(int timeStamp) {
        // The int is boxed to the store's Integer key.
        return store.getWave(timeStamp);
    }

    public void addWave(EcgWave wave) {
        store.addWave(wave);
    }

}
