/*
 * Builds the measurement status table on top of the shared codes; StatusCodeRegistry registers it
 * as kind 13. Besides failures, such as a blood pressure reading that is too low, it also maps
 * success notices, for example 11611 and 11612 for uploaded data, so a match here does not by
 * itself mean an error. Keys 41800 and 45102 also exist in GroupCodeTable with group resources.
 */
package com.sellarel.mcloud.errorcodes;

import com.sellarel.mcloud_framework.R;

/**
 * 用于存放测量模块的错误码
 */
class MeasureCodeTable extends StatusCodeTable {

	@Override
	protected void initCodes() {
		// Runs first so that the measurement keys join the shared entries.
		super.initCodes();
		codes.put(41300, R.string.MEASURE_CODE_41300);
		codes.put(41301, R.string.MEASURE_CODE_41301);
		codes.put(41302, R.string.MEASURE_CODE_41302);
		codes.put(41400, R.string.MEASURE_CODE_41400);
		codes.put(41401, R.string.MEASURE_CODE_41401);
		codes.put(41500, R.string.MEASURE_CODE_41500);
		codes.put(41501, R.string.MEASURE_CODE_41501);
		codes.put(41502, R.string.MEASURE_CODE_41502);
		codes.put(41600, R.string.MEASURE_CODE_41600);
		codes.put(41700, R.string.MEASURE_CODE_41700);
		codes.put(41800, R.string.MEASURE_CODE_41800);
		// 11401 血压计已开始测量
		codes.put(11401, R.string.MEASURE_CODE_11401);
		// 11403 血压过低
		codes.put(11403, R.string.MEASURE_CODE_11403);
		// 11404 血压计测量失败，请重试
		codes.put(11404, R.string.MEASURE_CODE_11404);
		// 11405 血压测量错误
		codes.put(11405, R.string.MEASURE_CODE_11405);
		// 11450 他人测量中
		codes.put(11450, R.string.MEASURE_CODE_SOMEONT_ELSE_IS_FINISED);
		
		codes.put(11451, R.string.MEASURE_CODE_DATA_UPLOAD_FAILURE);
		codes.put(11455, R.string.MEASURE_CODE_CANNOT_DISPLAY_SUGGEST);

		codes.put(45102, R.string.MEASURE_CODE_45102);
		// 请测量并填写心率！
		codes.put(11411, R.string.MEASURE_CODE_HEART_RATE_EMPTY);

		// 请测量并填写收缩压！
		codes.put(11412, R.string.MEASURE_CODE_SYSTOLIC_PRESSURE_EMPTY);
		// 请测量并填写舒张压！
		codes.put(11413, R.string.MEASURE_CODE_DIASTOLIC_PRESSURE_EMPTY);
		// 请测量并填写血氧饱和度！
		codes.put(11410, R.string.MEASURE_CODE_BLOOD_OXYGEN_EMPTY);
		// 请填写体温！
		codes.put(11414, R.string.MEASURE_CODE_TEMPERATURE_EMPTY);
		// 收缩压不能小于舒张压！
		codes.put(11415, R.string.MEASURE_CODE_SYSTOLIC_LESS_THAN_DIASTOLIC);
		// VIP服务暂停
		codes.put(18100, R.string.MEASURE_CODE_18100);
		//此为他人测量
		codes.put(11456, R.string.MEASURE_CODE_MEASUREMENT_FOR_OTHERS);
		//服务已过期
		codes.put(18101, R.string.MEASURE_CODE_18101);
		//数据已上传，为他人测量
		codes.put(11612, R.string.MEASURE_CODE_UPLOAD_OTHER_SUCCESS);
		//数据已上传
		codes.put(11611, R.string.MEASURE_CODE_UPLOAD_SELF_SUCCESS);
		
		// 11418 joins the 11410–11414 keys for a missing reading.
		codes.put(11418, R.string.MEASURE_CODE_BLOOD_SUGAR_EMPTY);
		
		//媒体内容不完整
		codes.put(11305, R.string.MEASURE_CODE_CORRUPT_MEDIA);
		// 11416 maps to MEASURE_CODE_EMPTY_TEMPERATURE, a different resource from the
		// MEASURE_CODE_TEMPERATURE_EMPTY used by 11414.
		codes.put(11416, R.string.MEASURE_CODE_EMPTY_TEMPERATURE);
	}
}
