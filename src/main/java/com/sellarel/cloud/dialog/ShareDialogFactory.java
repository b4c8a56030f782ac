/*
 * Builds a share page from two arguments: args[0] picks the page kind and args[1] names the
 * measurement module. Kinds 0 to 6 go to that module's ModuleController, and kind 7 builds a
 * waveform page chosen by module name. An empty module name or an unknown kind yields null.
 */
package com.sellarel.cloud.dialog;

import android.content.Context;
import android.text.TextUtils;

import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.measure.electrocardiogram.share.internal.EcgWaveSinglePage;
import com.sellarel.cloud.share.CloudShareDialogPage;

public class ShareDialogFactory implements DialogFactory2 {

    protected ShareDialogFactory() {

    }

    @Override
    public CloudShareDialogPage createPage(Context context, Object... args) {
        int type = ((Integer) args[0]).intValue();
        // args[1] must be a String or null; any other type throws ClassCastException.
        String module = (String) args[1];


        if (TextUtils.isEmpty(module)) {
            return null;
        }

        // Looked up for every kind, including 7, which does not use it.
        ModuleController controller= MeasureFactory.getModuleByKey(module);

        // Types 0 to 6 come from the module's controller; 7 builds a wave page; any other value
        // returns null.
        switch (type) {
            case 0: // 单次
                return controller.createSingleDetailPage(context);
            case 1: // 月度
                return controller.createMonthlyDetailPage(context);
            case 2: // 最近
                return controller.createRecentlyDetailPage(context);
            case 3: // 数据详情
                return controller.createDataDetailPage(context);
            case 4: // 数据&统计
                return controller.createStatPage(context);
            case 5: // 历史记录
                return controller.createListPage(context);
            case 6: // 表格
                return controller.createTablePage(context);
            case 7: // 波形图
                return createWavePage(context, module);
        }
        return null;
    }

    /**
     * 创建波形图的界面
     */
    private CloudShareDialogPage createWavePage(Context context, String module) {
        // Example: createPage(ctx, 7, "dcg1") reaches here and returns the EcgWaveSinglePage from
        // the electrocardiogram1Channel package. "ecg" gives the other class of that name, and any
        // other module gives null.
        if (TextUtils.equals(module, "ecg")) {
            return new EcgWaveSinglePage(context);
        } else if(TextUtils.equals(module, "dcg1")){
            return new com.sellarel.cloud.measure.electrocardiogram1Channel.share.internal.EcgWaveSinglePage(context);
        }else {
            return null;
        }
    }
}
