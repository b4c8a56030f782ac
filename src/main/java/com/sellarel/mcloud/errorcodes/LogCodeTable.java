/*
 * Fills the sign-up and login status table. After the shared codes from StatusCodeTable, it adds
 * four numbered 40xxx blocks and a set of 10xxx form-validation keys for account, phone, email,
 * password, nickname and verification-code checks. StatusCodeRegistry creates it for kind 10. Keys
 * 10045, 10046, 10070, 10071 and 10072 also exist in ContactCodeTable with CONTACT_ resources, so
 * the same field check shows different text depending on which kind is asked.
 */
package com.sellarel.mcloud.errorcodes;

import com.sellarel.mcloud_framework.R;

/**
 * 用于存放注册登录模块的错误码
 */
class LogCodeTable extends StatusCodeTable {

	@Override
	protected void initCodes() {
		// Must run first so that the shared entries are present before the login keys are added.
		super.initCodes();
		// 40100–40106, 40300–40303, 40400–40401 and 40500–40503 are contiguous runs, and none of
		// them overlaps the shared 40000–40002 keys.
		codes.put(40100, R.string.LOG_CODE_40100);
		codes.put(40101, R.string.LOG_CODE_40101);
		codes.put(40102, R.string.LOG_CODE_40102);
		codes.put(40103, R.string.LOG_CODE_40103);
		codes.put(40104, R.string.LOG_CODE_40104);
		codes.put(40105, R.string.LOG_CODE_40105);
		codes.put(40106, R.string.LOG_CODE_40106);
		
		codes.put(40300, R.string.LOG_CODE_40300);
		codes.put(40301, R.string.LOG_CODE_40301);
		codes.put(40302, R.string.LOG_CODE_40302);
		codes.put(40303, R.string.LOG_CODE_40303);
		
		codes.put(40400, R.string.LOG_CODE_40400);
		codes.put(40401, R.string.LOG_CODE_40401);
		
		codes.put(40500, R.string.LOG_CODE_40500);
		codes.put(40501, R.string.LOG_CODE_40501);
		codes.put(40502, R.string.LOG_CODE_40502);
		codes.put(40503, R.string.LOG_CODE_40503);
		
		// 手机号填写格式有误！
		codes.put(10047, R.string.CODE_ACCOUNT_ILLAGE_PHONE);
		// 账号格式有误！
		codes.put(10046, R.string.LOG_CODE_ACCOUNT_ILLAGE);
		// 验证码与手机相对应
		codes.put(10076, R.string.LOG_CODE_10076);
		// 验证码为空
		codes.put(10203, R.string.LOG_CODE_10203);
		// 昵称过长
		codes.put(10072, R.string.LOG_CODE_NICKNAME_TOO_LONG);
		// 昵称格式错误
		codes.put(10071, R.string.LOG_CODE_NICKNAME_ILLAGE);
		// 验证码错误
		codes.put(10206, R.string.LOG_CODE_10206);
		// 验证码超过验证次数
		codes.put(10304, R.string.LOG_CODE_10304);
		// 未经验证，不能注册
		codes.put(10305, R.string.LOG_CODE_10305);
		// 密码错误！
		codes.put(10125, R.string.LOG_CODE_PASSWORD_ERROR);
		// 被踢下线
		codes.put(10126, R.string.LOG_CODE_LOGIN_KICKED_ERROR);

		// 您的密码格式有误！
		codes.put(10061, R.string.LOG_CODE_PASSWORD_ILLAGE);
		// 新密码不允许和原密码相同
		codes.put(10307, R.string.LOG_CODE_10307);
		// 请输入您的密码！
		codes.put(10060, R.string.LOG_CODE_PASSWORD_EMPTY);
		// 请输入您的手机号！
		codes.put(10045, R.string.LOG_CODE_ACCOUNT_EMPTY);
		// 请输入您的邮箱！
		codes.put(10056, R.string.LOG_CODE_EMAIL_EMPTY);
		// 请输入您的手机号
		codes.put(10050, R.string.LOG_CODE_PHONE_EMPTY);
		// 验证码不能为空
		codes.put(10211, R.string.LOG_CODE_10211);

		// 请输入您的昵称！
		codes.put(10070, R.string.LOG_CODE_NICKNAME_EMPTY);
		// 密码为空
		codes.put(10212, R.string.LOG_CODE_10212);
		// 邮箱验证码为空
		codes.put(10213, R.string.LOG_CODE_10213);
		// 验证码错误
		codes.put(10312, R.string.LOG_CODE_10312);
		// 验证码已过期失效
		codes.put(10214, R.string.LOG_CODE_10214);
		// 手机号填写格式错误！
		codes.put(10051, R.string.LOG_CODE_PHONE_ILLAGE);
		// 邮箱填写格式错误！
		codes.put(10057, R.string.LOG_CODE_EMAIL_ILLAGE);
		// 密码与确认密码不匹配！
		codes.put(10073, R.string.CODE_PASSWORD_INCONSISTENT);
        // Key 20073 uses the resource named code_10073, whereas key 10073 just above uses
        // CODE_PASSWORD_INCONSISTENT; ContactCodeTable repeats the 20073 pairing.
        codes.put(20073, R.string.code_10073);
	}
}
