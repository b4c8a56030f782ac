/*
 * Lets the user give an image that was already chosen a check report type, then uploads it. The
 * image arrives as a ConsultSettings extra together with the account. The user picks one type from
 * a four-column grid and taps the done text, which builds a file name, shows a progress dialog and
 * starts the upload. The result arrives later as an EventBus UploadEvent on the main thread: a
 * matching event creates a check list for the uploaded URL, starts a sync and returns the
 * attachment to the caller as RESULT_OK.
 */
package com.sellarel.cloud.archive;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.sellarel.ImageLoader;
import com.sellarel.cloud.archive.adapter.FactorSelectAdapter;
import com.sellarel.cloud.archive.controller.CheckRecordController;
import com.sellarel.cloud.archive.factor.CheckFactorManager;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor.CheckFactor;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.kidney.databinding.CheckSelectUpBinding;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.upload.UploadEvent;
import com.sellarel.mcloud.util.AccountHelper;
import com.sellarel.mcloud.util.FileNameUtils;
import com.sellarel.subscribe.model.ConsultSettings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 选择上传
 */
public class CheckSelectUpActivity extends BaseActivity implements View.OnClickListener {

    CheckSelectUpBinding binding;
    ConsultSettings attachment;
    FactorSelectAdapter factorAdapter;
    AccountHelper accountHelper;
    private Account account;
    CustomDialogProgress progressDialog = null;
    /**
     * Set together with uploadFactor when an upload starts. The event handler uses the name to
     * recognise its own upload and the factor for its type.
     */
    String uploadFileName = null;
    private CheckFactor uploadFactor = null;

    private void initToolBar() {
        binding.toolBar.actionbarLeft.setImageResource(R.drawable.public_ic_back);
        binding.toolBar.actionbarLeft.setOnClickListener(this);

        binding.toolBar.actionbarRightText.setText("完成");
        binding.toolBar.actionbarRightText.setOnClickListener(this);

        // The image-style right action is hidden, and the "完成" (done) text serves as the confirm
        // button.
        binding.toolBar.actionbarRight.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_select_up_activity);
        initToolBar();
        attachment = (ConsultSettings) getIntent().getSerializableExtra("Attachment");
        account = (Account) getIntent().getSerializableExtra(Account.TAG);
        accountHelper = new AccountHelper(account);
        // Both extras are required, since attachment and account are dereferenced here.
        ImageLoader.displayImage(attachment.getFilePath(), binding.image);
        // Registered here and unregistered in onDestroy, so upload events reach the activity only
        // while it exists.
        EventBus.getDefault().register(this);
        initFactorList();

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (progressDialog != null) {
            // Dismissed if an upload is still pending, so the dialog does not outlive its activity
            // window.
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    private void initFactorList() {
        List<CheckFactor> data = CheckFactorManager.getInstance().getFactorList();
        factorAdapter = new FactorSelectAdapter(data);
        binding.recyclerView.setAdapter(factorAdapter);
        binding.recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
    }

    @Override
    public void onClick(View view) {
        int vid = view.getId();
        // Back and done share one listener and are told apart by view id.
        if (vid == com.sellarel.widget.R.id.actionbar_left) {   // back
            finish();
        } else if (vid == R.id.actionbar_right_text) {
            CheckFactor selectItem = factorAdapter.getSelected();
            if (selectItem == null) {
                ToastUtil.show(this, "请选择一项报告单类型");
                return;
            }
            // The name joins the account id, "check", the selected type and the jpg extension. The
            // same name is later used to match the upload event.
            uploadFileName = FileNameUtils.buildFileName(account.getId(), "check", selectItem.getType(), "jpg");
            uploadFactor = selectItem;
            progressDialog = new CustomDialogProgress(this, "图片上传中");
            progressDialog.show();
            accountHelper.uploadImage(this, attachment.getFilePath(), uploadFileName);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UploadEvent event) {
        // Events for other uploads are ignored, matched through accountHelper against the name
        // chosen in onClick.
        if (!accountHelper.matchesUpload(event, uploadFileName)) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        // The type is the one chosen when the upload was started.
        CheckFactor selectItem = uploadFactor;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The new check list gets an empty item list, the uploaded URL, the current time and the
        // type that was picked before the upload.
        CheckRecordController.createCheckList(new ArrayList(), event.url, "", calendar.getTime(), selectItem.getType(), "");
        ArchiveManager.getInstance().getCheckListModule().getCacheControllerImpl().synchronize(null, null, null);
        uploadFileName = null;
        // The caller gets back an attachment for the uploaded file: its name as title, its remote
        // URL and local path, and a duration of 0.
        ConsultSettings consultSettings = new ConsultSettings();
        consultSettings.setDuration(0);
        consultSettings.setTitle(event.fileName);
        consultSettings.setUrl(event.url);
        consultSettings.setFilePath(event.filePath);
        Intent intent = new Intent();
        intent.putExtra("Attachment", consultSettings);
        setResult(RESULT_OK, intent);
        finish();

    }
}
