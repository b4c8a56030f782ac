package com.sellarel.cloud.archive.factor;

import android.text.TextUtils;

import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor.CheckFactor;
import com.sellarel.mcloud.data.bean.dbtable.CheckType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The kinds of check report ({@link CheckType}): those entered as a sheet of values, those kept as
 * photos only ("other" kinds), and every known kind, which the user's own kinds ("CUSTOM") are not.
 */
public class CheckFactorManager {

    private static CheckFactorManager instance;

    private final Map<String, CheckFactor> factorMap = new HashMap<String, CheckFactor>();
    private final List<CheckFactor> photoFactors = new ArrayList<CheckFactor>();
    private final List<CheckFactor> sheetFactors = new ArrayList<CheckFactor>();

    private CheckFactorManager() {
        List<String> photoTypes = CheckType.getOtherTypeNotAEFG();
        for (Map.Entry<String, String> type : CheckType.getCheckMapType().entrySet()) {
            CheckFactor factor = new CheckFactor(type.getKey(), type.getValue());
            factorMap.put(type.getKey(), factor);
            if (TextUtils.equals(type.getKey(), CheckType.TYPE_CUSTOM)) {
                continue;
            }
            if (photoTypes.contains(type.getKey())) {
                photoFactors.add(factor);
            } else {
                sheetFactors.add(factor);
            }
        }
    }

    public static synchronized CheckFactorManager getInstance() {
        if (instance == null) {
            instance = new CheckFactorManager();
        }
        return instance;
    }

    /** Every kind by its value type. */
    public Map<String, CheckFactor> getFactorMap() {
        return factorMap;
    }

    /** The kinds kept as photos, to choose from when photos are sent. */
    public List<CheckFactor> getFactorList() {
        return photoFactors;
    }

    /** The kinds entered as a sheet of values, shown on the reports page. */
    public List<CheckFactor> getShownFactors() {
        return sheetFactors;
    }

    /** The value types of the sheet kinds. */
    public List<String> getCheckTypes() {
        List<String> types = new ArrayList<String>();
        for (CheckFactor factor : sheetFactors) {
            types.add(factor.name);
        }
        return types;
    }

    /** Every known value type: a report of any other type is one of the user's own kinds. */
    public List<String> getCustomTypes() {
        List<String> types = new ArrayList<String>(factorMap.keySet());
        types.remove(CheckType.TYPE_CUSTOM);
        return types;
    }
}
