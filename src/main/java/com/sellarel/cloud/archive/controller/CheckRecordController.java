/*
 * Creates new check-list factors from user input and writes them straight into the archive
 * module's cache, and supplies option lists for entry forms. A lazily created Retrofit API fetches
 * the factor definitions of a type. The three create methods stamp the current account, a measure
 * UID and value date from the given time, state 1, action 1001 and the last known location, then
 * invalidate and flush the factor. getRuleItems maps a type and item code to a string-array
 * resource of choices, or null where none applies.
 */
package com.sellarel.cloud.archive.controller;

import com.sellarel.cloud.archive.database.CheckListCache;
import android.content.Context;
import android.content.res.Resources;

import com.sellarel.cloud.archive.ArchiveManager;
import com.sellarel.cloud.archive.api.CheckListApi;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.framework.network.RetrofitManager;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;
import com.sellarel.mcloud.lbs.CloudLocationClient;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.util.MeasureUidUtil;

import rx.Observable;

import java.util.Date;
import java.util.List;

public class CheckRecordController {

	/**
	 * One instance for all callers, created on first use by the getter below.
	 */
	private static CheckListApi controller;
	
	/**
	 * Synchronized so concurrent first calls cannot create two API instances.
	 */
	protected static synchronized CheckListApi getController() {
		if (controller == null) {
			controller = RetrofitManager.createApi(CheckListApi.class);
		}
		return controller;
	}
	
	 public static Observable<List<CheckListFactor.CheckFactor>> loadFactors(String type) {
	      // Responses pass through RetrofitManager's host schedulers.
	      return getController().getCheckList(type).compose(RetrofitManager.hostSchedulers());
	 }


	/**
	 * Positional arguments: 0 the list of CheckFactor values, 1 upload file path, 2 value origin,
	 * 3 measurement Date, 4 value type, 5 readme text. A wrong type at any position throws
	 * ClassCastException, and fewer than six arguments throw ArrayIndexOutOfBoundsException.
	 */
	public static CheckListFactor createCheckList(Object...arguments) {
		
		CheckListFactor factor = new CheckListFactor();
		factor.setTestCreateData(false);
		factor.setBelongAccount(AccountProxy.getInstance().getCurrentAccount());
		factor.setUploadFile((String) arguments[1]);
		factor.setValueOrigin((String) arguments[2]);
		Date measureUID = (Date) arguments[3];
		// The same Date yields both the yyyyMMddHHmmss value date and the measure UID, so the two
		// always agree.
		factor.setValueDate(DateUtils.format(measureUID.getTime(), "yyyyMMddHHmmss"));
		factor.setMeasureUID(MeasureUidUtil.createMeasureUID(measureUID.getTime()));
		factor.setValueType((String) arguments[4]);
		factor.setReadme((String) arguments[5]);
		factor.setAbnormal(0);
		factor.setItemLabel(factor.getTypeName());
		factor.setStateFlag(1);
		factor.setActionFlag(1001);
		factor.setLocation(CloudLocationClient.getInstance().getLastLocation());

		@SuppressWarnings("unchecked")
		List<CheckListFactor.CheckFactor> checkFactors = (List<CheckListFactor.CheckFactor>) arguments[0];
		factor.invalidate();
		// The item values are written into the factor after invalidate and before the flush, so
		// the flushed record carries them.
		CheckListFactor.parseCheckList2Json(factor, checkFactors);

		((CheckListCache) ArchiveManager.getInstance().getCheckListModule().getCacheControllerImpl().getCache()).flush(factor);
		// Fires the refresh-my-modules property change; createFactor does not fire it.
		PropertyCenter.getInstance().firePropertyChange(
				"property_refresh_my_modules", null, null);
		return factor;
	}
	
	/**
	 * 生成特定的类型
	 * 
	 * @param type
	 *            类型
	 * @param path
	 *            文件路径
	 * @param measureUID
	 *            诊断编号
	 */
	public static CheckListFactor createFactor(String type, String path, Date measureUID) {
		// Unlike createCheckList, no item values, origin, readme or label are set and no refresh
		// event is fired.
		CheckListFactor factor = new CheckListFactor();
		factor.setTestCreateData(false);
		factor.setMeasureUID(MeasureUidUtil.createMeasureUID(measureUID.getTime()));
		factor.setBelongAccount(AccountProxy.getInstance().getCurrentAccount());
		factor.setUploadFile(path);
		factor.setValueDate(DateUtils.format(measureUID.getTime(), "yyyyMMddHHmmss"));
		factor.setValueType(type);
		factor.setAbnormal(0);
		factor.setStateFlag(1);
		factor.setActionFlag(1001);
		factor.setLocation(CloudLocationClient.getInstance().getLastLocation());

		factor.invalidate();
		((CheckListCache) ArchiveManager.getInstance().getCheckListModule().getCacheControllerImpl().getCache()).flush(factor);
		return factor;
	}

