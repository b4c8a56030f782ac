/*
 * Lets the user add an image-based karte by choosing a type and a date, attaching up to nine
 * pictures, adding a remark and submitting. The type starts from the "type" argument and is kept
 * in KarteImageController; the wheel dialog changes it and submission reads it back. Picked
 * pictures go from onActivityResult to the controller's upload, and URLs given to addImage are
 * appended to imageUrls, which the grid adapter shows. Previewing a picture can return a URL
 * through request code 103, and that URL is removed. submitKarte joins the URLs, saves them with
 * the date and remark, and closes the host activity with the type as its result.
 */
package com.sellarel.cloud.karte.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.luck.picture.lib.PictureSelector;
import com.sellarel.cloud.archive.PictureActivity;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.karte.adapter.KarteImageAdapter;
import com.sellarel.cloud.karte.api.KarteApi;
import com.sellarel.cloud.karte.presenter.KarteImageController;
import com.sellarel.cloud.karte.ui.AddKarteContainerActivity;
import com.sellarel.cloud.rx.CloudSubscriber;
import com.sellarel.cloud.widget.DateTimePickers;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.image.AbsImageMultipleView;
import com.sellarel.mcloud.image.ImageSelector;
import com.sellarel.mcloud.kidney.databinding.FragmentAddFingerKarteBinding;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.util.AccountHelper;
import com.sellarel.subscribe.model.ConsultSettings;
import com.sellarel.widget.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AddFingerKarteFragment extends BaseFragment implements View.OnClickListener {

    private Account account;

    FragmentAddFingerKarteBinding binding;

    AddKarteContainerActivity activity;

    private List<String> titles;

    private KarteImageAdapter imageAdapter;

    // 图片控制器
    private KarteImageController imageController;

    /**
     * Ordered, duplicate-free list of picture URLs; the adapter shows it, the preview screen
     * receives it, and submitKarte joins it in this order.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();

    private AccountHelper accountHelper;

    /**
     * Year, zero-based month and day of month from Calendar at view creation, handed to
     * DateTimePickers.pickDate as the starting date.
     */
    private int[] date = new int[3];

    public static AddFingerKarteFragment newInstance(int type) {
        AddFingerKarteFragment fragment = new AddFingerKarteFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to any other activity throws ClassCastException; activity is later used for
        // the grid, the preview intent, the progress dialog and the result.
        this.activity = (AddKarteContainerActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = (FragmentAddFingerKarteBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_add_finger_karte, container, false);

        int type = getArguments().getInt("type");
        // Clamps the argument into 1..4, so 0 becomes 1 and 7 becomes 4.
        if (type < 1) {
            type =1;
        }
        if(type >4){
            type = 4;
        }

        // The order matters because a type shows the title at index type % 4: types 1 to 3 use
        // their own index and type 4 uses index 0.
        titles = new ArrayList<>();
        titles.add(getString(R.string.karte_outpatient_note));
        titles.add(getString(R.string.karte_operation_note));
        titles.add(getString(R.string.karte_discharge_summary));
        titles.add(getString(R.string.karte_other_note));

        Calendar calendar = Calendar.getInstance();
        date[0] = calendar.get(Calendar.YEAR);
        date[1] = calendar.get(Calendar.MONTH);
        date[2] = calendar.get(Calendar.DAY_OF_MONTH);
        this.binding.dateText.setText(DateFormat.format("yyyy-MM-dd",new Date(calendar.getTimeInMillis())));

        // For example type 2 gives 2 % 4 = 2, the discharge summary, and type 4 gives 0, the
        // outpatient note.
        this.binding.typeText.setText(titles.get(type % titles.size()));

        bindListeners();

        initImageList();

        this.account = AccountProxy.getInstance().getCurrentAccount();
        // The controller is built with the account, so account is read first; the type can only be
        // set once the controller exists.
        initImageController();
        this.imageController.setType(type);
        this.accountHelper = new AccountHelper(this.account);
        return binding.getRoot();
    }

    private void initImageController() {
        this.imageController = new KarteImageController(new AbsImageMultipleView<ConsultSettings>(getContext()) {

            @Override
            public void addImage(List<ConsultSettings> resultList, ConsultSettings result) {
                // A URL already in the list is skipped, so the same picture reported twice adds
                // one entry.
                if (!imageUrls.contains(result.getUrl())) {
                    imageUrls.add(result.getUrl());
                    imageAdapter.setImages(imageUrls);
                }
            }

            @Override
            protected void onDialogCancel(DialogInterface dialogInterface) {
                // The anonymous view is created before imageController is assigned, so the field
                // can still be null here.
                if (imageController != null) {
                    imageController.reset();
                }
            }


        }, this.account);
        this.imageController.observeLifecycle(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results leave the list and the controller untouched.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case 103://应该删除哪个图片的，然后adapter再去更新
                // The preview screen returns the URL to delete; an unknown URL removes nothing,
                // and the adapter is refreshed either way.
                if (data == null) return;
                String url = data.getStringExtra("url");
                if (!(imageUrls.indexOf(url) < 0)) {
                    imageUrls.remove(url);
                }
                imageAdapter.setImages(imageUrls);
                break;
            case 188:

                // Result of the multiple picture selector: the picked media list goes to the
                // controller's upload.
                imageController.upload(PictureSelector.obtainMultipleResult(data));
                break;
        }
    }

    private void bindListeners() {
        binding.typeSelector.setOnClickListener(this);
        binding.dateSelector.setOnClickListener(this);
        binding.submitButton.setOnClickListener(this);
    }

    private void initImageList() {

        imageAdapter = new KarteImageAdapter(true);
        // Five columns per row.
        binding.imageList.setLayoutManager(new GridLayoutManager(activity, 5));
        binding.imageList.setAdapter(imageAdapter);
        imageAdapter.setOnAddClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty tag marks the add cell; any other tag is the URL of an attached
                // picture, which opens the preview.
                String imageUrl = (String) v.getTag();
                if (TextUtils.isEmpty(imageUrl)) {
                    if (imageUrls.size() >= 9) {
                        ToastUtil.show(getContext(), getString(com.sellarel.mchat.R.string.picture_over_flow_fail, 9));
                    } else {
                        // Allows only the remaining slots, e.g. with 4 pictures attached up to 5
                        // more can be picked.
                        ImageSelector.startMultipleSelector(AddFingerKarteFragment.this,
                                0,
                                Math.max(9 - imageUrls.size(), 0),
                                true);
                    }
                } else {
                    openPicturePreview(imageUrl);
                }
            }
        });
    }

    private void openPicturePreview(String imageUrl) {
        Intent intent = new Intent(activity, PictureActivity.class);
        // The clicked URL and the full list are passed so the preview can return a URL on request
        // code 103.
        intent.putExtra("del", "");
        intent.putExtra("url", imageUrl);
        intent.putStringArrayListExtra("img_url_list", imageUrls);
        startActivityForResult(intent, 103);
    }

    private void showWheelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.wheel_select_dialog, null);
        final WheelView w = (WheelView) view.findViewById(R.id.wv_musd_medicine_unit);
        w.setItems(titles);
        // Preselects the row with the same type % 4 mapping used for the title.
        w.setSelection(imageController.getType() % titles.size());
        builder.setPositiveButton(getString(com.sellarel.subscribe.R.string.public_submit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String typeStr = w.getSelectedItem();

                // Reverse mapping: index 0 becomes type 4 and 1 to 3 stay, so opening and
                // confirming without a change keeps the type.
                imageController.setType(w.getSelectedIndex() == 0 ? 4 : w.getSelectedIndex());

                binding.typeText.setText(typeStr);
            }

        });
        builder.setView(view).setTitle(R.string.karte_type_title);
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        if (v == binding.typeSelector) {
            showWheelDialog();
        } else if (v == binding.dateSelector) {
            DateTimePickers.pickDate(getActivity(), binding.dateText, date,"-");
        } else if (v == binding.submitButton) {
            submitKarte();
        }
    }

    private void submitKarte() {
        // The token is read from AccountProxy again at submit time instead of from the stored
        // account.
        String accessToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
        String time = binding.dateText.getText().toString().trim();
        String remark = binding.remarkInput.getText().toString().trim();
        String urls = "";
        // Joins with commas and trims the last one, e.g. [a, b] gives "a,b," then "a,b"; no
        // pictures gives an empty string.
        for(String s:imageUrls){
            urls+=s+",";
        }
        if(urls.endsWith(",")){
            urls = urls.substring(0,urls.length()-1);
        }
        // A progress dialog is shown during the save; on success the type goes back to the caller
        // and the host activity finishes.
        KarteApi.saveKarte(accessToken,time,imageController.getType(),remark,urls).subscribe(new CloudSubscriber<TaskResult>(activity,new CustomDialogProgress(activity)) {
            @Override
            public void onNext(TaskResult taskResult) {
                Intent data = new Intent();
                data.putExtra("type",imageController.getType());
                activity.setResult(Activity.RESULT_OK,data);
                activity.finish();
            }
        });
    }
}
