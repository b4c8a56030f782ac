/*
 * Shows one check report, a CheckListFactor passed in the intent, and lets the user step to
 * neighbouring reports, delete the shown one, open its images and share it. onCreate reads the
 * factor, builds the controller and adapters, then sets up the toolbar, the click subscriptions
 * and the first render, and each step uses what the earlier ones set up. currentFactor is the one
 * piece of shared state: the previous and next buttons, the delete flow and the share action all
 * read or replace it, and showFactor redraws every view from it. Neighbour lookup, deletion,
 * syncing and sharing go through the controller taken from the archive's check-list module.
 */
package com.sellarel.cloud.archive;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.jakewharton.rxbinding.view.RxView;
import com.sellarel.cloud.archive.adapter.CheckFactorAdapter;
import com.sellarel.cloud.archive.adapter.OtherCheckImgAdapter;
import com.sellarel.cloud.archive.controller.CheckListController;
import com.sellarel.cloud.archive.database.CheckListCache;
import com.sellarel.cloud.archive.factor.CheckListModule;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.share.api.ShareBean;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;
import com.sellarel.mcloud.kidney.databinding.RemarkListBinding;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.rx.ProgressSubScribe;
import com.sellarel.subscribe.ServiceActivity;
import com.sellarel.widget.SimpleItemDecoration;
import com.sellarel.widget.recyclerview.FullyGridLayoutManager;
import com.sellarel.widget.recyclerview.listener.OnItemClickListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import rx.functions.Action1;

public class CheckListDetailActivity extends BaseActivity {

    /**
     * The report on screen. Navigation and deletion replace it, and every render and action reads
     * it.
     */
    CheckListFactor currentFactor;
    RemarkListBinding binding;
    CheckFactorAdapter adapter;
    CheckListModule checkListModule;
    CheckListController controller;
    OtherCheckImgAdapter imageAdapter;

    /**
     * Parses the stored value date, a year-to-second timestamp, so that showFactor can reprint it
     * through displayFormat as year-month-day only.
     */
    SimpleDateFormat parseFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * With isFromNearCheck true, onCreate hides the delete button and the share area, so the
     * report can only be viewed.
     */
    public static void start(Context context, CheckListFactor factor, boolean isFromNearCheck) {
        Intent intent = new Intent(context, CheckListDetailActivity.class);
        intent.putExtra("check_list_factor", factor);
        intent.putExtra("is_from_nearcheck", isFromNearCheck);
        context.startActivity(intent);
    }

    /**
     * Leaves out the near-check extra, so onCreate reads it as false and keeps delete and share
     * visible.
     */
    public static void start(Context context, CheckListFactor factor) {
        Intent intent = new Intent(context, CheckListDetailActivity.class);
        intent.putExtra("check_list_factor", factor);
        context.startActivity(intent);
    }

