/*
 * Wraps a single int index, set once through the constructor.
 */
package com.sellarel.cloud.measure.electrocardiogram.controller;

/**
 * 索引，设一个对象。
 **/
public class EcgIndexHolder {

	private int index;

	public EcgIndexHolder(int value) {
		index = value;
	}
}
