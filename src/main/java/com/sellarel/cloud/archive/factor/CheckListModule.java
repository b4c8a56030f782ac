/*
 * Module for check-list records. It sets the device type to CHECK, builds a CheckListController
 * bound to this module and the current account, and reports the name, id and icon of the
 * CheckFactor set through setCheckItemInfo. Between calls it also holds an uploaded image's file
 * name and an OCR result string, and its static helpers look up factors and icons through
 * CheckFactorManager. Many of the framework hooks here return null or 0.
 */
package com.sellarel.cloud.archive.factor;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.sellarel.cloud.archive.controller.CheckListController;
import com.sellarel.cloud.archive.database.CheckListCache;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor.CheckFactor;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.archive.AbstractInterfaceCheckListFactoryModule;
import com.sellarel.cloud.base.controller.BaseCacheController;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureProxy;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.data.controller.module.ModuleSpecification;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.rafy.R;

import java.util.List;

public class CheckListModule extends AbstractInterfaceCheckListFactoryModule<CheckListController> {
    /**
     * Set by uploadImage and read by getImagePath; null until a file name is given.
     */
    private String upFileName = null;
    /**
     * Written only by setOcrResult and read by getOcrResult; null until set.
     */
    private String mOcrResult = null;

    public CheckListModule() {
        device = DeviceType2.CHECK;
    }

    public void setCheckItemInfo(CheckFactor checkItemInfo) {
        this.checkItemInfo = checkItemInfo;
    }

    @Override
    protected CheckListController createCacheControllerImpl() {
        // The new controller gets this module and whichever account is current at the time of the
        // call.
        CheckListController controller = new CheckListController();
        controller.setModule((ModuleController) this);
        controller.setAccount(AccountProxy.getInstance().getCurrentAccount());
        return controller;
    }

    @Override
    public String getName() {
        // Gives an empty string rather than null when no check item is set; getId does the same.
        return checkItemInfo == null ? "" : checkItemInfo.getName();
    }

    @Override
    public String getId() {
        return checkItemInfo == null ? "" : checkItemInfo.getId();
    }

    @Override
    protected BaseCacheController<?, ?> createCacheController() {
        return null;
    }

    @Override
    public String getRecordStateResourceUri(int recordState) {
        return null;
    }

    @Override
    public int getRecordStateResourceId(int recordState) {
        return 0;
    }

    @Override
    public String makeDataProviderTag() {
        return null;
    }

    public BaseMeasureData queryRecord(long recordId) {
        // The cache lookup takes the record id as a string, so the long is converted first (42
        // becomes "42"), and the result is cast to BaseMeasureData.
        return (BaseMeasureData) ((CheckListCache) getCacheControllerImpl().getCache()).queryForMeasureRID(String.valueOf(recordId));
    }

    @Override
    public int getRecordStateResourceId(BaseMeasureData data) {
        return 0;
    }

    @Override
    protected MeasureProxy<?> setupMeasureFragmentProxy() {
        return null;
    }

    /*****************************
     * 创建组件
     ****************************/

    @Override
    public CloudShareDialogPage createStatPage(Context activity) {
        return null;
    }

    @Override
    public CloudShareDialogPage createTablePage(Context activity) {
        return null;
    }

    @Override
    public CloudShareDialogPage createListPage(Context activity) {
        return null;
    }

    @Override
    public CloudShareDialogPage createDataDetailPage(Context activity) {
        return null;
    }

    @Override
    public Fragment obtainDataCenter() {
        return null;
    }

    @Override
    public Fragment obtainSingleDetail(String recordChecksum) {
        return null;
    }

    @Override
    public void toDataCenter(Context activity) {

    }

    @Override
    public void toSingleDetail(Context activity, String recordChecksum, boolean canOpenRemind) {

    }

    public void clear() {

    }

    @Override
    public void onMCloudInfoInited() {

    }

    @Override
    public ModuleSpecification onMCloudDefSpecificationInited() {
        return null;
    }

    public int getIcon() {
        // 0 when no check item is set, the same fallback getCheckTypeRid uses.
        return checkItemInfo == null ? 0 : checkItemInfo.getIcon();
    }

    public void uploadImage(String fileName) {
        this.upFileName = fileName;
    }

    public String getImagePath() {
        return upFileName;
    }

    public String getOcrResult() {
        return mOcrResult;
    }

    public void setOcrResult(String result) {
        mOcrResult = result;
    }

    public static List<CheckFactor> getShowInspect() {
        return CheckFactorManager.getInstance().getShownFactors();
    }

    public static int getCheckTypeRid(String checkTypeId) {
        // "BINGLI" is answered with a fixed drawable before the map lookup. An id missing from the
        // factor map gets null from get and so returns 0.
        if(TextUtils.equals(checkTypeId, "BINGLI")) return R.drawable.icon_bilidan;
        CheckFactor factor = CheckFactorManager.getInstance().getFactorMap().get(checkTypeId);
        if (factor == null) {
            return 0;
        }
        Integer result = factor.getIcon();
        // Checking the boxed Integer for null first prevents a NullPointerException on unboxing; a
        // factor with no icon gives 0.
        return result != null ? result : 0;
    }

    public CheckFactor getCheckInfo(String checkTypeId) {
        // Unlike getCheckTypeRid, "BINGLI" gets no special case here; an id not in the factor map
        // gives null.
        return CheckFactorManager.getInstance().getFactorMap().get(checkTypeId);
    }

    public List<String> getCheckTypes() {
        return CheckFactorManager.getInstance().getCheckTypes();
    }

    @Override
    public CloudShareDialogPage createMonthlyDetailPage(Context activity) {
        return null;
    }

    @Override
    public CloudShareDialogPage createRecentlyDetailPage(Context activity) {
        return null;
    }

    @Override
    public CloudShareDialogPage createSingleDetailPage(Context activity) {
        return null;
    }
}
