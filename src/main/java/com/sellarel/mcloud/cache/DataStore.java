package com.sellarel.mcloud.cache;

import android.util.SparseArray;

import java.util.List;

/**
 * Local side of the record sync of one data type (SynchronizationCacheTask): the down serial the
 * server last sent, and the rows it sends down, confirms as uploaded or deletes. Each sync method
 * returns the rows it touched by database id (a null value marks a deleted row); syncInMemory
 * applies that result to the list held in memory and tells the listeners.
 */
public interface DataStore<T> {

	long getDownSerial();

	void setDownSerial(int downSerial);

	SparseArray<T> syncDownload(List<T> list, int downSeries);

	SparseArray<T> syncUpload(List<T> list, int uploadSeries);

	SparseArray<T> syncDelete(List<String> recordIdList, int deleteSeries);

	void syncInMemory(String tag, SparseArray<T> map, int serial);
}
