/*
 * Holds one group row of the event list: a type code, a self-marked flag, the child entries with
 * their count, and the view type and expanded state that the parent adapter reads and toggles.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel.adapter2;

import com.sellarel.cloud.measure.electrocardiogram1Channel.controller.EcgReporter.TypeAndTime;

import java.util.List;

public class EcgEventGroup {
    public int type;
    public int selfMarked;
    public List<TypeAndTime> children;
    /**
     * Displayed as the row count; nothing here keeps it equal to children.size().
     */
    public int count;

    public int viewType;
    public boolean expanded;

    /**
     * A nonzero type takes precedence over selfMarked. Type 0 with selfMarked 0 gives "全部". Type 5
     * gives describeFeel(5) even if selfMarked is set. Type 0 with selfMarked 1 gives "自感标记".
     */
    public String getTypeName() {
        if (type == 0 && selfMarked == 0) {
            return "全部";
        } else if (type != 0) {
            return TypeAndTime.describeFeel(type);
        } else if (selfMarked != 0) {
            return "自感标记";
        }
        return "";
    }

    public int getCount() {
        return count;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public int getViewType() {
        return viewType;
    }

}
