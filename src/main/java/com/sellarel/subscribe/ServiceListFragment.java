/*
 * Lists the services of an account, filtered by status and category, and opens the one the user
 * picks. Status, category, target id and pending service come from chained setters; account, url,
 * data id, subtype, image url and mode come from the arguments read in onViewCreated.
 * openSelectedService decides what a pick opens: with mode 1 or a url it launches the inquiry
 * screen with a prefilled Order, otherwise the service's main screen. A target service id above 0
 * makes the pick automatic, either at once from the pending service or by matching the id in the
 * loaded list, and the activity is then finished. onVisible sets up the host activity's action
 * bar, whose clicks come back to onClick.
 */
package com.sellarel.subscribe;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.ResourceUtil;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.data.bean.java.Order;
import com.sellarel.mcloud.rx.ResultDispatchSubscriber;
import com.sellarel.subscribe.adapter.ServiceAdapter;
import com.sellarel.subscribe.controller.ServiceApiController;
import com.sellarel.subscribe.databinding.ServiceListBinding;
import com.sellarel.subscribe.model.ServiceInfo;
import com.sellarel.subscribe.widget.StatusMenu;
import com.sellarel.widget.MessageViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ServiceListFragment extends BaseFragment implements View.OnClickListener {

    ServiceListBinding binding;
    private Account account;
    private ServiceAdapter adapter;
    private ServiceInfo selectedService;
    private String status;
    private String category;
    /**
     * 0 means no automatic selection.
     */
    private int targetServiceId = 0;
    /**
     * Read from the arguments; a non-empty url puts the fragment in picking-for-inquiry mode like
     * mode 1.
     */
    private String url, dataId, subType, imgUrl;
    // 预备选择的Service
    private ServiceInfo pendingService;


    @Override
    protected void onVisible() {

        TextView actionBarTitle = (TextView) getActivity().findViewById(ResourceUtil.getIdId(getActivity(), "actionbar_title"));
        // The "select service" title is shown when picking for an inquiry, that is with mode 1 or
        // a url.
        if (mode == 1 || (!TextUtils.isEmpty(url))) {
            actionBarTitle.setText(R.string.select_service);
        } else {
            actionBarTitle.setText(ResourceUtil.getStringId(getActivity(), "indicator_service"));
        }

        actionBarTitle.setOnClickListener(this);

        // 获得查找按钮
        ImageButton searchView = (ImageButton) getActivity().findViewById(
                ResourceUtil.getIdId(getActivity(), "actionbar_right"));
        searchView.setImageResource(ResourceUtil.getDrawableId(getActivity(), "serviceview_ic_add"));
        // The add button shows unless status is "normal", and the back button only when it is, so
        // exactly one of the two is visible.
        searchView.setVisibility(!(status != null && TextUtils.equals(status, "normal")) ? View.VISIBLE : View.GONE);
        searchView.setOnClickListener(this);

//        返回按钮
        ImageButton imageButton = (ImageButton) getActivity().findViewById(ResourceUtil.getIdId(getActivity(),
                "actionbar_left"));
        imageButton.setOnClickListener(this);
        imageButton.setImageResource(ResourceUtil.getDrawableId(getActivity(), "public_ic_back"));
//        修改可见性
        imageButton.setVisibility(status != null && TextUtils.equals(status, "normal") ? View.VISIBLE : View.GONE);

//        确定 的按钮
        TextView completeBtn = (TextView) getActivity().findViewById(ResourceUtil.getIdId(getActivity(), "actionbar_left_message"));
        // The confirm button is hidden and its listener cleared, as this screen does not use it.
        completeBtn.setOnClickListener(null);
        completeBtn.setVisibility(View.GONE);
    }

    /**
     * Read from the ServiceActivity.typeKey argument; mode 1 builds an inquiry Order in
     * openSelectedService.
     */
    private int mode = 0;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.subscribe_fragment_main, container, false);
    }

    // 使窗口背景透明
    private void makeWindowTransparent() {
        // Makes the decor transparent and the window 10 percent opaque, so the screen is barely
        // visible while an automatic pick opens the next screen.
        Window window = getActivity().getWindow();
        View view = window.getDecorView();
        view.setBackgroundColor(Color.TRANSPARENT);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 0.1f;
        window.setAttributes(lp);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding = DataBindingUtil.bind(view);

        // Each argument is read only if present; otherwise the field keeps its previous value.
        if (getArguments() != null && getArguments().containsKey("Account:current_account")) {
            account = (Account) getArguments().getSerializable("Account:current_account");
        }


        if (getArguments() != null && getArguments().containsKey("url")) {
            url = getArguments().getString("url");
        }

        if (getArguments() != null && getArguments().containsKey("dataid")) {
            dataId = getArguments().getString("dataid");
        }

        if (getArguments() != null && getArguments().containsKey("subtype")) {
            subType = getArguments().getString("subtype");
        }

        if (getArguments() != null && getArguments().containsKey("img_url")) {
            imgUrl = getArguments().getString("img_url");
        }

        if (getArguments() != null && getArguments().containsKey(ServiceActivity.typeKey)) {
            mode = getArguments().getInt(ServiceActivity.typeKey);
        }

        // With a pending service the pick happens at once and the list is never built. Without
        // one, onStart makes the query and the pick happens on its result.
        if (targetServiceId > 0) {
            makeWindowTransparent();
            if (pendingService != null) {

                this.selectedService = pendingService;
                openSelectedService();
                getActivity().finish();
                return;
            }
        }

        binding.serviceList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter and its click listener are created only once and reused when the view is
        // recreated.
        if (adapter == null) {
            adapter = new ServiceAdapter(false);
            adapter.setOnItemClickListener(new MessageViewHolder.OnItemClickListener() {
                @Override
                public void onItemClick(Object data) {
                    if (data != null && data instanceof ServiceInfo) {
                        ServiceListFragment.this.selectedService = (ServiceInfo) data;
                        // A suspended service shows a toast, posts an empty ServiceHolder and
                        // opens nothing.
                        if (selectedService.isSuspendedFlag()) {
                            ToastUtil.show(getContext(), "该工作室暂停营业，不提供任何服务");
                            EventBus.getDefault().post(new ServiceHolder(null));
                            return;
                        }
                        // The choice is posted before navigating, so subscribers learn of it
                        // whichever branch opens the service.
                        EventBus.getDefault().post(new ServiceHolder(selectedService));

                        // An empty openType goes through openSelectedService, and "webview" opens
                        // WebViewActivity. Any other value opens the url with ACTION_VIEW, using a
                        // fixed address when the url is empty.
                        if (TextUtils.isEmpty(selectedService.getOpenType())) {
                            openSelectedService();
                        } else if (TextUtils.equals("webview", selectedService.getOpenType())) {

                            WebViewActivity.start(getActivity(), account, new StatusMenu.StatusMenuBuilder().setUrl(selectedService.getUrl()));
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(TextUtils.isEmpty(selectedService.getUrl()) ? "http://www.health-service.example" : selectedService.getUrl()));
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // When no app can open the url the trace is printed and nothing
                                // opens.
                                e.printStackTrace();
                            }
                        }

                    } else {
                        EventBus.getDefault().post(new ServiceHolder(null));
                    }
                }
            });
        }

        // Editing is turned off whenever the list is used to pick a service for an inquiry.
        if (!TextUtils.isEmpty(url) || mode != 0) {
            adapter.setAllowEdit(false);
        }

        binding.serviceList.setAdapter(adapter);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with a service already picked opens it and finishes the activity.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (selectedService == null) {
            return;
        }
        openSelectedService();
        getActivity().finish();
    }

    /**
     * Opens the first service whose id equals the target and finishes the activity, returning
     * true; with no match it returns false so the list is shown as usual.
     */
    private boolean tryAutoSelect(List<ServiceInfo> list) {
        for (ServiceInfo info : list) {
            if (info.getServiceId() == targetServiceId) {
                selectedService = info;
                openSelectedService();

                getActivity().finish();
                return true;
            }
        }
        return false;
    }

    /**
     * Example: with mode 1 the Order gets the service id, account id and token, "咨询" as
     * description, type TimeLimit, data id, assistant name, image url and subtype; with mode 0 and
     * a url the same Order is built without the image url; with mode 0 and no url
     * ServiceMainActivity opens instead. The account must be set in every branch.
     */
    private void openSelectedService() {
        if (mode == 1) {
            Order order = new Order().setServiceId(selectedService.getServiceId()).setSyncId(account.getId());
            order.setAccessToken(account.getAccessToken());
            order.setDesc("咨询");
            order.setType(Order.OrderType.TimeLimit);
            order.setDataId(dataId);
            order.setAssistantName(selectedService.getAssistantName());
            order.setImgUrl(imgUrl);
            order.setSubType(subType);
            // "1".equals handles a null receiver type: "1" gives 1, null or any other value gives
            // 0.
            order.setSellarel("1".equals(selectedService.getReceiverType()) ? 1 : 0);
            LaunchInquireActivity.start(getActivity(), account, order);
        } else {
            if (TextUtils.isEmpty(url)) {
                ServiceMainActivity.start(getContext(), account, selectedService);
            } else {
                Order order = new Order().setDataId(dataId).setSubType(subType).setServiceId(selectedService.getServiceId()).setSyncId(account.getId());
                order.setAccessToken(account.getAccessToken());
                order.setDesc("咨询");
                order.setType(Order.OrderType.TimeLimit);
                order.setAssistantName(selectedService.getAssistantName());
                order.setSellarel("1".equals(selectedService.getReceiverType()) ? 1 : 0);
                LaunchInquireActivity.start(getActivity(), account, order);
            }
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Adds nothing to the saved state, so fields set through the setters are not kept in the
        // bundle.
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onStart() {

        super.onStart();

        // With a target service and a pending service set, no query is made on start.
        if (targetServiceId <= 0 || pendingService == null) {
            loadServices();
        }
    }

    private void loadServices() {
        // The query uses the status and category set through the setters; the subscription is
        // handed to addSubscription.
        addSubscription(ServiceApiController.getServiceListByType(account.getAccessToken(), status, category)
                .subscribe(new ResultDispatchSubscriber<List<ServiceInfo>>(getContext()) {

                    @Override
                    public void onNext(List<ServiceInfo> list) {
                        handleResult(list);
                    }

                    public void handleResult(List<ServiceInfo> data) {
                        // After a successful auto pick the activity is finishing, so the list is
                        // not filled.
                        if (targetServiceId > 0 && tryAutoSelect(data)) {
                            return;
                        }
                        adapter.setItems(data);
                        // The empty layout is shown only when the result has no services.
                        if (data.isEmpty()) {
                            binding.emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            binding.emptyLayout.setVisibility(View.GONE);
                        }
                    }
                }));
    }

    @Override
    public void onClick(View v) {

        // Ids are looked up by name on each click: the right button opens the search screen, the
        // title reloads the list and the left button finishes the activity.
        if (v.getId() == ResourceUtil.getIdId(getActivity(), "actionbar_right")) {
            SearchServiceActivity.launch(getActivity(), account, 1);
        } else if (v.getId() == ResourceUtil.getIdId(getActivity(), "actionbar_title")) {

            loadServices();
        } else if (v.getId() == ResourceUtil.getIdId(getActivity(), "actionbar_left")) {

            getActivity().finish();
        }
    }

    /**
     * Must be called before onStart, where the query reads it; returns this for chaining.
     */
    public ServiceListFragment setStatus(String type) {
        status = type;
        return this;
    }

    public ServiceListFragment setCategory(String cateId) {
        category = cateId;
        return this;
    }

    /**
     * Any value above 0 turns on automatic selection; with a pending service it skips the query in onStart.
     */
    public ServiceListFragment setTargetServiceId(int serviceId) {
        targetServiceId = serviceId;
        return this;
    }

    /**
     * Used only when the target service id is above 0.
     */
    public ServiceListFragment setPendingService(ServiceInfo pending) {
        pendingService = pending;
        return this;
    }
}
