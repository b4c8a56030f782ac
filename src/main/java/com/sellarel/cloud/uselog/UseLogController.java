package com.sellarel.cloud.uselog;

import com.sellarel.cloud.hospital.bean.RecordCommentStatusList;
import com.sellarel.framework.data.bean.UseLog;
import com.sellarel.mcloud.data.bean.dbtable.FetalMonitor;

import com.sellarel.framework.data.range.DataQuery;

import java.util.Iterator;
import java.util.List;

/**
 * The fetal monitor records of the current account, as use logs; once the doctors' comment status
 * is known, only the records in the expected status are kept.
 */
public class UseLogController extends RecordDataModel {

    private RecordCommentStatusList commentStatusList;

    private int expectedStatus;

    @Override
    protected UseLogList createModel() {
        UseLogList list = new UseLogList();
        list.setType(UseLog.TYPE_RECORD_FHM);
        return list;
    }

    public UseLogList getCache() {
        return getModel();
    }

    public void setCommentStatusList(RecordCommentStatusList commentStatusList) {
        this.commentStatusList = commentStatusList;
    }

    public void setExpectedStatus(int expectedStatus) {
        this.expectedStatus = expectedStatus;
    }

    /** Keeps, once the comment status is known, the records in the expected status (0 when never sent). */
    @Override
    protected List<UseLog> read(DataQuery<Long> query) {
        List<UseLog> logs = super.read(query);
        if (commentStatusList != null) {
            Iterator<UseLog> iterator = logs.iterator();
            while (iterator.hasNext()) {
                Integer recordId = ((FetalMonitor) iterator.next().getEntity()).getRecordID();
                if ((recordId == null ? 0 : commentStatusList.getRecordStatus(recordId)) != expectedStatus) {
                    iterator.remove();
                }
            }
        }
        return logs;
    }
}
