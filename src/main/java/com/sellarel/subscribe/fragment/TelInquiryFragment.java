/*
 * Collects a consultation request (contact phone, patient name, symptom description, pictures and
 * recorded voice clips) and submits it as an order. Arguments carry the service menu and the
 * account, and initData fills the price and coupon views from the menu's extension and wires up
 * the picture and voice lists. Pictures arrive through onActivityResult and the image controller
 * and go into the shared attachments list. Voice clips are recorded in a dialog, queued for
 * upload, and added to the voice list when the matching UploadEvent arrives. launchInquire
 * validates the form, builds the order and passes it to InquireServiceHelper, and an
 * OrderTypeEvent closes the screen.
 */
package com.sellarel.subscribe.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.framework.util.ResourceUtil;
import com.sellarel.framework.util.StringUtil;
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
import com.sellarel.subscribe.R;
import com.sellarel.subscribe.adapter.SubscribeAttachAdapter;
import com.sellarel.subscribe.adapter.VoiceAdapter;
import com.sellarel.subscribe.controller.TelServiceImageController;
import com.sellarel.subscribe.databinding.ServiceBuyBinding2;
import com.sellarel.subscribe.event.ExitEvent;
import com.sellarel.subscribe.event.RefreshEvent;
import com.sellarel.subscribe.event.StateEvent;
import com.sellarel.subscribe.model.ConsultService;
import com.sellarel.subscribe.model.ConsultSettings;
import com.sellarel.subscribe.model.VoiceMessage;
import com.sellarel.subscribe.widget.InquireServiceHelper;
import com.sellarel.widget.FullyLinearLayoutManager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 电话咨询服务
 */
public class TelInquiryFragment extends BaseFragment implements View.OnClickListener {
    ServiceBuyBinding2 binding;
    Account account;
    ConsultService serviceMenu;
    Dialog dialog;
    private CustomDialogProgress progressDialog;
    private SubscribeAttachAdapter imageAdapter;
    private AbsMultipleImageController<ConsultSettings, LocalMedia> imageController;

    private VoiceAdapter voiceAdapter;
    /**
     * Duration of the last recorded clip, set when recording finishes and read when its upload
     * event arrives; a value of 0 or less makes the upload handler skip adding a clip.
     */
    private long voiceDuration;
    private VoiceRecordDialog voiceDialog;

    /**
     * Backing list shared by the image view callback and onActivityResult; every addition is
     * pushed to imageAdapter through setAttachItems.
     */
    private List<ConsultSettings> attachments = new ArrayList<>();

