package com.sellarel.cloud.base.task;

import com.sellarel.framework.data.bean.BaseDatabaseObject;

import java.util.List;

/**
 * 数据回调
 * 
 * @param <T>
 */
public class DataCallback<T extends BaseDatabaseObject> {

	/**
	 * 数据加载后的回调
	 */
	public void onLoaded(List<T> result) {
	};

	/**
	 * 数据变更后的回调
	 */
	public void onChanged(List<T> result) {
	};

}
