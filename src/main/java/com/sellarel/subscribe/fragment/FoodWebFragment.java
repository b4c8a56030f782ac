/*
 * Displays a web page for one Message2. onCreateView binds the account to the web view and queries
 * the order for the message id, and the reply loads its URL, resolves its icon and posts an
 * ExitEvent. loadMessage runs from both onCreateView and onStart, so the first display sends the
 * query twice and each later start sends it again. onReady steps back in the web view's history,
 * or finishes the activity when there is no history.
 */
package com.sellarel.subscribe.fragment;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.rx.ResultDispatchSubscriber;
import com.sellarel.subscribe.R;
import com.sellarel.subscribe.controller.ServiceOrderController;
import com.sellarel.subscribe.databinding.FoodWebBinding;
import com.sellarel.subscribe.event.ExitEvent;
import com.sellarel.subscribe.model.Message2;

import org.greenrobot.eventbus.EventBus;

public class FoodWebFragment extends BaseFragment {

    FoodWebBinding binding;
    private Account account;
    private Message2 foodInfo;

    /**
     * Both values are stored with putSerializable, and onCreateView reads them back under the same
     * keys.
     */
    public static FoodWebFragment newInstance(Account account, Message2 foodInfo) {
        FoodWebFragment fragment = new FoodWebFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(Account.TAG, account);
        bundle.putSerializable(Message2.TYPE, foodInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_food_web, container, false);
        account = (Account) getArguments().getSerializable(Account.TAG);
        foodInfo = (Message2) getArguments().getSerializable(Message2.TYPE);
        binding.foodWebView.setAccount(account);
        loadMessage();
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        loadMessage();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (binding.foodWebView != null) {
            binding.foodWebView.destroy();
        }
    }

    private void loadMessage() {


        // A missing foodInfo is sent as message id -1, and the account must be non-null for its
        // token.
        int messageId = foodInfo == null ? -1 : foodInfo.getMessageId();
        addSubscription(ServiceOrderController
                .queryOrder(account.getAccessToken(), messageId)
                .subscribe(new ResultDispatchSubscriber(getContext()) {
                    @Override
                    public void onNext(Object model) {
                        loadContent((Message2) model);

                    }

                    // An ExitEvent is posted after every successful reply, including the repeated
                    // one triggered from onStart.
                    public void loadContent(Message2 message2) {
                        binding.foodWebView.loadUrl(message2.getUrl());
                        message2.resolveIcon(getActivity());
                        EventBus.getDefault().post(new ExitEvent());
                    }
                }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is also destroyed in onDestroy, after the view itself is gone.
        if (binding.foodWebView != null) {
            binding.foodWebView.destroy();
        }
    }

    @Override
    public void onReady() {
        // When the page has no history to return to, the hosting activity is finished instead.
        if (binding.foodWebView.canGoBack()) {
            binding.foodWebView.goBack();
        } else {
            getActivity().finish();
        }
    }
}
