/*
 * Guide screen where the user follows workshops before moving on. It loads a workshop list for a
 * fixed city into a RecyclerView, and a tap on a row toggles that workshop's follow state through
 * the workshop service. Next or confirm requires at least one followed workshop. Depending on the
 * selectedItem extra, it then either posts an event that ends the guide or opens the profile
 * screen. It also listens on EventBus, so an action 1 event from any screen closes it.
 */
package com.sellarel.guide;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.api.WorkshopService;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.task.progress.SimpleDialogProgress;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.framework.util.ResourceUtil;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.util.ErrorMessages;
import com.sellarel.profile.ProfileActivity;
import com.sellarel.profile.R;
import com.sellarel.profile.adapter.WorkshopAdapter;
import com.sellarel.profile.base.WorkshopItem;
import com.sellarel.profile.model.ProfileFinishEvent;
import com.sellarel.profile.rx.QaSubscribe;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ServiceAddGuideActivity extends BaseActivity implements View.OnClickListener {

    WorkshopAdapter adapter;
    WorkshopService workshopService;

    private String token;

    private RecyclerView recyclerView;
    private String selectedItem;

    private Button confirmButton;

    private void initViews() {

        TextView title = (TextView) findViewById(R.id.toolbar_title);
        ImageView btnLeft = (ImageView) findViewById(R.id.action_left);
        TextView btnRight = (TextView) findViewById(R.id.toolbar_right);

        title.setText("添加工作室");
        btnLeft.setOnClickListener(this);
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setImageResource(ResourceUtil.getDrawableId(this, "public_ic_back"));

        btnRight.setText("下一步");
        btnRight.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_add_guide);

        // This token extra is passed unchanged to every service call and to the profile screen.
        token = getIntent().getStringExtra("token");

        // Only the value D changes where proceed leads.
        selectedItem = getIntent().getStringExtra("selectedItem");

        recyclerView = (RecyclerView) findViewById(R.id.rlv);
        confirmButton = (Button) findViewById(R.id.btn_ok);
        confirmButton.setOnClickListener(this);
        workshopService = new WorkshopService();

        // The order matters: the adapter must exist before loadWorkshops runs, because its
        // callback writes into the adapter.
        initViews();
        setupAdapter();
        loadWorkshops();

        // The guard is needed because EventBus rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void setupAdapter() {
        adapter = new WorkshopAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row view is expected to be tagged with its WorkshopItem; a click on an
                // untagged view is ignored.
                WorkshopItem item = (WorkshopItem) v.getTag();
                if (item == null) return;
                toggleFollow(item);
            }
        });
    }


    private void loadWorkshops() {

        SimpleDialogProgress simpleDialogProgress = new SimpleDialogProgress(this);

        String city = "浙一";
        // A new SimpleDialogProgress is handed to QaSubscribe, and the emitted list is passed to
        // adapter.setData.
        QaSubscribe<List<WorkshopItem>> subscribe = new QaSubscribe<List<WorkshopItem>>(this, simpleDialogProgress) {
            @Override
            public void onNext(List<WorkshopItem> list) {
                adapter.setData(list);
            }
        };

        addSubscription(workshopService.getWorkshops(token, city, null).subscribe(subscribe));

    }

    private void toggleFollow(final WorkshopItem item) {
        final SimpleDialogProgress simpleDialogProgress = new SimpleDialogProgress(this);
        // The flag passed to changeFollow is true exactly when the item is currently followed.
        // followFlag is flipped locally only inside onNext, so the row changes only after a result
        // arrives.
        if (item.isFollowed()) {
            QaSubscribe<TaskResult> subscribe = new QaSubscribe<TaskResult>(this, simpleDialogProgress) {
                @Override
                public void onNext(TaskResult result) {
                    onFollowResult(result);
                }

                public void onFollowResult(TaskResult result) {
                    // The row now shows as not followed; notifyDataSetChanged redraws every row.
                    item.followFlag = "N";
                    adapter.notifyDataSetChanged();
                }
            };

            addSubscription(workshopService.changeFollow(token, item.id, true).subscribe(subscribe));
        } else {
            QaSubscribe<TaskResult> subscribe = new QaSubscribe<TaskResult>(this, simpleDialogProgress) {
                @Override
                public void onNext(TaskResult result) {
                    onFollowResult(result);
                }

                public void onFollowResult(TaskResult result) {
                    item.followFlag = "Y";
                    adapter.notifyDataSetChanged();
                }
            };
            addSubscription(workshopService.changeFollow(token, item.id, false).subscribe(subscribe));
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProfileFinishEvent event) {
        // Null events are ignored, and only action 1 is handled; any other value does nothing.
        if (event == null) {
            return;
        }
        // 1: 结束引导页
        switch (event.action) {
            case 1:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Next in the toolbar and the confirm button both run proceed, while the back icon just
        // closes the screen.
        int id = v.getId();
        if (id == R.id.action_left) {
            finish();
        } else if (id == R.id.toolbar_right) {
            proceed();
        } else if (id == R.id.btn_ok) {
            proceed();
        }
    }


    private void proceed() {

        // With no network, the followed check is skipped and an error toast for a fixed code is
        // shown instead.
        if (NetworkUtils.isNetworkAvailable(this)) {

            boolean hasFollowed = adapter.hasFollowed();
            if (!hasFollowed) {
                ToastUtil.show(this, "至少需要关注一个工作室");
                return;
            }

            // For D the guide ends: the posted action 1 event reaches every registered subscriber,
            // this activity included, and the activity then finishes itself as well.
            if (TextUtils.equals(selectedItem, "D")) {
                ProfileFinishEvent event = new ProfileFinishEvent();
                event.action = 1;
                EventBus.getDefault().post(event);
                finish();
            } else {
                // Otherwise the profile screen opens with the same token and a from_guide marker,
                // and this activity is not finished.
                ProfileActivity.startWithParams(this, token, "_dynamic", getResources().getString(R.string.profile_qa),
                        0, "from_guide");

            }
        } else {
            ErrorMessages.showErrorToast(this, 10001);
        }
    }


}
