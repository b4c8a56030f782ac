/*
 * Shows one purchasable service package from the ConsultService and Account passed as arguments,
 * lets the user pick a duration in SelectWeekActivity, and submits an order for it. onCreateView
 * reads the arguments, fills weekItems from the package options, binds the views and click
 * listeners, and registers on EventBus. onDestroyView unregisters. selectedWeek and selectedIndex
 * are shared state: bindMenuItem sets selectedWeek to the first option, onActivityResult replaces
 * it with the option whose duration matches the picker's result, and buildOrder prices the order
 * from it. An OrderTypeEvent posts refresh and exit events and finishes the host activity.
 */
package com.sellarel.subscribe.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.data.bean.java.Order;
import com.sellarel.mcloud.event.OrderTypeEvent;
import com.sellarel.mcloud.util.ClickDebouncer;
import com.sellarel.subscribe.R;
import com.sellarel.subscribe.SelectWeekActivity;
import com.sellarel.subscribe.databinding.ServiceBuyBinding;
import com.sellarel.subscribe.event.ExitEvent;
import com.sellarel.subscribe.event.RefreshEvent;
import com.sellarel.subscribe.model.ConsultService;
import com.sellarel.subscribe.widget.InquireServiceHelper;

import java.lang.ref.SoftReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ServiceBuyFragment extends BaseFragment implements View.OnClickListener {

    private ServiceBuyBinding binding;

    private Account account;
    /**
     * Position of selectedWeek within menuItem.select, sent to the picker as its starting index.
     * It stays 0 until a picker result arrives.
     */
    private int selectedIndex;
    /**
     * Durations in the same order as menuItem.select, so an index into one also points into the
     * other.
     */
    private String[] weekItems;

    private ConsultService menu;
    private ConsultService.ServiceDetail menuItem;
    /**
     * The package option the order is priced from. It is never null after bindMenuItem runs.
     */
    private ConsultService.PackageOption selectedWeek;

    /**
     * Packs the service and account as Serializable arguments under the keys onCreateView reads
     * back. The fragment must be created here so that getArguments is non-null.
     */
    public static ServiceBuyFragment newInstance(ConsultService detail, Account account) {
        ServiceBuyFragment fragment = new ServiceBuyFragment();
        Bundle b = new Bundle();
        b.putSerializable("ServiceMenu", detail);
        b.putSerializable(Account.TAG, account);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_service_buy, container, false);

        menu = (ConsultService) getArguments().getSerializable("ServiceMenu");
        account = (Account) getArguments().getSerializable(Account.TAG);

        // The detail's select list must not be empty, because bindMenuItem reads element 0 in both
        // of its branches.
        menuItem = menu.getExtension();

        //初始化周期选项
        weekItems = new String[menuItem.select.size()];
        // Copies each option's duration in list order. For example, options "1 week" and "4 weeks"
        // give a two-element array in that order.
        int i = 0;
        for (ConsultService.PackageOption item : menuItem.select) {
            weekItems[i++] = item.duration;
        }

        bindMenuItem();
        bindClickListeners();

        // EventBus throws if an object registers twice. The check keeps a recreated view from
        // failing, because registration happens in onCreateView.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView, so OrderTypeEvent is not delivered once the
        // view is gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    //将传递过来的数据,赋值给控件
    private void bindMenuItem() {

        binding.typeText.setText(menuItem.name);
        binding.unitPriceText.setText(menuItem.price);
        binding.unitText.setText(menuItem.unit);

        // When the custom-service tip applies, the method returns after showing the note. The end
        // time, button state, tip, description, fee, coupon and buy label are then not set, but
        // selectedWeek still defaults to the first package option.
        if (menu.hasTipCustomService()) {
            binding.buyNoteText.setText(menu.getExtension().tipCustomServiceInner);
            binding.buyNoteText.setVisibility(View.VISIBLE);
            binding.buyIcon.setVisibility(View.VISIBLE);
            selectedWeek = menuItem.select.get(0);
            return;
        } else {
            binding.buyNoteText.setVisibility(View.GONE);
            binding.buyIcon.setVisibility(View.GONE);
            // An empty or null end time hides the field instead of showing a blank line.
            if (TextUtils.isEmpty(menuItem.endTime)) {
                binding.endTimeText.setText("");
                binding.endTimeText.setVisibility(View.GONE);
            } else {
                binding.endTimeText.setText(menuItem.endTime);
                binding.endTimeText.setVisibility(View.VISIBLE);
            }
            // Without permission the button is greyed, made unclickable and the not-buy layout is
            // shown. bindClickListeners also leaves it without a click listener.
            if (menu.isPermit()) {
                binding.buyButton.setClickable(true);
                binding.notBuyLayout.setVisibility(View.GONE);
                binding.buyButton.setBackgroundColor(Color.parseColor("#ffa300"));
            } else {
                binding.buyButton.setClickable(false);
                binding.buyButton.setBackgroundColor(Color.parseColor("#bbbbbb"));
                binding.notBuyLayout.setVisibility(View.VISIBLE);
            }
        }

        // Shows the plain-text content. ServiceFreeHintFragment uses the HTML form instead.
        binding.tipText.setText(menuItem.tip);
        binding.descText.setText(menuItem.getContent());

        // The first option is the default choice, and its charge and duration fill the fee and
        // picker label.
        selectedWeek = menuItem.select.get(0);
        binding.totalFeeText.setText(selectedWeek.charge);
        binding.weekCheckBox.setText(selectedWeek.duration);

        // 已用优惠卷
        if (selectedWeek.couponNum > 0) {

            // When the default option carries coupons, couponText stays hidden and usedCouponText
            // is formatted with leftCouponNum, not the option's own couponNum. For example,
            // couponNum 1 and leftCouponNum 3 show the hint with 3.
            binding.couponText.setVisibility(View.GONE);
            binding.buyIcon.setVisibility(View.VISIBLE);

            binding.usedCouponText.setVisibility(View.VISIBLE);
            String formatted = String.format(getResources().getString(R.string.used_coupon_hint),
                    menuItem.leftCouponNum);
            binding.usedCouponText.setText(formatted);

        } else {
            // Only couponText is changed here. usedCouponText keeps whatever visibility the layout
            // gives it.
            binding.couponText.setVisibility(View.GONE);
        }

        // 是否可续费或购买
        if (menuItem.isBought()) {
            // A bought service shows the marker image and the renewal label. Otherwise the image
            // is hidden and the buy-now label is used.
            binding.buyImage.setVisibility(View.VISIBLE);
            binding.buyButton.setText("续费");
        } else {
            binding.buyImage.setVisibility(View.GONE);
            binding.buyButton.setText("立即购买");
        }
    }

    /**
     * All three views route to onClick. The week picker and help icon are wired even when
     * bindMenuItem returned early on the custom-service branch.
     */
    private void bindClickListeners() {
        binding.weekCheckBox.setOnClickListener(this);
        binding.callHelpIcon.setOnClickListener(this);
        if (menu.isPermit()) {
            binding.buyButton.setOnClickListener(this);
        } else {
            binding.buyButton.setOnClickListener(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 0xff equals the 0xFF that onClick passes to startActivityForResult (both are 255).
            case 0xff:
                // 选择周期界面返回
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                // The picker returns the chosen duration text, so the option is matched by text,
                // not by index.
                final String week = data.getStringExtra("key:week");
                binding.weekCheckBox.setText(week);
                binding.weekCheckBox.setChecked(true);

                // selectedIndex counts the options before the match. For durations [A, B, C] with
                // result B, it ends at 1. If nothing matches, it ends at select.size() and
                // selectedWeek keeps its old value.
                selectedIndex = 0;
                for (ConsultService.PackageOption pack : menuItem.select) {
                    if (TextUtils.equals(pack.duration, week)) {
                        binding.totalFeeText.setText(pack.charge);
                        // Unlike the initial binding, this path shows the option's own coupon
                        // count in couponText, and only when it is above zero.
                        binding.couponText.setText("已使用" + pack.couponNum + "张卡券");
                        if (pack.couponNum > 0) {
                            binding.couponText.setVisibility(View.VISIBLE);
                        } else {
                            binding.couponText.setVisibility(View.GONE);
                        }
                        selectedWeek = pack;
                        // Breaking before the increment keeps selectedIndex on the matched option.
                        break;
                    }
                    selectedIndex++;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cbWeek) {
            Intent intent = new Intent(getContext(), SelectWeekActivity.class);
            // Sends the duration list and current index so the picker can mark the present choice.
            intent.putExtra("key:item", weekItems);
            intent.putExtra("key:index", selectedIndex);
            startActivityForResult(intent, 0xFF);
        } else if (id == R.id.bt_buy) {
            buy();
        } else if (id == R.id.iv_call_help) {
            callHelp();
        }
    }

    private void buy() {
        // Repeated taps within the debouncer's window are dropped before any order is built.
        if (ClickDebouncer.isRapidClick(R.id.btn_buy)) {
            return;
        }

        // The button stays disabled while the order check runs. The callback re-enables it
        // whatever the return code.
        binding.buyButton.setClickable(false);

        Order order = buildOrder();

        InquireServiceHelper helper = new InquireServiceHelper();
        // The host activity must be a BaseActivity, or this cast throws ClassCastException.
        helper.checkOrderStatus((BaseActivity) getActivity(), account, menu.getLocalIndex(), order, new OnCompleteListener() {
            @Override
            public void onComplete(int returnCode, Object result) {
                binding.buyButton.setClickable(true);
                // Only a nonzero return code produces a message here.
                if (returnCode != 0) {
                    showPayResult(returnCode, result);
                }
            }
        });
    }

    //创建订单信息
    private Order buildOrder() {
        // Float.valueOf parses the charge text. For example, "29.9" gives 29.9f, while non-numeric
        // text throws NumberFormatException.
        Order order = new Order().setMonthData(selectedWeek.count, menu.getLocalIndex());
        // 价格
        order.setPrice(Float.valueOf(selectedWeek.charge));
        // 访问令牌
        order.setAccessToken(account.getAccessToken());
        order.setType(menu.getOrderType());
        order.setDesc(menuItem.name);
        return order;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this fragment. If
     * the soft reference is cleared, showPayResult drops the message.
     */
    private SoftReference<Handler> messageHandler = new SoftReference<>(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj must be a String or null, which means the result passed to showPayResult
            // must be too.
            String text = (String) msg.obj;
            if (!TextUtils.isEmpty(text)) {
                ToastUtil.show(getContext(), text);
            }
        }
    });

    //接受订单支付返回的消息
    private void showPayResult(int returnCode, Object result) {
        if (messageHandler.get() == null) {
            return;
        }
        Message msg = new Message();
        // A null result is replaced by a payment-failed text, so a toast is still shown.
        msg.obj = result == null ? "付款失败" : result;
        messageHandler.get().sendMessage(msg);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OrderTypeEvent event) {
        // Refresh and exit events go out before this activity finishes, so subscribers receive
        // them while it is still alive.
        EventBus.getDefault().post(new RefreshEvent());
        EventBus.getDefault().post(new ExitEvent());
        getActivity().finish();
    }

    private void callHelp() {
        CallHelpDialog.show((BaseActivity) getActivity(), account);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Scans the parallel permission and result arrays and starts the call only when CALL_PHONE
        // was granted.
        for (int i = 0; i < permissions.length; i++) {
            if (TextUtils.equals(permissions[i], Manifest.permission.CALL_PHONE)) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:")));
                }
            }
        }
    }
}
