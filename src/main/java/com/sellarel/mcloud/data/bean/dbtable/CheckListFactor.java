package com.sellarel.mcloud.data.bean.dbtable;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class CheckListFactor extends BaseMeasureData {

	@Override
	public boolean isHealthState() {
		return true;
	}

	@Override
	public void toMap(Map<String, String> measuredValuesMap) {
	}

	@Override
	public String getMeasureName() {
		return "check";
	}

	@Override
	public List<Rule> getRulesCollects() {
		return null;
	}

	public static class CheckFactor implements Serializable {
	}
}
