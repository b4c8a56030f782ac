/*
 * Builds blood sugar measurement records and saves them for either the logged-in account or a
 * contact person. Saving goes through a BloodSugarCache attached to the current account. The two
 * create methods fill a new record, parse the value into the mmol or mg field, and set its
 * abnormal flag by rule matching while the measure state briefly holds its time category.
 * saveSugarForPerson picks a save path by comparing the contact's person id with the account id,
 * flushes the record to the cache, fires refresh properties, and reloads the blood sugar module's
 * cache.
 */
package com.sellarel.cloud.measure.bloodsugar.controller;

import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.measure.GeguaDataController;
import com.sellarel.cloud.measure.bloodsugar.BloodSugarMeasureFragment;
import com.sellarel.cloud.measure.bloodsugar.BloodSugarModule;
import com.sellarel.cloud.measure.bloodsugar.cache.BloodSugarCache;
import com.sellarel.cloud.measure.bloodsugar.evaluation.BloodSugarEvaluator;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.DataController;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.RuleItem;
import com.sellarel.mcloud.lbs.CloudLocationClient;
import com.sellarel.mcloud.rule.NewRuleCache;
import com.sellarel.mcloud.rule.RuleDataController;
import com.sellarel.mcloud.util.MeasureUidUtil;

public class BloodSugarController extends DataController {

    public BloodSugarController() {
        // The account is captured once here; the save paths read it back through getAccount.
        Account account = AccountProxy.getInstance().getCurrentAccount();
        setAccount(account);
    }

    @Override
    protected DataCache createModel() {
        return newBloodSugarCache();
    }

    @Override
    protected Fragment createFragment(int index) {
        return new BloodSugarMeasureFragment();
    }

    protected BloodSugarCache newBloodSugarCache() {
        BloodSugarCache model = new BloodSugarCache();
        // The cache is tied to whichever account is current when it is created.
        model.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
        return model;
    }

    /**
     * 保存ContactPerson的测量记录，记录保存之后，通知刷新ContactPerson
     */
    public void saveSugarForPerson(ContactPerson contactPerson, BloodSugar bloodsugar, OnCompleteListener controller) {
        // A null contact returns before any save, property event or reload happens.
        if (contactPerson == null) {
            return;
        }

        Account account = this.getAccount();

        int selfID = account.getId();
        // Example: with account id 42, a contact person id of 42 saves as the user's own record.
        // An id of 57 saves for the contact and then rescans. A null person id with a non-null
        // record id saves for the contact without a scan. If both are null, nothing is saved, but
        // the refreshes below still fire.
        if (contactPerson.getContactPersonID() != null) {
            if (selfID == contactPerson.getContactPersonID()) {
                saveSelfRecord(account, bloodsugar, controller);
            } else {
                saveForContactPerson(account, contactPerson, bloodsugar, controller);
            }
        } else if (contactPerson.getId() != null) {
            saveContactRecordNoScan(account, contactPerson, bloodsugar, controller);
        }

        // These events and the module reload run after every branch, including the one that saved
        // nothing.
        PropertyCenter.getInstance().firePropertyChange("property_cp_detail_refresh", null, contactPerson.getId());
        PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", null, bloodsugar);

        // 刷新我的健康界面
        Account account1 = AccountProxy.getInstance().getCurrentAccount();
        // The blood sugar module for the current account is fetched and its cache reloaded so the
        // user's health screen picks up the new record.
        BloodSugarModule sugarModule = (BloodSugarModule) DefaultModuleManager.getInstance().createModule(account1, BloodSugarModule.class.getCanonicalName(), true);
        sugarModule.getCacheController().load(null, null, null);
    }

    private void saveForContactPerson(Account account, ContactPerson person, BloodSugar bloodsugar, OnCompleteListener controller) {

        // The listener gets 11616 before the record is written, not after the flush.
        if (controller != null) {
            controller.onComplete(11616, null);
        }

        // The record belongs to the contact but is credited to the account as creator and flagged
        // as test-created, then invalidated and flushed to the cache.
        bloodsugar.setBelongContactPerson(person);
        bloodsugar.setDataCreateID(account.getId());
        bloodsugar.setTestCreateData(true);
        bloodsugar.setBelongAccount(account);
        bloodsugar.invalidate();

        ((BloodSugarCache) getModel()).flush(bloodsugar);

        // Scanning the contact is the only step that separates this path from
        // saveContactRecordNoScan.
        GeguaDataController.getInstance().scanGaguePersons(person);
    }

