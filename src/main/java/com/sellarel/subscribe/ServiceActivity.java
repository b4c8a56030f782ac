/*
 * Hosts a ServiceListFragment set to a normal status and consult category, with a target id and
 * pending service taken from static fields and the caller's Bundle as its arguments. Callers set
 * index and service through the static setters before start, since they are read only when
 * onCreate builds the fragment. Any OrderTypeEvent on the default bus closes the screen.
 */
package com.sellarel.subscribe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.event.OrderTypeEvent;
import com.sellarel.subscribe.model.ServiceInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ServiceActivity extends BaseActivity {

    public static String bundleKey = "service", typeKey = "type";
    /**
     * -1 until setIndex is called; static, so a value stays set for later launches.
     */
    private static int index = -1;
    private static ServiceInfo service;

    public static void setIndex(int index) {
        ServiceActivity.index = index;
    }

    public static void setService(ServiceInfo service) {
        ServiceActivity.service = service;
    }

    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent(context, ServiceActivity.class);
        intent.putExtra(bundleKey, bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        setContentView(R.layout.subscribe_activity_service);
        addFragment();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OrderTypeEvent event) {
        finish(); // 退出页面
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void addFragment() {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        // The Bundle that start stored under bundleKey; null if the activity was started another
        // way.
        Bundle bundle = getIntent().getBundleExtra(bundleKey);
        BaseFragment fragment = new ServiceListFragment()
                .setStatus("normal")
                .setCategory("normal_consult")
                .setTargetServiceId(index)
                .setPendingService(service);
        fragment.setArguments(bundle);
        // Replace, so a fragment restored after recreation (which lost its status, category and
        // target) is not kept under the new one.
        transaction.replace(R.id.container, fragment);
        // No back stack entry, so back leaves the activity instead of popping the fragment.
        transaction.disallowAddToBackStack();

        // Commits even after state has been saved, accepting that the transaction can then be
        // lost.
        transaction.commitAllowingStateLoss();
    }
}
