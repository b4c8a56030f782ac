/*
 * Lets the user give flowers in reply to a message. The launching intent supplies the message id,
 * service id and account, and the count field shows a live price as it is edited. The submit
 * button turns a valid count into a flower Order and hands it to the payment screen. The submit
 * handler reads the fields that preLoadData fills, and the EventBus registration made in
 * postInitUI is undone in onDestroy.
 */
package com.sellarel.subscribe;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.util.StringUtil;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.data.bean.java.Order;
import com.sellarel.mcloud.event.OrderTypeEvent;
import com.sellarel.mcloud.paymethod.PaymentActivity;
import com.sellarel.subscribe.databinding.PresentFlowerActivityBinding;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PresentFlowerActivity extends BaseActivity implements TextWatcher  {

	private Account account;
	private PresentFlowerActivityBinding binding;

	/**
	 * Both ids stay -1 when the intent lacks the extra, and they go into the order as read.
	 */
	private int messageId, serviceId;

	@Override
	protected void preLoadData(Bundle savedInstanceState) {
		super.preLoadData(savedInstanceState);
		Intent intent = getIntent();
		if (intent == null) {
		    return;
        }

		messageId = intent.getIntExtra("key_message_id", -1);
		serviceId = intent.getIntExtra("key_service_id", -1);

		// Stays null when the intent itself is null, since the early return above skips all three
		// reads.
		account = (Account) intent.getSerializableExtra("Account:current_account");
	}

	@Override
	protected void initUI() {
		super.initUI();
		binding = DataBindingUtil.setContentView(this, R.layout.present_flower_activity);
		// The activity watches its own count field so that onTextChanged can refresh the shown
		// price on every edit.
		binding.edtCount.addTextChangedListener(this);
	}

	@Override
	protected void postInitUI() {
		super.postInitUI();
		// Submit button: validates the flower count and opens the payment screen
		addSubscription(com.jakewharton.rxbinding.view.RxView.clicks(binding.btnSubmit).subscribe(new rx.functions.Action1<Void>() {
			@Override
			public void call(Void aVoid) {

				String countString = binding.edtCount.getText().toString().trim();
				// An empty field gets the same range-error toast as an out-of-range number.
				if(StringUtil.isEmpty(countString)) {
					ToastUtil.show(PresentFlowerActivity.this, R.string.consult_flower_range_error);
					return;
				}

				int count = Integer.parseInt(countString);
				// Only counts from 1 to 200 pass; for example, 250 shows the range toast and no
				// order is built.
				if(count <= 0 || count > 200){
					ToastUtil.show(PresentFlowerActivity.this, R.string.consult_flower_range_error);
					return;
				}

				// Each flower costs 1.0, so a count of 5 gives a price of 5.0, the same rate
				// onTextChanged displays.
				Order order = new Order()
						.setServiceId(serviceId)
						.setSyncId(account.getId())
						.setPayType(Order.PayType.Cloud)
						.setPrice(1.0F * count)
						.setType(Order.OrderType.Flower)
						.setDesc(getString(R.string.consult_flower_present))
						.setFlowerData(messageId, Order.GiftType.Flower.getType(), count);

				order.setAccessToken(account.getAccessToken());

				// Transitions are zeroed around finish so the switch to the payment screen shows
				// no animation; finish only schedules closing, so the start call below can still
				// use this activity as its context.
				PresentFlowerActivity.this.overridePendingTransition(0, 0);
				PresentFlowerActivity.this.finish();
				PresentFlowerActivity.this.overridePendingTransition(0, 0);
				PaymentActivity.start(PresentFlowerActivity.this, order);
			}
		}));

		// Back button
		addSubscription(com.jakewharton.rxbinding.view.RxView.clicks(binding.ivBack).subscribe(new rx.functions.Action1<Void>() {
			@Override
			public void call(Void aVoid) {
				PresentFlowerActivity.this.finish();
			}
		}));


		// The guard skips a second register call when this instance is already subscribed.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Skips the update when one character was just typed and the whole text is "0"; an emptied
		// field also leaves the last shown price in place.
		if(count != 1 || !s.toString().equals("0")) {
			if(s.length() != 0) {
                // The price is one per flower: typing 12 shows the China locale currency symbol
                // followed by 12.00.
                double value = 1.0F * Integer.parseInt(s.toString());
                DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.CHINA);
                DecimalFormat decimalFormat = new DecimalFormat("0.00",symbols);
                decimalFormat.setPositivePrefix(symbols.getCurrencySymbol());
                binding.tvPrice.setText(decimalFormat.format(value));
            }
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * Delivered on the main thread while registered, and it shows the received order type as a
	 * toast.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(OrderTypeEvent event){
		ToastUtil.show(this, event.orderType.toString());
	}
}
