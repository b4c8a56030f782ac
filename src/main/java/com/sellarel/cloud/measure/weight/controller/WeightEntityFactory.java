/*
 * Builds weight records from a manual entry or a scale reading and saves them for the current
 * account or for a contact. createMeasureEntity copies the scale's readings and fills in a missing
 * BMI. It then starts a health index at 100 and deducts points by BMI band, by fat band for the
 * person's sex and age, and by four more WeightEvaluator classifications, before rounding the
 * index and storing it with per-slot warning levels. saveEntityForPerson chooses one of three save
 * paths from the contact's IDs; each path calls the listener, sets ownership and flushes into the
 * WeightCache model. Afterwards it fires refresh events and asks the weight module to synchronize.
 */
package com.sellarel.cloud.measure.weight.controller;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.measure.GeguaDataController;
import com.sellarel.cloud.measure.weight.WeightEvaluator;
import com.sellarel.cloud.measure.weight.WeightModule;
import com.sellarel.cloud.measure.weight.cache.WeightCache;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.DataController;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;
import com.sellarel.mcloud.lbs.CloudLocationClient;
import com.sellarel.mcloud.util.MeasureUidUtil;
import com.sellarel.widget.util.DateDiff;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;

/**
 * 对应Model为WeightCache，用于创建体重Entity，并负责自动将Entity保存在对应的联系人中。
 */
public class WeightEntityFactory extends DataController {

	/**
	 * createModel returns this cache, so overriding it changes the model that getModel() gives the
	 * save methods below.
	 */
	protected WeightCache newWeightCache() {
		return new WeightCache();
	}

	@Override
	protected DataCache createModel() {
		return newWeightCache();
	}

	public WeightEntityFactory() {
		// The account is captured once here, and the save paths use it through getAccount(). Only
		// the sync step in saveEntityForPerson reads the current account again.
		setAccount(AccountProxy.getInstance().getCurrentAccount());
	}

	/**
	 * 根据用户输入，创建体重实体。
	 * 
	 * @param number
	 *            体重值
	 * @param currentTime
	 *            用户为当前选中的时间值
	 * @return
	 */
	public WeightEntity createManualEntity(String number, Long currentTime) {
		// Manual entries get measure type 2 and carry only a weight, with no source and no body
		// values. A non-numeric number string makes Float.valueOf throw NumberFormatException
		// before anything is stored.
		WeightEntity entity = new WeightEntity();
		entity.setWeightMeasureType(2);
		entity.setWeight(Float.valueOf(number));
		entity.setDivider(false);
		// The measure UID is derived from the chosen time, and the share controller later looks
		// the record up by this UID.
		entity.setMeasureUID(MeasureUidUtil.createMeasureUID(currentTime));
		entity.setStateFlag(1);
		// Action flag 1001 is the same code WeightRecordController passes to getSourcePacked when
		// it collects records for upload.
		entity.setActionFlag(1001);
		entity.setLocation(CloudLocationClient.getInstance().getLocation());
		// invalidate() is called only after every field is set, as in the other builders and save
		// paths here.
		entity.invalidate();
		return entity;
	}

