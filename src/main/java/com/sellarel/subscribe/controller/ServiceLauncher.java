/*
 * Fetches the home-screen service menus and, in launchService, opens a chosen menu entry. A
 * non-empty open url takes precedence: it goes to the in-app web screen or to an outside app, and
 * nothing else runs. Otherwise the entry's type string picks the screen. An Order built from the
 * entry and the account is passed only to the inquiry screen.
 */
package com.sellarel.subscribe.controller;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.RetrofitManager;
import com.sellarel.mcloud.data.bean.java.Order;
import com.sellarel.subscribe.CouponsActivity;
import com.sellarel.subscribe.LaunchInquireActivity;
import com.sellarel.subscribe.ServiceBuyActivity;
import com.sellarel.subscribe.ServiceFaceActivity;
import com.sellarel.subscribe.ServiceWebActivity;
import com.sellarel.subscribe.api.ServiceApi;
import com.sellarel.subscribe.model.ConsultService;
import com.sellarel.subscribe.model.KeyValue;
import rx.Observable;

import java.util.List;

/**
 * Description: 获取服务菜单の控制器
 */
public class ServiceLauncher {

    /**
     * 获取主页面服务列表
     *
     * @param accessToken
     * @param type
     * @return
     */
    public static Observable<List<ConsultService>> getServiceMenu(String accessToken, int type) {
        Observable<List<ConsultService>> rx = RetrofitManager.createApi(ServiceApi.class)
                .getServiceMenu(accessToken, type);
        return rx.compose(RetrofitManager.getInstance().applyHostSchedulers());
    }

    /**
     * 获取主界面服务列表
     *
     * @param accessToken
     * @param type
     * @return
     */
    public static Observable<List<ConsultService>> getServiceMenu2(String accessToken, int type, String accessUserTag, int serviceId) {
        // Calls the getServiceMenu overload that also takes the user tag and the service id.
        Observable<List<ConsultService>> rx = RetrofitManager.createApi(ServiceApi.class)
                .getServiceMenu(accessToken, type, accessUserTag, serviceId);
        return rx.compose(RetrofitManager.getInstance().applyHostSchedulers());
    }

    public static void launchService(Account measureUser, Context context, ConsultService bean) {
        // 如果是WebView的服务，跳转至WebView
        if (!TextUtils.isEmpty(bean.getOpenUrl())) {
            // Only the exact string "webview" opens the in-app screen; any other open type, or
            // null, hands the url to the system.
            if (TextUtils.equals(bean.getOpenType(), "webview")) {
                ServiceWebActivity.start(context, measureUser,
                        KeyValue.of(bean.getName(), bean.getOpenUrl()), bean);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(bean.getOpenUrl()));
                // If no app can handle the url, the exception is only printed and the method
                // returns without launching anything.
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        // 获取服务类型 (大小写敏感)
        String type = bean.getType();
        // Built for every typed entry, although only the instant and normal inquiry branches use
        // it; measureUser must be non-null from here on.
        Order order = new Order().setServiceId(bean.getLocalIndex()).setSyncId(measureUser.getId());
        order.setAccessToken(measureUser.getAccessToken());
        // A receiver type of "1" sets the flag to 1; anything else, including null, sets 0.
        order.setSellarel("1".equals(bean.getReceiverType()) ? 1 : 0);
        // 快速问询
        if (TextUtils.equals(type, ConsultService.INSTANT_CONSULT)) {
            LaunchInquireActivity.start(context, measureUser, order.setType(Order.OrderType.Instant).setDesc(bean.getName()));
            // 普通问询
        } else if (TextUtils.equals(type, ConsultService.NORMAL_CONSULT)) {
            // Opens the same screen as the instant branch and differs only in the TimeLimit order
            // type.
            LaunchInquireActivity.start(context, measureUser, order.setType(Order.OrderType.TimeLimit).setDesc(bean.getName()));
        } else if (TextUtils.equals(type, ConsultService.FACE_CONSULT)) {
            ServiceFaceActivity.start(context, measureUser, bean);
            // 优惠券
        } else if (TextUtils.equals(type, ConsultService.COUPON)) {
            // Passes the entry's local index as the service id.
            CouponsActivity.launch(context, measureUser, bean.getLocalIndex());
            // 服务购买界面
        } else if (TextUtils.equals(type, ConsultService.PACKAGE)
                || TextUtils.equals(type, ConsultService.LOCK_PACKAGE)) {
            // The package, recipe, monthly, visit, phone and follow-up types all open the same
            // purchase screen with the entry and the account.
            ServiceBuyActivity.start(context, bean, measureUser);
            // 处方
        } else if (TextUtils.equals(type, ConsultService.RECIPE)) {
            ServiceBuyActivity.start(context, bean, measureUser);
        } else if (TextUtils.equals(type, ConsultService.MONTHLY)) {
            ServiceBuyActivity.start(context, bean, measureUser);
        } else if (TextUtils.equals(type, ConsultService.VISIT) ||
                TextUtils.equals(type, ConsultService.TEL_CONSULT) ||
                TextUtils.equals(type, ConsultService.KIDNEY_FOLLOW_MONTHLY)) {
            ServiceBuyActivity.start(context, bean, measureUser);
        } else {
            // An unknown type opens the purchase screen only when its custom service id is above
            // zero; otherwise nothing happens.
            if (bean.getCustomServiceId() > 0) {
                ServiceBuyActivity.start(context, bean, measureUser);
            }
        }
    }
}
