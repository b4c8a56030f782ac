package com.sellarel.cloud.measure.bloodoxygenlong.controller;

import com.sellarel.cloud.base.account.AccountProxy;

/**
 * The long blood-oxygen records of the history page, for the account signed in when the page
 * opened.
 */
public class BloodOxygenLongHistoryController extends BloodOxygenLongCacheController {

	public BloodOxygenLongHistoryController() {
		setAccount(AccountProxy.getInstance().getCurrentAccount());
	}
}
