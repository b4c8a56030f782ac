/*
 * Registered by StatusCodeRegistry for kind 11, it carries only the shared codes that
 * StatusCodeTable adds.
 */
package com.sellarel.mcloud.errorcodes;

class CommonCodeTable extends StatusCodeTable {

	@Override
	protected void initCodes() {
		super.initCodes();

	}
}