    /**
     * Pay-result toasts are posted through this handler; if the soft reference has been cleared,
     * showPayResult silently drops the message.
     */
    private SoftReference<Handler> messageHandler = new SoftReference<>(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ToastUtil.show(getContext(), (String) msg.obj);

        }
    });

    /**
     * Arguments are stored as Serializable under "ServiceMenu" and Account.TAG, the same keys
     * initData reads back.
     */
    public static TelInquiryFragment newInstance(ConsultService serviceMenu, Account account) {
        TelInquiryFragment fm = new TelInquiryFragment();
        Bundle args = new Bundle();
        args.putSerializable("ServiceMenu", serviceMenu);
        args.putSerializable(Account.TAG, account);
        fm.setArguments(args);
        return fm;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_tel, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The guard stops a second view creation on the same instance from registering twice;
        // onDestroyView unregisters only when registered.
        if (!(EventBus.getDefault().isRegistered(this))) {
            EventBus.getDefault().register(this);
        }

        initData();
    }

    private void initData() {
        account = (Account) getArguments().getSerializable(Account.TAG);
        serviceMenu = (ConsultService) getArguments().getSerializable("ServiceMenu");

        // Without both arguments the form can be neither priced nor submitted, so the host
        // activity is closed.
        if (account == null || serviceMenu == null) {
            getActivity().finish();
            return;
        }

        // The view callback appends each processed picture to attachments and refreshes the
        // adapter; cancelling the controller's dialog resets the controller.
        imageController = new TelServiceImageController(new AbsImageMultipleView<ConsultSettings>(
                getContext()) {
            @Override
            protected void onDialogCancel(DialogInterface dialog) {
                if (imageController != null) {
                    imageController.reset();
                }

            }

            @Override
            public void addImage(List<ConsultSettings> attach, ConsultSettings item) {
                attachments.add(item);
                imageAdapter.setAttachItems(attachments);
            }
        }, account);
        imageController.observeLifecycle(this);

        ConsultService.ServiceDetail serviceDetail = serviceMenu.getExtension();

        // Price, hint and order data all come from the extension, so the screen closes when it is
        // missing; the image controller has already been built by this point.
        if (serviceDetail == null) {
            getActivity().finish();
            return;
        }

        binding.etName.setText(account.getNickname());
        binding.etPhone.setText(account.getPhone());

        // The displayed total prefers charge and falls back to basic, the same choice buildOrder
        // makes for the order price.
        if (TextUtils.isEmpty(serviceDetail.charge)) {
            binding.totalFee.setText(serviceDetail.basic);
        } else {
            binding.totalFee.setText(serviceDetail.charge);
        }

        // The original-price label is shown only when there is a basic price or a coupon and basic
        // differs from price; the branches below may hide it again.
        if ((!TextUtils.isEmpty(serviceDetail.basic) || serviceDetail.couponNum > 0)
                && !TextUtils.equals(serviceDetail.basic, serviceDetail.price)) {

            binding.tvCoupon.setVisibility(View.VISIBLE);
        } else {
            binding.tvCoupon.setVisibility(View.GONE);
        }
        // Precedence: a custom service tip hides the label and shows the tip; failing that,
        // available coupons hide it and show the remaining coupon count; otherwise the label shows
        // the basic price struck through.
        if (serviceMenu.hasTipCustomService()) {
            binding.buyNote.setText(serviceMenu.getExtension().tipCustomServiceInner);
            binding.buyNote.setVisibility(View.VISIBLE);
            binding.buyIcon.setVisibility(View.VISIBLE);
            binding.tvCoupon.setVisibility(View.GONE);
        } else if (serviceDetail.couponNum > 0) {
            binding.tvCoupon.setVisibility(View.GONE);
            binding.buyIcon.setVisibility(View.VISIBLE);
            binding.tvUsedCoupon.setText(String.format(getResources().getString(
                    R.string.used_coupon_hint), serviceDetail.leftCouponNum));
            binding.tvUsedCoupon.setVisibility(View.VISIBLE);
        } else {
            binding.tvCoupon.setText("原价：" + serviceDetail.basic + "元");
            // The strike-through flag is ORed into the existing paint flags, so flags already set
            // stay on.
            binding.tvCoupon.getPaint().setFlags(binding.tvCoupon.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        binding.tvHint.setText(serviceDetail.explain);

        binding.btnBuy.setOnClickListener(this);
        binding.llPic.setOnClickListener(this);
        binding.llChecklist.setOnClickListener(this);
        binding.llVoice.setOnClickListener(this);
        binding.ivCallHelp.setOnClickListener(this);


        // The adapter is kept across view recreation, so earlier attachments stay listed; the grid
        // shows five per row.
        if (imageAdapter == null) {
            imageAdapter = new SubscribeAttachAdapter();
            imageAdapter.setAttachItems(attachments);
        }
        binding.rvAttachment.setLayoutManager(new GridLayoutManager(getContext(), 5));
        binding.rvAttachment.setAdapter(imageAdapter);

        // Unlike the image adapter, the voice adapter is rebuilt on every initData call, so
        // earlier clips are not carried over.
        voiceAdapter = new VoiceAdapter(getContext(), account, true);
        binding.flvVoice.setLayoutManager(new FullyLinearLayoutManager(getContext()));
        binding.flvVoice.setAdapter(voiceAdapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StateEvent event) {
        if (account == null) {
            ToastUtil.show(getContext(), "UnExpected Error");
            return;
        }
        // An image event opens the viewer only when its handled flag is not set.
        if (imageAdapter == null || event == null || event.image == null) return;
        if (!event.handled) {
            // The viewer gets every attachment name and deletion enabled; request code 6 brings
            // the deleted URL back to onActivityResult.
            Intent intent = new Intent();
            intent.setAction("com.sellarel.mcloud.show_pic");
            intent.putExtra("url", event.image.getUrl());
            intent.putStringArrayListExtra("img_url_list", imageAdapter.collectNames());
            intent.putExtra("del", "Y");
            startActivityForResult(intent, 6);
        }
    }

    @Override
    public void onDestroyView() {
        dismissDialog();
        super.onDestroyView();

        if (!(EventBus.getDefault().isRegistered(this))) {
            return;
        }

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_buy) {
            launchInquire();
        } else if (v.getId() == R.id.ll_pic) {
            // Pictures are capped at six: with 4 already listed the selector allows 6 - 4 = 2
            // more, and at 6 or more a toast is shown instead.
            int count = imageAdapter.getItemCount();
            if (count < 6) {
                ImageSelector.startMultipleSelector(this, 0, Math.max(6 - count, 0), true);
            } else {
                ToastUtil.show(getContext(), getString(R.string.picture_over_flow_fail, 6));
            }
        } else if (v.getId() == ResourceUtil.getIdentifier(getContext(), "ll_voice")) {
            // The voice list is capped at three clips before a new recording may start.
            if (voiceAdapter.getItemCount() >= 3) {
                ToastUtil.show(getContext(), "最多只能上传3条");
            } else {
                startVoiceRecord();
            }
        } else if (v.getId() == ResourceUtil.getIdentifier(getContext(), "iv_call_help")) {
            callHelp();
        }
    }

    private void startVoiceRecord() {
        // A network connection is required because the clip is uploaded as soon as recording ends.
        if (!NetworkUtils.isConnected(getContext())) {
            ToastUtil.show(getContext(), "当前网络不可用");
            return;
        }
        // Any earlier recorder dialog is dismissed first, so only one is ever open.
        if (voiceDialog != null) {
            voiceDialog.dismiss();
            voiceDialog = null;
        }

        // The file name embeds the account id and the current millis with an aac extension; that
        // extension is how the UploadEvent handler recognises voice uploads.
        voiceDialog = VoiceRecordDialog.newInstance("service-message-" + account.getId() + "-" + System.currentTimeMillis() + ".aac");
        voiceDialog.setListener(new VoiceRecordDialog.VoiceRecordCallback() {
            @Override
            public void onRecordFinished(String filepath, String filename, long duration) {
                // The duration is kept for the upload event, and the progress dialog stays up
                // until an aac UploadEvent dismisses it.
                voiceDuration = duration;
                progressDialog = new CustomDialogProgress(getContext());
                progressDialog.show();
                UpLoadHelper.queueUpload(account, filepath, filename);
            }
        });

        voiceDialog.show(getChildFragmentManager(), "VoiceDialogFragment");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results return here and never reach super.onActivityResult.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        switch (requestCode) {
            case 6:
                if (data == null) {
                    return;
                }

                String removeUrl = data.getStringExtra("url");
                ConsultSettings removeItem = new ConsultSettings();
                removeItem.setUrl(removeUrl);

                // Code 6 is the viewer's delete result; the picture is removed from the adapter by
                // the returned URL.
                imageAdapter.removeItem(removeItem.getUrl(), removeItem.getFilePath());
                break;
            case PictureConfig.CHOOSE_REQUEST:
                // Picked media go to the image controller, whose view callback adds them to
                // attachments.
                imageController.upload(PictureSelector.obtainMultipleResult(data));
                break;
            case 7:
                // Codes 7 and 8 append the returned item to attachments; the code 8 entry has
                // duration 0, so launchInquire includes its URL, because only -1 is skipped.
                ConsultSettings checkItem = (ConsultSettings) data.getSerializableExtra("Attachment");
                attachments.add(checkItem);
                imageAdapter.setAttachItems(attachments);
                break;
            case 8:
                ConsultSettings voiceAttach = new ConsultSettings();
                voiceAttach.setDuration(0);
                voiceAttach.setUrl(data.getStringExtra("url"));

                attachments.add(voiceAttach);
                imageAdapter.setAttachItems(attachments);

                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UploadEvent event) {
        // The extension is the text after the last dot; only aac uploads are handled, and for each
        // of them the progress dialog is dismissed.
        String extension = event.filePath.substring(event.filePath.lastIndexOf('.') + 1);
        if (TextUtils.equals("aac", extension)) {
            progressDialog.dismiss();
            // Status 2 adds the clip to the voice list if a positive duration was recorded; status
            // -1 clears the duration and shows a failure toast; any other status only dismisses
            // the dialog.
            if (event.status == 2) {
                if (voiceDuration <= 0) {
                    return;
                }

                try {
                    // The URL is cached under "played_voice" for this account; a failure here is
                    // only logged and does not stop the clip being added.
                    CacheDataDao.save(account.getId(), "played_voice", event.url.getBytes("UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                VoiceMessage voiceMessage = new VoiceMessage(event.url, voiceDuration);
                voiceAdapter.addVoice(voiceMessage);
            } else if (event.status == -1) {
                voiceDuration = 0;
                ToastUtil.show(getContext(), "语音上传失败");
            }
        }
    }

    private void dismissDialog() {
        // Exceptions from dismissing are ignored so view teardown carries on.
        try {
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    public void launchInquire() {
        // The button stays disabled for the whole attempt; each early return below re-enables it,
        // and otherwise the completion callback does.
        binding.btnBuy.setEnabled(false);

        String description;
        if (binding.etDescription.getText() == null) {
            description = "";
        } else {
            description = binding.etDescription.getText().toString().trim();
        }
        String urls = "";
        String name;
        if (binding.etName.getText() == null) {
            name = "";
        } else {
            name = binding.etName.getText().toString().trim();
        }
        String phone;
        if (binding.etPhone.getText() == null) {
            phone = "";
        } else {
            phone = binding.etPhone.getText().toString().trim();
        }

        // Checks run in this order: phone, name present, name length, name characters, then
        // description or voice. The first failure shows a snackbar and stops.
        if (TextUtils.isEmpty(phone) || !isValidPhone(phone)) {
            binding.btnBuy.setEnabled(true);
            Snackbar.make(binding.btnBuy, "请填写正确的联系方式！", Snackbar.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(name)) {
            binding.btnBuy.setEnabled(true);
            Snackbar.make(binding.btnBuy, "请填写正确的姓名！", Snackbar.LENGTH_SHORT).show();
            return;
        }

        // The limit counts bytes in the platform default charset, UTF-8 on Android, where each
        // Chinese character takes 3 bytes: at most four fit in 12, and a single ASCII letter falls
        // below the minimum of 2.
        byte[] byteName = name.getBytes();
        if (byteName.length < 2 || byteName.length > 12) {
            binding.btnBuy.setEnabled(true);
            Snackbar.make(binding.btnBuy, "姓名为中文英文或数字,\n长度为12字符内，请重新输入", Snackbar.LENGTH_SHORT).show();
            return;
        }

        // Allows only ideographs from U+4E00 to U+9FA5, ASCII letters and digits, with at least
        // one character.
        String regex = "^[\\u4e00-\\u9fa5a-zA-Z0-9]+$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(name);
        if (!matcher.matches()) {
            binding.btnBuy.setEnabled(true);
            Snackbar.make(binding.btnBuy, "姓名为中文英文或数字,\n长度为12字符内，请重新输入", Snackbar.LENGTH_SHORT).show();
            return;
        }

        List<VoiceMessage> voices = voiceAdapter.getVoices();
        // A typed description or at least one recorded clip is enough.
        if (TextUtils.isEmpty(description) && (voices == null || voices.isEmpty())) {
            binding.btnBuy.setEnabled(true);
            Snackbar.make(binding.btnBuy, "请填写症状的具体描述！", Snackbar.LENGTH_SHORT).show();
            return;
        }

        // The rapid-click check comes after validation, so repeated invalid taps still show their
        // messages.
        if (ClickDebouncer.isRapidClick(R.id.btn_buy)) {
            binding.btnBuy.setEnabled(true);
            return;
        }


        // Joins attachment URLs with commas and skips entries whose duration is -1; items a and b
        // give "a,b," and the trailing comma is then cut to "a,b".
        for (ConsultSettings item : imageAdapter.getAttachItems()) {
            if (item.getDuration() == -1) {
                continue;
            }
            urls += item.getUrl() + ",";
        }

        if (urls.length() > 0) {
            urls = urls.substring(0, urls.length() - 1);
        }

        Order order = buildOrder(phone, name, description, urls);
        // Voices are serialised to JSON only when the list is not empty.
        if (voices != null && !voices.isEmpty()) {
            order.setVoiceList(new Gson().toJson(voiceAdapter.getVoices()));
        }

        // A non-zero result shows info, or a fixed failure text, as a toast; a zero result shows
        // nothing here.
        new InquireServiceHelper().checkOrderStatus((BaseActivity) getActivity(), account,
                serviceMenu.getLocalIndex(), order, new OnCompleteListener() {
                    @Override
                    public void onComplete(int result, Object info) {
                        binding.btnBuy.setEnabled(true);
                        if (result != 0) {
                            showPayResult(result, info);
                        }
                    }
                });


    }

    /**
     * The price parses charge, or basic when charge is empty, so the chosen string must be a valid
     * float. The order has message type 13, and its data is an HTML summary of phone, name and
     * description plus the comma-joined attachment URLs.
     */
    private Order buildOrder(String phoneNumber, String name, String description, String imgs) {
        Order orderInfo = new Order();

        orderInfo.setServiceId(serviceMenu.getLocalIndex());
        orderInfo.setSyncId(account.getId());
        String charge = serviceMenu.getExtension().charge;
        String basic = serviceMenu.getExtension().basic;
        float Price = Float
                .valueOf(TextUtils.isEmpty(charge) ? basic : charge);
        orderInfo.setPrice(Price);
        orderInfo.setMessageType(13);
        orderInfo.setAccessToken(account.getAccessToken());
        orderInfo.setType(serviceMenu.getOrderType());

        String type = "联系方式";
        orderInfo.setOrderData("<html><font color='#999999'>" + type + "</font>："
                + phoneNumber
                + "<br><font color='#999999'>患者姓名</font>：" + name
                + "<br><font color='#999999'>症状描述</font>：" + description +
                "<br>" +
                "</html>", imgs, orderInfo.getType());

        orderInfo.setDesc("电话咨询");

        // closes three hours from now, one month added to the current month value
        long closeTime = DateUtils.toMillis(DateUtils.getYear(), DateUtils.getMonth() + 1, DateUtils.getDay(),
                DateUtils.getHour() + 3, DateUtils.getMinute(), DateUtils.getSecond()) / 1000L;
        orderInfo.setCloseTime(closeTime);

        return orderInfo;
    }

    public boolean isValidPhone(String tel) {
        // Accepts exactly 11 digits with a leading 1; spaces, dashes or a country prefix fail.
        Pattern pattern = Pattern.compile("^1[0-9]{10}$");
        Matcher matcher = pattern.matcher(tel);
        return matcher.matches();
    }

    private void showPayResult(int result, Object info) {
        if (messageHandler.get() == null) {
            return;
        }
        Message msg = new Message();
        // A null info falls back to a fixed failure text; any other info must be a String because
        // handleMessage casts it.
        msg.obj = info == null ? "付款失败" : info;

        messageHandler.get().sendMessage(msg);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OrderTypeEvent event) {
        // Closes the host activity, then posts RefreshEvent and ExitEvent to other subscribers.
        getActivity().finish();

        EventBus.getDefault().post(new RefreshEvent());
        EventBus.getDefault().post(new ExitEvent());
    }

    public boolean isInputEmpty() {
        // True only when the description is blank and both the picture list and the voice list are
        // empty.
        return !(!StringUtil.isBlank(binding.etDescription.getText().toString().trim())
                || imageAdapter.getItemCount() > 0
                || voiceAdapter.getItemCount() > 0);
    }

    private void callHelp() {
        CallHelpDialog.show((BaseActivity) getActivity(), account);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each granted CALL_PHONE entry starts an ACTION_CALL intent with a bare tel: URI that
        // carries no number.
        for (int i = 0; i < permissions.length; i++) {
            if (TextUtils.equals(permissions[i], Manifest.permission.CALL_PHONE) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:")));
            }
        }
    }
}
