/*
 * Lists the services the current account follows and lets the user open them, view their schedule
 * or search for more. onCreate closes at once when there is no account; otherwise it builds the
 * list and fetches it. onResume fetches again, so the list refreshes each time the screen returns.
 * An empty result swaps the list for an empty-state panel, and a later non-empty result swaps it
 * back. Tapping an item or its ask button requests that service's messages and closes the screen
 * on success, while the schedule button opens a dialog with the service's schedule.
 */
package com.sellarel.subscribe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.rx.ProgressSubScribe;
import com.sellarel.mcloud.rx.ResultDispatchSubscriber;
import com.sellarel.subscribe.adapter.ServiceFollowedViewAdapter;
import com.sellarel.subscribe.controller.ServiceApiController;
import com.sellarel.subscribe.controller.ServiceOrderController;
import com.sellarel.subscribe.util.ScheduleTableDialog;
import com.sellarel.subscribe.model.Message2;
import com.sellarel.subscribe.model.ServiceInfo;
import com.sellarel.widget.recyclerview.listener.OnItemClickListener;

import java.io.Serializable;
import java.util.List;

public class SubscribedServiceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Found only when the empty state is first shown and null until then, which tells loadServices
     * there is nothing to hide.
     */
    private LinearLayout emptyLayout;
    private TextView requestMoreView;
    private RecyclerView recyclerView;
    private ServiceFollowedViewAdapter adapter;
    private Account account;

    /**
     * Puts the account under the key that onCreate reads; unlike the web screens, it adds no
     * new-task flag.
     */
    public static void start(Context context, Account account) {
        Intent intent = new Intent(context, SubscribedServiceActivity.class);
        intent.putExtra("Account:current_account", (Serializable) account);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        account = (getIntent() == null) ? null : (Account) getIntent().getSerializableExtra("Account:current_account");

        // Every request below needs the account's token, so without one the screen finishes before
        // any layout or network work, and return stops the rest of onCreate.
        if (account == null) {
            finish();
            return;
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }
        setContentView(R.layout.subscribe_fragment_service);
        findViewById(R.id.actionbar_left).setOnClickListener(this);
        findViewById(R.id.toolbar_find).setOnClickListener(this);
        requestMoreView = (TextView) findViewById(R.id.request_more_doctor);
        requestMoreView.setOnClickListener(this);
        // The adapter must exist before loadServices runs, because its callback fills the adapter.
        initRecyclerView();
        loadServices();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one straight after onCreate, so the first
        // launch issues two list requests.
        loadServices();
    }

    /**
     * Also attaches the listener for the empty panel's request button, which onClick routes to the
     * search screen.
     */
    private void showEmptyState() {
        emptyLayout = (LinearLayout) findViewById(R.id.ll_doctor_empty);
        emptyLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        requestMoreView.setVisibility(View.GONE);
        findViewById(R.id.btn_request_doctor).setOnClickListener(this);
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_followed_service);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ServiceFollowedViewAdapter(this);
        recyclerView.setAdapter(adapter);
        // A row tap and its ask button both lead to requestServiceMessages for the service at that
        // adapter position.
        adapter.setItemListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                ServiceInfo service = adapter.getService(position);
                requestServiceMessages(service);
            }
        });

        adapter.setAskListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                ServiceInfo service = adapter.getService(position);
                requestServiceMessages(service);
            }
        });

        // Opens the schedule dialog directly with the service's schedule, without a network call.
        adapter.setScheduleListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                ServiceInfo service = adapter.getService(position);
                ScheduleTableDialog.show(SubscribedServiceActivity.this, service.getSchedule());
            }
        });
    }

    private void loadServices() {
        // Fetches the "normal" service list. The adapter is updated before the empty check, so it
        // always holds the latest list, even an empty one.
        addSubscription(ServiceApiController.getServiceList("normal", account.getAccessToken()).subscribe(new ProgressSubScribe<List<ServiceInfo>>(this) {
            @Override
            public void onNext(List<ServiceInfo> serviceInfos) {
                super.onNext(serviceInfos);
                adapter.setServices(serviceInfos);
                if (serviceInfos.size() == 0) {
                    showEmptyState();
                } else if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    requestMoreView.setVisibility(View.VISIBLE);
                }
            }
        }));
    }


    private void requestServiceMessages(ServiceInfo service) {
        // The arguments after the service id are fixed values. The returned messages are not read
        // here; a successful reply only closes this screen.
        addSubscription(ServiceOrderController.getServiceMessages(account.getAccessToken(), service.getServiceId(), 1, 1, null, 0).subscribe(new ResultDispatchSubscriber<List<Message2>>(this) {
            @Override
            public void onNext(List<Message2> messages) {
                SubscribedServiceActivity.this.finish();
            }
        }));
    }

    @Override
    public void onClick(View v) {
        // The empty-state button and the request-more link both open the service search with the
        // same account.
        if (v.getId() == R.id.actionbar_left) {
            finish();
        } else if (v.getId() == R.id.btn_request_doctor) {
            SearchService2Activity.start(this, account);
        } else if (v.getId() == R.id.request_more_doctor) {
            SearchService2Activity.start(this, account);
        }
    }
}
