/*
 * Base class for measurement fragments hosted in MeasureDataActivity. On attach it resolves the
 * account and the contact person being measured. It also sets the activity's history-entry and
 * data-ready flags according to whether the measurement is for someone else. A contact stored
 * under "key_cp" in TemporaryData takes precedence; otherwise a contact is built from the current
 * account, and with no account the host activity finishes.
 */
package com.sellarel.cloud.measure;

import android.app.Activity;
import android.os.Bundle;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.ConnectionHelper;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.framework.util.ValidateUtils;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;

public abstract class BaseMeasureFragment extends BaseFragment {

	protected String measureUid;
	protected ContactPerson contactPerson;
	protected Account account;

	protected MeasureDataActivity measureActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Hosts must be MeasureDataActivity; any other activity makes this cast throw.
		measureActivity = (MeasureDataActivity) activity;
		account = AccountProxy.getInstance().getCurrentAccount();
		// 默认取得的是当前的账户信息，如果被代理人存在且id不等于当前账户id，说明是在代他人测试。
		if (TemporaryData.containsKey("key_cp")) {
			contactPerson = (ContactPerson) TemporaryData.get("key_cp");
			// A missing contact, contact ID or account, or an ID that differs from the account's,
			// counts as measuring another person; the history entry is then hidden and the data
			// marked ready.
			if (contactPerson == null || contactPerson.getContactPersonID() == null || account == null || !contactPerson.getContactPersonID().equals(account.getId())) {
				measureActivity.setHideHistoryEntry(true);
				measureActivity.setDataReady(true);
			}
		} else {
			measureActivity.setDataReady(false);

			if (account != null) {
				contactPerson = new ContactPerson();
				contactPerson.setContactPersonID(account.getId());
				contactPerson.setBelongAccount(account);
				contactPerson.setNickname(account.getNickname());
				contactPerson.setHeadPortraits(account.getHeadPortRait());
				contactPerson.setGender(account.isMale() == null ? false : account.isMale());
				// A missing height or birthday falls back to a fixed default, so the contact
				// always has values.
				contactPerson.setHeight(ValidateUtils.isEmpty(account.getTall()) ? "165" : String.valueOf(account.getTall()));
				contactPerson.setBirthday(account.getBirthday() == null ? "1990-01-01" : DateUtils.dateFormat.format(account.getBirthday()));
			} else {
				getActivity().finish();
			}

		}

		if (ConnectionHelper.hasKey(getArguments(), "measureUID"))
			measureUid = getArguments().getString("measureUID");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 从历史记录点击进入详情时，不显示历史记录的入口
		if (ConnectionHelper.isBundleValid(savedInstanceState)) {
			// Restores the hide flag from the saved state, defaulting to false; onDestroyView
			// resets it to false.
			measureActivity.setHideHistoryEntry(savedInstanceState.getBoolean("key_field_is_click_from_history", false));
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		measureActivity.setHideHistoryEntry(false);
	}

	/**
	 * Only rejects null; subclasses can override this to add checks.
	 */
	protected boolean isValidData(BaseMeasureData data) {
		return data != null;
	}
}
