/*
 * Shows one coupon list for an account in a RecyclerView. onCreateView inflates the layout and
 * attaches an empty adapter. onViewCreated then reads the account, the isHistory flag and the
 * service id from the arguments and subscribes to the controller's list request through
 * addSubscription. Each result updates the empty view and the adapter, then posts a ListSizeEvent
 * with the counted coupons on the default EventBus. The posted count may differ from the list
 * size.
 */
package com.sellarel.subscribe.fragment;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.rx.ResultDispatchSubscriber;
import com.sellarel.subscribe.R;
import com.sellarel.subscribe.adapter.CouponListAdapter;
import com.sellarel.subscribe.controller.ServiceItemController;
import com.sellarel.subscribe.databinding.CouponListBinding;
import com.sellarel.subscribe.event.ListSizeEvent;
import com.sellarel.subscribe.model.CouponInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the coupon pager: the unused or (isHistory) the used coupons of the account, of one
 * service when "service_id" is not negative. The number of coupons is posted as a ListSizeEvent
 * for the tab title.
 */
public class CouponsFragment extends BaseFragment {
    private CouponListBinding binding;
    private CouponListAdapter adapter;
    /**
     * Created with the fragment, so each page has its own controller.
     */
    private final ServiceItemController controller = new ServiceItemController();

    public static CouponsFragment newInstance(Bundle bundle) {
        CouponsFragment fragment = new CouponsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_coupons, container, false);
        // The adapter starts empty so the list can be attached before the request returns;
        // setCoupons fills it later.
        adapter = new CouponListAdapter(new ArrayList<CouponInfo>(), -1);
        binding.couponList.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.couponList.setAdapter(adapter);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Account account = (Account) getArguments().getSerializable(Account.TAG);
        final boolean isHistory = getArguments().getBoolean("isHistory");
        // -1 when the argument is absent; the value is passed to the controller unchanged.
        int serviceId = getArguments().getInt("service_id", -1);
        // A missing account sends an empty token instead of failing here.
        addSubscription(controller.listServiceItems(account == null ? "" : account.getAccessToken(), serviceId, isHistory)
                .subscribe(new ResultDispatchSubscriber<List<CouponInfo>>(getContext()) {
                    @Override
                    public void onNext(List<CouponInfo> coupons) {
                        // A null result is treated as an empty list, so the empty view shows and
                        // the count posted is 0.
                        if (coupons == null) {
                            coupons = new ArrayList<>();
                        }
                        binding.emptyLayout.setVisibility(coupons.isEmpty() ? View.VISIBLE : View.GONE);
                        adapter.setCoupons(coupons);
                        int count = 0;
                        // Only coupons whose type is 0 or above are counted. For types 2, -1 and 0
                        // the count is 2, while the adapter still receives all three and the empty
                        // view stays hidden.
                        for (CouponInfo coupon : coupons) {
                            if (coupon.getType() >= 0) count++;
                        }
                        // isHistory tells the receiver which tab the count belongs to.
                        EventBus.getDefault().post(new ListSizeEvent(isHistory, count));
                    }
                }));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the view is destroyed, pairing with the addSubscription call in
        // onViewCreated.
        unsubscribe();
    }
}