	/**
	 * 创建通过设备测量得到的体重实体
	 * 
	 * @param measureValue
	 *            测量值
	 * @param curTimeSecond
	 *            用户为当前选中的时间值
	 * @param psn
	 *            psn
	 * @param birthdayInMiles
	 *            目标对象生日
	 * @param isMale
	 *            目标对象是否为男性
	 * @param profile
	 *            目标对象的年龄与身高
	 * @return
	 */
	public WeightEntity createMeasureEntity(String[] measureValue, Long curTimeSecond, String psn, long birthdayInMiles, boolean isMale, float[] profile) {

		WeightEntity weightEntity = new WeightEntity();

		weightEntity.setWeightMeasureType(1);
		// measureValue[0] is the weight; it must parse, or NumberFormatException is thrown.
		weightEntity.setWeight(Float.valueOf(measureValue[0]));

		// Slots 0 to 6 take measureValue[1] to measureValue[7], so measureValue needs at least
		// eight entries. Slot 7 holds the computed health index. The slots follow the scales'
		// reply: 0 fat, 1 muscle, 2 water, 3 BMI, 4 BMR, 5 bone, 6 visceral-fat grade.
		float[] value = new float[8];// 7个指标、健康指数

		for (int i = 1; i < value.length; i++) {
			// Any non-numeric entry among measureValue[1..7] throws NumberFormatException.
			value[i - 1] = Float.valueOf(measureValue[i]) != null ? Float.valueOf(measureValue[i]) : 0;
		}

		weightEntity.setDivider(false);
		weightEntity.setSource(psn);
		weightEntity.setMeasureUID(MeasureUidUtil.createMeasureUID(curTimeSecond));
		weightEntity.setStateFlag(1);
		weightEntity.setActionFlag(1001);
		weightEntity.setLocation(CloudLocationClient.getInstance().getLocation());

		float mAge = 0;
		int mAgeType = 0;

		// US symbols force '.' as the decimal separator so Float.valueOf can parse the formatted
		// text back. For example, 3.25 months gives "3.250" and then 3.25.
		DecimalFormat df = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));

		double ageByYear = DateDiff.yearsBetween(new Date(birthdayInMiles), new Date(curTimeSecond));
		double ageByMonth = DateDiff.monthsBetween(new Date(birthdayInMiles), new Date(curTimeSecond));
		// Under 7 years the age is kept in months with type 2. From 7 up to 18 it is kept in years
		// with type 3. From 18 on, the caller's profile[0] is used with type 0.
		if (ageByYear < 7) {
			mAge = Float.valueOf(df.format(ageByMonth));
			mAgeType = 2;// 婴儿月
		} else if (ageByYear < 18) {
			mAge = Float.valueOf(df.format(ageByYear));
			mAgeType = 3;// 儿童岁龄
		} else {
			// 成人岁龄
			mAge = profile[0];
			mAgeType = 0;
		}

		// The age is truncated to an int for the profile, while profile[1] is the height in
		// centimetres, as the BMI step below divides it by 100.
		weightEntity.setProfile(isMale ? "男" : "女", (int) profile[0], profile[1], mAgeType, mAge);

		// 2.BMI按照 bmi = kg /(m * m) 算法得到BMI
		if (!(value[3] > 0)) {
			double kg = weightEntity.getWeight();
			value[3] = (float) (Math.round(kg / Math.pow(profile[1] / 100, 2) * 10)) / 10;
		}
		// The level returned here picks the BMI deduction; levels other than 1, 3 and 5 leave the
		// score at 100.
		int bmiWarnLevel = WeightEvaluator.classifyBmi(value[3], isMale);

		float healthyIndicatorValue = 100;// 最初满分100

		switch (bmiWarnLevel) {
		// 过轻
		case 1: {
			// Up to 40 points, scaled by the gap below 18.5. For example, BMI 17 gives 100 - 1.5 *
			// 40 / 18.5 = 96.76.
			healthyIndicatorValue = 100 - (18.5f - value[3]) * 40 / 18.5f;
			break;
		}
		case // 超重
		3: {
			// Ten points per BMI unit above 24. For example, BMI 26 gives 100 - 2 * 10 = 80.
			healthyIndicatorValue = 100 - (value[3] - 24) * 40 / 4;
			break;

		}
		default:
			break;
		}
		// 数据异常或超出范围或没有
		if (bmiWarnLevel == 5) {
			// Level 5 replaces any earlier score with a flat 60.
			healthyIndicatorValue = 60;
		}

		// 3.脂肪含量判断
		if (isMale) {

			// The fat bands use profile[0], not mAge: under 40, 40 to under 60, and 60 and over.
			// In each band, level 1 deducts more as fat falls below a floor, levels 3 to 5 deduct
			// more as it rises above a ceiling, and level 2 deducts nothing.
			if (profile[0] < 40) {
				// 成年人脂肪标准
				switch (WeightEvaluator.classifyByAge(value[0], (int) profile[0], isMale)) {
				case 2: {
					healthyIndicatorValue -= 0;
					break;

				}
				case 1: {
					// For example, fat 8 takes off 20 * 3 / 6 = 10 points.
					healthyIndicatorValue -= 20 * (11 - value[0]) / 6;
					break;

				}
				case 3:
				case 4:
				case 5: {
					// For example, fat 25 takes off 20 * 9 / 29, about 6.21 points.
					healthyIndicatorValue -= 20 * (value[0] - 16) / 29;
					break;
				}

				default:
					break;

				}

			} else if (profile[0] < 60) {

				switch (WeightEvaluator.classifyByAge(value[0], (int) profile[0], isMale)) {
				case 2: {
					healthyIndicatorValue -= 0;
					break;

				}
				case 1: {
					healthyIndicatorValue -= 20 * (12 - value[0]) / 7;
					break;

				}
				case 3:
				case 4:
				case 5: {
					healthyIndicatorValue -= 20 * (value[0] - 17) / 28;
					break;
				}

				default:
					break;
				}
			} else {
				// 老年人脂肪标准
				switch (WeightEvaluator.classifyByAge(value[0], (int) profile[0], isMale)) {
				case 2: {
					healthyIndicatorValue -= 0;
					break;

				}
				case 1: {
					healthyIndicatorValue -= 20 * (14 - value[0]) / 9;
					break;
				}

				case 3:
				case 4:
				case 5: {
					healthyIndicatorValue -= 20 * (value[0] - 19) / 26;
					break;
				}
				default:
					break;

				}
			}
		} else {
			// The female bands follow the same pattern with higher floors and ceilings. For
			// example, under 40, fat 30 takes off 20 * 3 / 18, about 3.33 points.
			if (profile[0] < 40) {
				// 成年人脂肪标准
				switch (WeightEvaluator.classifyByAge(value[0], (int) profile[0], isMale)) {
				case 2: {
					healthyIndicatorValue -= 0;
					break;

				}
				case 1: {
					healthyIndicatorValue -= 20 * (21 - value[0]) / 16;
					break;

				}
				case 3:
				case 4:
				case 5: {
					healthyIndicatorValue -= 20 * (value[0] - 27) / 18;
					break;
				}

				default:
					break;

				}

			} else if (profile[0] < 60) {

				switch (WeightEvaluator.classifyByAge(value[0], (int) profile[0], isMale)) {
				case 2: {
					healthyIndicatorValue -= 0;
					break;

				}
				case 1: {
					healthyIndicatorValue -= 20 * (22 - value[0]) / 17;
					break;

				}
				case 3:
				case 4:
				case 5: {
					healthyIndicatorValue -= 20 * (value[0] - 28) / 17;
					break;
				}

				default:
					break;
				}
			} else {
				// 老年人脂肪标准
				switch (WeightEvaluator.classifyByAge(value[0], (int) profile[0], isMale)) {
				case 2: {
					healthyIndicatorValue -= 0;
					break;

				}
				case 1: {
					healthyIndicatorValue -= 20 * (23 - value[0]) / 18;
					break;
				}

				case 3:
				case 4:
				case 5: {
					healthyIndicatorValue -= 20 * (value[0] - 29) / 16;
					break;
				}
				default:
					break;

				}
			}
		}

		// 5.肌肉孕水指数判断

		switch (WeightEvaluator.classifyByBodyWeight(value[2], isMale)) {
		case 1: {
			healthyIndicatorValue -= 1;
			break;
		}
		case 2: {
			healthyIndicatorValue -= 0;
			break;
		}
		case 3: {
			healthyIndicatorValue -= 0;
			break;
		}
		default:
			break;
		}

		// 6.BMR基础代谢判断

		int mBmrType = WeightEvaluator.classifyByFatLevel(value[6], isMale);
		switch (mBmrType) {
		case 2: {
			healthyIndicatorValue -= 0;
			break;
		}
		case 3: {
			healthyIndicatorValue -= 2;
			break;
		}
		case 5: {
			healthyIndicatorValue -= 4;
			break;
		}
		default:
			break;
		}

		// 7.内脏脂肪判断
		switch (WeightEvaluator.classifyByHeightRange(value[1], (double) profile[1], isMale)) {
		case 1: {
			healthyIndicatorValue -= 2;
			break;
		}
		case 2: {
			healthyIndicatorValue -= 0;
			break;
		}
		case 3: {
			healthyIndicatorValue -= 2;
			break;
		}
		default:
			break;
		}

		// 8.骨量判断
		switch (WeightEvaluator.classifyByRatio(value[5], weightEntity.getWeight().floatValue(), isMale)) {
		case 1: {
			healthyIndicatorValue -= 1;
			break;
		}
		case 2: {
			healthyIndicatorValue -= 0;
			break;
		}
		case 3: {
			healthyIndicatorValue -= 1;
			break;
		}
		default:
			break;
		}

		// 切割保留到整数位
		int result = new BigDecimal(healthyIndicatorValue).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
		value[7] = result;
		// 没有有效的指数值，评分值设置为0
		if (value[0] <= 0 || value[1] <= 0 || value[2] <= 0 || value[6] <= 0 || value[5] <= 0) {
			value[7] = 0;
		}

		// This runs after value[7] is final, so the evaluation sees the finished index. The second
		// array holds age, height, weight and mAge, in that order.
		int[] warnLevel = WeightEvaluator.evaluateAll(value, new float[] { profile[0], profile[1], weightEntity.getWeight().floatValue(), mAge }, isMale);

		// The abnormal flag is worked out from the weight string parsed again, the derived age and
		// its type, and the final BMI.
		int abnormalFlag = WeightEvaluator.classifyWeightIndex(Float.valueOf(measureValue[0]).floatValue(), isMale, mAge, mAgeType, value[3]);

		weightEntity.setValues(value, warnLevel);
		weightEntity.setAbnormal(abnormalFlag);
		weightEntity.invalidate();

		return weightEntity;
	}

	/**
	 * 第一： 保存在联系人身上（检测 profile 的联系人和归属联系人是同一用户，则按） 第二：
	 * 不归属联系人,保存在选中的联系人身上。
	 * 
	 * @param checkedPerson
	 * @param entity
	 * @param listener
	 */
	public void saveEntityForPerson(ContactPerson checkedPerson, WeightEntity entity, OnCompleteListener listener) {

		// This uses the account captured by the constructor; its int ID is compared with the
		// contact's network ID below.
		Account main = getAccount();
		int accountId = main.getId();
		// 保存在选中的联系人中
		if (checkedPerson.getContactPersonID() != null) {
			if (accountId == checkedPerson.getContactPersonID().intValue()) {
				// 保存为Account
				saveEntityForAccount(main, entity, listener);
			} else {
				// 保存为个人
				saveEntityForContact(main, checkedPerson, entity, listener);
			}
		}
		// 保存在本地联系人且不与网络联系人关联，保存为个人
		else if (checkedPerson.getId() != null) {
			saveEntityForContactOnly(main, checkedPerson, entity, listener);
		}

		// Both refresh events fire after whichever save path ran, or after none.
		PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", entity.getMeasureUID(), null);
		PropertyCenter.getInstance().firePropertyChange("property_cp_detail_refresh", null, checkedPerson.getId());

		// The current account is read again here, unlike the save paths, which use getAccount().
		Account account = AccountProxy.getInstance().getCurrentAccount();

		// 同步Cache
		WeightModule module = (WeightModule) DefaultModuleManager.getInstance().createModule(account, WeightModule.class.getCanonicalName(), true);

		// The sync is started with an empty listener, so nothing is done with its result.
		module.getCacheController().synchronize(null, null, new TaskListener() {

			@Override
			public void onPostExecute(int taskCode, TaskResult result) {

			}
		});
	}

	public void saveEntityForAccount(Account account, WeightEntity entity, OnCompleteListener listener) {

		// The listener gets 11615 before the entity is given an owner and flushed.
		if (listener != null) {
			listener.onComplete(11615, null);
		}
		entity.setBelongAccount(account);
		entity.setDataCreateID(account.getId());
		entity.setBelongAccount(account);
		// Records saved for the account get stateFlag 1 and test-create false; both contact paths
		// set test-create true.
		entity.setStateFlag(1);
		entity.setTestCreateData(false);
		entity.invalidate();

		((WeightCache) getModel()).flush(entity);

		// 刷新列表
		notifyChanged();
	}

	private void saveEntityForContact(Account account, ContactPerson checkedPerson, WeightEntity entity, OnCompleteListener listener) {
		if (listener != null) {
			// Both contact paths report 11616 to the listener before flushing.
			listener.onComplete(11616, null);
		}
		entity.setBelongContactPerson(checkedPerson);
		entity.setDataCreateID(account.getId());
		entity.setTestCreateData(true);
		entity.setBelongAccount(account);
		entity.invalidate();
		((WeightCache) getModel()).flush(entity);

		// Only the path for a contact with a network ID rescans that contact after the flush.
		GeguaDataController.getInstance().scanGaguePersons(checkedPerson);

	}

	private void saveEntityForContactOnly(Account account, ContactPerson checkedPerson, WeightEntity entity, OnCompleteListener listener) {
		if (listener != null) {
			listener.onComplete(11616, null);
		}
		// Same steps as saveEntityForContact, but without the contact rescan afterwards.
		entity.setBelongContactPerson(checkedPerson);
		entity.setDataCreateID(account.getId());
		entity.setTestCreateData(true);
		entity.setBelongAccount(account);
		entity.invalidate();
		((WeightCache) getModel()).flush(entity);

	}

}