    /**
     * The title is the report's type name. The right button, labelled "删除" (delete), asks for
     * confirmation before anything is removed.
     */
    private void initToolBar() {
        binding.toolBar.actionbarTitle.setText(currentFactor.getTypeName());
        binding.toolBar.actionbarLeft.setImageResource(R.drawable.public_ic_back);
        binding.toolBar.actionbarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        binding.toolBar.actionbarRight.setText("删除");
        binding.toolBar.actionbarRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDelete();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_checklist_detail);
        // The factor must arrive as a Serializable extra. Without it the screen closes before any
        // setup method can read currentFactor.
        currentFactor = (CheckListFactor) getIntent().getSerializableExtra("check_list_factor");
        if (currentFactor == null) {
            finish();
            return;
        }
        // initController must run before bindListeners and showFactor, because both use the
        // adapters and the controller that it creates.
        initController();
        initToolBar();
        bindListeners();
        showFactor();
        // INVISIBLE rather than GONE, so the hidden views keep their space in the layout.
        if (getIntent().getBooleanExtra("is_from_nearcheck", false)) {
            binding.toolBar.actionbarRight.setVisibility(View.INVISIBLE);
            binding.doctorLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void initController() {
        checkListModule = ArchiveManager.getInstance().getCheckListModule();
        controller = checkListModule.getCacheControllerImpl();
        // Paging state is reset and the cache emptied every time the screen opens, before any
        // neighbour lookup uses the controller.
        controller.getPagingState().reset();

        // clear cached check lists
        ((CheckListCache) controller.getCache()).clear();

        adapter = new CheckFactorAdapter(R.layout.item_checklist_detail);
        binding.remarkList.setLayoutManager(new LinearLayoutManager(this));
        binding.remarkList.addItemDecoration(new SimpleItemDecoration(this));
        binding.remarkList.setAdapter(adapter);

        imageAdapter = new OtherCheckImgAdapter();
        // Images are shown in a four-column grid. setShowAdd is called with false because this
        // screen only displays the report's images.
        binding.imageList.setLayoutManager(new FullyGridLayoutManager(this, 4));
        binding.imageList.setAdapter(imageAdapter);
        imageAdapter.setShowAdd(false);
    }

    private void bindListeners() {
        addSubscription(RxView.clicks(binding.prevButton).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // findPrevious gives the neighbouring report in this direction. Null means there
                // is none, and the toast says this is already the last record.
                CheckListFactor factor = controller.findPrevious(checkListModule.getId(), currentFactor);
                if (factor != null) {
                    currentFactor = factor;
                    showFactor();
                } else {
                    ToastUtil.show(CheckListDetailActivity.this, "已经是最后一条记录了");
                }
            }
        }));

        addSubscription(RxView.clicks(binding.nextButton).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // findNext gives the neighbour in the other direction. Null means the newest
                // record is already shown.
                CheckListFactor factor = controller.findNext(checkListModule.getId(), currentFactor);
                if (factor != null) {
                    currentFactor = factor;
                    showFactor();
                } else {
                    ToastUtil.show(CheckListDetailActivity.this, "已经是最新一条记录了");
                }
            }
        }));

        addSubscription(RxView.clicks(binding.doctorLayout).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                shareReport();
            }
        }));

        imageAdapter.addClickListeners(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                switch (view.getId()) {
                    case R.id.iv_img:
                        // The tapped image's URL is taken by position from the adapter's current
                        // list, which showFactor last filled.
                        openPicture(imageAdapter.getImages().get(position));
                        break;
                }
            }
        });
    }

    private void showFactor() {
        // show date & origin
        try {
            // Parsed with the long pattern and printed with the short one, so a value given to the
            // second shows only its day.
            binding.timeText.setText(displayFormat.format(parseFormat.parse(currentFactor.getValueDate())));
        } catch (ParseException e) {
            // On a parse failure the trace is printed and timeText keeps its previous text, while
            // the remaining views still update.
            e.printStackTrace();
        }
        binding.hospitalText.setText(currentFactor.getValueOrigin());
        // show check item list
        adapter.setItems(currentFactor.getCheckItemList());

        // An empty or null remark shows the placeholder layout instead. After each call exactly
        // one of the two layouts is visible.
        if (TextUtils.isEmpty(currentFactor.getReadme())) {
            binding.emptyRemarkLayout.setVisibility(View.VISIBLE);
            binding.remarkLayout.setVisibility(View.GONE);
        } else {
            binding.remarkLayout.setVisibility(View.VISIBLE);
            binding.emptyRemarkLayout.setVisibility(View.GONE);
            // show remark text
            binding.remarkText.setText(currentFactor.getReadme());
        }

        // show image list
        if (null == currentFactor.getFileImgUrls() || currentFactor.getFileImgUrls().isEmpty()) {
            binding.imageList.setVisibility(View.GONE);
        } else {
            // The URLs are copied into a new ArrayList, so the adapter's list is separate from the
            // factor's collection.
            imageAdapter.setImages(new java.util.ArrayList<>(currentFactor.getFileImgUrls()));
            binding.imageList.setVisibility(View.VISIBLE);
        }
    }

    private void openPicture(String url) {
        // Opens the picture viewer with the "del" flag set to "N", the tapped URL and the full
        // list of shown images, under request code 101.
        Intent intent = new Intent(this, PictureActivity.class);
        intent.putExtra("del", "N");
        intent.putExtra("url", url);
        intent.putStringArrayListExtra("img_url_list", imageAdapter.getImages());
        startActivityForResult(intent, 101);
    }

    public void confirmDelete() {
        // Only the positive button deletes. The factor is removed through the controller, then the
        // screen moves to a neighbour or closes.
        new AlertDialog.Builder(this).setTitle("提示").setMessage("确定要删除该报告单吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Must run before showAfterDelete, which still reads currentFactor as the deleted
                // report and starts its neighbour lookups from it.
                controller.deleteFactor(currentFactor, null);
                showAfterDelete();
                dialogInterface.dismiss();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).show();
    }

    /**
     * After a delete, this tries the findNext neighbour first, then the findPrevious neighbour,
     * and closes the screen if neither exists. The deleted factor is kept in a local so the second
     * lookup can start from it.
     */
    private void showAfterDelete() {
        CheckListFactor factor = currentFactor;
        currentFactor = controller.findNext(checkListModule.getId(), factor);
        if (null != currentFactor) {
            showFactor();
        } else {
            // Needed because the failed findNext call left currentFactor null.
            currentFactor = factor;
            currentFactor = controller.findPrevious(checkListModule.getId(), currentFactor);
            if (null != currentFactor) {
                showFactor();
            } else if (null == currentFactor) {
                finish();
            }
        }
    }

    /**
     * Sharing needs a positive record id. When the shown factor has none, the stored copy is
     * looked up by measure UID. If that copy also lacks one, a sync is started and the user is
     * asked to try again later.
     */
    private void shareReport() {
        Integer recordId;
        if (currentFactor.getRecordID() != null) {
            recordId = currentFactor.getRecordID();
        } else {
            // look up the stored factor to get its record id
            CheckListFactor modified = controller.getFactor(currentFactor.getMeasureUID());
            recordId = modified.getRecordID();
            if (null == recordId || recordId <= 0) {
                // Called with three nulls, the same way the upload screen calls it after creating
                // a report.
                controller.synchronize(null, null, null);
                ToastUtil.show(this, "数据上传中，请稍候再试");
                return;
            }
        }

        // The share request carries the account's access token. ProgressSubScribe, given an empty
        // message, wraps the call in its progress handling.
        addSubscription(controller.shareFactor(controller.getAccount().getAccessToken(), recordId)
                .subscribe(new ProgressSubScribe(this, "") {
                    @Override
                    public void onNext(Object o) {
                        // onNext receives an untyped result and casts it to ShareBean before
                        // handling it.
                        handleShareBean((ShareBean) o);
                    }

                    public void handleShareBean(ShareBean shareBean) {
                        // super.onNext still runs, so ProgressSubScribe's own handling happens
                        // before the screen navigates away.
                        super.onNext(shareBean);
                        // The account bundle is extended with the share URL, the data id and
                        // service type 1, then ServiceActivity opens with it.
                        Bundle mBundle = AccountProxy.getInstance().buildBundle();

                        mBundle.putString("url", shareBean.url);
                        mBundle.putString("dataid", shareBean.dataId);
                        mBundle.putInt(ServiceActivity.typeKey, 1);
                        ServiceActivity.start(CheckListDetailActivity.this, mBundle);
                    }
                }));
    }
}
