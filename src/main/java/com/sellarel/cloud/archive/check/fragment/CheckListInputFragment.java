/*
 * Form for adding one check record to the current checklist module. It loads the module's factor
 * items into the factor list and recently used hospital names from the cache into a tag list. Date
 * and time come from pickers, and images are picked and uploaded through CheckListImageController.
 * The host activity's action-bar "保存" button calls saveFactor, which checks the remark length,
 * stores the hospital name, creates the record and synchronizes it. On success it opens the detail
 * screen with the server's record id. The host must be a CheckListContainerActivity, and module is
 * read in onAttach because onCreateView needs its id.
 */
package com.sellarel.cloud.archive.check.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.sellarel.cloud.archive.ArchiveManager;
import com.sellarel.cloud.archive.CheckListContainerActivity;
import com.sellarel.cloud.archive.CheckListDetailActivity;
import com.sellarel.cloud.archive.PictureActivity;
import com.sellarel.cloud.archive.adapter.CheckListAddAdapter;
import com.sellarel.cloud.archive.adapter.TextTagAdapter;
import com.sellarel.cloud.archive.adapter.OtherCheckImgAdapter;
import com.sellarel.cloud.archive.controller.CheckRecordController;
import com.sellarel.cloud.archive.factor.CheckListModule;
import com.sellarel.cloud.archive.presenter.CheckListImageController;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.rx.CloudSubscriber;
import com.sellarel.cloud.widget.DateTimePickers;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.fragment.ClickDialogFragment;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.framework.util.SchedulerTransformer;
import com.sellarel.framework.util.StringUtil;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.cache.CacheDataStore;
import com.sellarel.mcloud.data.bean.dbtable.CacheData;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;
import com.sellarel.mcloud.image.AbsImageMultipleView;
import com.sellarel.mcloud.image.ImageSelector;
import com.sellarel.mcloud.kidney.databinding.FragmentChecklistInputBinding;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.rx.EmptySubscriber;
import com.sellarel.mcloud.util.AccountHelper;
import com.sellarel.widget.SimpleItemDecoration;
import com.sellarel.widget.recyclerview.FullyGridLayoutManager;
import com.sellarel.widget.recyclerview.listener.OnItemClickListener;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Func1;

public class CheckListInputFragment extends BaseFragment implements CheckListImageController.Callback {
    private CheckListAddAdapter addAdapter;
    private CheckListModule module;

    private AccountHelper accountHelper;

    FragmentChecklistInputBinding binding;
    CheckListContainerActivity activity;

    private OtherCheckImgAdapter pictureAdapter;

    private CheckListImageController imageController;
    private ClickDialogFragment popupDialog;

    /**
     * Most recently used hospital last; saveRecentName trims it to at most 3 entries.
     */
    private List<String> recentNames = new ArrayList<>();
    /**
     * Cache row holding the recent names; null until it is loaded, or created by the first save.
     */
    private CacheData cacheData;

    /**
     * date holds year, month and day, and time holds hour, minute and second, in the order
     * saveFactor passes them to Calendar.set.
     */
    private int[] date = new int[3];
    private int[] time = new int[3];

