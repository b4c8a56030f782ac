/*
 * Registered as kind 19, this table adds one six-digit key, 100001, to the shared codes.
 */
package com.sellarel.mcloud.errorcodes;

import com.sellarel.mcloud_framework.R;

/**
 * 服药模块错误码存放处。
 *
 */
public class MedicationCodeTable extends StatusCodeTable {
    @Override
    protected void initCodes() {
        super.initCodes();

        //服药结束时间早于服药开始时间
        codes.put(100001, R.string.medication_code_stop_time_before_start_time);
    }

}
