/*
 * Registers group-module status codes, pairing each key with a string resource, on top of the
 * shared codes that StatusCodeTable puts first. StatusCodeRegistry builds this table for kind 12.
 * The keys fall into two numeric families, the 41xxx–45xxx range and the 12xxx range. Several
 * collide with other modules: 41800 and 45102 also sit in MeasureCodeTable, 42901 in
 * ContactCodeTable and ServiceCodeTable, and 12304 in ContactCodeTable. Because every table keeps
 * its own codes, those keys resolve to the group wording only when kind 12 is looked up. No key
 * here repeats a shared key, so no base entry is rewritten.
 */
package com.sellarel.mcloud.errorcodes;

import com.sellarel.mcloud_framework.R;

/**
 * 群组模块包含的状态码。
 */

class GroupCodeTable extends StatusCodeTable {

	@Override
	protected void initCodes() {
		// Runs before the group puts so that this table starts from the shared codes, such as -1
		// and 50000; a table that skipped this call would lack them.
		super.initCodes();
		// 41001 不是群成员
		codes.put(41001, R.string.GROUP_CODE_41001);
		// 41100 群成员不存在
		codes.put(41100, R.string.GROUP_CODE_41100);
		// 41800 该成员不允许被加入该群
		codes.put(41800, R.string.GROUP_CODE_41800);
		// 41200 群不存在
		codes.put(41200, R.string.GROUP_CODE_41200);
		// 41201 群已解散
		codes.put(41201, R.string.GROUP_CODE_41201);
		// 42200 手机号码格式错误
		codes.put(42200, R.string.GROUP_CODE_42200);
		// 42300 没有权限
		codes.put(42300, R.string.GROUP_CODE_42300);
		// 42301 用户不存在
		codes.put(42301, R.string.GROUP_CODE_42301);
		// 42302 群管理员数量过多
		codes.put(42302, R.string.GROUP_CODE_42302);
		// The wording for 42400, 42401 and 42501 comes from the GROUP_CODE resources named after
		// each key.
		codes.put(42400, R.string.GROUP_CODE_42400);
		codes.put(42401, R.string.GROUP_CODE_42401);
		codes.put(42501, R.string.GROUP_CODE_42501);
		// 接受入群邀请 42600 邀请码错误
		codes.put(42600, R.string.GROUP_CODE_42600);
		// 接受入群邀请 42601 邀请码已过期
		codes.put(42601, R.string.GROUP_CODE_42601);
		// 入群申请失败
		codes.put(42700, R.string.GROUP_CODE_42700);
		// 42801 超过最大群组数
		codes.put(42801, R.string.GROUP_CODE_42801);
		// 42802 该成员不允许被加入该群
		codes.put(42802, R.string.GROUP_CODE_42802);
		// 加入群失败，请稍后再试
		codes.put(42800, R.string.GROUP_CODE_42800);
		// 42900 has no inline description; like 43101 below, its text comes from the matching
		// GROUP_CODE resource.
		codes.put(42900, R.string.GROUP_CODE_42900);
		// 42901 超过群成员人数上限
		codes.put(42901, R.string.GROUP_CODE_42901);
		// 42902 超过子群组成员人数上限
		codes.put(42902, R.string.GROUP_CODE_42902);
		// 移出群成员失败
		codes.put(43100, R.string.GROUP_CODE_43100);
		codes.put(43101, R.string.GROUP_CODE_43101);
		// 邀请成员加群失败
		codes.put(43200, R.string.GROUP_CODE_43200);
		// 请邀请好友注册。
		codes.put(43201, R.string.GROUP_CODE_43201);
		// 43202 用户已经是群成员
		codes.put(43202, R.string.GROUP_CODE_43202);
		// 群组成员不能执行此操作
		codes.put(43203, R.string.GROUP_CODE_43203);
		// 43204 开关检测中成员无此权限
		codes.put(43204, R.string.GROUP_CODE_43204);
		// 43205 专属开关的群人数限制在2~4人
		codes.put(43205, R.string.GROUP_CODE_43205);

		// 退出群失败
		codes.put(43300, R.string.GROUP_CODE_43300);
		// 修改群信息失败
		codes.put(43600, R.string.GROUP_CODE_43600);
		// 43601 不能修改群组名称
		codes.put(43601, R.string.GROUP_CODE_43601);
		// 修改群昵称失败
		codes.put(43700, R.string.GROUP_CODE_43700);
		// 43701 不能修改群为用户默认群
		codes.put(43701, R.string.GROUP_CODE_43701);
		// 群组已达到上限
		codes.put(43800, R.string.GROUP_CODE_43800);
		// 自己不允许被邀请加入该群
		codes.put(43801, R.string.GROUP_CODE_43801);
		// 用户已经是该群成员
		codes.put(43802, R.string.GROUP_CODE_43802);
		// 邀请用户入群失败。
		codes.put(43803, R.string.GROUP_CODE_43803);
		// 群成员数量超上限
		codes.put(43804, R.string.GROUP_CODE_43804);
		// 群昵称为空
		codes.put(43900, R.string.GROUP_CODE_43900);
		// 子群发起者不是群成员
		codes.put(44100, R.string.GROUP_CODE_44100);
		// 子群成员数量小于最低成员要求
		codes.put(44101, R.string.GROUP_CODE_44101);
		// 45102 医生不能移出自己
		codes.put(45102, R.string.GROUP_CODE_45102);
		// 45103 用户不是群成员，不能加入群
		codes.put(45103, R.string.GROUP_CODE_45103);

		// 12101 有相同名称的群
		codes.put(12101, R.string.GROUP_CODE_12101);
		// 12102 有相同手机号码的医生直接建立群
		codes.put(12102, R.string.GROUP_CODE_12102);
		// 12103 手机号码为非法手机号码
		codes.put(12103, R.string.GROUP_CODE_12103);
		// 12150 is the only key in this table whose resource is named by meaning rather than by
		// number: GROUP_CODE_GROUP_INTRODUCE_ILLAGE.
		codes.put(12150, R.string.GROUP_CODE_GROUP_INTRODUCE_ILLAGE);
		// 12201 用户不是群成员
		codes.put(12201, R.string.GROUP_CODE_12201);
		// 12202 用户已存在
		codes.put(12202, R.string.GROUP_CODE_12202);
		// 12303 手机号码格式错误
		codes.put(12303, R.string.GROUP_CODE_12303);
		// 12401 会话ID验证失败
		codes.put(12401, R.string.GROUP_CODE_12401);
		// 12402 用户手机号验证失败
		codes.put(12402, R.string.GROUP_CODE_12402);
		// 12403 用户ID不存在
		codes.put(12403, R.string.GROUP_CODE_12403);
		// 12404 Sign验证失败
		codes.put(12404, R.string.GROUP_CODE_12404);
		// 12203 无权限
		codes.put(12203, R.string.GROUP_CODE_12203);
		// 12204 不能退出管理员
		codes.put(12204, R.string.GROUP_CODE_12204);
		// 12301 群成员账号错误
		codes.put(12301, R.string.GROUP_CODE_12301);
		// 12205 不能修改群为用户默认群
		codes.put(12205, R.string.GROUP_CODE_12205);
		// 12206 默认群无消息时，群头像和群名称不能为空
		codes.put(12206, R.string.GROUP_CODE_12206);
		// 12302 群成员不存在
		codes.put(12302, R.string.GROUP_CODE_12302);
		// 12304 该分享地址已失效
		codes.put(12304, R.string.GROUP_CODE_12304);
		// 12416 缺少临时会话
		codes.put(12416, R.string.GROUP_CODE_12416);
		/**
		 * 12501 群聊撤回次数超过限制
		 */
		codes.put(12501, R.string.GROUP_CODE_12501);
	}

}