    /**
     * Shared by both cell kinds of the picture grid: the add cell opens the bottom popup, and an
     * image cell previews the image at that position.
     */
    OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, RecyclerView.ViewHolder holder,
                      int position) {
            int id = view.getId();
            if (id == R.id.iv_add) {// 添加图片
                showPopup();
            } else if (id == R.id.iv_img) {// 预览图片
                showPicture(pictureAdapter.getImages().get(position));
            }
        }
    };

    public static CheckListInputFragment newInstance(String moduleId) {
        Bundle args = new Bundle();
        args.putString("key_module_id", moduleId);
        CheckListInputFragment fragment = new CheckListInputFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        activity = (CheckListContainerActivity) context;
        // Set here so that setupImageController, which runs from onCreateView, can use
        // module.getId().
        module = ArchiveManager.getInstance().getCheckListModule();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_checklist_input, container, false);
        setupImageController();
        return binding.getRoot();
    }

    private void setupImageController() {
        imageController = new CheckListImageController(this,
                new AbsImageMultipleView<String>(getContext()) {
                    @Override
                    protected void onDialogCancel(DialogInterface dialog) {
                        if (imageController != null) {
                            imageController.reset();
                        }
                    }

                    @Override
                    public void addImage(List<String> imagePaths, String path) {
                        pictureAdapter.addImage(path);
                    }

                }, AccountProxy.getInstance().getCurrentAccount(), module.getId());
        imageController.observeLifecycle(this);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run before the factor load can complete, because the load callback fills
        // addAdapter, which initViews creates.
        initViews();
        loadRuleItems();
        loadRecentNames();

        // The title and save button belong to the host activity's action bar, so they are looked
        // up through getActivity().
        TextView title = (TextView) getActivity().findViewById(R.id.actionbar_title);
        title.setText("添加" + module.getName());

        TextView rightButton = (TextView) getActivity().findViewById(R.id.actionbar_right_text);
        rightButton.setText("保存");
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveFactor();
            }
        });
    }

    /*加载监测引导项*/
    private void loadRuleItems() {
        // The loaded factors go both to the image controller and to the factor list adapter,
        // together with the module.
        addSubscription(CheckRecordController.loadFactors(module.getId())
                .subscribe(new CloudSubscriber(getContext()) {
                    @Override
                    public void onNext(Object checkFactors) {
                        onFactorsLoaded((List<CheckListFactor.CheckFactor>) checkFactors);
                    }

                    public void onFactorsLoaded(List<CheckListFactor.CheckFactor> factors) {
                        imageController.setCheckFactors(factors);
                        addAdapter.setData(factors, module);
                    }
                }));
    }

    private void loadRecentNames() {
        // Looks the row up by account id, type "check" and subtype "check_hospt", the same keys
        // saveRecentName uses when it creates the row.
        CacheDataStore.find(AccountProxy.getInstance().getCurrentAccount().getId(), "check",
                "check_hospt")
                .compose(SchedulerTransformer.schedulerTransformer())
                .subscribe(new EmptySubscriber() {
                    @Override
                    public void onNext(Object cacheData) {
                        super.onNext(cacheData);
                        onCacheLoaded((CacheData) cacheData);
                    }

                    public void onCacheLoaded(CacheData cacheData) {
                        CheckListInputFragment.this.cacheData = cacheData;
                        List<String> items = (List<String>) CacheData.convert(CheckListInputFragment.this.cacheData);
                        // Names are appended to recentNames and the tag list gets its adapter only
                        // when the cache yields a list.
                        if (items != null) {
                            recentNames.addAll(items);
                            TextTagAdapter adapter = new TextTagAdapter(recentNames);
                            binding.flowHospitals.setAdapter(adapter);
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initViews() {
        // Kept if it already exists, so factors set earlier survive a recreated view.
        if (addAdapter == null) {
            addAdapter = new CheckListAddAdapter(getActivity());
        }

        accountHelper = new AccountHelper(AccountProxy.getInstance().getCurrentAccount());

        DateTimePickers.fillCurrentDateHourMinute(binding.tvDate, binding.tvTime, date, time);
        // The helper fills date plus hour and minute; seconds are taken from the clock so that
        // time[2] has a value for Calendar.set in saveFactor.
        time[2] = Calendar.getInstance().get(Calendar.SECOND);

        binding.rvFactors.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.rvFactors.addItemDecoration(new SimpleItemDecoration(getContext()));
        binding.rvFactors.setNestedScrollingEnabled(false);
        binding.rvFactors.setHasFixedSize(false);
        binding.rvFactors.setAdapter(addAdapter);

        if (module == null) return;

        pictureAdapter = new OtherCheckImgAdapter();
        binding.rvPictures.setLayoutManager(new FullyGridLayoutManager(getContext(), 4));
        binding.rvPictures.setAdapter(pictureAdapter);
        pictureAdapter.addClickListeners(itemClickListener);

        // If the name list is showing, focus moves to focusHolder, and the hospital field's focus
        // listener hides the list. Otherwise focusing the hospital field makes the listener show
        // it.
        binding.ivArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (binding.flowHospitals.getVisibility() == View.VISIBLE) {
                    binding.focusHolder.requestFocus();
                } else {
                    binding.etHospital.requestFocus();
                }
            }
        });

        binding.etHospital.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The list opens only when there are recent names. Any other focus change hides it
                // and restores the right arrow.
                if (hasFocus && recentNames != null && recentNames.size() > 0) {
                    if (binding.flowHospitals.getVisibility() == View.GONE) {
                        binding.flowHospitals.setVisibility(View.VISIBLE);
                        binding.ivArrow.setImageResource(R.drawable.zlrecord_greenarrow_down);
                    }
                } else if (binding.flowHospitals.getVisibility() == View.VISIBLE) {
                    binding.flowHospitals.setVisibility(View.GONE);
                    binding.ivArrow.setImageResource(R.drawable.arrow_right_color);
                }
            }
        });

        /*时间选择*/
        binding.layoutDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateTimePicker();
            }
        });

        binding.tvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker();
            }
        });

        binding.flowHospitals.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Tapping a tag copies that recent name into the hospital field.
                binding.etHospital.setText(recentNames.get(position));
                return true;
            }
        });
    }

    /*保存监测数据*/
    private void saveFactor() {
        if (addAdapter == null) return;

        String institution = binding.etHospital.getText().toString().trim();
        if (TextUtils.isEmpty(institution)) institution = "";

        List<CheckListFactor.CheckFactor> factors = addAdapter.getFactors();
        Calendar calendar = Calendar.getInstance();
        // Builds the record time from the picker arrays, using date[0..2] as year, month and day
        // and time[0..2] as hour, minute and second.
        calendar.set(date[0], date[1], date[2], time[0], time[1], time[2]);
        String remark = binding.etRemark.getText().toString().trim();

        // The remark is limited to 250 by StringUtil.getByteLength; per the toast text, a Chinese
        // character counts as two.
        int count = StringUtil.getByteLength(remark);
        if (count > 250) {
            ToastUtil.show(getContext(), "备注总长度不得超过250（1个汉字占2个英文字母长度）。");
            return;
        }

        String pictures = pictureAdapter.joinImages();

        // The hospital name is stored before synchronizing, so it is kept even if the sync fails.
        saveRecentName(institution);

        final CheckListFactor checkListFactor = CheckRecordController.createCheckList(factors, pictures, institution, calendar
                .getTime(), module.getId(), remark);

        ArchiveManager.getInstance().getCheckListModule().getCacheControllerImpl().synchronize(
                new CustomDialogProgress(getContext(), "正在保存，请稍候……"), null, new TaskListener() {
                    @Override
                    public void onPostExecute(int taskId, TaskResult result) {
                        super.onPostExecute(taskId, result);
                        // A non-zero error code shows a toast and opens the detail screen with the
                        // record as created locally, without a server record id. The activity
                        // stays open in that case.
                        JsonResponse jsonResponse = (JsonResponse) result;
                        if (jsonResponse.getErrorCode() != 0) {
                            ToastUtil.show(getContext(), "检验单同步失败，请检查网络");
                            CheckListDetailActivity.start(getContext(), checkListFactor);
                        } else {
                            JSONObject object = jsonResponse.getJson();
                            // On success, the "down" array is scanned for the row whose measureuid
                            // equals this record's. Its recordid is copied in before the detail
                            // screen opens, and the scan stops at that first match. With no match,
                            // or on a JSONException, no detail screen opens, but the activity
                            // still finishes.
                            if (object.has("down")) {
                                try {
                                    JSONArray array = object.getJSONArray("down");
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject row = array.getJSONObject(i);
                                        if (row.has("measureuid")) {
                                            String key = row.getString("measureuid");
                                            if (TextUtils.equals(checkListFactor.getMeasureUID(), key)) {
                                                if (row.has("recordid")) {
                                                    Integer id = row.getInt("recordid");
                                                    checkListFactor.setRecordID(id);
                                                    CheckListDetailActivity.start(getContext(), checkListFactor);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            getActivity().finish();
                        }
                    }
                });
    }

    /*保存最近使用的医院*/
    private void saveRecentName(String name) {
        if (TextUtils.isEmpty(name)) return;

        // Remove-then-add moves a repeated name to the end, and the oldest is dropped past 3. From
        // [A,B,C], saving B gives [A,C,B]; saving D then gives [A,C,B,D], trimmed to [C,B,D].
        recentNames.remove(name);
        recentNames.add(name);

        if (recentNames.size() > 3) {
            recentNames.remove(0);
        }

        // A new row uses the same account id, type and subtype that loadRecentNames searches by.
        if (cacheData == null) {
            cacheData = new CacheData();
            cacheData.setSyncId(AccountProxy.getInstance().getCurrentAccount().getId());
            cacheData.setType("check");
            cacheData.setSubType("check_hospt");
        }

        cacheData.save(recentNames);
        // After the save, the stored row is read back and its id copied into cacheData, so later
        // saves carry that row's id.
        CacheDataStore.save(cacheData).map(new Func1<Boolean, Boolean>() {
            @Override
            public Boolean call(Boolean aBoolean) {
                CacheData newCacheData = CacheDataStore.findCache(AccountProxy.getInstance().getCurrentAccount().getId(), "check",
                        "check_hospt");
                if (newCacheData != null) {
                    cacheData.setId(newCacheData.getId());
                }
                return aBoolean;
            }
        }).compose(SchedulerTransformer.schedulerTransformer()).subscribe(new EmptySubscriber());
    }

    private void showDateTimePicker() {
        DateTimePickers.pickDateTime(getActivity(), binding.tvDate, binding.tvTime, date, time);
    }

    private void showTimePicker() {
        // Same picker as the time field, but with no date view passed, so only the time view is
        // updated.
        DateTimePickers.pickTime(getActivity(), binding.tvTime, null, date, time);
    }

    //显示底部弹框
    private void showPopup() {
        // Bottom dialog with the select and cancel buttons. Select opens the multi-image selector,
        // limited to 3 minus the current image count and floored at 0: with 1 image the user may
        // pick 2 more.
        popupDialog =
                ClickDialogFragment.newInstance(R.layout.pic_multiple_select_pop_window,
                        new int[]{
                                R.id.tv_select_pic,
                                R.id.tv_call_off
                        })
                        .setDefaultClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int id = v.getId();
                                if (id == R.id.tv_select_pic) {
                                    ImageSelector.startMultipleSelector(CheckListInputFragment.this, 0, Math.max(0, 3 - pictureAdapter.getImages()
                                            .size()), true);
                                } else if (id == R.id.tv_call_off) {
                                    popupDialog.dismiss();
                                }
                            }
                        });
        popupDialog.show(getChildFragmentManager(), "BottomFragment");
    }

    private void showPicture(String url) {
        Intent intent = new Intent(getContext(), PictureActivity.class);
        intent.putExtra("del", "Y");
        intent.putExtra("url", url);
        intent.putStringArrayListExtra("img_url_list", pictureAdapter.getImages());
        // Request 103 comes back to onActivityResult, which removes the returned url from the
        // picture grid.
        startActivityForResult(intent, 103);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case PictureConfig.CHOOSE_REQUEST:// 图片选择
                // Unlike the pathology screen, the upload here starts without a network check.
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                imageController.upload(selectList);
                break;
            case 103:
                if (data == null) return;
                String url = data.getStringExtra("url");
                pictureAdapter.removeImage(url);
                break;
        }
    }

}
