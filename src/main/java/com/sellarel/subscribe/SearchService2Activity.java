/*
 * Collects a service request made of a location, a department and an optional remark, sends it
 * with the account's access token, and then swaps the form for a result panel. The two views are
 * toggled through updateMode by the static mode field: onCreate starts in edit mode, and a
 * returned result switches to result mode. A request can be sent from the submit button, the right
 * action bar item, or the keyboard's send action or its next action on the remark field. Every one
 * of these routes goes through submit's checks.
 */
package com.sellarel.subscribe;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.util.ResourceUtil;
import com.sellarel.framework.util.StringUtil;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.mcloud.rx.ProgressSubScribe;
import com.sellarel.subscribe.controller.ServiceApiController;
import com.sellarel.subscribe.databinding.EditTeamInfoBinding;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchService2Activity extends BasePermissionActivity implements View.OnClickListener,
		TextView.OnEditorActionListener {

    private enum ViewMode {
        EDIT_MODE, RESULT_MODE
    }

    private Account account;
	private EditTeamInfoBinding binding;

	/**
	 * Being static, the mode is shared by all instances of this activity, and each onCreate resets
	 * it to EDIT_MODE.
	 */
	private static ViewMode mode;

	/**
	 * Puts the account under the same extra key that onCreate reads back.
	 */
	public static void start(Context context, Account account) {
		Intent intent = new Intent(context, SearchService2Activity.class);
		intent.putExtra("Account:current_account", (Serializable) account);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing intent or a missing account leads to finish.
		account = getIntent() == null ? null : (Account) getIntent().getSerializableExtra("Account:current_account");
		if (account == null) {
			finish();
		}

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
		}

		binding = DataBindingUtil.setContentView(this, R.layout.activity_service_request);
		binding.ivBack.setOnClickListener(this);
		binding.tvRight.setOnClickListener(this);

		// The back icon is looked up by drawable name at runtime rather than through a generated
		// id.
		binding.ivBack.setImageResource(ResourceUtil.getDrawableId(getBaseContext(), "public_ic_back"));

		mode = ViewMode.EDIT_MODE;
		updateMode();
	}

	/**
	 * Dispatches on the static mode; the default branch leaves the views as they are.
	 */
	private void updateMode() {
		switch (mode) {
		case EDIT_MODE:
			showEditMode();
			break;

		case RESULT_MODE:
			showResultMode();
			break;

		default:
			break;
		}
	}

    private void showEditMode() {
        binding.llEditMode.setVisibility(View.VISIBLE);
        binding.llResult.setVisibility(View.GONE);

        binding.edtDepartment.setOnEditorActionListener(this);
        binding.edtLocation.setOnEditorActionListener(this);
        binding.edtRemark.setOnEditorActionListener(this);
        // Clearing all three fields means each entry into edit mode starts from an empty form.
        binding.edtDepartment.setText("");
        binding.edtLocation.setText("");
        binding.edtRemark.setText("");
        // Turning off horizontal scrolling and allowing up to 100 lines lets the remark wrap and
        // grow as a multi-line field.
        binding.edtRemark.setHorizontallyScrolling(false);
        binding.edtRemark.setMaxLines(100);

        binding.btnSubmit.setOnClickListener(this);

        // A red asterisk is put before both hints to mark these as the two fields that submit
        // refuses to send blank.
        binding.tvLocationHint.setText(Html.fromHtml("<font color='#FF7373'>*</font> "+getString(R.string.location_hint)));
        binding.tvDepartmentHint.setText(Html.fromHtml("<font color='#FF7373'>*</font> "+getString(R.string.department_hint)));
	}

    private void showResultMode() {
        binding.llEditMode.setVisibility(View.GONE);
        binding.llResult.setVisibility(View.VISIBLE);

        // Hiding the right action item removes one route back into submit once the request has
        // gone through.
        binding.tvRight.setVisibility(View.GONE);
    }

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		keyBoardCancel();
	}

    @Override
	protected void onDestroy() {
		super.onDestroy();
		getLoaderManager().destroyLoader(4);
	}

	/****************************** Event BEGIN ***************************/

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Both the submit button and the right action bar item send the form.
		if (id == R.id.actionbar_left) {
			finish();
		} else if (id == R.id.btn_submit) {
            submit();
        } else if (id == R.id.actionbar_right) {
            submit();
        }
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// NEXT walks the focus from location to department to remark, and NEXT on the remark
		// submits; returning true consumes the action so the keyboard applies no default of its
		// own.
		if (actionId == EditorInfo.IME_ACTION_NEXT) {
			int id = v.getId();
			if (id == R.id.edt_location) {
                binding.edtDepartment.requestFocus();
            } else if (id == R.id.edt_department) {
                binding.edtRemark.requestFocus();
            } else if (id == R.id.edt_remark) {
                submit();
            }
			return true;
		} else if (actionId == EditorInfo.IME_ACTION_SEND) {
			submit();
			return true;
		}
		return false;
	}

    private void submit() {
        String location = binding.edtLocation.getText().toString().trim();
        String department = binding.edtDepartment.getText().toString().trim();
        String remark = binding.edtRemark.getText().toString().trim();
        // Location is checked before department, so when both are blank only location is reported
        // and focused; the remark may be empty.
        if (StringUtil.isBlank(location)) {
            ToastUtil.show(this, "请填写 " + getString(R.string.location_hint));
            binding.edtLocation.requestFocus();
            return;
        }

        if (StringUtil.isBlank(department)) {
            ToastUtil.show(this, "请填写 " + getString(R.string.department_hint));
            binding.edtDepartment.requestFocus();
            return;
        }

        submitRequest(location, department, remark);
    }

    private void submitRequest(String hospital, String department, String remark){
        // Starts as an empty JSON object, so a JSONException still sends "{}" rather than stopping
        // the request.
        String jsonString = "{}";

        try {
            JSONObject jsonObject = new JSONObject();
            // The location field is sent under the hospital key.
            jsonObject.put("hospital", hospital);
            jsonObject.put("department", department);
            jsonObject.put("remark", remark);
            jsonString = jsonObject.toString();
        }catch (JSONException e){
            // falls back to an empty JSON object
        }

        // onResult moves the screen to result mode once the call yields a TaskResult, and the
        // result's contents are not examined here.
        addSubscription(ServiceApiController.applyService(account.getAccessToken(), jsonString).subscribe(new ProgressSubScribe<TaskResult>(this){
            @Override
            public void onResult(TaskResult taskResult) {
                super.onResult(taskResult);

                mode = ViewMode.RESULT_MODE;
                updateMode();
            }
        }));

    }

	/****************************** Event END ***************************/

}
