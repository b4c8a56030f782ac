/*
 * Wraps one int value, set once by the package-private constructor.
 */
package com.sellarel.cloud.measure.electrocardiogram.controller;

/**
 * 数据包在一个对象里面。
 **/
public class EcgValueHolder {

	private int value;

	EcgValueHolder(int value) {
		this.value = value;
	}
}
