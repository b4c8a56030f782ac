package com.sellarel.cloud.archive.database;

import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;

import java.util.List;

/**
 * The records read for the grouped list: all factors, and the group of each.
 */
public class CheckListResult {
    public List<CheckListFactor> factors;
    public List<List<CheckListFactor>> groups;
}
