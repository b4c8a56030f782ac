/*
 * Lets the user compose a consultation request for an Order passed in by Intent extras: free text
 * with a 300-character counter, image attachments, report links, up to three voice clips and a
 * chosen patient. onCreate binds the views, seeds the image list from the order's image URL and
 * calls requestConsultInfo, whose result fills the link list and drives refreshPriceView.
 * Sub-screens started for a result (image pickers, record pickers, image viewer, patient picker)
 * report back through onActivityResult, which edits the order's dataId or the image list and
 * refetches when needed. Voice-upload and image-tap notifications arrive as EventBus events,
 * registered in onStart and unregistered in onDestroy. launchInquire checks the inputs, writes
 * them into the order and passes it to InquireServiceHelper.checkOrderStatus; an OrderTypeEvent
 * then closes the screen.
 */
package com.sellarel.subscribe;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableArrayList;
import android.databinding.ObservableList;
import android.databinding.ViewDataBinding;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.sellarel.ImageLoader;
import com.sellarel.cloud.hospital.bean.HisPatientList;
import com.sellarel.cloud.hospital.patient.PatientSelector;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.framework.util.CollectionUtil;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.framework.util.ResourceUtil;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.cache.CacheDataDao;
import com.sellarel.mcloud.data.bean.java.Order;
import com.sellarel.mcloud.event.OrderTypeEvent;
import com.sellarel.mcloud.image.AbsImageMultipleView;
import com.sellarel.mcloud.image.AbsMultipleImageController;
import com.sellarel.mcloud.image.ImageSelector;
import com.sellarel.mcloud.upload.UpLoadHelper;
import com.sellarel.mcloud.upload.UploadEvent;
import com.sellarel.mcloud.util.ClickDebouncer;
import com.sellarel.mcloud.util.PopupWindowHelper;
import com.sellarel.subscribe.adapter.SubscribeAttachAdapter;
import com.sellarel.subscribe.adapter.VoiceAdapter;
import com.sellarel.subscribe.controller.LaunchInquireServiceImageController;
import com.sellarel.subscribe.controller.ServiceScheduleHelper;
import com.sellarel.subscribe.databinding.ConsultInputBinding;
import com.sellarel.subscribe.databinding.ItemCustomUrlCplBinding;
import com.sellarel.subscribe.event.ExitEvent;
import com.sellarel.subscribe.event.RefreshEvent;
import com.sellarel.subscribe.event.StateEvent;
import com.sellarel.subscribe.fragment.CallHelpDialog;
import com.sellarel.subscribe.fragment.VoiceRecordDialog;
import com.sellarel.subscribe.model.ConsultSettings;
import com.sellarel.subscribe.model.SubscribeInfo;
import com.sellarel.subscribe.model.VoiceMessage;
import com.sellarel.subscribe.rx.ServiceResultSubscriber;
import com.sellarel.subscribe.widget.InquireServiceHelper;
import com.sellarel.subscribe.widget.StatusMenu;
import com.sellarel.widget.FullyLinearLayoutManager;
import com.sellarel.widget.recyclerview.ListBindingAdapter;
import com.sellarel.widget.recyclerview.holder.BaseViewHolder;
import com.sellarel.widget.recyclerview.holder.DataBindingViewHolder;
import com.sellarel.widget.recyclerview.listener.OnItemClickListener;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own TextWatcher for the input box and its own click listener for the bound buttons,
 * so onTextChanged and onClick receive those callbacks directly.
 */
