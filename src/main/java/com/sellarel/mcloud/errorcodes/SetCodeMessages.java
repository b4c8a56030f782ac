/*
 * Maps numeric status codes for personal-info settings, nickname and real-name checks, account
 * binding and password changes to Android string resource ids, adding them to the entries the
 * parent table registers. A server code can then be turned into a localized message through this
 * table.
 */
package com.sellarel.mcloud.errorcodes;

import com.sellarel.mcloud_framework.R;

class SetCodeMessages extends StatusCodeTable {

    public SetCodeMessages() {}

    @Override
    protected void initCodes() {
        // Runs the parent's registrations first, so the entries below are added after the shared
        // ones.
        super.initCodes();
        // ----------------------------------------错误编码--设置个人信息-40700------------------------------------

        codes.put(40700, R.string.SET_CODE_40700);
        codes.put(40701, R.string.SET_CODE_40701);
        codes.put(40702, R.string.SET_CODE_40702);
        codes.put(40703, R.string.SET_CODE_40703);
        codes.put(40704, R.string.SET_CODE_40704);
        codes.put(40705, R.string.SET_CODE_40705);

        // Nickname and real-name codes sit in the 100xx range rather than the 407xx block, but go
        // into the same table.
        codes.put(10070, R.string.SET_CODE_NICKNAME_EMPTY);
        codes.put(10071, R.string.SET_CODE_NICKNAME_ILLAGE);
        codes.put(10072, R.string.SET_CODE_NICKNAME_TOO_LONG);


        // 真实姓名
        codes.put(10066, R.string.SET_CODE_REALNAME_EMPTY);
        codes.put(10068, R.string.SET_CODE_REALNAME_TOO_LONG);
        codes.put(10067, R.string.SET_CODE_REALNAME_ILLAGE);

        // ----------------------------------------错误编码--账号绑定------------------------------------


        codes.put(13105, R.string.SET_CODE_13105);
        codes.put(13106, R.string.SET_CODE_13106);
        codes.put(13127, R.string.SET_CODE_INFO_BIND_PHONE_NULL);
        codes.put(13107, R.string.SET_CODE_13107);
        codes.put(13128, R.string.SET_CODE_INFO_BIND_IDCRAD_NULL);
        codes.put(13108, R.string.SET_CODE_INFO_BIND_IDCRAD_ILLAGE);
        codes.put(13109, R.string.SET_CODE_13109);
        codes.put(13110, R.string.SET_CODE_13110);
        codes.put(13111, R.string.SET_CODE_13111);
        codes.put(13112, R.string.SET_CODE_13112);
        // ----------------------------------------错误编码--修改密码------------------------------------
        codes.put(13201, R.string.SET_CODE_13201);
        codes.put(13221, R.string.SET_CODE_RESET_NEW_PASSWORD_NULL);
        codes.put(13202, R.string.SET_CODE_13202);
        // 13223 maps to a success message, so the table holds more than failure codes.
        codes.put(13223, R.string.SET_CODE_RESET_NEW_PASSWORD_SUCCESS);
        codes.put(10061, R.string.SET_CODE_PASSWORD_ILLAGE);
        codes.put(13204, R.string.SET_CODE_13204);
        codes.put(13205, R.string.SET_CODE_13205);
        // Two codes, 20073 and 10073, share one message resource.
        codes.put(20073, R.string.code_10073);
        codes.put(10073, R.string.code_10073);
    }
}
