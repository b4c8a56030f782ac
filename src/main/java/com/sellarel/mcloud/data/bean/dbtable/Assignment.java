package com.sellarel.mcloud.data.bean.dbtable;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sellarel.framework.data.bean.BaseIdDatabaseObject;
import com.sellarel.framework.util.ResourceUtil;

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

    @DatabaseField(columnName = "type")
    private String type;

    /** Measurements done so far, of progressTotal the task asks for. */
    @DatabaseField(columnName = "progress")
    private int progress;

    @DatabaseField(columnName = "progress_total")
    private int progressTotal;

    @DatabaseField(columnName = "tip")
    private String tip;

    /** What others in the plan did (the social hint under the task). */
    @DatabaseField(columnName = "snstip")
    private String snstip;

    @DatabaseField(columnName = "prior")
    private int prior;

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
            parse(assignment, item);
            list.add(assignment);
        }
        return list;
    }

    /** Fills the assignment from one item of the server's answer. */
    public static void parse(Assignment assignment, JSONObject item) {
        assignment.subType = item.optString("subtype", null);
        assignment.name = item.optString("name", null);
        assignment.taskId = item.optInt("taskid", 0);
        assignment.type = item.optString("type", null);
        assignment.progress = item.optInt("progress", 0);
        assignment.progressTotal = item.optInt("progresstotal", 0);
        assignment.tip = item.optString("tip", null);
        assignment.snstip = item.optString("snstip", null);
        assignment.prior = item.optInt("prior", 0);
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

    public String getType() {
        return type;
    }

    public int getProgress() {
        return progress;
    }

    public int getProgressTotal() {
        return progressTotal;
    }

    public String getTip() {
        return tip;
    }

    public String getSnstip() {
        return snstip;
    }

    public int getPrior() {
        return prior;
    }

    /** Every measurement the task asks for is done. */
    public boolean isFinished() {
        return progressTotal > 0 && progress >= progressTotal;
    }

    /** The drawable named after the task's kind ("task_icon_" + subtype), 0 when there is none. */
    public int getIconResourceId(Context context) {
        return subType == null ? 0 : ResourceUtil.getDrawableId(context, "task_icon_" + subType);
    }
}
