/*
 * Shows one custom check record, looked up by the measure UID in the arguments: its origin, item,
 * date, check items, readme and images. The left and right arrows replace currentFactor with the
 * controller's previous or next CUSTOM record and rebind the views. checkTypeOrder is passed to
 * those lookups and also decides whether bindFactor sets the toolbar title. The doctor row asks
 * the server for a share link and opens ServiceActivity with it. confirmDelete removes the record
 * and moves to a neighbour, or closes the activity when none is left.
 */
package com.sellarel.cloud.archive.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.cloud.archive.CustomCheckHistoryDetailAvtivity;
import com.sellarel.cloud.archive.PictureActivity;
import com.sellarel.cloud.archive.adapter.CheckFactorAdapter;
import com.sellarel.cloud.archive.adapter.OtherCheckImgAdapter;
import com.sellarel.cloud.archive.controller.CheckListController;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.share.api.ShareBean;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;
import com.sellarel.mcloud.kidney.databinding.FragmentCustomHistoryListBinding;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.rx.ProgressSubScribe;
import com.sellarel.subscribe.ServiceActivity;
import com.sellarel.widget.FullyLinearLayoutManager;
import com.sellarel.widget.recyclerview.listener.OnItemClickListener;

import java.util.Date;

public class CustomCheckHistoryFragment extends BaseFragment implements View.OnClickListener {

    FragmentCustomHistoryListBinding binding;
    /**
     * Set in onAttach; bindFactor calls it to set the toolbar title.
     */
    CustomCheckHistoryDetailAvtivity hostActivity;

    /**
     * Record now on screen. If the lookup by UID returns null, nothing is bound, and sharing and
     * navigation stop early.
     */
    CheckListFactor currentFactor;
    CheckListController controller;
    CheckFactorAdapter itemAdapter;
    OtherCheckImgAdapter imageAdapter;

    private String measureUID = "";
    private boolean checkTypeOrder = true;

    /**
     * The three values are read back in onCreateView and initDoctorVisibility under these same
     * keys.
     */
    public static CustomCheckHistoryFragment newInstance(String uid, boolean isTypeOrder, boolean isFromNearCheck) {
        CustomCheckHistoryFragment fragment = new CustomCheckHistoryFragment();
        Bundle args = new Bundle();
        args.putString("measureUID", uid);
        args.putBoolean("checktype_order", isTypeOrder);
        args.putBoolean("is_from_nearcheck", isFromNearCheck);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any other host.
        hostActivity = (CustomCheckHistoryDetailAvtivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_custom_history_list, container, false);
        measureUID = getArguments().getString("measureUID");
        // Read without a default, so a missing key gives false, not the field's initial true.
        checkTypeOrder = getArguments().getBoolean("checktype_order");
        controller = new CheckListController();
        controller.setAccount(AccountProxy.getInstance().getCurrentAccount());
        // The record is read for the current account set on the line above.
        currentFactor = controller.getFactor(measureUID);
        initDoctorVisibility();
        // Adapters must exist before initListeners registers on imageAdapter and before
        // bindFactor fills both.
        initAdapters();
        initListeners();
        bindFactor(currentFactor);
        return binding.getRoot();
    }

    private void initAdapters() {
        imageAdapter = new OtherCheckImgAdapter();
        // Images here are view only, so the add tile is hidden.
        imageAdapter.setShowAdd(false);
        binding.rvImages.setLayoutManager(new GridLayoutManager(getContext(), 4));
        binding.rvImages.setAdapter(imageAdapter);

        itemAdapter = new CheckFactorAdapter(R.layout.item_checklist_detail);
        binding.rvItems.setLayoutManager(new FullyLinearLayoutManager(getContext()));
        binding.rvItems.setAdapter(itemAdapter);
    }


    private void initDoctorVisibility() {
        // When opened from the near check path, the doctor share row is hidden.
        if (getArguments().getBoolean("is_from_nearcheck", false)) {
            binding.llDoctor.setVisibility(View.GONE);
        } else {
            binding.llDoctor.setVisibility(View.VISIBLE);
        }

    }

