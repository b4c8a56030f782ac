/*
 * Collects a visit date, patient name, case number and description and submits them as an order
 * through InquireServiceHelper. onCreateView registers for EventBus and reads the arguments.
 * onViewCreated then fills the price and coupon views, prepares the date picker and attaches click
 * listeners, in that order. validateAndSubmit checks the form, and buildOrder turns the fields
 * into an HTML content string. An OrderTypeEvent closes the host activity and broadcasts refresh
 * and exit events.
 */
package com.sellarel.subscribe.fragment;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.data.bean.java.Order;
import com.sellarel.mcloud.event.OrderTypeEvent;
import com.sellarel.mcloud.util.ClickDebouncer;
import com.sellarel.subscribe.R;
import com.sellarel.subscribe.databinding.ServiceVisitBinding;
import com.sellarel.subscribe.event.ExitEvent;
import com.sellarel.subscribe.event.RefreshEvent;
import com.sellarel.subscribe.model.ConsultService;
import com.sellarel.subscribe.util.NameValidator;
import com.sellarel.subscribe.widget.InquireServiceHelper;
import com.sellarel.widget.CustomDatePickerDialog;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 诊后指导服务
 */
public class VisitFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 数据绑定对象
     */
    ServiceVisitBinding binding;

    /**
     * 当前服务菜单对象
     */
    ConsultService serviceMenu;
    /**
     * 服务菜单的附加数据
     */
    ConsultService.ServiceDetail serviceDetail;
    /**
     * 日期选择器
     */
    CustomDatePickerDialog datePicker;
    /**
     * 当前用户对象
     */
    Account account;
    /**
     * Dialog对象
     */
    Dialog dialog;


    /**
     * Pay-result toasts go through this handler; if the soft reference has been cleared,
     * showPayResult drops the message.
     */
    private SoftReference<Handler> messageHandler = new SoftReference<>(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ToastUtil.show(getContext(), (String) msg.obj);

        }
    });

    /**
     * The argument keys match those read back in onCreateView.
     */
    public static VisitFragment newInstance(ConsultService serviceMenu, Account account) {
        VisitFragment fm = new VisitFragment();
        Bundle args = new Bundle();
        args.putSerializable("ServiceMenu", serviceMenu);
        args.putSerializable(Account.TAG, account);
        fm.setArguments(args);
        return fm;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration happens before inflation and is guarded against repeats; onDestroyView
        // unregisters without a check.
        if (!(EventBus.getDefault().isRegistered(this))) {
            EventBus.getDefault().register(this);
        }
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_visit, container, false);
        serviceMenu = (ConsultService) getArguments().getSerializable("ServiceMenu");
        // serviceDetail stays null without a service menu. bindServiceDetail then returns early and
        // leaves the layout defaults.
        if (serviceMenu != null) {
            serviceDetail = serviceMenu.getExtension();
        }
        // The account must be present, because bindServiceDetail and buildOrder dereference it.
        account = (Account) getArguments().getSerializable(Account.TAG);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // bindServiceDetail needs the fields read in onCreateView; the date picker and listeners
        // are set up even when it returns early.
        bindServiceDetail();
        initDatePicker();
        bindClickListeners();
    }

    private void bindServiceDetail() {
        if (serviceDetail == null) {
            return;
        }
        // The price shows charge, or basic when charge is empty, matching the order price in
        // buildOrder.
        if (TextUtils.isEmpty(serviceDetail.charge)) {
            binding.tvPrice.setText(serviceDetail.basic);
        } else {
            binding.tvPrice.setText(serviceDetail.charge);
        }
        binding.tvContent.setText(serviceDetail.content);
        binding.tvHint.setText(serviceDetail.explain);

        // The visit date defaults to today in yyyy-MM-dd, so the date check in validateAndSubmit passes
        // until the user picks another date.
        Date currentDate = new Date();
        SimpleDateFormat stf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String nowTime = stf.format(currentDate);
        binding.tvDate.setText(nowTime);

        // The original-price label is visible only when there is a basic price or a coupon and
        // basic differs from price; the branches below can hide it again.
        if ((!TextUtils.isEmpty(serviceDetail.basic) || serviceDetail.couponNum > 0)
                && !TextUtils.equals(serviceDetail.basic, serviceDetail.price)) {

            binding.tvOriginalPrice.setVisibility(View.VISIBLE);
        } else {
            binding.tvOriginalPrice.setVisibility(View.GONE);
        }
        // A custom service tip takes precedence over coupons; with neither, the label shows the
        // basic price struck through.
        if (serviceMenu.hasTipCustomService()) {
            binding.tvOriginalPrice.setVisibility(View.GONE);
            binding.buyIcon.setVisibility(View.VISIBLE);
            binding.buyNote.setVisibility(View.VISIBLE);
            binding.buyNote.setText(serviceDetail.tipCustomServiceInner);
        } else if (serviceDetail.couponNum > 0) {
            binding.tvOriginalPrice.setVisibility(View.GONE);
            binding.buyIcon.setVisibility(View.VISIBLE);
            binding.tvUsedCoupon.setVisibility(View.VISIBLE);

            binding.tvUsedCoupon.setText(String.format(getResources().getString(
                    R.string.used_coupon_hint), serviceDetail.leftCouponNum));
        } else {
            binding.tvOriginalPrice.setText("原价：" + serviceDetail.basic + "元");
            binding.tvOriginalPrice.getPaint().setFlags(binding.tvOriginalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        binding.etName.setText(account.getNickname() + "");
    }

    /**
     * 就诊日期选择器
     */
    private void initDatePicker() {
        // The picker opens on today's year, month and day.
        Calendar calendar = Calendar.getInstance();
        datePicker = new CustomDatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker months are 0-based, so index 2 becomes 3 and is padded to "03", and
                // day 7 becomes "07", matching the yyyy-MM-dd default text.
                month++;
                String monthStr = month < 10 ? "0" + month : String.valueOf(month);
                String dateStr = day < 10 ? "0" + day : String.valueOf(day);
                binding.tvDate.setText(year + "-" + monthStr + "-" + dateStr);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
    }

    private void bindClickListeners() {
        binding.llTime.setOnClickListener(this);
        binding.btnBuy.setOnClickListener(this);
        binding.ivCallHelp.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        dismissDialog();
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_time) {
            datePicker.show();
        } else if (v.getId() == R.id.btn_buy) {
            validateAndSubmit();
        } else if (v.getId() == R.id.iv_call_help) {
            callHelp();
        }
    }

    private void dismissDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 校验表单并提交订单
     */
    private void validateAndSubmit() {
        // Checks run in this order: date, name present, name rules, case number. The first failure
        // shows a toast and stops, leaving the button clickable.
        if (TextUtils.isEmpty(binding.tvDate.getText().toString().trim())) {
            ToastUtil.show(getContext(), "请选择就诊日期");
            return;
        }
        if (TextUtils.isEmpty(binding.etName.getText().toString().trim())) {
            ToastUtil.show(getContext(), "请填写就诊人姓名");
            return;
        }

        // NameValidator returns an error message; an empty or null result means the name is
        // accepted.
        String errStr = NameValidator.validate(binding.etName.getText().toString().trim());
        if (!TextUtils.isEmpty(errStr)) {
            ToastUtil.show(getContext(), errStr);
            return;
        }

        if (TextUtils.isEmpty(binding.etCaseNumber.getText().toString().trim())) {
            ToastUtil.show(getContext(), "请填写门诊号码或病案号");
            return;
        }

        // The debounce runs after validation, so invalid taps still report their messages; only a
        // submission that gets this far makes the button unclickable, and the completion callback
        // restores it.
        if (ClickDebouncer.isRapidClick(R.id.btn_buy)) {
            return;
        }

        binding.btnBuy.setClickable(false);
        Order orderInfo = buildOrder();
        new InquireServiceHelper().checkOrderStatus((BaseActivity) getActivity(), account,
                serviceMenu.getLocalIndex(), orderInfo, new OnCompleteListener() {
                    @Override
                    public void onComplete(int result, Object info) {
                        binding.btnBuy.setClickable(true);
                        if (result != 0) {
                            showPayResult(result, info);
                        }
                    }
                });
    }

    private Order buildOrder() {
        Order orderInfo = new Order();
        // The price parses charge, or basic when charge is empty, so that string must be a valid
        // float; this order uses message type 12.
        orderInfo.setServiceId(serviceMenu.getLocalIndex());
        orderInfo.setSyncId(account.getId());
        String charge = serviceMenu.getExtension().charge;
        String basic = serviceMenu.getExtension().basic;
        float Price = Float
                .valueOf(TextUtils.isEmpty(charge) ? basic : charge);
        orderInfo.setPrice(Price);
        orderInfo.setMessageType(12);
        orderInfo.setAccessToken(account.getAccessToken());
        orderInfo.setType(serviceMenu.getOrderType());

        // The trimmed fields are joined into HTML with grey labels and stored through setContent,
        // unlike the order-data call in the phone form.
        String content = "<html>" +
                "<font color='#999999'>就诊时间</font>：" + binding.tvDate.getText().toString().trim() +
                "<br>" +
                "<font color='#999999'>就诊人</font>：" + binding.etName.getText().toString().trim() +
                "<br>" +
                "<font color='#999999'>门诊号码/病案号</font>：" + binding.etCaseNumber.getText().toString().trim() +
                "<br>" +
                "<font color='#999999'>就诊描述</font>：" + binding.etDescription.getText().toString().trim() +
                "<br></html>";

        orderInfo.setContent(content);

        orderInfo.setDesc("诊后指导");

        return orderInfo;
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
        // Closes the host activity, then posts RefreshEvent and ExitEvent.
        getActivity().finish();

        EventBus.getDefault().post(new RefreshEvent());
        EventBus.getDefault().post(new ExitEvent());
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
