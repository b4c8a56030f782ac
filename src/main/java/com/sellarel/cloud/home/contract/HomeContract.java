/*
 * Pairs a home-service view, which shows a popup ad or its empty, error or detail form, with its
 * presenter.
 */
package com.sellarel.cloud.home.contract;

import com.sellarel.framework.presenter.BaseView;
import com.sellarel.subscribe.model.ServiceInfo;

public interface HomeContract {

	interface View2 extends BaseView<Presenter> {

        void showAd(ServiceInfo.PopupAd popupAd);

        /**
         * Takes the popup's open type and link, not the ad object.
         */
        void showDetail(String openType, String link);

        void showEmpty(ServiceInfo.PopupAd popupAd);

        void showError(ServiceInfo.PopupAd popupAd);
    }

	interface Presenter extends com.sellarel.framework.presenter.Presenter {

    }

}