public class LaunchInquireActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    /**
     * Read from the Intent extra in onCreate; its id names voice files and cache entries, and its
     * access token authorises the schedule request.
     */
    Account account;
    /**
     * Created lazily on the first requestConsultInfo call and reused for every refetch.
     */
    ServiceScheduleHelper inquireController;
    Dialog dialog;
    private ConsultInputBinding binding;
    private SubscribeAttachAdapter imageAdapter;
    private Order order;
    private SubscribeInfo consultInfo;
    /**
     * Set when a recording finishes and read when the matching upload event arrives; a failed
     * upload resets it to 0, and a value of 0 or less makes a later success event add no voice.
     */
    private long voiceDuration;
    private UrlAdapter urlAdapter;
    private VoiceAdapter voiceAdapter;
    private VoiceRecordDialog voiceDialog;
    /**
     * Shown when a recording is handed to the uploader and dismissed by the next UploadEvent whose
     * file name ends in "aac".
     */
    private CustomDialogProgress progressDialog;
    private AbsMultipleImageController<ConsultSettings, LocalMedia> imageController;
    /**
     * Stays null until the patient selector reports a patient; launchInquire refuses to send while
     * it is null.
     */
    private HisPatientList.Patient patient;
    private PatientSelector patientSelector;

    /**
     * Packs the order and account under the same keys that onCreate, onStart and getCurrentAccount
     * read back. FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the screen.
     */
    public static void start(Context context, Account appointmentTaker, Order order) {

        Intent intent = new Intent(context, LaunchInquireActivity.class);
        intent.putExtra("key:launch_order", order);
        intent.putExtra("Account:current_account", (Serializable) appointmentTaker);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    // index 0: current text length, index 1: maximum text length
    private ObservableList<Object> limitValues = new ObservableArrayList<>();
    /**
     * Index 0 is bound to the layout as attachmentList and becomes true only when the loaded
     * consult info has both a dataId and a data URL.
     */
    private ObservableList<Object> enableFlags = new ObservableArrayList<>();
    /**
     * Attachment entries handed to imageAdapter; entries are appended by the image controller and
     * by the classify result, and launchInquire reads this list to build the image URL string.
     */
    private List<ConsultSettings> images = new ArrayList<>();
    private PopupWindowHelper pickerMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must exist before any other step, because every following line reaches views
        // through it.
        binding = DataBindingUtil.setContentView(this, R.layout.subscribe_activity_consult);
        ImageLoader.init(this);
        account = getCurrentAccount();
        // Attachments are laid out five per row.
        binding.attachmentList.setLayoutManager(new GridLayoutManager(getBaseContext(), 5));
        // Draws the original price with a line through it, next to the discounted price.
        binding.beforeDiscountText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
        binding.backButton.setOnClickListener(this);
        binding.picLayout.setOnClickListener(this);
        binding.checklistLayout.setOnClickListener(this);
        binding.voiceLayout.setOnClickListener(this);
        binding.callHelpButton.setOnClickListener(this);
        binding.backButton.setImageResource(ResourceUtil.getDrawableId(getBaseContext(),
                "public_ic_back"));
        // Both lists are seeded before they are bound, because onTextChanged and refreshPriceView
        // later replace index 0 with set, which needs the element to exist already.
        limitValues.add(0, 0);
        limitValues.add(1, 300);
        enableFlags.add(0, false);
        binding.setUrlList(limitValues);
        binding.setAttachmentList(enableFlags);
        binding.inputEdit.addTextChangedListener(this);
        // Builds the adapter only once; inside this branch the order is read and its image, if
        // any, becomes the first attachment.
        if (imageAdapter == null) {
            imageAdapter = new SubscribeAttachAdapter();
            order = (Order) getIntent().getSerializableExtra("key:launch_order");
            if (order != null) {
                String url = order.getImgUrl();
                String remark = order.getSubType();
                // The seeded entry gets duration 0; launchInquire skips only entries with duration
                // -1, so this image is sent with the request.
                if (!TextUtils.isEmpty(url)) {
                    ConsultSettings settings = new ConsultSettings();
                    settings.setDuration(0);
                    settings.setUrl(url);
                    settings.setRemark(remark);
                    images.add(settings);
                }
            }
            imageAdapter.setAttachItems(images);
        }
        // The adapters are created before requestConsultInfo runs, because its success callback
        // calls urlAdapter.setItems.
        binding.attachmentList.setAdapter(imageAdapter);
        initPatientSelector();
        initUrlList();
        initVoiceList();
        initImageController();
        requestConsultInfo();
    }

    private void initPatientSelector() {
        // All three listener callbacks end in onPatientChanged, which stores the patient for
        // launchInquire and shows the name in patientText.
        patientSelector = new PatientSelector(this, account, new PatientSelector.OnPatientChangeListener() {
            @Override
            public void onPatientChanged(HisPatientList.Patient currentPatient) {
                patient = currentPatient;
                binding.patientText.setText(currentPatient.name);
            }

            @Override
            public void onPatientPicked(HisPatientList.Patient currentPatient) {
                onPatientChanged(currentPatient);
            }

            @Override
            public void onPatientSelected(HisPatientList.Patient currentPatient) {
                onPatientChanged(currentPatient);
            }

        });
        // Loads the patient list; a selection made in the picker comes back through
        // onActivityResult request 1003, which forwards it here.
        patientSelector.refresh();
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                patientSelector.showPatientPicker();
            }
        };
        binding.patientText.setOnClickListener(onClickListener);
        binding.patientLabel.setOnClickListener(onClickListener);
    }

    private void initImageController() {
        Account currentAccount = getCurrentAccount();
        // New uploaded images are appended to images and the adapter is told to redraw; cancelling
        // the upload dialog resets the controller.
        imageController = new LaunchInquireServiceImageController(new AbsImageMultipleView<ConsultSettings>(this) {
            @Override
            public void addImage(List<ConsultSettings> values, ConsultSettings item) {
                images.add(item);
                imageAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onDialogCancel(DialogInterface dialog) {
                if (imageController != null) {
                    imageController.reset();
                }
            }
        }, currentAccount);
        // Ties the controller to this activity's lifecycle.
        imageController.observeLifecycle(this);
    }

    private void initUrlList() {
        urlAdapter = new UrlAdapter();
        binding.urlList2.setLayoutManager(new FullyLinearLayoutManager(this));
        binding.urlList2.setAdapter(urlAdapter);
        urlAdapter.addClickListeners(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder holder, int position) {
                int i = v.getId();
                if (i == R.id.ll_url) {
                    SubscribeInfo.SubscribeItem item = (SubscribeInfo.SubscribeItem) urlAdapter.getItems().get(position);
                    // Orders whose subType is exactly "segment" open the page in the landscape web
                    // view; all others use the standard one.
                    if (LaunchInquireActivity.this.order != null && TextUtils.equals("segment", order.getSubType())) {
                        LandscapeWebViewActivity.launch(v.getContext(), account, new StatusMenu.StatusMenuBuilder().setUrl(item.getUrl()).setTitle(item.getTitle()));
                    } else {
                        WebViewActivity.start(v.getContext(), account, new StatusMenu.StatusMenuBuilder().setUrl(item.getUrl()).setTitle(item.getTitle()));
                    }
                }
            }
        });

    }

    private void initVoiceList() {
        voiceAdapter = new VoiceAdapter(this, account, true);
        binding.voiceList.setLayoutManager(new FullyLinearLayoutManager(this));
        binding.voiceList.setAdapter(voiceAdapter);
    }

    /**
     * Returns early with a toast when no network is available, and dismisses any earlier recording
     * dialog before making a new one.
     */
    private void showVoiceDialog() {
        if (!NetworkUtils.isAvailable(this)) {
            ToastUtil.show(this, "当前网络不可用");
            return;
        }
        if (voiceDialog != null) {
            voiceDialog.dismiss();
            voiceDialog = null;
        }
        // The name joins the account id and the current time in milliseconds, for example
        // "service-message-42-<millis>.aac"; the ".aac" ending matters because the UploadEvent
        // handler ignores files with any other extension.
        final String filePath = "service-message-" + account.getId() + "-" + System.currentTimeMillis() + ".aac";
        voiceDialog = VoiceRecordDialog.newInstance(filePath);
        voiceDialog.setListener(new VoiceRecordDialog.VoiceRecordCallback() {
            @Override
            public void onRecordFinished(String fullPath, String filePath, long duration) {
                voiceDuration = duration;
                progressDialog = new CustomDialogProgress(LaunchInquireActivity.this);
                progressDialog.show();
                UpLoadHelper.queueUpload(account, fullPath, filePath);
            }
        });
        voiceDialog.show(getSupportFragmentManager(), "VoiceDialogFragment");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart can run many times over the activity's life, so it registers only when not
        // already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Reloads the order from the Intent; without one the screen finishes at once, since most
        // actions dereference it.
        if (getIntent().hasExtra("key:launch_order")) {
            order = (Order) getIntent().getSerializableExtra("key:launch_order");
        }
        if (order == null) {
            finish();
            return;
        }
        if (!TextUtils.isEmpty(order.getDesc())) {
            binding.descText.setText(order.getDesc());
        }
    }

    @Override
    public void onClick(View v) {
        // Some ids are fixed R.id values, others are resolved by name at run time through
        // ResourceUtil.getId.
        int id = v.getId();
        if (id == ResourceUtil.getId(getBaseContext(), "actionbar_left")) {
            finish();

        } else if (id == R.id.ll_pic) {
            // At most 6 attachments; with 6 already present the picker is not opened.
            if (imageAdapter.getItemCount() >= 6) {
                ToastUtil.show(this, getString(R.string.picture_over_flow_fail, 6));
                return;
            }
            pickImage();
        } else if (id == R.id.ll_checklist) {
            openRecentRecords(v);
        } else if (id == ResourceUtil.getId(getBaseContext(), "tv_select_pic")) {
            if (imageAdapter.getItemCount() >= 6) {
                ToastUtil.show(this, getString(R.string.picture_over_flow_fail, 6));
                pickerMenu.dismiss();
                return;
            }
            ImageSelector.startSingleSelector(this, true);
            pickerMenu.dismiss();
        } else if (id == ResourceUtil.getId(getBaseContext(), "tv_near_check")) {
            Intent intent = new Intent();
            intent.setAction("com.sellarel.mcloud.near_check");
            // Counts the comma-separated ids already linked, e.g. "a,b" gives 2 and may add more;
            // "a,b,c" gives 3 and is refused. An empty dataId counts as 0.
            String dataId = order.getDataId();
            int dataId_size = 0;
            if (!TextUtils.isEmpty(dataId))
                dataId_size = dataId.split(",").length;
            if (dataId_size >= 3) {
                ToastUtil.show(v.getContext(), "最多添加3条数据");
            } else {
                // The current count is passed on, and the result returns as request 8.
                intent.putExtra("dataId_size", dataId_size);
                startActivityForResult(intent, 8);
            }
            pickerMenu.dismiss();
        } else if (id == ResourceUtil.getId(getBaseContext(), "ll_voice")) {
            // At most 3 voice clips.
            if (voiceAdapter.getItemCount() >= 3) {
                ToastUtil.show(this, "最多只能上传3条");
            } else {
                showVoiceDialog();
            }

        } else if (id == ResourceUtil.getId(getBaseContext(), "iv_call_help")) {
            callHelp();
        }
    }

    /**
     * onActivityResult sends the first picked image to the classify screen when this is 2 and
     * uploads the whole selection otherwise; pickImage sets it to 1.
     */
    int pickMode = 1;

    private void pickImage() {
        pickMode = 1;
        // Limits the picker to the remaining room, e.g. 4 attachments leave 2; Math.max keeps the
        // limit from going below 0.
        ImageSelector.startMultipleSelector(this, 0, Math.max(6 - imageAdapter.getItemCount(), 0), true);
    }

    private void openRecentRecords(View v) {

        Intent intent = new Intent();
        intent.setAction("com.sellarel.mcloud.rafy.recent_record");
        intent.putExtra("target_status", 0);
        // The picked record's data_id comes back under request 1018 and replaces the order's
        // dataId.
        startActivityForResult(intent, 1018);

    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog before the window goes away, then unregisters from EventBus and
        // stops any voice playback.
        dismissDialog();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        ImageLoader.init(LaunchInquireActivity.this);
        if (voiceAdapter != null) {
            voiceAdapter.stop();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StateEvent event) {

        // Without an account in the Intent, the event only produces a toast.
        if (getCurrentAccount() == null) {
            ToastUtil.show(getBaseContext(), "UnExpected Error");
            return;
        }

        if (imageAdapter == null || event == null || event.image == null) {
            return;
        }

        // Unhandled taps open the image viewer with the tapped URL, every attachment name, and
        // "del" set to "Y"; the viewer's result comes back as request 6 carrying the URL to
        // remove.
        if (!event.handled) {
            Intent intent = new Intent();
            intent.setAction("com.sellarel.mcloud.show_pic");
            intent.putExtra("url", event.image.getUrl());
            intent.putStringArrayListExtra("img_url_list", imageAdapter.collectNames());
            intent.putExtra("del", "Y");
            startActivityForResult(intent, 6);
        }
    }

    /**
     * Does nothing until consult info has loaded, and is rerun after each load.
     */
    protected void refreshPriceView() {

        if (consultInfo == null) {
            return;
        }

        // Price text is the basic price, "元/" and the dialog time, or "次" when the dialog time is
        // empty; for example basic price 50 and no dialog time give "50元/次".
        binding.beforeDiscountText.setText(consultInfo.getBasicPrice() + "元/" + (TextUtils.isEmpty(consultInfo.getDialogTime()) ? "次" : consultInfo.getDialogTime()));

        // Three display modes: a custom-service tip hides the price comparison and shows the tip;
        // otherwise a positive coupon count shows the coupon hint with the remaining coupons;
        // otherwise the struck-through price shows only when the discount differs from the basic
        // price.
        if (consultInfo.hasTipCustomService()) {
            binding.beforeDiscountLabel.setVisibility(View.GONE);
            binding.beforeDiscountText.setVisibility(View.GONE);
            binding.couponText.setVisibility(View.GONE);
            binding.buyIcon.setVisibility(View.VISIBLE);
            binding.hintText.setVisibility(View.VISIBLE);
            String text = consultInfo.getTipCustomService();
            binding.hintText.setText(text);
        } else if (consultInfo.getCouponNum() > 0) {
            binding.beforeDiscountText.setVisibility(View.GONE);
            binding.beforeDiscountLabel.setVisibility(View.GONE);
            binding.buyIcon.setVisibility(View.VISIBLE);
            binding.hintText.setVisibility(View.VISIBLE);
            binding.hintText.setText(String.format(getResources().getString(R.string.used_coupon_hint), consultInfo.getLeftCouponNum()));
            binding.couponText.setVisibility(View.VISIBLE);
        } else {
            binding.couponText.setVisibility(View.GONE);
            if (consultInfo.getDiscount() != consultInfo.getBasicPrice()) {
                binding.beforeDiscountText.setVisibility(View.VISIBLE);
                binding.beforeDiscountLabel.setVisibility(View.VISIBLE);
            } else {
                binding.beforeDiscountText.setVisibility(View.GONE);
                binding.beforeDiscountLabel.setVisibility(View.GONE);
            }
        }

        binding.afterDiscountUnitText.setText("元/" + (TextUtils.isEmpty(consultInfo.getDialogTime()) ? "次" : consultInfo.getDialogTime()));
        binding.afterDiscountText.setText("" + consultInfo.getDiscount());
        // refreshHint also sets hintLabel, so it must run after consultInfo is set.
        binding.inputEdit.setHint((refreshHint()));

        String dialogContent = "";
        if (consultInfo.getData() != null) {
            if (!TextUtils.isEmpty(consultInfo.getData().getUrl())) {
                dialogContent = consultInfo.getData().getUrl();
            }
        }
        // Updates the bound flag read by the layout; an absent data object or URL leaves it false.
        enableFlags.set(0, !TextUtils.isEmpty(consultInfo.getDataId()) && !TextUtils.isEmpty(dialogContent));

    }

    /**
     * Sets hintLabel as a side effect; the returned edit-text hint is the same string in every
     * branch.
     */
    private String refreshHint() {

        if (consultInfo == null) {
            return getString(R.string.consult_hint);
        }

        String s;

        // Time-limited orders, or a missing order, get the time hint; all others get the
        // instruction hint filled in with the dialog time twice.
        if (order == null || order.getType() == Order.OrderType.TimeLimit.getOrigin()) {
            s = getString(R.string.consult_time_hint);
        } else {
            s = getString(R.string.consult_ins_hint);
            s = String.format(s, consultInfo.getDialogTime(), consultInfo.getDialogTime());
        }
        binding.hintLabel.setText(s);

        return getString(R.string.consult_hint);

    }

    /**
     * Shows the SubscribeItem links loaded with the consult info; each row's ll_url view is
     * registered as clickable so initUrlList's listener receives the tap.
     */
    public static class UrlAdapter extends ListBindingAdapter {

        @Override
        public void convert(DataBindingViewHolder holder, ViewDataBinding binding, Object data) {
            // Items are cast to SubscribeInfo.SubscribeItem, so setItems must be given only that
            // type.
            bindUrlItem((DataBindingViewHolder<ItemCustomUrlCplBinding>) holder, (ItemCustomUrlCplBinding) binding, (SubscribeInfo.SubscribeItem) data);

        }

        @Override
        public BaseViewHolder buildViewHolder(ViewGroup parent, int viewType) {
            return newViewHolder(parent, viewType);
        }


        public UrlAdapter() {
            super(R.layout.item_custom_url_cpl);
        }

        @Override
        public int[] getClickIds() {
            return new int[]{R.id.ll_url};
        }

        public void bindUrlItem(DataBindingViewHolder<ItemCustomUrlCplBinding> holder, ItemCustomUrlCplBinding binding, SubscribeInfo.SubscribeItem data) {
            ImageLoader.display(R.drawable.user_personal_ic_baogaodan, binding.icon);
            String title = data.getTitle();
            // Removes every '#' from the title, e.g. "#Report#" becomes "Report".
            title = title.replace("#", "");
            binding.urlText.setText(title);
        }

        @Override
        public DataBindingViewHolder<ItemCustomUrlCplBinding> newViewHolder(ViewGroup viewGroup, int itemType) {
            DataBindingViewHolder<ItemCustomUrlCplBinding> holder = super.newViewHolder(viewGroup, itemType);
            // The underline is added to the paint's other flags.
            holder.getBinding().urlText.getPaint().setFlags(holder.getBinding().urlText.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
            return holder;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Clamps the count to 300, the maximum stored at limitValues index 1; for example 320
     * characters show as 300, and a null sequence as 0.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int length = 0;
        if (s == null) {
            length = 0;
        } else if (s.length() > 300) {
            length = 300;
        } else {
            length = s.length();
        }
        limitValues.set(0, length);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results return before super.onActivityResult, so the base class sees only
        // results that were not cancelled.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        switch (requestCode) {
            case PictureConfig.CHOOSE_REQUEST:

                // With pickMode 2, only the first selected image is converted and sent to the
                // classify screen, whose result returns as request 7; an empty selection does
                // nothing more.
                if (pickMode == 2) {
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    if (!CollectionUtil.isEmpty(selectList)) {
                        Intent intent = new Intent();
                        intent.setAction("com.sellarel.mcloud.rafy.check_classify");
                        intent.putExtra("Attachment", (Serializable) imageController.convert(selectList.get(0)));
                        intent.putExtra(Account.TAG, (Serializable) getCurrentAccount());
                        startActivityForResult(intent, 7);
                        return;
                    }
                } else {
                    List<LocalMedia> obtainMultipleResult = PictureSelector.obtainMultipleResult(data);
                    imageController.upload(obtainMultipleResult);
                }
                break;
            case 1018:
                data.getIntExtra("record_id", 0);
                // The returned id replaces the order's dataId, and the consult info is fetched
                // again for it.
                String dataId = data.getStringExtra("data_id");
                order.setDataId(dataId);
                requestConsultInfo();
                break;
            case 8:
                // Appends the returned ids to the existing ones, e.g. "a" plus "b,c" gives
                // "a,b,c", and an empty existing value gives "b,c". An empty result leaves the
                // order unchanged and skips the refetch.
                String dataIds = data.getStringExtra("dataIds");
                dataId = order.getDataId();
                if (TextUtils.isEmpty(dataIds)) return;
                if (TextUtils.isEmpty(dataId)) dataId = "";
                if (TextUtils.isEmpty(dataId)) {
                    order.setDataId(dataIds);
                } else {
                    order.setDataId(dataId + "," + dataIds);
                }
                requestConsultInfo();
                break;
            case 6:
                if (data == null) return;
                String url = data.getStringExtra("url");
                // A ConsultSettings with only the returned URL is built to key the removal from
                // the adapter.
                ConsultSettings settings = new ConsultSettings();
                settings.setUrl(url);
                imageAdapter.removeItem(settings.getUrl(), settings.getFilePath());
                break;
            case 7:
                // The classified attachment is appended and the full list handed to the adapter
                // again.
                ConsultSettings consultSettings = (ConsultSettings) data.getSerializableExtra("Attachment");
                images.add(consultSettings);
                imageAdapter.setAttachItems(images);
                break;

            case 1003:
                // Patient-picker results are passed to the selector, which then reports through
                // its listener.
                patientSelector.onActivityResult(requestCode, resultCode, data);
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);


    }

    private Account getCurrentAccount() {
        // Read again on every call rather than cached; null when the activity has no Intent.
        return getIntent() == null ? null : (Account) getIntent().getSerializableExtra("Account:current_account");
    }

    private void requestConsultInfo() {
        if (inquireController == null) {
            inquireController = new ServiceScheduleHelper();
        }

        // Uses the order's serviceId and its current dataId, so each change to the dataId is
        // followed by this call to reload price and links. The subscription goes through
        // addSubscription.
        addSubscription(inquireController.requestSchedule(account.getAccessToken(), order.getServiceId(), order.getDataId(), "normal_consult").subscribe(new ServiceResultSubscriber(this) {
            @Override
            public void onNext(Object o) {
                SubscribeInfo consultInfo = (SubscribeInfo) o;
                onConsultInfoLoaded(consultInfo);
            }

            public void onConsultInfoLoaded(SubscribeInfo consultInfo) {

                // Replaces the link rows, stores the info for refreshPriceView and launchInquire,
                // then redraws the price area.
                urlAdapter.setItems(consultInfo.items);
                LaunchInquireActivity.this.consultInfo = consultInfo;
                refreshPriceView();
            }
        }));


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UploadEvent event) {
        // Takes the text after the last dot, e.g. "clip.aac" gives "aac"; image uploads share this
        // event and are ignored here.
        String extension = event.fileName.substring(event.fileName.lastIndexOf('.') + 1);

        if (!TextUtils.equals("aac", extension)) {
            return;
        }

        progressDialog.dismiss();
        // Status 2 is success and -1 failure; any other status only dismisses the progress dialog.
        if (event.status == 2) {
            if (voiceDuration <= 0) {
                return;
            }
            try {
                // The uploaded URL is stored as UTF-8 bytes under "played_voice" for this account;
                // a failure is printed and the voice is still added.
                CacheDataDao.save(account.getId(), "played_voice", event.url.getBytes("UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            VoiceMessage voiceMessage = new VoiceMessage(event.url,
                    voiceDuration);
            voiceAdapter.addVoice(voiceMessage);
        } else if (event.status == -1) {
            voiceDuration = 0;
            ToastUtil.show(this, "语音上传失败");
        }
    }

    private void dismissDialog() {
        // Exceptions from dismissing are swallowed so teardown continues.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    public void launchInquire(View v) {
        // The button is disabled at once to block repeat taps, and every early return enables it
        // again.
        binding.sendButton.setEnabled(false);

        if (consultInfo == null) {
            binding.sendButton.setEnabled(true);
            ToastUtil.show(getBaseContext(), "价格获取失败，请重试");
            return;
        }

        String patientName = binding.patientText.getText().toString();
        String content = binding.inputEdit.getText() == null ? "" : binding.inputEdit.getText().toString();

        // Joins attachment URLs with commas, skipping entries with duration -1, e.g. URLs a and b
        // give "a,b"; the trailing comma is then cut.
        String imgUrl = "";
        for (ConsultSettings settings : images) {
            if (settings.getDuration() == -1) {
                continue;
            }
            imgUrl += settings.getUrl() + ",";
        }
        if (imgUrl.length() > 0) {
            imgUrl = imgUrl.substring(0, imgUrl.length() - 1);
        }

        // Text counts as empty after removing Unicode punctuation and spaces, so "？ 。" is empty;
        // such text is accepted only with at least one voice clip.
        if (TextUtils.isEmpty(content.replaceAll("\\p{P}", "").replaceAll(" ", "")) && voiceAdapter.getItemCount() <= 0) {
            binding.sendButton.setEnabled(true);
            Snackbar.make(v, getString(R.string.launch_inquire_content_can_not_empty), Snackbar.LENGTH_SHORT).show();
            return;
        }

        if (patient == null || TextUtils.isEmpty(patientName.trim())
                ) {
            binding.sendButton.setEnabled(true);
            Snackbar.make(v, getString(R.string.launch_inquire_patient_can_not_empty), Snackbar.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(content.replaceAll("\\p{P}", "").replaceAll(" ", "")) && voiceAdapter.getItemCount() <= 0) {
            binding.sendButton.setEnabled(true);
            Snackbar.make(v, getString(R.string.launch_inquire_content_can_not_empty), Snackbar.LENGTH_SHORT).show();
            return;
        }

        // A rapid second tap on the send button is dropped.
        if (ClickDebouncer.isRapidClick(R.id.btn_send)) {
            binding.sendButton.setEnabled(true);
            return;
        }

        // The patient name is prefixed to the message, e.g. "<name>: text", and the patient id is
        // stored on the order as a string.
        content = patient.name + ": " + content;
        order.setOrderData(content, imgUrl, order.getType());
        order.setOrderPatientId("" + patient.id);
        List<VoiceMessage> voices = voiceAdapter.getVoices();
        // The voice list is serialised to JSON only when clips exist.
        if (voices != null && !voices.isEmpty()) {
            order.setVoiceList(new Gson().toJson(voiceAdapter.getVoices()));
        }

        order.setPrice((float) consultInfo.getDiscount());
        InquireServiceHelper payHelper = new InquireServiceHelper();
        // The callback enables the button again; a nonzero result code shows the returned message
        // or a default payment-failed message.
        payHelper.checkOrderStatus(this, getCurrentAccount(), order.getServiceId(), order, new OnCompleteListener() {
            @Override
            public void onComplete(int i, Object o) {
                binding.sendButton.setEnabled(true);
                if (i != 0) {
                    showPayError(i, o);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OrderTypeEvent event) {
        // Closes this screen and posts refresh and exit events for other subscribers.
        finish();
        EventBus.getDefault().post(new RefreshEvent());
        EventBus.getDefault().post(new ExitEvent());
    }

    private void showPayError(int i, Object o) {
        // The Handler is held only by a SoftReference; once cleared, the error message is dropped.
        if (messageHandler.get() == null) return;
        Message message = new Message();
        message.obj = o == null ? "付款失败" : o;
        messageHandler.get().sendMessage(message);
    }

    /**
     * Handler() binds to the looper of the thread running this field initializer; handleMessage
     * casts msg.obj to String and toasts it when not empty.
     */
    private SoftReference<Handler> messageHandler = new SoftReference<>(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String message = (String) msg.obj;
            if (!TextUtils.isEmpty(message)) {
                ToastUtil.show(getBaseContext(), message);
            }

        }
    });

    private void callHelp() {
        CallHelpDialog.show(LaunchInquireActivity.this, account);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each granted CALL_PHONE permission starts an ACTION_CALL intent.
        for (int i = 0; i < permissions.length; i++) {
            if (TextUtils.equals(permissions[i], Manifest.permission.CALL_PHONE) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"));
                startActivity(intent);
            }

        }

    }
}
