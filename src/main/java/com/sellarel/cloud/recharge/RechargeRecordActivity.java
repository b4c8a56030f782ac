/*
 * Shows the account balance and a list of past bills, and starts a top-up. The action bar gets a
 * custom view with a back button and a recharge button, both handled by onClick. Each onStart
 * redraws the stored balance and then fetches bills with the current access token. The result
 * fills the adapter, writes the returned balance back to the account, redraws it, and shows the
 * empty view when the list has no items. The recharge button opens a PayDialog, and a valid amount
 * from it becomes a top-up Order passed to PaymentActivity.
 */
package com.sellarel.cloud.recharge;

import android.content.DialogInterface;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.recharge.adapter.RechargeRecordAdapter;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.util.DensityUtil;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.data.bean.java.Order;
import com.sellarel.mcloud.paymethod.PaymentActivity;
import com.sellarel.mcloud.paymethod.model.BillResponse;
import com.sellarel.mcloud.paymethod.service.BillService;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.rx.ResultDispatchSubscriber;

public class RechargeRecordActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recordList;
    private RechargeRecordAdapter adapter;
    private View emptyView;

    @Override
    protected void preInitUI() {
        setupActionBar();
    }

    /**
     * Returns early when there is no support action bar. The custom view is 48dp high and fills
     * the width, and its left and right buttons both route to this activity's onClick.
     */
    protected void setupActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }

        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPxInt(this, 48.0F),
                Gravity.CENTER);
        View contentView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_with_text_2, null);

        TextView actionbarTitle = (TextView) contentView.findViewById(com.sellarel.profile.R.id.actionbar_title);
        actionbarTitle.setText(R.string.balance);

        ImageButton imageIndicator = (ImageButton) contentView.findViewById(com.sellarel.widget.R.id.actionbar_left);
        imageIndicator.setImageResource(R.drawable.public_ic_back);
        imageIndicator.setOnClickListener(this);

        Button actionbar_right = (Button) contentView.findViewById(com.sellarel.mchat.R.id.actionbar_right);
        actionbar_right.setText(com.sellarel.mchat.R.string.recharge);
        actionbar_right.setOnClickListener(this);
        actionBar.setCustomView(contentView, layoutParams);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);

        // The custom view's parent is cast to Toolbar and its content insets are set to 0, so the
        // custom bar starts at the left edge instead of after the default inset.
        if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
            ((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    protected void initUI() {
        setContentView(R.layout.activity_recharge_record);
        recordList = (RecyclerView) findViewById(R.id.rv_recharge_list);
        recordList.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        emptyView = findViewById(com.sellarel.subscribe.R.id.ll_empty);
        // Keeps the existing adapter instance if initUI runs again, rather than creating a new
        // one.
        if (adapter == null) {
            adapter = new RechargeRecordAdapter();
        }
        recordList.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        // Runs each time the activity becomes visible again, so the balance and the bill list are
        // refreshed after returning from PaymentActivity.
        super.onStart();
        updateBalance();
        loadRechargeRecords();
    }

    private void updateBalance() {
        // With no current account the balance text keeps whatever it showed before.
        if (AccountProxy.getInstance().getCurrentAccount() == null) {
            return;
        }
        ((TextView) findViewById(com.sellarel.mchat.R.id.tv_balance)).setText(AccountProxy.getInstance().getCurrentAccount().getDisplayBalance());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.sellarel.widget.R.id.actionbar_left) {
            finish();
        } else if (id == com.sellarel.mchat.R.id.actionbar_right) {
            showRechargeDialog();
        }
    }

    private void loadRechargeRecords() {
        // With no current account an empty token is sent instead of null.
        addSubscription(BillService.fetchBills(
                AccountProxy.getInstance().getCurrentAccount() == null ? "" : AccountProxy.getInstance().getCurrentAccount().getAccessToken())
                .subscribe(new ResultDispatchSubscriber<BillResponse>(this) {
                    @Override
                    public void onNext(BillResponse response) {
                        adapter.setBills(response.getBills());
                        // The account's stored balance is overwritten with the server value before
                        // updateBalance reads it back for display.
                        AccountProxy.getInstance().getCurrentAccount().setBalance(Double.valueOf(response.getBalance()));
                        updateBalance();
                        // Emptiness is judged from the adapter's count after setBills, not from
                        // the response list directly.
                        if (adapter.getItemCount() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                }));
    }


    public void showRechargeDialog() {
        final PayDialog.Builder builder = new PayDialog.Builder(this);
        // The callback is installed only when this listener runs. Because PayDialog calls the
        // listener before it checks callback, the first click already has the callback in place,
        // and each later click replaces it with a new one.
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {

                        builder.setCallback(new PayDialog.AmountCallback() {
                            @Override
                            public void onAmountEntered(String money) {
                                if (money != null) {

                                    // This is reached only for a valid amount, so an invalid entry
                                    // leaves the dialog open for correction.
                                    dialog.dismiss();

                                    Order order = new Order();
                                    // The amount string is parsed as a float price; for example,
                                    // "12.34" gives 12.34f on a TopUp order.
                                    order.setPrice(Float.valueOf(money))
                                            .setType(Order.OrderType.TopUp)
                                            .setDesc("会员充值");

                                    // A null access token is stored on the order as an empty
                                    // string.
                                    order.setAccessToken(AccountProxy.getInstance().getCurrentAccount().getAccessToken() == null ?
                                            "" : AccountProxy.getInstance().getCurrentAccount().getAccessToken());

                                    // When verbose mode is on, the entered amount is replaced with
                                    // a fixed price of 0.01 before payment starts.
                                    if (FrameworkFlags.verboseMode) {
                                        order.setPrice(0.01f);
                                    }
                                    PaymentActivity.start(RechargeRecordActivity.this, order);
                                }
                            }
                        });
                    }
                });

        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only dismisses the dialog and builds no order.
                        dialog.dismiss();
                    }
                });
        PayDialog pdialog = builder.create();
        pdialog.show();
    }

}
