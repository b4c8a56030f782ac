package com.sellarel.mcloud.errorcodes;

import com.sellarel.mcloud_framework.R;

/**
 * Adds the personal-info, account-binding and password error codes to the base table's
 * code-to-message map.
 */
class SetCodeMessages extends StatusCodeTable {

    public SetCodeMessages() {}

    @Override
    protected void initCodeMap() {
        // Base entries load first, so a code put again below ends up with the message given here.
        super.initCodeMap();
        // ----------------------------------------错误编码--设置个人信息-40700------------------------------------

        codeMap.put(40700, R.string.SET_CODE_40700);
        codeMap.put(40701, R.string.SET_CODE_40701);
        codeMap.put(40702, R.string.SET_CODE_40702);
        codeMap.put(40703, R.string.SET_CODE_40703);
        codeMap.put(40704, R.string.SET_CODE_40704);
        codeMap.put(40705, R.string.SET_CODE_40705);

        // Nickname and real-name codes sit in the 100xx range, outside the 40700 block, but share
        // this table.
        codeMap.put(10070, R.string.SET_CODE_NICKNAME_EMPTY);
        codeMap.put(10071, R.string.SET_CODE_NICKNAME_ILLAGE);
        codeMap.put(10072, R.string.SET_CODE_NICKNAME_TOO_LONG);


        // 真实姓名
        codeMap.put(10066, R.string.SET_CODE_REALNAME_EMPTY);
        codeMap.put(10068, R.string.SET_CODE_REALNAME_TOO_LONG);
        codeMap.put(10067, R.string.SET_CODE_REALNAME_ILLAGE);

        // ----------------------------------------错误编码--账号绑定------------------------------------


        codeMap.put(13105, R.string.SET_CODE_13105);
        codeMap.put(13106, R.string.SET_CODE_13106);
        codeMap.put(13127, R.string.SET_CODE_INFO_BIND_PHONE_NULL);
        codeMap.put(13107, R.string.SET_CODE_13107);
        codeMap.put(13128, R.string.SET_CODE_INFO_BIND_IDCRAD_NULL);
        codeMap.put(13108, R.string.SET_CODE_INFO_BIND_IDCRAD_ILLAGE);
        codeMap.put(13109, R.string.SET_CODE_13109);
        codeMap.put(13110, R.string.SET_CODE_13110);
        codeMap.put(13111, R.string.SET_CODE_13111);
        codeMap.put(13112, R.string.SET_CODE_13112);
        // ----------------------------------------错误编码--修改密码------------------------------------
        codeMap.put(13201, R.string.SET_CODE_13201);
        codeMap.put(13221, R.string.SET_CODE_RESET_NEW_PASSWORD_NULL);
        codeMap.put(13202, R.string.SET_CODE_13202);
        codeMap.put(13223, R.string.SET_CODE_RESET_NEW_PASSWORD_SUCCESS);
        codeMap.put(10061, R.string.SET_CODE_PASSWORD_ILLAGE);
        codeMap.put(13204, R.string.SET_CODE_13204);
        codeMap.put(13205, R.string.SET_CODE_13205);
        codeMap.put(20073, R.string.code_10073);
    }
}
