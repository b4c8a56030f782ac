/*
 * Pairs the record screen's view callbacks with its presenter type. Both callbacks pass the
 * category code back with the list, so the view knows which request a result answers.
 */
package com.sellarel.cloud.karte.presenter.contract;

import com.sellarel.cloud.karte.bean.Karte;
import com.sellarel.cloud.karte.bean.KarteModule;
import com.sellarel.framework.presenter.BaseView;
import com.sellarel.framework.presenter.Presenter;

import java.util.List;

/**
 * 病历相关方法
 */
public class KarteContract {

    public interface KarteView extends BaseView {

        void showKartes(int type,List<Karte> kartes);

        void showModules(int type,List<KarteModule> modules);
    }

    public interface KarteActions extends Presenter<KarteView> {
    }
}
