/*
 * Snapshots a ContactPerson's settings into request fields at construction and sends them with
 * contactPersonUpdate when the task runs. Each optional attribute is copied only when the person's
 * value is non-null, so unset attributes reach the request as null. Later changes to the
 * ContactPerson do not affect a task that is already built.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.network.UrlFormatter;

import java.util.List;

/**
 * 更新亲情档案属性。<br>
 */
public class ContactPersonUpdateTask extends BaseCloudTask {
    /**
     * Apart from accessToken and contactPersonId, these stay null unless the matching
     * ContactPerson value was set.
     */
    private String accessToken, contactPersonId, careFlag, editFlag, gaugeFlag, chatFlag, pushFlag, remark,
            viewTypeFlag, tags;
    private Integer subsType;

    private final String separator = ",";

    public ContactPersonUpdateTask(String accessToken, ContactPerson contactPerson) {
        super(0);
        this.accessToken = accessToken;
        contactPersonId = String.valueOf(contactPerson.getContactPersonID());

        // 检测修改备注的权限
        if (contactPerson.getRemark() != null) {
            remark = contactPerson.getRemark();
        }

        // 检测标记关心的权限
        if (contactPerson.isCare() != null) {
            careFlag = contactPerson.isCare() ? "" : "";
        }

        // 检测修改接触者的权限
        if (contactPerson.getAllowedit() != null) {
            editFlag = contactPerson.getAllowedit() ? "" : "";
        }

        // 检测设备交互的权限
        if (contactPerson.getAllowgauge() != null) {
            gaugeFlag = contactPerson.getAllowgauge() ? "" : "";
        }

        // 检测聊天的权限
        if (contactPerson.getAllowchat() != null) {
            chatFlag = contactPerson.getAllowchat() ? "" : "";
        }

        // 检测接受推送的权限
        if (contactPerson.getAllowpush() != null) {
            pushFlag = contactPerson.getAllowpush() ? "" : "";
        }

        // 检测ViewByType的权限
        if (contactPerson.getAllowViewType() != null) {
            // This flag depends only on whether the view type equals 2; any other non-null value
            // takes the other branch.
            viewTypeFlag = contactPerson.getAllowViewType() == 2 ? "" : "";
        }

        // 检测套餐类型
        if (contactPerson.getSubsType() != null) {
            subsType = contactPerson.getSubsType();
        }

        // 检测接触人账号标签分类
        List<String> tagsList = contactPerson.getTagsList();
        // A null or empty tag list leaves tags null rather than an empty string.
        if (tagsList != null && tagsList.size() > 0) {

            StringBuilder innerTags = new StringBuilder();
            // The separator goes only between items, so ["a", "b", "c"] becomes "a,b,c" and a
            // single tag gets no comma.
            for (int i = 0; i < tagsList.size(); ++i) {
                innerTags.append(tagsList.get(i));
                if (i != tagsList.size() - 1)
                    innerTags.append(separator);
            }

            tags = innerTags.toString();

        }

    }

    @Override
    protected TaskResult compute(Void... sitter) {
        // The argument order differs from the field declaration order: remark is passed before
        // careFlag.
        return UrlFormatter.getInstance().contactPersonUpdate(
                accessToken, contactPersonId, remark, careFlag, editFlag, gaugeFlag,
                chatFlag, pushFlag, viewTypeFlag, subsType, tags);
    }

}