    private void bindFactor(CheckListFactor factor) {
        // A null record leaves the views as they were.
        if (factor == null) {
            return;
        }
        binding.tvOrigin.setText(factor.getValueOrigin());
        binding.tvItemLabel.setText(factor.getItemLabel());
        binding.tvDate.setText(formatDate(factor.getValueDate()));
        itemAdapter.setItems(factor.getCheckItemList());
        // An empty or null readme shows the placeholder text instead of the readme block.
        if (TextUtils.isEmpty(factor.getReadme())) {
            binding.layoutReadme.setVisibility(View.GONE);
            binding.tvNoReadme.setVisibility(View.VISIBLE);
        } else {
            binding.tvNoReadme.setVisibility(View.GONE);
            binding.layoutReadme.setVisibility(View.VISIBLE);
            binding.tvReadme.setText(factor.getReadme());
        }
        if (factor.getFileImgUrls() == null || factor.getFileImgUrls().isEmpty()) {
            // When the new record has no images, the grid is hidden but the adapter keeps its
            // previous list.
            binding.rvImages.setVisibility(View.GONE);
        }else {
            binding.rvImages.setVisibility(View.VISIBLE);
            imageAdapter.setImages(new java.util.ArrayList<>(factor.getFileImgUrls()));
        }

        // Applies only when not in type order. A value type found in getExcludedTypes gets its own
        // type name as title; any other type gets the fixed title and shows layoutOther.
        if(!checkTypeOrder){
            if (controller.getExcludedTypes().contains(factor.getValueType())){
                hostActivity.setToolBarTitle(factor.getTypeName());
                binding.layoutOther.setVisibility(View.GONE);
            }else{
                hostActivity.setToolBarTitle("\u5176\u4ed6");
                binding.layoutOther.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Converts a stored value date to display form; a parse failure or any other exception gives
     * an empty string.
     */
    public String formatDate(String date) {
        try {
            Date date1 = DateUtils.VALUE_DATE_FORMAT.parse(date);
            return DateUtils.DISPLAY_DATE_FORMAT.format(date1);
        } catch (Exception e) {
            // 不处理的话就为空
            return "";
        }
    }

    private void initListeners() {
        binding.rlLeft.setOnClickListener(this);
        binding.rlRight.setOnClickListener(this);
        binding.llDoctor.setOnClickListener(this);
        imageAdapter.addClickListeners(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                if (view.getId() == R.id.iv_img) {
                    openPicture(imageAdapter.getImages().get(position));
                }
            }
        });
    }


    private void openPicture(String url) {
        Intent intent = new Intent(getContext(), PictureActivity.class);
        // "del" set to "N" opens the viewer read only; nothing in this fragment handles request
        // code 101.
        intent.putExtra("del", "N");
        intent.putExtra("url", url);
        intent.putStringArrayListExtra(
            "img_url_list", imageAdapter.getImages());
        startActivityForResult(intent, 101);
    }

    @Override
    public void onClick(View v) {
        // The left arrow steps through findPrevious (showPrevious) and the right arrow through
        // findNext (showNext).
        int id = v.getId();
        if (id == R.id.ll_doctor) {
            shareReport();
        } else if (id == R.id.rl_left) {
            showPrevious();
        } else if (id == R.id.rl_right) {
            showNext();
        }
    }

    private void shareReport() {
        int itemId;

        if (currentFactor == null) {
            return;
        }
        // Uses the record's own ID when it has one. Otherwise the record is read again by measure
        // UID, because the stored copy may hold an ID the in-memory one lacks. If there is still
        // no positive ID, a sync starts, a toast is shown and sharing stops.
        if(currentFactor.getRecordID() != null) {
            itemId = currentFactor.getRecordID();
        }else {
            Integer temp = controller.getFactor(currentFactor.getMeasureUID()).getRecordID();
            if (temp != null &&temp > 0){
                itemId = temp;
            }else{
                controller.synchronize(null, null, null);
                ToastUtil.show(getContext(), "\u6570\u636e\u4e0a\u4f20\u4e2d\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5");
                return;
            }

        }
        // Requests a share link with the account's access token; the subscription is registered
        // through addSubscription.
        addSubscription (controller.shareFactor(controller.getAccount().getAccessToken(), itemId)
            .subscribe(new ProgressSubScribe(getActivity(), "") {
                @Override
                public void onNext(Object o) {
                    // The emitted object is cast to ShareBean; its url and dataId go into the
                    // account bundle with type 1 to open ServiceActivity.
                    onShareLoaded((ShareBean) o);
                }

                public void onShareLoaded(ShareBean shareBean) {
                    super.onNext(shareBean);
                    Bundle args = AccountProxy.getInstance().buildBundle();
                    args.putString("url", shareBean.url);
                    args.putString("dataid", shareBean.dataId);
                    args.putInt(ServiceActivity.typeKey, 1);
                    ServiceActivity.start(getContext(), args);
                }
            }));
    }

    /**
     * Steps through findPrevious. A null result means there is no neighbour that way, so the
     * current record is kept and a toast is shown.
     */
    private void showPrevious() {
        // Kept so that a failed lookup can restore the record still on screen.
        CheckListFactor old = currentFactor;
        // With no record shown there is nothing to step from, so the end-of-list toast appears.
        if (currentFactor == null) {
            ToastUtil.show(getContext(), "\u5df2\u7ecf\u662f\u6700\u540e\u4e00\u6761\u8bb0\u5f55\u4e86");
            return;
        }
        currentFactor = controller.findPrevious("CUSTOM", currentFactor, checkTypeOrder);
        if (currentFactor == null) {
            currentFactor = old;
            ToastUtil.show(getContext(), "\u5df2\u7ecf\u662f\u6700\u540e\u4e00\u6761\u8bb0\u5f55\u4e86");
            return;
        }
        bindFactor(currentFactor);
    }

    /**
     * Same pattern as showPrevious but through findNext.
     */
    private void showNext() {
        CheckListFactor old = currentFactor;
        if (currentFactor == null) {
            ToastUtil.show(getContext(), "\u5df2\u7ecf\u662f\u6700\u65b0\u4e00\u6761\u8bb0\u5f55\u4e86");
            return;
        }
        currentFactor = controller.findNext("CUSTOM", currentFactor, checkTypeOrder);
        if (currentFactor == null) {
            currentFactor = old;
            ToastUtil.show(getContext(), "\u5df2\u7ecf\u662f\u6700\u65b0\u4e00\u6761\u8bb0\u5f55\u4e86");
            return;
        }
        bindFactor(currentFactor);
    }

    public void confirmDelete() {
        new AlertDialog.Builder(getContext())
            .setTitle("\u63d0\u793a")
            .setMessage("\u786e\u5b9a\u8981\u5220\u9664\u8be5\u62a5\u544a\u5355\u5417\uff1f")
            .setPositiveButton("\u786e\u5b9a",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // No completion listener is passed, and reloadCurrent runs right after
                        // with the deleted record as the anchor for findNext and findPrevious.
                        controller.deleteFactor(currentFactor, (OnCompleteListener) null);
                        reloadCurrent();
                        dialog.dismiss();
                    }
                })
            .setNegativeButton("\u53d6\u6d88",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
            .show();
    }

    /**
     * After a delete, tries the findNext neighbour first, then the findPrevious one. If neither
     * exists, the host activity is closed.
     */
    private void reloadCurrent(){
        CheckListFactor old;
        old = currentFactor;
        // Example: deleting the last record in findNext order finds no next record, so
        // findPrevious is tried; deleting the only record finds neither, and the host closes.
        currentFactor = controller.findNext("CUSTOM", currentFactor, checkTypeOrder);
        //如果至后则尝试向前。
        if (currentFactor != null){
            bindFactor(currentFactor);
            return;
        }else{
            // Restored because findPrevious needs the deleted record as its anchor, not null.
            currentFactor = old;
        }


        currentFactor = controller.findPrevious("CUSTOM", currentFactor, checkTypeOrder);
        if (currentFactor != null){
            bindFactor(currentFactor);
            return;
        }else if (currentFactor == null){
            getActivity().finish();
        }
    }
}
