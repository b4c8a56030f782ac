package com.sellarel.cloud.base.controller.module.proxy;

/**
 * What the measuring guide shows of a flow: its name, the picture guide page and the video guide
 * page.
 */
public interface MeasureInfo {

	String getName();

	String getDescription();

	String getTip();
}
