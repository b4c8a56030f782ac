package com.sellarel.mcloud.data.bean.dbtable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sellarel.framework.data.bean.BaseIdDatabaseObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A form that the account's management plan assigns to it: the form's kind (subtype), its name and
 * the plan's task it belongs to.
 */
@DatabaseTable(tableName = "assignment")
public class Assignment extends BaseIdDatabaseObject<Integer> {

    @DatabaseField(columnName = "sub_type")
    private String subType;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "task_id")
    private int taskId;

    /**
     * The assignments listed under "assignments"; none when there are none.
     */
    public static List<Assignment> parse(JSONObject json) {
        List<Assignment> list = new ArrayList<>();
        JSONArray array = json == null ? null : json.optJSONArray("assignments");
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            Assignment assignment = new Assignment();
            assignment.subType = item.optString("subtype", null);
            assignment.name = item.optString("name", null);
            assignment.taskId = item.optInt("taskid", 0);
            list.add(assignment);
        }
        return list;
    }

    public String getSubType() {
        return subType;
    }

    public String getName() {
        return name;
    }

    public int getTaskId() {
        return taskId;
    }
}
