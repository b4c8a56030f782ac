/*
 * Builds the screen for adding a custom check record from a hospital field, a check item field, a
 * remark, a record date and up to three images. After reading the current account, a
 * CheckListPresenter loads history and calls showHospitalHistory and showItemHistory. Their lists
 * feed tag rows that appear under the two fields while they have focus. Chosen images go through
 * CustomAddCheckImageController, which hands each path back to imageAdapter. save reads the
 * fields, the selectedDate array shared with the date picker and the adapter's images, creates the
 * record, opens its detail screen and closes the host activity.
 */
package com.sellarel.cloud.archive.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.sellarel.cloud.archive.CustomCheckHistoryDetailAvtivity;
import com.sellarel.cloud.archive.PictureActivity;
import com.sellarel.cloud.archive.adapter.TextTagAdapter;
import com.sellarel.cloud.archive.adapter.OtherCheckImgAdapter;
import com.sellarel.cloud.archive.controller.CustomAddCheckImageController;
import com.sellarel.cloud.archive.presenter.CheckListPresenter;
import com.sellarel.cloud.archive.presenter.contract.CheckListContract;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.widget.DateTimePickers;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.fragment.ClickDialogFragment;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;
import com.sellarel.mcloud.image.AbsImageMultipleView;
import com.sellarel.mcloud.image.ImageSelector;
import com.sellarel.mcloud.kidney.databinding.FragmentCustomCheckAddBinding;
import com.sellarel.mcloud.util.AccountHelper;
import com.sellarel.profile.R;
import com.sellarel.widget.recyclerview.FullyGridLayoutManager;
import com.sellarel.widget.recyclerview.listener.OnItemClickListener;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.Calendar;
import java.util.List;

public class CustomCheckAddFragment extends BaseFragment implements View.OnClickListener, CheckListContract.View2 {

    FragmentCustomCheckAddBinding binding;
    AccountHelper accountHelper;
    /**
     * Holds the chosen image paths; save joins them, openPicture passes them to the viewer, and
     * the picker limit counts them.
     */
    OtherCheckImgAdapter imageAdapter;
    private Account account;
    /**
     * Year, zero-based month (as Calendar.MONTH gives it) and day of the record date. It starts as
     * today and is read back by Calendar.set in save.
     */
    private int[] selectedDate=new int[3];
    CheckListContract.Presenter presenter;
    private CustomAddCheckImageController imageController;
    /**
     * Hospital and item history from the presenter; each stays null until showHospitalHistory or
     * showItemHistory delivers a non-null list, which is why the focus listener checks for null
     * before showing a tag row.
     */
    private List<String> nameSuggestions;
    private List<String> typeSuggestions;


