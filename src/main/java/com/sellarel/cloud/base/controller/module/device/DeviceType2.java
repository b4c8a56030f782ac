/*
 * Describes each supported measurement type: a label, a lookup key, a device tag, a display title,
 * a device id and the fully qualified name of its module class. DeviceTypeFinder keeps a registry
 * list and resolves a constant from its device id. Other code uses the constants directly, as
 * MeasureFactory maps keys to them and SettingItem attaches settings to them.
 */
package com.sellarel.cloud.base.controller.module.device;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public enum DeviceType2 {

	/**
	 * Argument order is label, key, tag, title, deviceId, moduleClass. The key differs from the
	 * label only for URINE ("ua" vs "urine"). FM, UP, DF and HD have a null tag, and OXY and OXYL
	 * share the same tag.
	 */
	BP("bp", "bp", "mCloud-PALL", "血压",
			"BloodPressureID",
			"com.sellarel.cloud.measure.bloodpressure.BloodPressureModule"), OXY(
			"oxy", "oxy", "mCloud-O", "血氧", "BloodOxygenID",
			"com.sellarel.cloud.measure.bloodoxygen.BloodOxygenModule"), OXYL(
			"oxyl", "oxyl", "mCloud-O", "血氧长期", "BloodOxygenLongID",
			"com.sellarel.cloud.measure.bloodoxygenlong.BloodOxygenLongModule"), ET(
			"et", "et", "mCloud-ET", "耳温", "TemperatureID",
			"com.sellarel.cloud.measure.eartemperature.EarTemperatureModule"), BS(
			"bs", "bs", "mCloud-S", "血糖", "BloodSugarID",
			"com.sellarel.cloud.measure.bloodsugar.BloodSugarModule"), FH("fh",
			"fh", "mCloud-FH", "胎心", "FetalHeartID",
			"com.sellarel.cloud.measure.fetalheart.FetalHeartModule"), FM("fm",
			"fm", null, "胎动", "FetalMovementID",
			"com.sellarel.cloud.measure.fetalmovement.FetalMovementModule"), ECG(
			"ecg", "ecg", "mCloud_ECG", "心电", "ElectroCardioGramID",
			"com.sellarel.cloud.measure.electrocardiogram.ElectroCardioGramModule"), URINE(
			"urine", "ua", "mCloud_UR", "尿检", "UrineAnalysisID",
			"com.sellarel.cloud.measure.urinalysis.UrinalysisModule"), WEIGHT(
			"weight", "weight", "mCloud-W", "体重", "WeightID",
			"com.sellarel.cloud.measure.weight.WeightModule"), CHECK("check",
			"check", "mCloud_check", "检查单", "CheckListID",
			"com.sellarel.cloud.archive.factor.CheckListModule"), UP("up", "up",
			null, "尿量", "UrineProductionID",
			"com.sellarel.cloud.measure.urinaproduction.UrinaryProductionModule"), DF(
			"df", "df", null, "腹透", "dfID",
			"com.sellarel.cloud.measure.extraneal.ExtranealModule"), BBT("bbt",
			"bbt", "mCloud-BBT", "体温", "BasicBodyTemperatureID",
			"com.sellarel.cloud.measure.basebodytemperature.BBTModule"), HD("hd",
			"hd", null, "血透", "hdID",
			"com.sellarel.cloud.measure.hemodialysis.HemodialysisModule"), DCG1(
			"dcg1", "dcg1", "mCloud_DCG1", "单导心电", "ECGSingleID",
			"com.sellarel.cloud.measure.electrocardiogram1Channel.ElectroCardioGram1ChannelModule"), FHM(
			"fhm", "fhm", "mCloud-FHM", "胎心监护", "FetalHeartMonitorID",
			"com.sellarel.cloud.measure.fetalmonitor.FetalMonitorModule");

	public static final class DeviceTypeFinder {

		/**
		 * Filled once by the static block below; findById scans it in insertion order.
		 */
		static List<DeviceType2> devices = new ArrayList<>();

		static {
			// 注册设备在次
			devices.add(BP);
			// CHECK is not added, so findById never returns it: a lookup with "CheckListID"
			// throws.
			devices.add(OXY);
			devices.add(OXYL);
			devices.add(ET);
			devices.add(BS);
			devices.add(FH);
			devices.add(FM);
			devices.add(URINE);
			devices.add(WEIGHT);
			devices.add(UP);
			devices.add(ECG);
			devices.add(DF);
			devices.add(BBT);
			devices.add(HD);
			devices.add(DCG1);
			devices.add(FHM);
		}

		/**
		 * Compares device ids with TextUtils.equals, which also treats two nulls as equal. For
		 * example "BloodOxygenID" returns OXY after two comparisons, and an id matching no
		 * registered entry throws IllegalArgumentException rather than returning null.
		 */
		public static DeviceType2 findById(String id) {
			for (DeviceType2 device : devices) {
				if (TextUtils.equals(device.getDeviceId(), id)) {
					return device;
				}
			}
			throw new IllegalArgumentException(String.format(
					"Unexpected MCloudDevice's id:%s put in.", id));
		}
	}

	/**
	 * Set by the constructor but no getter reads it; getKey is the lookup value actually exposed.
	 */
	@Deprecated
	private String label;

	private String key;

	private String tag;

	private String title;

	private String deviceId;

	private String moduleClass;

	private DeviceType2(String label, String key, String tag, String title,
						String deviceId, String moduleClass) {
		this.label = label;
		this.key = key;
		this.tag = tag;
		this.title = title;
		this.deviceId = deviceId;
		this.moduleClass = moduleClass;
	}

	public String getKey() {
		return key;
	}

	public String getTag() {
		return tag;
	}

	public String getTitle() {
		return title;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getModuleClass() {
		return moduleClass;
	}
}
