/*
 * Lets the user attach report images for the check type passed in, upload them, and save them as a
 * new check record. A click on the empty add cell opens a popup, then the image selector; the
 * picked media come back in onActivityResult and go to imageController.upload. Each uploaded path
 * reaches the adapter through the view's addImage. Tapping an uploaded image opens PictureActivity
 * under request 103, and a returned url is removed from the adapter. Saving joins the adapter's
 * urls, builds a CheckListFactor, triggers a cache sync, opens the detail screen and finishes the
 * host activity.
 */
package com.sellarel.cloud.archive.check.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.sellarel.cloud.archive.ArchiveManager;
import com.sellarel.cloud.archive.PathologyDetalActivity;
import com.sellarel.cloud.archive.PictureActivity;
import com.sellarel.cloud.archive.adapter.AddPathologyAdapter;
import com.sellarel.cloud.archive.controller.CheckRecordController;
import com.sellarel.cloud.archive.presenter.AddPathologyImageController;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.setting.PermissionHelper;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;
import com.sellarel.mcloud.image.AbsImageMultipleView;
import com.sellarel.mcloud.image.AbsMultipleImageController;
import com.sellarel.mcloud.image.ImageSelector;
import com.sellarel.mcloud.kidney.databinding.FragmentAddPathologyBinding;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.rx.EmptySubscriber;
import com.sellarel.mcloud.util.PopupWindowHelper;

import java.util.Calendar;
import java.util.List;

public class AddPathologyFragment extends BaseFragment implements View.OnClickListener {
    FragmentAddPathologyBinding binding;
    AddPathologyAdapter imageAdapter;
    /**
     * Rebuilt each time the popup is shown; onClick dismisses whichever instance is current.
     */
    PopupWindowHelper popWindow;
    private String checkType;

    private AbsMultipleImageController<String, LocalMedia> imageController;

    /**
     * The type is stored under "check_type" and read back in onCreateView, so the fragment must be
     * created through this method or getArguments() returns null there.
     */
    public static AddPathologyFragment newInstance(String checkType) {
        AddPathologyFragment fragment = new AddPathologyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("check_type", checkType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_add_pathology, container, false);
        // Read before setupImageController, because the controller is constructed with checkType.
        checkType = getArguments().getString("check_type");
        setupAdapter();
        binding.btnSave.setOnClickListener(this);

        //动态申请权限
        PermissionHelper.requestStoragePermission(getContext(), new EmptySubscriber<Boolean>());

        setupImageController();
        return binding.getRoot();
    }

    private void setupImageController() {
        // The null check in onDialogCancel is needed because imageController is only assigned
        // after this constructor returns. addImage appends each uploaded path to the adapter,
        // which is how uploads appear in the grid.
        imageController = new AddPathologyImageController(new AbsImageMultipleView<String>(getContext()) {
            @Override
            protected void onDialogCancel(DialogInterface dialog) {
                if (imageController != null) {
                    imageController.reset();
                }
            }

            @Override
            public void addImage(List<String> imagePaths, String path) {
                imageAdapter.addItem(path);
            }

        }, AccountProxy.getInstance().getCurrentAccount(), checkType);
        imageController.observeLifecycle(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void setupAdapter() {
        imageAdapter = new AddPathologyAdapter();
        imageAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty tag marks the add cell; a non-empty tag is the url of an uploaded
                // image, which opens the preview instead.
                String url = (String) v.getTag();
                // 上传图片后才进入预览界面
                if (TextUtils.isEmpty(url)) {
                    // Once the adapter holds 4 or more items, a toast replaces the popup, so no
                    // further picking starts.
                    if (imageAdapter.getItemCount() >= 4) {
                        ToastUtil.show(getContext(), getString(com.sellarel.mchat.R.string.picture_over_flow_fail, 4));
                    } else {
                        showPopWindow(v);
                    }
                } else {
                    Intent intent = new Intent(getActivity(), PictureActivity.class);
                    intent.putExtra("url", url);
                    intent.putStringArrayListExtra("img_url_list", imageAdapter.getItemList());
                    intent.putExtra("del", "Y");
                    // Request code 103 is matched in onActivityResult, where a returned url is
                    // removed from the grid; "del" = "Y" is passed along to the preview screen.
                    startActivityForResult(intent, 103);
                }
            }
        });
        binding.rvImages.setAdapter(imageAdapter);
        binding.rvImages.setLayoutManager(new GridLayoutManager(getContext(), 3));
    }

    private void showPopWindow(View anchor) {
        popWindow = new PopupWindowHelper(getActivity(), anchor, R.layout.pic_multiple_select_pop_window);
        bindPopupActions();
    }

    private void bindPopupActions() {
        popWindow.setOnChildClickListener(R.id.tv_select_pic, this);
        popWindow.setOnChildClickListener(R.id.tv_call_off, this);
    }

    /**
     * One handler serves the popup's two children and the save button, told apart by view id.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_select_pic) {// 选择图片上传
            // The selection limit is 3 minus the current list size, floored at 0. With 1 image the
            // user may pick 2 more; with 3 or more the limit is 0.
            ImageSelector.startMultipleSelector(this, 0, Math.max(0, 3 - imageAdapter.getItemList().size()), true);
            popWindow.dismiss();
        } else if (id == R.id.tv_call_off) {
            popWindow.dismiss();
        } else if (id == R.id.btn_save) {
            submitPathology();
        }
    }

    private void submitPathology() {
        List<String> urlList = imageAdapter.getItems();
        // Saving is refused with no images. The message depends on checkType: "BINGLI" gets the
        // pathology-sheet wording, and any other type gets the other-report wording.
        if (urlList == null || urlList.isEmpty()) {
            if (TextUtils.equals(checkType, "BINGLI"))
                ToastUtil.show(getContext(), "请至少上传一张病理单");
            else
                ToastUtil.show(getContext(), "请至少上传一张其他报告单");
            return;
        }

        // Builds a comma-separated list: ["a","b"] gives "a,b," and the trailing comma is then cut
        // to "a,b".
        String images = "";
        for (String url : urlList) {
            images += url + ",";
        }

        if (images.endsWith(",")) {
            images = images.substring(0, images.length() - 1);
        }

        Calendar calendar = Calendar.getInstance();
        CheckListFactor checkListFactor = CheckRecordController.createFactor(checkType, images, calendar.getTime());
        // The sync is started with null arguments and no listener, so the detail screen opens and
        // the activity finishes without waiting for its result.
        ArchiveManager.getInstance().getCheckListModule().getCacheControllerImpl().synchronize(null, null, null);
        PathologyDetalActivity.start(getContext(), checkListFactor, true);
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case 103:
                if (data == null) return;
                String url = data.getStringExtra("url");
                if (!TextUtils.isEmpty(url)) {
                    imageAdapter.removeItem(url);
                }
                break;
            case PictureConfig.CHOOSE_REQUEST:// 图片选择
                // Picked media are uploaded only when the device is online; offline, the selection
                // is dropped after a toast.
                if (NetworkUtils.isConnected(getActivity())) {
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    imageController.upload(selectList);
                } else {
                    Toast.makeText(getContext(), R.string.error_net_connect, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
