/*
 * Pairs the view and presenter interfaces of the check-list input screen: the presenter loads and
 * records hospital and item history, and the view receives each history list to show.
 */
package com.sellarel.cloud.archive.presenter.contract;

import com.sellarel.framework.presenter.BaseView;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;

import java.util.Date;
import java.util.List;

public class CheckListContract {

    /**
     * CheckListPresenter passes its own history list objects here, not copies.
     */
    public interface View2 extends BaseView {
        void showHospitalHistory(List<String> hospitalHistory);

        void showItemHistory(List<String> itemHistory);
    }

    public interface Presenter extends com.sellarel.framework.presenter.Presenter<View2> {

        /**
         * 加载历史病院和检测项进来显示
         */
        void loadHistory();

        /**
         * 保存本次录入的数据
         *
         * @return 创建好的检测项目
         */
        CheckListFactor createFactor(String hospital, String item, String value, String unit, Date date);
    }
}
