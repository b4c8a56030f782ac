/*
 * Receives a HomeMessage once a home module has finished loading.
 */
package com.sellarel.cloud.home.contract;

import com.sellarel.cloud.home.bean.HomeMessage;

public interface HomeCallback {

	void onModuleLoaded(HomeMessage homeMessage);

}
