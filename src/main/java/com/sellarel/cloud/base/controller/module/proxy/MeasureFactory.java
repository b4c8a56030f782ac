/*
 * Resolves the current account's ModuleController either from a string key or from a DeviceType2,
 * always via DefaultModuleManager, except for the key "check". The record-state and setting
 * helpers first look up the module by type, then delegate to it, and fall back to 0 or null when
 * no module exists.
 */
package com.sellarel.cloud.base.controller.module.proxy;

import com.sellarel.cloud.archive.ArchiveManager;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.device.SettingItem;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;

/**
 * 按 key 或设备类型获取测量模块
 * 
 * **/
public class MeasureFactory {

	public static ModuleController<?> getModuleByKey(String flag) {
		Account account = AccountProxy.getInstance().getCurrentAccount();
		DefaultModuleManager mm = DefaultModuleManager.getInstance();
		// The cases mirror DeviceType2.getKey values, so URINE is reached with "ua" and not
		// "urine". There is no case for "bbt", so that key throws like any unknown one. A null
		// flag throws NullPointerException from the String switch itself.
		switch (flag) {
		case "bs":
			return mm.getModuleByType(account, DeviceType2.BS);
		case "bp":
			return mm.getModuleByType(account, DeviceType2.BP);
		case "ecg":
			return mm.getModuleByType(account, DeviceType2.ECG);
		case "et":
			return mm.getModuleByType(account, DeviceType2.ET);
		case "fh":
			return mm.getModuleByType(account, DeviceType2.FH);
		case "fm":
			return mm.getModuleByType(account, DeviceType2.FM);
        case "fhm":
            return mm.getModuleByType(account, DeviceType2.FHM);
        case "oxy":
			return mm.getModuleByType(account, DeviceType2.OXY);
		case "oxyl":
			return mm.getModuleByType(account, DeviceType2.OXYL);
		case "ua":
			return mm.getModuleByType(account, DeviceType2.URINE);
		case "weight":
			return mm.getModuleByType(account, DeviceType2.WEIGHT);
		case "up":
			return mm.getModuleByType(account, DeviceType2.UP);
        case "check":
            // "check" is the only key that bypasses DefaultModuleManager and comes from
            // ArchiveManager.
            return ArchiveManager.getInstance().getCheckListModule();
        case "df":
            return mm.getModuleByType(account, DeviceType2.DF);
        case "hd":
			return mm.getModuleByType(account, DeviceType2.HD);
        case "dcg1":
            return mm.getModuleByType(account, DeviceType2.DCG1);
        default:
            throw new IllegalArgumentException(String.format("the %s input illaegal.",flag));
		}
	}

    /**
     * 记录状态资源 id，key 为空时按 -1 处理
     * @param device
     * @param key
     * @return
     */
    public static int getRecordStateResourceId(DeviceType2 device, Integer key){
        // The module is looked up before the null check on key, so a missing module still returns
        // 0 for any key.
        ModuleController<?> module = getModuleByType(device);
        if(key==null)
            key = -1;
        if(module!=null)
            return module.getRecordStateResourceId(key);
        return 0;
    }

    /**
     * Same fallback as the Integer overload, but the module derives the state from the whole
     * record instead of a code.
     */
    public static int getRecordStateResourceId(DeviceType2 device, BaseMeasureData data){
        ModuleController<?> module = getModuleByType(device);
        if(module!=null)
            return module.getRecordStateResourceId(data);
        return 0;
    }

	/**
	 * 根据设备类型获取对应的module
	 * @param device
	 * @return
	 */
	public static ModuleController<?> getModuleByType(DeviceType2 device){
		// The account is read on every call, so the result follows whichever account is current at
		// that moment.
		Account account = AccountProxy.getInstance().getCurrentAccount();
		DefaultModuleManager mm = DefaultModuleManager.getInstance();
		return mm.getModuleByType(account, device);
	}

	/**
	 * 查询设备选择项设置值
	 * @param device
	 * @return
	 */
	public static Object getSettingValue(SettingItem device){
		// A null module yields null, which callers must handle alongside whatever
		// convertSettingValue returns.
		ModuleController<?> module = getModuleByType(device.device);
		if(module==null)
			return null;

		return module.convertSettingValue(device);
	}
}
