/*
 * Picks, for one measurement, the first rule in that measurement's own rule collection whose range
 * contains the measured value, or null when none does. A bound of 0 leaves that side open. Blood
 * pressure must fit two ranges, high against min1/max1 and low against min2/max2; blood oxygen,
 * ear temperature and blood sugar use the first range only, and any other type never matches.
 */
package com.sellarel.mcloud.rule;

import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.mcloud.loader.AbstractRuleLoader;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;
import com.sellarel.mcloud.data.bean.dbtable.Rule;
import com.sellarel.mcloud.util.MeasureUidUtil;

import java.util.Iterator;
import java.util.List;

public class RuleMatcher extends AbstractRuleLoader<Rule> {

	@Override
	public List<Rule> read() {
		return null;
	}

	public Rule findMatchingRule(BaseMeasureData data) {
		// With no collection the result is null, and the warning is logged only in verbose or
		// network mode; an empty collection returns null with no warning.
		if (data.getRulesCollects() == null) {
			if (FrameworkFlags.verboseMode || FrameworkFlags.networkEnabled) {
				FrameworkLog.logWarn(getClass().getSimpleName(), "尚未录入规则库，或规则库尚未同步成功。");
			}
			return null;
		}
		
		Rule matchedRule = null;
		boolean matchTag = false;
		Iterator<Rule> it = data.getRulesCollects().iterator();

		while (it.hasNext()) {
			Rule rule = it.next();

			// Bounds are read as float and widened to double for comparison.
			double min1 = rule.getMin1().floatValue(), max1 = rule.getMax1().floatValue(), min2 = rule.getMin2().floatValue(), max2 = rule.getMax2().floatValue();

			if (data instanceof BloodPressure) {
				BloodPressure bloodPressure = (BloodPressure) data;

				Float high = MeasureUidUtil.normalize(bloodPressure.getHigh().floatValue());
				Float low = MeasureUidUtil.normalize(bloodPressure.getLow().floatValue());

				// Reset per rule so one rule's result never carries into the next.
				matchTag = false;
				// min1 0 means no lower bound: with max1 90, high 85 matches and 95 does not. With
				// both bounds set, both are inclusive, so 200 to 210 accepts 200 and 210. If both
				// are 0, only values at most 0 match.
				if (min1 == 0) {
					// min1为0：不大于最大值即符合，例如min=0，max=90
					if (high <= max1) {
						matchTag = true;
					} else {
						matchTag = false;
					}
				} else if (max1 == 0) {
					// max1为0：不小于最小值即符合
					if (high >= min1) {
						matchTag = true;
					} else {
						matchTag = false;
					}
				} else {
					// 否则，左边即200-->210，就意味着符合规则的定义是要大于开始值，小于结束值
					if (high >= min1 && high <= max1) {
						matchTag = true;
					} else {
						matchTag = false;
					}
				}

				if (min2 == 0) {
					// With min2 0, the rule matches only if high already matched and low is at
					// most max2.
					if (matchTag && low <= max2) {
						matchTag = true;
					} else {
						matchTag = false;
					}
				} else if (max2 == 0) {
					if (matchTag || low >= min2) {
						matchTag = true;
					} else {
						matchTag = false;
					}
				} else {
					if (matchTag && (low >= min2 && low <= max2)) {
						matchTag = true;
					} else {
						matchTag = false;
					}
				}
			} else if (data instanceof BloodOxygen) {
				BloodOxygen bloodOxygen = (BloodOxygen) data;
				// A missing oxygen reading is compared as 0.
				double oxygen = bloodOxygen.getOxygen() == null ? 0 : bloodOxygen.getOxygen();

				matchTag = false;
				if (min1 == 0) {
					// min1为0：不大于最大值即符合，例如min=0，max=90
					if (oxygen <= max1) {
						matchTag = true;
					} else {
						matchTag = false;
					}
				} else if (max1 == 0) {
					// max1为0：不小于最小值即符合
					if (oxygen >= min1) {
						matchTag = true;
					} else {
						matchTag = false;
					}
				} else {
					// 否则，左边即200-->210，就意味着符合规则的定义是要大于开始值，小于结束值
					if (oxygen >= min1 && oxygen <= max1) {
						matchTag = true;
					} else {
						matchTag = false;
					}
				}

			} else if (data instanceof EarTemperature) {
				EarTemperature earTemperature = (EarTemperature) data;
				Float temperature = MeasureUidUtil.normalize(earTemperature.getTemperature().floatValue());

				matchTag = false;
				if (min1 == 0) {
					// min1为0：不大于最大值即符合，例如min=0，max=90
					if (temperature <= max1) {
						matchTag = true;
					} else {
						matchTag = false;
					}
				} else if (max1 == 0) {
					// max1为0：不小于最小值即符合
					if (temperature >= min1) {
						matchTag = true;
					} else {
						matchTag = false;
					}
				} else {
					// 否则，左边即200-->210，就意味着符合规则的定义是要大于开始值，小于结束值
					if (temperature >= min1 && temperature <= max1) {
						matchTag = true;
					} else {
						matchTag = false;
					}
				}

			} else if (data instanceof BloodSugar) {
				BloodSugar bloodSugar = (BloodSugar) data;
				Float sugar = bloodSugar.getSugar();

				// A missing sugar value ends the whole search with null, whatever rules remain.
				if (sugar == null) {
					return null;
				}
				
				// Sugar is compared after MeasureUidUtil.normalize, as blood pressure and
				// temperature are.
				Float display = MeasureUidUtil.normalize(sugar);

				matchTag = false;
				if (min1 == 0) {
					// min1为0：不大于最大值即符合，例如min=0，max=90
					if (display <= max1) {
						matchTag = true;
					} else {
						matchTag = false;
					}
				} else if (max1 == 0) {
					// max1为0：不小于最小值即符合
					if (display >= min1) {
						matchTag = true;
					} else {
						matchTag = false;
					}
				} else {
					// 否则，左边即200-->210，就意味着符合规则的定义是要大于开始值，小于结束值
					if (display >= min1 && display <= max1) {
						matchTag = true;
					} else {
						matchTag = false;
					}
				}

			} else {
				// 其他类型的数据不参与规则匹配
				matchTag = false;
			}

			// The first match wins, so the collection's iteration order decides between
			// overlapping rules.
			if (matchTag) {
				matchedRule = rule;
				break;
			}
		}

		return matchedRule;
	}

}