    private void saveContactRecordNoScan(Account account, ContactPerson person, BloodSugar bloodsugar, OnCompleteListener controller) {
        // Same steps as saveForContactPerson without the final scan; used when the contact has a
        // record id but no person id.
        if (controller != null) {
            controller.onComplete(11616, null);
        }

        bloodsugar.setBelongContactPerson(person);

        bloodsugar.setDataCreateID(account.getId());

        bloodsugar.setTestCreateData(true);
        bloodsugar.setBelongAccount(account);
        bloodsugar.invalidate();

        ((BloodSugarCache) getModel()).flush(bloodsugar);
    }

    public void saveSelfRecord(Account account, BloodSugar bloodsugar, OnCompleteListener controller) {

        // Own records notify twice: 11615 before the flush and 11611 after the flush and
        // notifyChanged. The test-created flag is set to false here.
        if (controller != null) {
            controller.onComplete(11615, null);
        }

        bloodsugar.setBelongAccount(account);
        bloodsugar.setDataCreateID(account.getId());
        bloodsugar.setTestCreateData(false);
        bloodsugar.invalidate();

        ((BloodSugarCache) getModel()).flush(bloodsugar);

        // Only the own-record path calls notifyChanged; the contact paths rely on the flush alone.
        notifyChanged();


        if (controller != null) {
            controller.onComplete(11611, null);
        }


    }


    public BloodSugar createMeasurement(String source, String sugarValue, Long time, boolean isMmol, int measureState) {
        // 构造测量数据
        int state = BloodSugarEvaluator.toTimeCategory(measureState);
        BloodSugar bloodsugar = new BloodSugar();
        // The measure UID is derived from the given time.
        String sampleNo = MeasureUidUtil.createMeasureUID(time);
        // A non-numeric value leaves both sugar fields unset. Otherwise isMmol picks the field:
        // "5.6" with isMmol true sets sugar to 5.6, and with false sets the mg field to 5.6.
        if (BloodSugarModule.isNumString(sugarValue)) {
            if (isMmol) {
                bloodsugar.setSugar(Float.valueOf(sugarValue));
            } else {
                bloodsugar.setSugerMg(Float.valueOf(sugarValue));
            }
        }

        bloodsugar.setReadme(null);
        bloodsugar.setDivider(false);
        bloodsugar.setSource(source);
        bloodsugar.setMeasureUID(sampleNo);
        bloodsugar.setStateFlag(1);
        bloodsugar.setActionFlag(1001);
        bloodsugar.setMeasureState(state);

        NewRuleCache ruleModel = (NewRuleCache) RuleDataController.getInstance().getModel();
        // Rules are matched against the current account, with no contact person.
        RuleItem ruleItem = ruleModel.matchRuleItem(bloodsugar,AccountProxy.getInstance().getCurrentAccount(),null);

        // No matching rule and a rule with a null state both give an abnormal value of 0.
        if(ruleItem!=null &&ruleItem.getState()!=null){
            bloodsugar.setAbnormal(ruleItem.getState());
        }else{
            bloodsugar.setAbnormal(0);
        }
        // 规则匹配使用时段分类，匹配后恢复原始测量状态
        bloodsugar.setMeasureState(measureState);

        // The location is whatever the location client holds at the moment the record is built.
        bloodsugar.setLocation(CloudLocationClient.getInstance().getLocation());
        return bloodsugar;
    }


    /**
     * Builds the record exactly as createMeasurement does, except that rule matching uses the
     * given person and no account.
     */
    public BloodSugar createMeasurementForPerson(String source, String sugarValue, Long time, boolean isMmol, int measureState,ContactPerson person) {
        // 构造测量数据
        int state = BloodSugarEvaluator.toTimeCategory(measureState);
        BloodSugar bloodsugar = new BloodSugar();
        String sampleNo = MeasureUidUtil.createMeasureUID(time);

        if (BloodSugarModule.isNumString(sugarValue)) {
            if (isMmol) {
                bloodsugar.setSugar(Float.valueOf(sugarValue));
            } else {
                bloodsugar.setSugerMg(Float.valueOf(sugarValue));
            }
        }

        bloodsugar.setReadme(null);
        bloodsugar.setDivider(false);
        bloodsugar.setSource(source);
        bloodsugar.setMeasureUID(sampleNo);
        bloodsugar.setStateFlag(1);
        bloodsugar.setActionFlag(1001);
        bloodsugar.setMeasureState(state);

        NewRuleCache ruleModel = (NewRuleCache) RuleDataController.getInstance().getModel();
        RuleItem ruleItem = ruleModel.matchRuleItem(bloodsugar,null,person);

        if(ruleItem!=null &&ruleItem.getState()!=null){
            bloodsugar.setAbnormal(ruleItem.getState());
        }else{
            bloodsugar.setAbnormal(0);
        }

        // 规则匹配使用时段分类，匹配后恢复原始测量状态
        bloodsugar.setMeasureState(measureState);

        bloodsugar.setLocation(CloudLocationClient.getInstance().getLocation());
        return bloodsugar;
    }


}
