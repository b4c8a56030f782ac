/*
 * Kind 14 table holding the shared codes plus 14101–14103 and 42901; its 42901 resource differs
 * from the ones the group and contact tables use.
 */
package com.sellarel.mcloud.errorcodes;

import com.sellarel.mcloud_framework.R;

class ServiceCodeTable extends StatusCodeTable {

	@Override
	protected void initCodes() {
		super.initCodes();
		// 14101 指定医生无权限受理该业务
		codes.put(14101, R.string.SERVICE_CODE_14101);
		// 14102 指定医生不存在该业务参数
		codes.put(14102, R.string.SERVICE_CODE_14102);
		// 14103 受理医生返回参数异常，用于医生不存该参数),
		codes.put(14103, R.string.SERVICE_CODE_14103);
		// 42901 工作室成员不在工作组内
		codes.put(42901, R.string.SERVICE_CODE_42901);
	}

}
