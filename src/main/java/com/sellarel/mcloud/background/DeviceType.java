package com.sellarel.mcloud.background;

/**
 * Carries no numeric ids itself. BFactory links ids to these constants only through registered
 * MeasureDevice entries, so a constant that was never registered resolves to nothing.
 */
public enum DeviceType {
	BLOOD_PRESSURE, 						// 血压计
	BLOOD_OXYGEN,							// 血氧仪
	TEMPERATURE, 							// 数字体温枪
	BLOOD_SUGURE, 							// 血糖仪
	FETAL_HEART, 							// 胎心仪
	HOLTER, 								// 动态心电
	URINE_ANALYSIS, 						// 尿液分析仪
	BASE_TEMPERATURE, 						// 电子体温枪
	BODAY_FAT, 								// 电子脂肪称
	BLOOD_PRESSURE_TWO, 					// 血压一体(计)
	BLOOD_PRESSURE_ARM, 					// 上臂式血压计
	BLOOD_PRESSURE_ALL, 					// 手腕式血压计
	ELECTRONIC_SCALE,						// 电子称(血压一体计)
	BLE_FETAL_HEART, 						// BLE胎心仪
	ELECTRONIC_SCALE2,						// 电子称(体脂称)
	BT_FETAL_HEART, 						// 蓝牙胎心仪
	BLE_FETAL_MONITOR,						// 电子胎心仪
	BLOOD_OXYGEN_TWO,						// 电子血氧仪
	BLOOD_OXYGEN_ALL, 						// 手腕式脉搏血氧仪
	OTC_GLU, 								// 蓝牙OTC血糖仪
	BLE_GLU, 								// BLE血糖仪
	ID_CARD, 								// 身份证仪器
	WELFARE_CARD,							// 福利卡扣款仪器
	WELFARE_CARD2,	// 福利卡余额读取仪器
	OXYGEN_RING,							// 指环式脉搏血氧仪
	SJM,									// 电子血压计/腕血压、心电仪
	SEARCH,									// 找一找功能
	HOLTER2, // 动态心电
	;
}
