/*
 * Holds one day's dialysis summary for display: the day's Extraneal records and the daily totals,
 * weight, urine, ultrafiltration, first blood pressure and dwell values. Setters take boxed values
 * where the source may be null and store null as 0. Getters turn missing data into markers,
 * Integer.MIN_VALUE for numbers and "--" for text, so callers must test for these before doing
 * arithmetic. The BaseMeasureData hooks are stubbed, so this bean carries no name, map entries or
 * rules.
 */
package com.sellarel.cloud.measure.extraneal.bean;

import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.dbtable.Extraneal;
import com.sellarel.mcloud.data.bean.dbtable.Rule;

import java.util.List;
import java.util.Map;

public class PdBean extends BaseMeasureData {

    /**
     * 入量
     */
    private int inject;
    private float drainVolume;
    /**
     * 流出量
     */
    private int drainage;
    /**
     * 存留时间
     */
    private float storeTime;
    /**
     * 存留量
     */
    private float storeAmount;

    public int getInject() {
        return inject;
    }

    public void setInject(int inject) {
        this.inject = inject;
    }

    public float getDrainVolume() {
        return drainVolume;
    }

    public void setDrainVolume(final float drainVolume) {
        this.drainVolume = drainVolume;
    }

    public int getDrainage() {
        return drainage;
    }

    public void setDrainage(int drainage) {
        this.drainage = drainage;
    }

    /**
     * 出入量=流入量+流出量，两者都为0时返回Integer.MIN_VALUE
     */
    public int getBalance() {
        // The sum is MIN_VALUE only when both are 0; a single non-zero side still counts, so
        // inject 2000 with drainage 1800 gives 3800, and inject 0 with drainage 500 gives 500.
        if (getInject() == 0 && getDrainage() == 0) {
            return Integer.MIN_VALUE;
        } else {
            return getInject() + getDrainage();
        }
    }

    /**
     * The day's records; whether this list is empty decides whether getOutflow reports ufv.
     */
    private List<Extraneal> extranealList;

    /** The day's weight (kg), 0 without one. */
    private float weight;

    /** The day's urine volume (ml). */
    private int urinaryProduction;

    /** The day's ultrafiltration volume (ml): drained minus injected. */
    private int ufv;

    /** The day's first blood pressure, null without one. */
    private Integer high, low;

    public float getWeight() {
        return weight;
    }

    public void setWeight(Float weight) {
        // A null weight is stored as 0f, which is the "no weight" value the field documents.
        this.weight = weight == null ? 0f : weight;
    }

    public int getUrinaryProduction() {
        return urinaryProduction;
    }

    public void setUrinaryProduction(Integer urinaryProduction) {
        this.urinaryProduction = urinaryProduction == null ? 0 : urinaryProduction;
    }

    public void setUfv(int ufv) {
        this.ufv = ufv;
    }

    /** The ultrafiltration volume; Integer.MIN_VALUE for a day without exchanges. */
    public int getOutflow() {
        // ufv is returned only when the list has at least one record, so ufv 300 with an empty or
        // null list gives MIN_VALUE.
        return extranealList == null || extranealList.isEmpty() ? Integer.MIN_VALUE : ufv;
    }

    /** What the day let out: ultrafiltration and urine. */
    public int getTotal() {
        // Unlike getOutflow, this ignores the record list: ufv 300 with urine 500 gives 800
        // whether or not there were exchanges.
        return ufv + urinaryProduction;
    }

    public void setHigh(Integer high) {
        this.high = high;
    }

    public void setLow(Integer low) {
        this.low = low;
    }

    /** "high/low", or "--" without a reading. */
    public String getBp() {
        // Only high is tested; low is appended as stored, so a reading needs both values set.
        return high == null ? "--" : high + "/" + low;
    }

    public List<Extraneal> getExtranealList() {
        return extranealList;
    }

    public void setExtranealList(List<Extraneal> extranealList) {
        this.extranealList = extranealList;
    }

    /**
     * The BaseMeasureData hooks are stubs: no name, an empty toMap, no rules, and isHealthState
     * always returns false.
     */
    @Override
    public String getMeasureName() {
        return null;
    }

    @Override
    public void toMap(Map<String, String> map) {

    }

    @Override
    public List<Rule> getRulesCollects() {
        return null;
    }

    @Override
    public boolean isHealthState() {
        return false;
    }

    public void setStoreTime(float storeTime) {
        this.storeTime = storeTime;
    }

    public void setStoreAmount(float storeAmount) {
        this.storeAmount = storeAmount;
    }

    public String getStoreDisplay() {
        // "--" only when the sum is 0 or less; 0 and 2000 still prints "0/2000".
        if (storeTime + storeAmount <= 0) {
            return "--";
        }
        // The casts truncate, so 4.5 and 2000.7 show as "4/2000".
        return (int) storeTime + "/" + (int) storeAmount;
    }
}
