/*
 * Callback contract for measurement changes: one method takes a single record, the other an old
 * and a new list.
 */
package com.sellarel.cloud.measure;

import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;

import java.util.List;

public interface MeasureDataCallback {
    void onMeasureDataChanged(BaseMeasureData mData);
    void onMeasureListsChanged(List<BaseMeasureData> mOldDatas, List<BaseMeasureData> mNewDatas);
}
