package com.sellarel.mcloud.errorcodes;

import com.sellarel.mcloud_framework.R;

class TradeCodeTable extends StatusCodeTable {

	/**
	 * The trade codes 48700 to 48704 form one run, and none of them repeats a shared or module
	 * code.
	 */
	@Override
	protected void initCodes() {
		super.initCodes();
		// 服务订购交易过程已结束，无法执行此操作
		codes.put(48700, R.string.CODE_TRADE_FINISHED);
		// 服务订购交易过程中提交数据不合法
		codes.put(48701, R.string.CODE_INVALID_DATA);
		// 服务订购交易过程中提交价格不合法
		codes.put(48702, R.string.CODE_INVALID_PRICE);
		// 服务订购交易提交的服务参数不合法
		codes.put(48703, R.string.CODE_INVALID_PARAM);
		// 提交的服务参数交易数据签名不合法
		codes.put(48704, R.string.CODE_INVALID_SIGN_DATA);
	}

}
