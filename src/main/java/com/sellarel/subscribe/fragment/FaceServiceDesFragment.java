/*
 * Shows the booking page for a face-to-face consultation: price and discount notes, the doctor, a
 * time table of slots, and a buy button that submits an order. The start time is parsed from the
 * server's chrono field and moved forward by elapsed device time. The time table, the availability
 * check and the order text all share the same startTime, syncBaseTime and calendar. A buy click
 * does not submit at once: it sets pendingBuy and reloads the schedule, and the schedule reply
 * calls validateAndSubmit, which checks agreement, selection and availability before passing the
 * order to InquireServiceHelper. Failures come back as Handler messages shown as toasts, and an
 * OrderTypeEvent closes the screen.
 */
package com.sellarel.subscribe.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.data.bean.java.Order;
import com.sellarel.mcloud.event.OrderTypeEvent;
import com.sellarel.mcloud.rx.ProgressSubScribe;
import com.sellarel.subscribe.R;
import com.sellarel.subscribe.WebViewActivity;
import com.sellarel.subscribe.adapter.FaceTimeAdapter;
import com.sellarel.subscribe.controller.ServiceApiController;
import com.sellarel.subscribe.controller.ServiceScheduleHelper;
import com.sellarel.subscribe.databinding.DialogFaceTimeEffectBinding;
import com.sellarel.subscribe.databinding.PayConfirmBinding;
import com.sellarel.subscribe.event.ExitEvent;
import com.sellarel.subscribe.event.RefreshEvent;
import com.sellarel.subscribe.model.ConsultService;
import com.sellarel.subscribe.widget.InquireServiceHelper;
import com.sellarel.subscribe.widget.StatusMenu;
import com.sellarel.widget.FullyLinearLayoutManager;

