/*
 * Maps contact-module status codes to string resources, on top of the shared codes. initCodes
 * first lets StatusCodeTable add its entries, then puts the contact keys into the same codes
 * collection. StatusCodeRegistry creates this table for kind 16. Several keys here also appear in
 * other tables with different resources, for example 10045 and 10070 in LogCodeTable, or 41001 and
 * 42901 in GroupCodeTable. Each table keeps its own codes, so the text shown depends on which kind
 * is looked up.
 */
package com.sellarel.mcloud.errorcodes;

import com.sellarel.mcloud_framework.R;

/**
 * 联系人模块包含的状态码。
 */
class ContactCodeTable extends StatusCodeTable {

	@Override
	protected void initCodes() {
		// Must stay first so that the contact entries are written after the shared ones.
		super.initCodes();
		
		//密码验证失败
		codes.put(12304, R.string.CONTACT_CODE_12304);
		//账号未填写
		codes.put(10045, R.string.CONTACT_CODE_ACCOUNT_EMPTY);
		//账号号格式非法
		codes.put(10046, R.string.CONTACT_CODE_ACCOUNT_ILLAGE);
		// 昵称未填写
		codes.put(10070, R.string.CONTACT_CODE_NICKNAME_EMPTY);
		// 昵称过长
		codes.put(10072, R.string.CONTACT_CODE_NICKNAME_TOO_LONG);
		// 昵称包含非法字符
		codes.put(10071, R.string.CONTACT_CODE_NICKNAME_ILLAGE);
		
		//联系人数量已达上限
		codes.put(21000, R.string.CONTACT_CODE_CONTACT_LIMIT);
		//手机号码已存在
		codes.put(21001, R.string.CONTACT_CODE_CONTACT_PHONE_IS_TIED);

		codes.put(10069, R.string.CONTACT_CODE_REMARK_TOO_LONG);
		codes.put(10074, R.string.CONTACT_CODE_REMARK_ILLEGAL);

        // Key 20073 is bound to the resource named code_10073, the same pairing LogCodeTable uses.
        codes.put(20073, R.string.code_10073);
		
		// 40000 is already put by StatusCodeTable.initCodes; because super.initCodes() runs
		// earlier, this contact resource is the later write for that key.
		codes.put(40000, R.string.CONTACT_CODE_40000);
		codes.put(40600, R.string.CONTACT_CODE_40600);
		codes.put(40700, R.string.CONTACT_CODE_40700);
		codes.put(40701, R.string.CONTACT_CODE_40701);
		codes.put(40702, R.string.CONTACT_CODE_40702);
		codes.put(40703, R.string.CONTACT_CODE_40703);
		codes.put(40704, R.string.CONTACT_CODE_40704);
		codes.put(40705, R.string.CONTACT_CODE_40705);
		codes.put(40706, R.string.CONTACT_CODE_40706);
		codes.put(40707, R.string.CONTACT_CODE_40707);
		codes.put(40900, R.string.CONTACT_CODE_40900);
		
		codes.put(41000, R.string.CONTACT_CODE_41000);
		codes.put(41001, R.string.CONTACT_CODE_41001);
		codes.put(41002, R.string.CONTACT_CODE_41002);
		codes.put(41100, R.string.CONTACT_CODE_41100);
		codes.put(41101, R.string.CONTACT_CODE_41101);
		codes.put(41003, R.string.CONTACT_CODE_41003);
		codes.put(41004, R.string.CONTACT_CODE_41004);
		codes.put(41005, R.string.CONTACT_CODE_41005);
		codes.put(41200, R.string.CONTACT_CODE_41200);
		codes.put(41201, R.string.CONTACT_CODE_41201);
		codes.put(42901, R.string.CONTACT_CODE_42901);
		codes.put(42902, R.string.CONTACT_CODE_42902);
		codes.put(43800, R.string.CONTACT_CODE_43800);
		codes.put(43801, R.string.CONTACT_CODE_43801);
		codes.put(43802, R.string.CONTACT_CODE_43802);
		codes.put(43803, R.string.CONTACT_CODE_43803);
		codes.put(43804, R.string.CONTACT_CODE_43804);
		codes.put(43805, R.string.CONTACT_CODE_43805);
		codes.put(44600, R.string.CONTACT_CODE_44600);
		codes.put(44601, R.string.CONTACT_CODE_44601);
		
		codes.put(44700, R.string.CONTACT_CODE_44700);
		codes.put(44701, R.string.CONTACT_CODE_44701);
	}

}
