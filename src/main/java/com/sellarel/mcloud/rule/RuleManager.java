/*
 * Matches measurements against rules and uploads them to the server through a lazily created
 * singleton. Its data model comes from createRuleMatcher, and findMatchingRule hands each
 * measurement to that RuleMatcher. uploadMeasureData picks a type tag and values from the
 * measurement's concrete class, runs a MeasureUploadTask and reports the server code and an
 * optional report url to the listener. requestAllReportUrl does the same for the tag "all" with no
 * values.
 */
package com.sellarel.mcloud.rule;

import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.data.controller.DataController;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;
import com.sellarel.mcloud.data.bean.dbtable.FetalHeart;
import com.sellarel.mcloud.data.bean.dbtable.FetalMonitor;
import com.sellarel.mcloud.data.bean.dbtable.FetalMovement;
import com.sellarel.mcloud.data.bean.dbtable.Rule;
import com.sellarel.mcloud.task.MeasureUploadTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RuleManager extends DataController {

	private static RuleManager instance = null;

	@Override
	protected DataCache createModel() {
		// Builds the model through createRuleMatcher so a subclass can supply a different matcher.
		return createRuleMatcher();
	}

	/**
	 * Preclude the possibility to instantiate a class from the outside world.
	 */
	private RuleManager() {
		super();
	}

	/**
	 * Get existing instance of the {@link RuleManager}, if any exist.
	 * Otherwise create a new instance of the {@link RuleManager}.
	 * 
	 * @return The instance of the {@link RuleManager}.
	 */
	public static RuleManager getInstance() {

		if (null == instance) {
			instance = new RuleManager();
		}
		return instance;
	}

	protected RuleMatcher createRuleMatcher() {
		return new RuleMatcher();
	}

	/**
	 * 匹配规则
	 * 
	 * @param data
	 * @return
	 */
	public Rule findMatchingRule(BaseMeasureData data) {
		// The cast assumes the model is a RuleMatcher, so an override of createRuleMatcher must
		// keep returning one.
		return ((RuleMatcher) getModel()).findMatchingRule(data);
	}

	/**
	 * 上传测量数据。
	 * 
	 * @param data
	 * @param pretreatment
	 *            true表示进行预处理。
	 * @param listener
	 */
	public void uploadMeasureData(BaseMeasureData data, Boolean pretreatment, final OnCompleteListener listener) {
		if (data == null) {
			return;
		}

		// The owning account's id is the default target; a contact person with an id replaces it,
		// e.g. account 12 with contact person 30 uploads under 30.
		int belongAccountId = data.getBelongAccount().getId();
		// 如果使用情景模式，则是使用被管理的用户id。
		if (data.getBelongContactPerson() != null && data.getBelongContactPerson().getContactPersonID() != null) {
			belongAccountId = data.getBelongContactPerson().getContactPersonID();
		}

		MeasureUploadTask task = null;

		if (data instanceof BloodPressure) {

			BloodPressure bloodPressure = (BloodPressure) data;

			// Blood pressure sends high, low and rate as the first three values, each turned to
			// float through its string form.
			task = new MeasureUploadTask(belongAccountId, "bp", Float.parseFloat(String.valueOf(bloodPressure.getHigh())),
					Float.parseFloat(String.valueOf(bloodPressure.getLow())), Float.parseFloat(String.valueOf(bloodPressure.getRate())), null, null, null, pretreatment);

		} else if (data instanceof BloodOxygen) {

			BloodOxygen bloodOxygen = (BloodOxygen) data;

			task = new MeasureUploadTask(belongAccountId, "oxy", bloodOxygen.getOxygen().floatValue(), bloodOxygen.getRate().floatValue(), null, null, null, null, pretreatment);

		} else if (data instanceof EarTemperature) {

			EarTemperature earTemperature = (EarTemperature) data;

			task = new MeasureUploadTask(belongAccountId, "et", earTemperature.getTemperature(), null, null, null, null, null, pretreatment);
		} else if (data instanceof BloodSugar) {

			BloodSugar bloodSugar = (BloodSugar) data;

			// Blood sugar parses its display string as the value and uses the longer constructor
			// to add the measure state and the abnormal flag.
			task = new MeasureUploadTask(belongAccountId, "bs", Float.parseFloat(bloodSugar.getSugarDisplay()), null, null, null, null, bloodSugar.getMeasureState(),
					pretreatment, bloodSugar.getAbnormal());

		} else if (data instanceof FetalHeart || data instanceof FetalMonitor) {
			FetalHeart fetalHeart = (FetalHeart) data;
			// Fetal records send 0 as the first value and the average fetal rate cut to its
			// integer part as the fourth, e.g. 142.6 becomes 142.0f, plus the measure duration.
			task = new MeasureUploadTask(belongAccountId, "fh", 0f, null, null, Float.valueOf(fetalHeart.getAvgFetal().intValue()), fetalHeart.getMeasureDuration(), null, pretreatment);
		} else if (data instanceof FetalMovement) {
			FetalMovement fetalMovement = (FetalMovement) data;
			task = new MeasureUploadTask(belongAccountId, "fm", 0f, null, null, Float.valueOf(fetalMovement.getAvgFetal().intValue()), fetalMovement.getMeasureDuration(), null, pretreatment);
		}

		// Any other measurement type ends here without running a task or calling the listener.
		if (task == null) {
			return;
		}

		task.setListener(new TaskListener() {
			@Override
			public void onPostExecute(int i, TaskResult param) {
				super.onPostExecute(i, param);

				if (listener == null) {
					return;
				}

				// A failed request passes its code on with a null url.
				if (param.getCode() != 0) {
					listener.onComplete(param.getCode(), null);
					return;
				}

				String url = null;
				// A zero code is taken to come with a JsonResponse; the url stays null when the
				// key is absent or JSON null, and the listener still gets code 0.
				JSONObject jsonObject = ((JsonResponse) param).getJson();
				try {
					if (jsonObject.has("url") && !jsonObject.isNull("url")) {
						url = jsonObject.getString("url");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// On a JSON error the listener is never called.
					return;
				}
				listener.onComplete(0, url);
			}
		});

		task.execute();
	}

	/**
	 * 请求全部数据的报告链接
	 * 
	 * @param accountId
	 * @param listener
	 */
	public void requestAllReportUrl(int accountId, final OnCompleteListener listener) {
		// Tag "all" with no values and pretreatment on asks for the report link of the whole
		// account.
		MeasureUploadTask task = new MeasureUploadTask(accountId, "all", null, null, null, null, null, null, true);
		task.setListener(new TaskListener() {
			@Override
			public void onPostExecute(int i, TaskResult param) {
				super.onPostExecute(i, param);

				if (listener == null) {
					return;
				}

				String url = null;

				// Unlike uploadMeasureData, every result reaches the listener: the code as given,
				// with a url only when the code is 0 and parsing succeeds.
				if (param.getCode() == 0) {
					JSONObject jsonObject = ((JsonResponse) param).getJson();

					try {
						if (jsonObject.has("url") && !jsonObject.isNull("url")) {
							url = jsonObject.getString("url");
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				listener.onComplete(param.getCode(), url);
			}
		});
		task.execute();
	}
}
