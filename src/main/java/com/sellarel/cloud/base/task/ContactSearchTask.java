/*
 * Searches cloud contacts by keyword with the caller's access token. It also offers a static
 * helper that turns a list of phone contacts into one comma-separated key string.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.cloud.contact.bean.PhoneContact;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.network.UrlFormatter;

import java.util.List;
import java.util.Map;

public class ContactSearchTask extends BaseCloudTask {
    private String keyword, accessToken;

    public ContactSearchTask(String keyword, String accessToken) {
        super(0);
        this.keyword = keyword;
        this.accessToken = accessToken;
    }

    /**
     * 将所有联系人的号码以逗号连接。
     */
    public static String joinContactKeys(List<PhoneContact> contactBeans) {
        StringBuilder builder = new StringBuilder();
        // flag stays true until the first key is written, so a comma goes before every key except
        // the first. Contacts whose phone-type maps hold the keys a, b and c give "a,b,c", in each
        // map's iteration order.
        boolean flag = true;
        // A null or empty list returns an empty string.
        if (contactBeans != null && contactBeans.size() != 0) {
            for (PhoneContact contact : contactBeans) {
                Map<String, Integer> entries = contact.getPhoneTypes();
                for (Map.Entry<String, Integer> entry : entries.entrySet()) {
                    if (flag) {
                        flag = false;
                    } else {
                        builder.append(",");
                    }
                    builder.append(entry.getKey());
                }
            }
        }
        return builder.toString();
    }

    @Override
    protected TaskResult compute(Void... params) {
        return UrlFormatter.getInstance().contactSearch(keyword, accessToken);
    }

}