import java.lang.ref.SoftReference;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FaceServiceDesFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Holds the last time-error dialog so onDestroyView can dismiss it.
     */
    Dialog dialog;
    private PayConfirmBinding binding;
    private Account account;
    private ConsultService serviceMenu;
    private int serviceId;
    /**
     * Server time corrected by device time elapsed since enterTime. refreshTimeTableAfterResume
     * moves it forward again, and orderHelper.checkAvailability reads it together with
     * syncBaseTime.
     */
    private Date startTime;
    /**
     * Rebuilt in the Asia/Shanghai zone by every refreshTimeTable call, and read by both the
     * adapter and orderHelper's date formatting.
     */
    private Calendar calendar;
    private FaceTimeAdapter timeAdapter;
    /**
     * 进入页面时间戳
     */
    private long enterTime;
    /**
     * 同步时间戳
     */
    private long syncBaseTime;
    private ServiceScheduleHelper orderHelper;
    /**
     * This is true between a buy click and the schedule reply. The reply then continues into
     * validateAndSubmit.
     */
    private boolean pendingBuy = false;

    public static FaceServiceDesFragment newInstance(Bundle bundle) {
        FaceServiceDesFragment fragment = new FaceServiceDesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The arguments must carry a ConsultService under "ServiceMenu" and an Account, because
     * onViewCreated, loadSchedule and buildOrder dereference both without null checks.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        account = (Account) bundle.getSerializable(Account.TAG);
        serviceMenu = (ConsultService) bundle.getSerializable("ServiceMenu");
        serviceId = bundle.getInt("key:service_id");
        enterTime = ServiceTimeRecorder.enterTime;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        readArguments();
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_face_serivice_des, container, false);
        orderHelper = new ServiceScheduleHelper();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ConsultService.ServiceDetail serviceDetail = serviceMenu.getExtension();
        startTime = orderHelper.parseServerTime(serviceDetail.chrono);
        // The gap between enterTime and now is added to the parsed server time. If chrono parses
        // to 10:00:00.000 and syncBaseTime is 1500 ms past enterTime, startTime becomes
        // 10:00:01.500, and syncBaseTime marks when it was last brought up to date.
        syncBaseTime = SystemClock.elapsedRealtime();
        startTime.setTime(startTime.getTime() + syncBaseTime - enterTime);
        // An empty charge falls back to basic for both price fields, the same rule buildOrder uses
        // for the order price.
        binding.payText.setText(TextUtils.isEmpty(serviceDetail.charge) ? serviceDetail.basic : serviceDetail.charge);
        binding.totalFeeText.setText(TextUtils.isEmpty(serviceDetail.charge) ? serviceDetail.basic : serviceDetail.charge);
        binding.payUnitText.setText(serviceDetail.unit);
        binding.unitText.setText(serviceDetail.unit);

        // Only one note is shown, checked in this order: the custom-service tip, then the
        // remaining coupon count, then a struck-through original price when charge differs from
        // basic.
        if (serviceMenu.hasTipCustomService()) {
            binding.couponText.setVisibility(View.GONE);
            binding.buyIcon.setVisibility(View.VISIBLE);
            binding.buyNoteText.setVisibility(View.VISIBLE);
            String tip = serviceMenu.getExtension().tipCustomServiceInner;
            binding.buyNoteText.setText(tip);
        } else if (serviceDetail.couponNum > 0) {
            binding.buyIcon.setVisibility(View.VISIBLE);
            binding.buyNoteText.setVisibility(View.VISIBLE);
            binding.buyNoteText.setText(String.format(getResources().getString(R.string.used_coupon_hint), serviceDetail.leftCouponNum));
        } else if (!TextUtils.equals(serviceDetail.charge, serviceDetail.basic)) {
            // setFlags replaces the paint's flags with strike-through plus anti-aliasing, while
            // the agreement text below ORs underline into its existing flags.
            binding.couponText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            binding.couponText.setText("原 价：" + serviceDetail.basic + "元");
            binding.couponText.setVisibility(View.VISIBLE);
        } else {
            binding.couponText.setVisibility(View.GONE);
        }
        binding.faceDoctorNameText.setText(serviceDetail.doctor);
        binding.agreeText.getPaint().setFlags(binding.agreeText.getPaint().getFlags() | TextPaint.UNDERLINE_TEXT_FLAG);
        bindClickListeners();
        // The table is built before loadSchedule, so the schedule reply can usually refresh an
        // existing adapter.
        refreshTimeTable();
        loadSchedule();
        // Posting puts the scroll on the view's message queue, so it runs after this method has
        // finished setting up content instead of immediately.
        binding.rootScrollView.post(new Runnable() {
            @Override
            public void run() {
                binding.rootScrollView.scrollTo(0, 0);
            }
        });
        pendingBuy = false;
    }

    /**
     * Each call builds a fresh calendar and adapter from startTime and the stored schedule, so any
     * selections held by the previous adapter are dropped.
     */
    private void refreshTimeTable() {
        calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        calendar.setTime(startTime);
        timeAdapter = new FaceTimeAdapter(getContext(), calendar, serviceMenu.getExtension().schedule);
        binding.timeSelectList.setLayoutManager(new FullyLinearLayoutManager(getContext()));
        binding.timeSelectList.setAdapter(timeAdapter);
    }

    private void bindClickListeners() {
        binding.buyButton.setOnClickListener(this);
        binding.agreeText.setOnClickListener(this);
        binding.callHelpIcon.setOnClickListener(this);
    }

    private void loadSchedule() {
        addSubscription(ServiceApiController.getServiceSchedule(account.getAccessToken(), serviceMenu.getLocalIndex())
                .filter(new rx.functions.Func1() {
                    @Override
                    public Object call(Object serviceRecords) {
                        return serviceRecords != null;
                    }
                })
                .subscribe(new ProgressSubScribe(getContext()) {
                    @Override
                    public void onNext(Object model) {
                        postStatus((List<ConsultService.ConsultSchedule>) model);
                    }

                    public void postStatus(List<ConsultService.ConsultSchedule> slots) {
                        super.onNext(slots);
                        // Storing the slots in the service extension lets a later refreshTimeTable
                        // build its adapter from the newest schedule instead of the one passed in
                        // the arguments.
                        serviceMenu.getExtension().schedule = slots;
                        if (timeAdapter != null) {
                            timeAdapter.refreshSlots(slots);
                        }
                        if (pendingBuy) {
                            validateAndSubmit();
                        }
                    }
                }));
    }


    @Override
    public void onDestroyView() {
        orderHelper = null;
        dismissDialog();
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private boolean isAgreementChecked() {
        return binding.agreeCheckBox.isChecked();
    }

    @Override
    public void onClick(View v) {
        // The buy button and the call-help icon are matched by id, and the agreement text by
        // reference.
        int id = v.getId();
        if (id == R.id.btn_buy) {
            // The purchase does not start here. It waits until loadSchedule has the fresh schedule.
            pendingBuy = true;
            loadSchedule();
        } else if (id == R.id.iv_call_help) {
            openCallHelp();
        } else if (v == binding.agreeText) {
            WebViewActivity.start(getContext(), account, new StatusMenu.StatusMenuBuilder()
                    .setTitle("服务协议")
                    .setSubtitle("服务协议")
                    .setSize(20)
                    .setUrl("file:///android_asset/pay_agreement.html"));
        }

    }

    /**
     * Any exception thrown while dismissing is swallowed, so teardown in onDestroyView continues
     * whatever dismiss throws.
     */
    private void dismissDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * This runs from the schedule reply while pendingBuy is set. Each early return re-enables the
     * buy button disabled below. On the full path the button is re-enabled only when
     * InquireServiceHelper reports completion, and a non-zero completion code goes to
     * sendPaymentMessage.
     */
    public void validateAndSubmit() {

        if (!isAgreementChecked()) {
            ToastUtil.show(getContext(), "请先同意服务协议");
            return;
        }
        binding.buyButton.setEnabled(false);

        boolean[][] selected = timeAdapter.getSelected();
        if (!hasAnySelection(selected)) {
            binding.buyButton.setEnabled(true);
            Toast.makeText(getContext(), "请选择一项面诊时段", Toast.LENGTH_SHORT).show();
            return;
        }
        boolean[][] booked = timeAdapter.getBooked();
        boolean[][] disabled = timeAdapter.getDisabled();
        // A negative code stops the purchase and opens the time-error dialog. Code -2 selects the
        // table-full hint, and other negative codes keep the dialog layout's own text.
        int code = orderHelper.checkAvailability(startTime, syncBaseTime, selected, disabled, booked);
        if (code < 0) {
            showFaceTimeError(code);
            binding.buyButton.setEnabled(true);
            return;
        }

        // The debounce check comes after validation, so a rapid repeat still gets the agreement
        // and selection prompts but does not build a second order.
        if (com.sellarel.mcloud.util.ClickDebouncer.isRapidClick(R.id.btn_buy)) {
            binding.buyButton.setEnabled(true);
            return;
        }

        // The order text combines the shown doctor name, the selected dates formatted against
        // calendar, and the trimmed condition description.
        String doctor = binding.faceDoctorNameText.getText().toString().trim();
        String dateText = orderHelper.formatAvailableDates(getContext(), selected, calendar);
        String stateDesc = binding.basicStateEdit.getText().toString().trim();
        String content = orderHelper.buildScheduleHint(getContext(), doctor, dateText, stateDesc);

        Order order = buildOrder();
        order.setContent(content);
        order.setFaceDate(orderHelper.findFirstAvailableDate(getContext(), selected, calendar));
        ConsultService.ConsultSchedule schedule = timeAdapter.getSelectedSlot();
        order.setFaceTime(orderHelper.buildOrderJson(getContext(), selected, calendar, schedule));
        InquireServiceHelper helper = new InquireServiceHelper();
        helper.checkOrderStatus((BaseActivity) getActivity(), account, serviceMenu.getLocalIndex(), order, new OnCompleteListener() {
            @Override
            public void onComplete(int code, @Nullable Object result) {
                binding.buyButton.setEnabled(true);
                if (code != 0) {
                    sendPaymentMessage(code, result);
                }
            }
        });
    }

    /**
     * Moves startTime forward by the time since syncBaseTime and then resets syncBaseTime, so no
     * interval is counted twice. With startTime at 10:00:01.500 and 60000 ms elapsed, it becomes
     * 10:01:01.500, and the next call counts from now.
     */
    private void refreshTimeTableAfterResume() {
        long now = SystemClock.elapsedRealtime();
        startTime.setTime(startTime.getTime() + now - syncBaseTime);
        syncBaseTime = now;
        refreshTimeTable();
    }

    /**
     * The dialog is not cancelable, so its confirm button is the way out. Confirming rebuilds the
     * table against the advanced time, which clears the current selection, before dismissing.
     */
    private void showFaceTimeError(int code) {
        DialogFaceTimeEffectBinding dialogFaceTimeEffectBinding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.dialog_face_time_effect, null, false);
        final AlertDialog alertDialog = new AlertDialog.Builder(getContext(), R.style.Theme_AppCompat_DayNight_Dialog_Alert)
                .setView(dialogFaceTimeEffectBinding.getRoot())
                .setCancelable(false)
                .create();

        if (code == -2) {
            dialogFaceTimeEffectBinding.hintText.setText(R.string.refresh_face_table_full);
        }

        dialogFaceTimeEffectBinding.confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                refreshTimeTableAfterResume();
                alertDialog.dismiss();
            }
        });

        dialog = alertDialog;
        alertDialog.show();
    }

    /**
     * A null result becomes the default payment-failure text. The message is dropped if the soft
     * reference to the handler has been cleared.
     */
    private void sendPaymentMessage(int code, Object result) {
        if (messageHandler.get() == null)
            return;

        Message message = new Message();
        message.obj = result == null ? "付款失败" : result;
        messageHandler.get().sendMessage(message);

    }

    /**
     * The Handler is built with no Looper argument during fragment construction, so it runs on the
     * constructing thread's Looper. handleMessage casts obj to String, so a result passed to
     * sendPaymentMessage has to be a String or null.
     */
    private SoftReference<Handler> messageHandler = new SoftReference<>(new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;
            if (!TextUtils.isEmpty(result))
                ToastUtil.show(getContext(), result);
        }
    });

    /**
     * Float.valueOf throws NumberFormatException when the chosen price text is not a number, and
     * the account must be non-null for its id and token.
     */
    private Order buildOrder() {
        Order order = new Order();
        order.setServiceId(serviceId);
        order.setSyncId(this.account.getId());
        String chargeMark = this.serviceMenu.getExtension().charge;
        String price = this.serviceMenu.getExtension().basic;
        order.setPrice(Float.valueOf(TextUtils.isEmpty(chargeMark) ? price : chargeMark));
        order.setMessageType(9);
        order.setAccessToken(this.account.getAccessToken());
        order.setType(Order.OrderType.FaceService);
        order.setDesc("预约面诊");
        return order;
    }

    /**
     * Returns true at the first true cell. An empty outer array or rows that are all false give
     * false.
     */
    private boolean hasAnySelection(boolean[][] selected) {
        for (int week = 0; week < selected.length; week++) {
            for (int part = 0; part < selected[week].length; part++) {
                if (selected[week][part]) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Finishes the hosting activity, then posts RefreshEvent and ExitEvent for other subscribers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OrderTypeEvent event) {
        getActivity().finish();
        EventBus.getDefault().post(new RefreshEvent());
        EventBus.getDefault().post(new ExitEvent());
    }

    private void openCallHelp() {
        CallHelpDialog.show((BaseActivity) getActivity(), account);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For each granted CALL_PHONE entry, a call intent with a tel: URI carrying no number is
        // started.
        for (int i = 0; i < permissions.length; i++) {
            if (TextUtils.equals(permissions[i], Manifest.permission.CALL_PHONE)) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:"));
                    startActivity(intent);
                }
            }
        }
    }
}
