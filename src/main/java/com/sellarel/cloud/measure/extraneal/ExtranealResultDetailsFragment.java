/*
 * Shows one stored dialysis record, looked up in onAttach by the measureUid held by the base
 * fragment, and lets the user delete it after confirming. If isValidData rejects the lookup,
 * onAttach asks measureActivity to go back and onViewCreated leaves the fields unset. Otherwise
 * the record is also saved in TemporaryData under SINGLE_DF. Deletion goes through
 * ExtranealDeleteController with the current account, and the activity closes only when the
 * completion code is 11403.
 */
package com.sellarel.cloud.measure.extraneal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.BaseMeasureFragment;
import com.sellarel.cloud.measure.extraneal.controller.ExtranealDeleteController;
import com.sellarel.cloud.measure.extraneal.util.FluidNames;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.data.bean.dbtable.Extraneal;
import com.sellarel.mcloud.kidney.databinding.FragmentExtranealResultDetailsBinding;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.TagItem;

public class ExtranealResultDetailsFragment extends BaseMeasureFragment implements View.OnClickListener {
	/**
	 * 护理记录数据编辑服务
	 */
	private ExtranealDeleteController dataManager;
	private FragmentExtranealResultDetailsBinding resultBinding;
	private ExtranealModule module;
	private Extraneal extranealRecord;

	public static ExtranealResultDetailsFragment newInstance() {
		return new ExtranealResultDetailsFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		module = (ExtranealModule) DefaultModuleManager.getInstance().getModuleByType(DeviceType2.DF);
		dataManager = new ExtranealDeleteController();
		// The lookup runs during attach and uses the value measureUid holds at that moment.
		extranealRecord = dataManager.queryByMeasureUid(measureUid);
		if (!isValidData(extranealRecord)) {
			measureActivity.handleBack();
			return;
		} else {
			TemporaryData.save(TemporaryData.SINGLE_DF, extranealRecord);
		}
	}

	@Override
	protected void onVisible() {
		super.onVisible();
		MeasureDataActivity activity = (MeasureDataActivity) getActivity();
		// The host must be a MeasureDataActivity; hiding its action bar leaves the layout's own
		// back and delete buttons as the controls.
		activity.getSupportActionBar().hide();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		resultBinding = DataBindingUtil.inflate(inflater, com.sellarel.mcloud.rafy.R.layout.fragment_extraneal_result_details, container, false);
		return resultBinding.getRoot();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Listeners are bound before the validity check, so the back button still works when the
		// record is invalid.
		resultBinding.ibBack.setOnClickListener(this);
		resultBinding.ibDelete.setOnClickListener(this);
		if (!isValidData(extranealRecord)) {
			return;
		}

		// 展示检测时间
		long time = extranealRecord.getMeasureTime();
		resultBinding.tvMeasureTime.setText(DateUtils.formatDateTime(time));
		// 显示引流液
		resultBinding.tvDrainage.setText(String.valueOf(extranealRecord.getDrainage()));
		// 显示腹透类型
		resultBinding.tvFluidType.setText(FluidNames.getFluidName(extranealRecord.getExtranealType()));
		// 存留时间
		resultBinding.tvStoreTime.setText(String.valueOf(extranealRecord.getStoreTime()));
		// 腹透注入量
		resultBinding.tvInject.setText(String.valueOf(extranealRecord.getInject()));

		// 展示提示信息
		String readme = extranealRecord.getReadme();
		// The readme row is hidden when readme is null or empty.
		if (!TextUtils.isEmpty(readme)) {
			resultBinding.llReadme.setVisibility(View.VISIBLE);
			if (!readme.equals("")) {
				showReadme(readme);
			}
		} else {
			resultBinding.llReadme.setVisibility(View.GONE);
		}
	}

	private void showReadme(String readme) {
		if (readme == null) {
			return;
		}
		boolean isLimit = false;
		// A readme containing spaces is split on them into several tags, passed to addTags with
		// isLimit false; for example, "a b" gives tags "a" and "b". Otherwise it becomes a single
		// non-editable tag.
		if (readme.contains(" ")) {
			resultBinding.tagReadme.addTags(readme.split(" "), isLimit);
		} else {
			TagItem item = new TagItem(0, readme);
			item.editable = false;
			resultBinding.tagReadme.addTag(item);
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case com.sellarel.mcloud.rafy.R.id.ib_back:
				measureActivity.finish();
				break;
			case com.sellarel.mcloud.rafy.R.id.ib_delete:
				showDeleteDialog();
				break;
			default:
				break;
		}

	}

	private void showDeleteDialog() {
		// No dialog is built unless measureActivity reports itself active.
		if (!measureActivity.isActive)
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(com.sellarel.mcloud.rafy.R.string.history_list_delete_title));
		builder.setMessage(getString(com.sellarel.mcloud.rafy.R.string.history_list_delete_content));
		builder.setCancelable(true);
		builder.setPositiveButton(getString(com.sellarel.mcloud.rafy.R.string.action_delete), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				deleteRecord();
			}
		});
		// Cancel only dismisses the dialog; the record is kept.
		builder.setNegativeButton(getString(com.sellarel.mchat.R.string.action_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}

	/**
	 * 删除 护理记录 数据
	 */
	private void deleteRecord() {
		// The account must be set before deleteOrRevert is called.
		dataManager.setAccount(AccountProxy.getInstance().getCurrentAccount());

		dataManager.deleteOrRevert(extranealRecord, new OnCompleteListener() {

			@Override
			public void onComplete(int resultCode, Object obj) {
				// Only result code 11403 shows the toast and closes the activity; any other code
				// leaves the screen open with no message.
				if (resultCode == 11403) {
					ToastUtil.show(getContext(), "");
					measureActivity.finish();
				}
			}
		});
	}

}