    /**
     * A click on the add tile opens the picture source popup; a click on an image opens it in the
     * viewer with deletion allowed.
     */
    OnItemClickListener itemClickListener =
            new OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    int id = view.getId();
                    if (id == R.id.iv_add) {
                        showPicSelectPopup();
                    } else if (id == com.sellarel.mcloud.rafy.R.id.iv_img) {
                        openPicture(imageAdapter.getImages().get(position));
                    }
                }
            };
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v == binding.etHospital) {
                // The tag row shows only while the field has focus and there is at least one
                // suggestion; losing focus, or having no suggestions, hides it.
                if (hasFocus && nameSuggestions != null && nameSuggestions.size() > 0) {
                    if (binding.tagHospital.getVisibility() == View.GONE) {
                        binding.tagHospital.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (binding.tagHospital.getVisibility() == View.VISIBLE) {
                        binding.tagHospital.setVisibility(View.GONE);
                    }
                }
            } else if (v == binding.etItem) {
                if (hasFocus && typeSuggestions != null && typeSuggestions.size() > 0) {
                    if (binding.tagItem.getVisibility() == View.GONE) {
                        binding.tagItem.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (binding.tagItem.getVisibility() == View.VISIBLE) {
                        binding.tagItem.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    public static CustomCheckAddFragment newInstance() {
        CustomCheckAddFragment fragment = new CustomCheckAddFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, com.sellarel.mcloud.rafy.R.layout.fragment_custom_check_add, container, false);
        initDate();
        // initAdapter must run before initListeners, which registers the item listener on
        // imageAdapter.
        initAdapter();
        initListeners();
        // The account is read before the presenter and the image controller, which both take it.
        // That is why initImageController runs last.
        account = AccountProxy.getInstance().getCurrentAccount();
        accountHelper = new AccountHelper(account);
        // The presenter is bound to the account's id and attached before loadHistory, so the
        // history callbacks reach this view.
        presenter = new CheckListPresenter(account.getId());
        presenter.attachView(this);
        presenter.loadHistory();
        initImageController();
        return binding.getRoot();
    }

    private void initImageController() {
        imageController =
                new CustomAddCheckImageController(
                        new AbsImageMultipleView<String>(getContext()) {
                            @Override
                            protected void onDialogCancel(DialogInterface dialog) {
                                // The null check is needed because this anonymous view is built
                                // before imageController is assigned; canceling the dialog calls
                                // reset on the controller.
                                if (imageController != null) {
                                    imageController.reset();
                                }
                            }

                            @Override
                            public void addImage(List list, String path) {
                                // Only the path is used; it is appended to imageAdapter, and the
                                // list argument is ignored.
                                imageAdapter.addImage(path);
                            }
                        },
                        account);
        imageController.observeLifecycle(this);
    }

    private void initDate() {
        // Shows today's date in display format and stores the same day in selectedDate, so if the
        // picker is never touched, save uses today.
        String currentMonthAndDay = DateUtils.formatTime(System.currentTimeMillis(), DateUtils.DISPLAY_DATE_FORMAT);
        binding.tvDate.setText(currentMonthAndDay);
        Calendar cal = Calendar.getInstance();
        selectedDate[0] = cal.get(Calendar.YEAR);
        selectedDate[1] = cal.get(Calendar.MONTH);
        selectedDate[2] = cal.get(Calendar.DATE);

    }

    @Override
    public void onDestroyView() {
        // Pairs with attachView in onCreateView; after this the presenter no longer has this view
        // attached.
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results are ignored for both request codes.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case PictureConfig.CHOOSE_REQUEST:
                List<LocalMedia> localMedia = PictureSelector.obtainMultipleResult(data);
                imageController.upload(localMedia);
                // 此处不执行break，继续向下处理
            case 103:
                if (data == null) {
                    return;
                }
                String removeImageUrl = data.getStringExtra("url");
                imageAdapter.removeImage(removeImageUrl);
                break;
            default:
                break;
        }
    }

    private void initAdapter() {
        imageAdapter = new OtherCheckImgAdapter();
        // Four images per row.
        binding.rvImages.setLayoutManager(new FullyGridLayoutManager(getContext(), 4));
        binding.rvImages.setAdapter(imageAdapter);
    }

    private void initListeners() {
        binding.layoutDate.setOnClickListener(this);
        imageAdapter.addClickListeners(itemClickListener);
        binding.etHospital.setOnFocusChangeListener(focusChangeListener);
        binding.etItem.setOnFocusChangeListener(focusChangeListener);
        // Posted calls run on the main thread after onCreateView returns. Focus goes to the remark
        // field, so neither suggestion field starts focused, and both tag rows are then hidden.
        binding.etRemark.post(new Runnable() {
            @Override
            public void run() {
                binding.etRemark.requestFocus();
            }
        });
        binding.tagHospital.post(new Runnable() {
            @Override
            public void run() {
                binding.tagHospital.setVisibility(View.GONE);
            }
        });
        binding.tagItem.post(new Runnable() {
            @Override
            public void run() {
                binding.tagItem.setVisibility(View.GONE);
            }
        });
        binding.tagHospital.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // The position indexes nameSuggestions, the same list given to the tag adapter in
                // showHospitalHistory, so the chosen tag and the filled text match.
                binding.etHospital.setText(nameSuggestions.get(position));
                return true;
            }
        });
        binding.tagItem.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                binding.etItem.setText(typeSuggestions.get(position));
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == binding.layoutDate) {
            // The picker receives the same selectedDate array that save reads, not a
            // copy.
            DateTimePickers.pickDate(getContext(), binding.tvDate,selectedDate, "-");
        }
    }

    @Override
    public void showHospitalHistory(List<String> list) {
        // A null list is ignored, so the earlier suggestions and the earlier adapter stay in
        // place.
        if (list !=null ){
            nameSuggestions =list;
            binding.tagHospital.setAdapter(new TextTagAdapter(nameSuggestions)) ;
        }
    }

    @Override
    public void showItemHistory(List<String> list) {
        if (list != null) {
            typeSuggestions =list;
            TextTagAdapter tagAdapter = new TextTagAdapter(typeSuggestions) ;
            binding.tagItem.setAdapter(tagAdapter) ;
        }
    }

    private void showPicSelectPopup() {
        ClickDialogFragment.newInstance(com.sellarel.mcloud.rafy.R.layout.pic_multiple_select_pop_window,
                new int[] {com.sellarel.subscribe.R.id.tv_select_pic, com.sellarel.subscribe.R.id.tv_call_off})
                .setDefaultClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = v.getId();
                        // Only the select-pictures button starts the picker; any other id does
                        // nothing in this listener.
                        if (id != com.sellarel.mcloud.rafy.R.id.tv_from_photo_album
                                && id == com.sellarel.subscribe.R.id.tv_select_pic) {
                            int currentImageNum = imageAdapter.getImages().size();
                            // Caps the total at three images. With one image already chosen the
                            // picker allows 2 more; with three or more, Math.max clamps the count
                            // to 0.
                            int picCanAddNum = 3;
                            int needAddNum = Math.max(0, picCanAddNum -currentImageNum);
                            ImageSelector.startMultipleSelector(
                                CustomCheckAddFragment.this, 0, needAddNum ,true);
                        }
                    }
                })
                .show(getChildFragmentManager(), "BottomFragment");
    }

    public void save(){
        // Both texts are trimmed, so a field holding only spaces counts as empty.
        String name = binding.etHospital.getText().toString().trim();
        String type = binding.etItem.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            name = "";
        }
        // The check item is required: when it is empty a toast is shown and nothing is saved. An
        // empty hospital is allowed.
        if (TextUtils.isEmpty(type)){
            ToastUtil.show(getContext(),"\u68c0\u67e5\u9879\u76ee\u4e0d\u80fd\u4e3a\u7a7a" );
            return;
        }
        String reamrk = binding.etRemark.getText().toString().trim();
        String measureDateImagePath = imageAdapter.joinImages();
        Calendar calendar = Calendar.getInstance();
        // Calendar.set(year, month, day) keeps the current time of day from getInstance; only the
        // date comes from selectedDate.
        calendar.set(selectedDate[0],selectedDate[1],selectedDate[2]);
        // createFactor returns the new record, whose measure UID opens its detail screen before
        // the host activity is finished.
        CheckListFactor factor = presenter.createFactor(name,type,measureDateImagePath,reamrk,calendar.getTime());
        //到详细 activity中
        CustomCheckHistoryDetailAvtivity.start(getContext(),factor.getMeasureUID());
        getActivity().finish();
    }

    private void openPicture(String url) {
        Intent intent = new Intent(getContext(), PictureActivity.class);
        // "del" set to "Y" lets the viewer delete, and request code 103 routes its result to the
        // removal branch in onActivityResult.
        intent.putExtra("del", "Y");
        intent.putExtra("url", url);
        intent.putStringArrayListExtra(
            "img_url_list", imageAdapter.getImages());
        startActivityForResult(intent, 103);
    }
}
