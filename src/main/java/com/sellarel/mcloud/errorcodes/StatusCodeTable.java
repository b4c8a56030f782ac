/*
 * Base for every module's status table. initCodes maps shared keys to string resources, such as -1
 * for a failed request, 50000 for a server error and the 19xxx/20xxx sharing results, and each
 * subclass calls it before adding its own keys. containsCode answers through StatusCodeRegistry's
 * tables map rather than through this table's codes.
 */
package com.sellarel.mcloud.errorcodes;

import android.util.SparseArray;

import com.sellarel.framework.data.lookup.Lookup;
import com.sellarel.framework.data.lookup.LookupTable;
import com.sellarel.mcloud_framework.R;

/**
 * 包含通用的错误码，定义提示语。
 */
public abstract class StatusCodeTable extends LookupTable {

	@Override
	protected void initCodes() {
		// Lets LookupTable run its own setup before the shared keys are put.
		super.initCodes();
		codes.put(-3, R.string.STATUS_CODE_UNDEFINED);
		codes.put(-1, R.string.STATUS_CODE_REQUEST_FAILED);
		codes.put(10000, R.string.STATUS_CODE_10000);
		codes.put(10001, R.string.STATUS_CODE_10001);
		codes.put(10002, R.string.STATUS_CODE_10002);
		codes.put(10003, R.string.STATUS_CODE_10003);
		codes.put(10004, R.string.STATUS_CODE_10004);
		codes.put(10005, R.string.STATUS_CODE_10005);
		
		// 数据为空
		codes.put(40000, R.string.SHARE_CODE_40000);
		//病历已存在 数据重复
		codes.put(40001, R.string.SHARE_CODE_40001);
		//账号未登录
		codes.put(40002, R.string.SHARE_CODE_40002);
		//服务端异常
		codes.put(50000, R.string.SHARE_CODE_50000);
		//seq不正确
		codes.put(50001, R.string.SHARE_CODE_50001);
		
		//分享成功
		codes.put(20104, R.string.SHARE_CODE_SHARE_COMPLETE);
		//取消分享
		codes.put(20103, R.string.SHARE_CODE_SHARE_CANCEL);
		//分享失败
		codes.put(20102, R.string.SHARE_CODE_SHARE_FAIL);
		//微信客户端无效
		codes.put(20101, R.string.SHARE_CODE_WECHAT_CLIENT_INVALID);
		//微信客户端不支持
		codes.put(20105, R.string.SHARE_CODE_WECHAT_CLIENT_NOT_SUPPORTED);
		//邮件数据为空
		codes.put(19103, R.string.SHARE_CODE_MAIL_DATA_MISSING);
		//微信数据为空
		codes.put(19104, R.string.SHARE_CODE_SHARE_DATA_MISSING);
		//微信数据准备中
		codes.put(19106, R.string.SHARE_CODE_SHARE_DATA_UPLOADING);
		//邮件发送成功
		codes.put(19102, R.string.SHARE_CODE_SEND_MAIL_SUCCESS);
		//地址无效
		codes.put(19101, R.string.SHARE_CODE_ADDRESS_ERROR);
		//地址为空
		codes.put(19105, R.string.SHARE_CODE_ADDRESS_NULL);
		//sim卡无效
		codes.put(20106, R.string.SHARE_CODE_SIM_INVALIABLE);
		
	}

	@Override
	protected boolean containsCode(int code) {
		// The cast holds because getInstance only ever creates a StatusCodeRegistry.
		SparseArray<Lookup<Integer>> tables = ((StatusCodeRegistry) StatusCodeRegistry.getInstance()).getTables();
		if (tables == null) {
			return false;
		}
		// The result is whether a table kind equal to code has been stored. For example,
		// containsCode(12) is true once the group table exists, and containsCode(40000) is false
		// unless a kind 40000 was registered.
		return false || (tables.indexOfKey(code) >= 0);
	}
}