	/**
	 * 生成用户自定义信息
	 * 
	 */
	public static CheckListFactor createCustomFactor(String customName,
			String customUnit, String path, String remark, Date measureUID) {
		// Custom entries use value type CUSTOM, store the custom name as value origin and the unit
		// as item label.
		CheckListFactor factor = new CheckListFactor();
		factor.setTestCreateData(false);
		factor.setMeasureUID(MeasureUidUtil.createMeasureUID(measureUID.getTime()));
		factor.setBelongAccount(AccountProxy.getInstance().getCurrentAccount());
		factor.setUploadFile(path);
		factor.setValueOrigin(customName);
		factor.setReadme(remark);
		factor.setValueDate(DateUtils.format(measureUID.getTime(), "yyyyMMddHHmmss"));
		factor.setValueType("CUSTOM");
		factor.setItemLabel(customUnit);
		factor.setAbnormal(0);
		factor.setStateFlag(1);
		factor.setActionFlag(1001);
		factor.setLocation(CloudLocationClient.getInstance().getLastLocation());

		factor.invalidate();
		((CheckListCache) ArchiveManager.getInstance().getCheckListModule().getCacheControllerImpl().getCache()).flush(factor);
		PropertyCenter.getInstance().firePropertyChange(
				"property_refresh_my_modules", null, null);
		return factor;
	}
	
	/**
	 * Returns null for an unknown type and for an unlisted code under BT or FR; under RT and ARC
	 * an unmatched code leaves items null, which is returned as well. For example ("FR", "PUS")
	 * yields the blood rules array.
	 */
	public static String[] getRuleItems(Context context, String type,
			String code) {
		String[] items = null;
		Resources resources = context.getResources();
		switch (type) {
		case "RT":
			switch (code) {
			case "BLD":
				items = resources
						.getStringArray(R.array.check_list_rt_rules_bld);
				break;
			case "LE":
				items = resources
						.getStringArray(R.array.check_list_rt_rules_bld);
				break;
			case "NIT":
				items = resources
						.getStringArray(R.array.check_list_rt_rules_bld);
				break;
			case "PRO":
				items = resources
						.getStringArray(R.array.check_list_rt_rules_bld);
				break;
			case "GLU1":
				items = resources
						.getStringArray(R.array.check_list_rt_rules_bld);
				break;
			case "KET":
				items = resources
						.getStringArray(R.array.check_list_rt_rules_bld);
				break;
			case "BIL":
				items = resources
						.getStringArray(R.array.check_list_rt_rules_bld);
				break;
			case "UBG":
				items = resources
						.getStringArray(R.array.check_list_rt_rules_bld);
				break;
			case "TUR":
				items = resources
						.getStringArray(R.array.check_list_rt_rules_bld);
				break;
			case "COL":
				items = resources
						.getStringArray(R.array.check_list_rt_rules_col);
				break;
			}
			break;

		// HBS中列出的项目不提供选项，其余项目为阴性/阳性
		case "HBS":
			switch (code) {
			// These five codes get no option list; any other HBS code gets the negative/positive
			// choices.
			case "HBSAG":
			case "HBSAB":
			case "HBCAB":
			case "HBEAG":
			case "HBEAB":
				return null;
			default:
				items = resources
						.getStringArray(R.array.select_item_negative_positive);
				break;
			}
			break;

		// BT血型检查
		case "BT":
			switch (code) {
			case "ABO":
				items = context.getResources().getStringArray(
						R.array.check_list_bt_rules_abo);
				break;
			case "RH":
				items = context.getResources().getStringArray(
						R.array.select_item_negative_positive);
				break;
			default:
				return null;
			}
			break;

		// FR大便常规
		case "FR":
			switch (code) {
			case "COLOR":
				items = context.getResources().getStringArray(
						R.array.check_list_fr_rules_color);
				break;
			case "CHARACTER":
				items = context.getResources().getStringArray(
						R.array.check_list_fr_rules_character);
				break;
			case "BLOOD":
			case "MUCUS-":
			case "PUS":
			case "DDTF":
			case "RBC1":
			case "WBC":
			case "PC":
				items = context.getResources().getStringArray(
						R.array.check_list_fr_rules_blood);
				break;
			case "OB":
				items = context.getResources().getStringArray(
						R.array.check_list_fr_rules_ob);
				break;
			default:
				return null;
			}
			break;

		case "ARC":
			switch (code) {
			case "EF":
				items = context.getResources().getStringArray(
						R.array.ef_item);
				break;
			case "RIV":
				items = context.getResources().getStringArray(
						R.array.select_item_negative_positive);
				break;
			case "DF":
				items = context.getResources().getStringArray(
						R.array.df_item);
				break;
			}
			break;
		
		// From here on the array depends only on the type; code is not examined.
		case "CGSX":
			items = context.getResources().getStringArray(
					R.array.select_item_negative_positive);
			break;
			
		case "DBYX":
			items = context.getResources().getStringArray(
					R.array.check_list_dbyx_rules);
			break;	
			
			case "BKV":
			    items = context.getResources().getStringArray(R.array.select_item_negative_positive);
			    break;
			case "GRAD1":
				case "GRAD2":
					items = context.getResources().getStringArray(R.array.select_item_negative_positive);
					break;	

			// PPDKT, CMV and YGLDB share one array.
			case "PPDKT":
				case "CMV":
					case "YGLDB":
			items = context.getResources().getStringArray(R.array.check_list_ppdkt_rules);
			break;
			
			case "PPDPS":
				items = context.getResources().getStringArray(R.array.check_list_ppdps_rules);
				break;

			case "IFXKT":
				items = context.getResources().getStringArray(R.array.check_list_ifxkt_rules);
				break;
		default:
			return null;

		}
		return items;
	}
}
