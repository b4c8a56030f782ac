/*
 * Screen that shows an order and takes payment by balance (for orders that are not top-ups),
 * Alipay or WeChat. start() passes the order as an Intent extra that initUI reads. Each onStart
 * registers with EventBus, binds the order (finishing if it is absent) and requests the balance,
 * with at most three requests in total. The pay button sends the user to PayManager by the name of
 * the selected method. A result arriving through a callback or a PayResultEvent either posts an
 * OrderTypeEvent and finishes, or re-enables the button and shows the message.
 */
package com.sellarel.mcloud.paymethod;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.data.bean.java.Order;
import com.sellarel.mcloud.event.OrderTypeEvent;
import com.sellarel.mcloud.event.PayResultEvent;
import com.sellarel.mcloud.paymethod.adapter.PayWayAdapter;
import com.sellarel.mcloud.paymethod.service.BillService;
import com.sellarel.mcloud.paymethod.model.BillResponse;
import com.sellarel.mcloud.paymethod.model.PayItem;
import com.sellarel.mcloud.rx.ProgressSubScribe;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud_framework.databinding.ActivityRechargeDetailBinding;
import com.sellarel.widget.FullyLinearLayoutManager;
import com.sellarel.widget.recyclerview.decoration.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PaymentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in initUI; bindOrder and enableButton depend on it.
     */
    private ActivityRechargeDetailBinding binding;

    private Order order;
    private PayWayAdapter payMethodAdapter;
    private PayManager payHelper;
    /**
     * Counts down across the activity's whole life, not per onStart. Once it reaches zero, no
     * further balance requests are made.
     */
    private int retryCount = 3;


    /**
     * 在主线程中弹出支付失败的提示
     */
    private Handler handler = new Handler() {

        // Shows the failure text on the thread whose Looper the handler was created on, skipping
        // it if the activity is already finishing.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (PaymentActivity.this.isFinishing()) {
                return;
            }

            showMessage((String) msg.obj);
        }

    };

    /**
     * @param context 上下文
     * @param order   订单
     */
    public static void start(Context context, Order order) {
        // The extra key must match the one initUI reads. The order travels as a Serializable.
        Intent intent = new Intent(context, PaymentActivity.class);
        intent.putExtra("key:order", order);
        context.startActivity(intent);
    }

    @Override
    protected void preInitUI() {
        setupActionBar();
    }

    protected void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        // add custom view.
        View customActionBarView = LayoutInflater.from(PaymentActivity.this).inflate(
                R.layout.custom_actionbar_with_image, null);
        TextView actionbarTitle = (TextView) customActionBarView.findViewById(R.id.actionbar_title);

        actionbarTitle.setText(R.string.order_pay);

        ImageButton actionbarLeft = (ImageButton) customActionBarView.findViewById(R.id.actionbar_left);
        actionbarLeft.setImageResource(R.drawable.public_ic_back);
        actionbarLeft.setOnClickListener(this);

        actionBar.setCustomView(customActionBarView, layoutParams);
        actionBar.setDisplayOptions(16);
        actionBar.setDisplayShowCustomEnabled(true);
        // Clears the parent Toolbar's content insets so the custom bar spans the full width.
        if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
            ((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    protected void initUI() {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_recharge_detail);
        if (getIntent() != null && getIntent().hasExtra("key:order")) {
            // order stays null if the extra is missing; bindOrder then finishes the screen.
            order = (Order) getIntent().getSerializableExtra("key:order");
        }
        FullyLinearLayoutManager manager = new FullyLinearLayoutManager(this);
        binding.rvPayMethods.setLayoutManager(manager);
        binding.rvPayMethods.addItemDecoration(new DividerItemDecoration(this, 1));
        binding.rvPayMethods.setHasFixedSize(true);
        binding.rvPayMethods.setNestedScrollingEnabled(true);
        binding.btRecharge.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground. The check stops a second registration,
        // which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        bindOrder();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the pay button after returning, for example from an external payment app.
        enableButton();
    }

    private void bindOrder() {
        if (order == null) {
            finish();
            return;
        }

        binding.setOrder(order);
        binding.tvDesc.setText(order.getDesc());
        binding.tvPrice.setText(order.getDisplayPrice() + " 元");
        // The helper and the adapter are built once and reused on later onStart calls.
        if (payHelper == null) {
            payHelper = new PayManager();
        }

        if (payMethodAdapter == null) {
            payMethodAdapter = new PayWayAdapter(this, buildPayMethods(), order.getPrice());
        }
        binding.rvPayMethods.setAdapter(payMethodAdapter);

        fetchBalance();
    }


    private void fetchBalance() {

        // For example, the first onStart spends one request, leaving two for retries or later
        // starts.
        if (retryCount <= 0)
            return;

        retryCount--;

        addSubscription(BillService.fetchBills(order.getAccessToken()).subscribe(new ProgressSubScribe(PaymentActivity.this) {

            public void handleBalance(BillResponse response) {


                // An empty balance starts another request until the counter runs out. A non-empty
                // value is parsed with Double.valueOf.
                if (TextUtils.isEmpty(response.getBalance())) {
                    fetchBalance();
                    return;
                }

                payMethodAdapter.applyBalance(Double.valueOf(response.getBalance()));
            }

            @Override
            public void onNext(Object o) {
                handleBalance((BillResponse) o);
            }
        }));

    }

    @Override
    protected void onPause() {
        super.onPause();
        enableButton();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.actionbar_left) {
            finish();
        } else if (id == R.id.bt_recharge) {
            // Top-up orders under 1 are refused unless verbose mode is on.
            if (order.getType() == Order.OrderType.TopUp.getOrigin() && order.getPrice() < 1 && !FrameworkFlags.verboseMode) {
                ToastUtil.show(PaymentActivity.this, "起充金额最少为1元");
                return;
            }
            // -1 means no method is selected. Any name other than the two compared here, such as
            // the balance item, goes to the confirm dialog.
            if (payMethodAdapter.selectedPosition == -1) {
                ToastUtil.show(PaymentActivity.this, "请选择支付方式");
            } else if (payMethodAdapter.getSelectedItem().getName().equals("支付宝")) {
                payByAlipay();
            } else if (payMethodAdapter.getSelectedItem().getName().equals("微信")) {
                payByWechat();
            } else {
                showConfirmDialog();
            }
        }
    }

    private void payByAlipay() {
        // Disabled to prevent a second submission. Failure, onResume and onPause set it clickable
        // again.
        binding.btRecharge.setClickable(false);
        payHelper.prepareAliPay(order);
        payHelper.pay(this, order, new OnCompleteListener() {

            @Override
            public void onComplete(int result, Object message) {
                if (isFinishing()) {
                    return;
                }
                // 0 means success. The event gets the type whose origin matches the order; if none
                // matches, it is posted without a type.
                if (result == 0) {
                    finish();
                    OrderTypeEvent event = new OrderTypeEvent();
                    for (Order.OrderType mOrderType : Order.OrderType.values()) {
                        if (mOrderType.getOrigin() == order.getType())
                            event.setOrderType(mOrderType);
                    }
                    EventBus.getDefault().post(event);
                } else {
                    enableButton();
                    showPayError(result, message);
                }
            }
        });
    }

    private void payByWechat() {
        // Same flow as Alipay, using the WeChat preparation step.
        binding.btRecharge.setClickable(false);

        payHelper.prepareWeChatPay(order);
        payHelper.pay(this, order, new OnCompleteListener() {

            @Override
            public void onComplete(int result, Object message) {
                if (isFinishing()) {
                    return;
                }
                if (result == 0) {
                    finish();
                    OrderTypeEvent event = new OrderTypeEvent();
                    for (Order.OrderType mOrderType : Order.OrderType.values()) {
                        if (mOrderType.getOrigin() == order.getType())
                            event.setOrderType(mOrderType);
                    }
                    EventBus.getDefault().post(event);
                } else {
                    enableButton();
                    showPayError(result, message);
                }

            }
        });
    }

    private void enableButton() {
        binding.btRecharge.setClickable(true);
    }

    /**
     * Balance payment. The caller supplies the completion handling.
     */
    private void payWithCallback(OnCompleteListener callback) {
        binding.btRecharge.setClickable(false);
        payHelper.prepareCloudPay(order);
        payHelper.pay(this, order, callback);
    }

    private void showConfirmDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.pay_confirm_dialog, null);
        builder.setView(view);
        final TextView tv = (TextView) view.findViewById(R.id.tv_content);
        final Dialog dialog = builder.create();
        tv.setText(Html.fromHtml(String.format(getString(R.string.pay_confirm_content), order.getPrice())));
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The confirm button is made clickable each time the dialog is built. A click then
        // disables it so the payment starts only once.
        view.findViewById(R.id.btn_confirm).setClickable(true);
        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setClickable(false);
                payWithCallback(new OnCompleteListener() {

                    @Override
                    public void onComplete(int result, Object message) {
                        if (isFinishing()) {
                            return;
                        }

                        // The dialog closes on both success and failure.
                        dialog.dismiss();

                        if (result == 0) {
                            finish();
                            OrderTypeEvent event = new OrderTypeEvent();
                            for (Order.OrderType mOrderType : Order.OrderType.values()) {
                                if (mOrderType.getOrigin() == order.getType())
                                    event.setOrderType(mOrderType);
                            }
                            EventBus.getDefault().post(event);
                        } else {
                            enableButton();
                            showPayError(result, message);
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    private void showPayError(int result, Object message) {
        Message msg = new Message();
        // Anything other than a non-empty String message falls back to the generic failure text.
        // The message is shown through the handler.
        String str = message instanceof String ? (String) message : getString(R.string.code_pay_fail);
        if (TextUtils.isEmpty(str))
            str = getString(R.string.code_pay_fail);
        msg.obj = str;
        handler.sendMessage(msg);
    }

    /**
     * @return 支付方式列表，非充值订单时包含余额支付
     */
    private List<PayItem> buildPayMethods() {
        List<PayItem> payItems = new ArrayList<>();
        if (order == null) {
            return payItems;
        }

        // Items are added in the order balance, Alipay, WeChat. Their names must match the strings
        // onClick compares.
        if (order.getType() != Order.OrderType.TopUp.getOrigin()) {
            payItems.add(new PayItem()
                    .setName("示例医院余额")
                    .setIcon(ContextCompat.getDrawable(getBaseContext(),
                            R.drawable.zhifu_ic_mcloud)));
        }
        payItems.add(new PayItem()
                .setIcon(ContextCompat.getDrawable(getBaseContext(),
                        R.drawable.zhifu_ic_zhifubao))
                .setName("支付宝"));

        payItems.add(new PayItem()
                .setName("微信")
                .setIcon(ContextCompat.getDrawable(getBaseContext(),
                        R.drawable.zhifu_ic_weixin)));


        return payItems;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded registration in onStart.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(PayResultEvent event) {
        if (event == null) {
            return;
        }

        // Unlike the callbacks, this path posts the event before finishing.
        if (event.getCode() == 0) {
            // 抛出事件
            OrderTypeEvent oEvent = new OrderTypeEvent();
            for (Order.OrderType mOrderType : Order.OrderType.values()) {
                if (mOrderType.getOrigin() == order.getType())
                    oEvent.setOrderType(mOrderType);
            }
            EventBus.getDefault().post(oEvent);
            finish();
        } else {
            enableButton();
            showMessage(event.getMessage());
        }
    }

    private void showMessage(String msg) {
        // Empty messages are dropped, so no blank dialog appears.
        if (TextUtils.isEmpty(msg))
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(PaymentActivity.this);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.confirm_text, null);
        builder.setCancelable(true);
        builder.create().show();
    }
}
