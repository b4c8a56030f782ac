/*
 * Turns an Order into provider-specific payment data and then hands it to the matching
 * PayBehavior. Each prepare method sets the order's pay type and sign data. For Alipay and WeChat,
 * it first fills a cached provider order object, using ids and callback URLs chosen by
 * order.isToSellarel(). pay() then dispatches on that pay type to one of three behaviors created
 * in the constructor. A prepare call must therefore come before pay(), or no branch matches.
 */
package com.sellarel.mcloud.paymethod;

import android.app.Activity;

import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.network.EnvironmentConfig;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.mcloud.data.bean.AliPayBehavior;
import com.sellarel.mcloud.data.bean.CloudPayBehavior;
import com.sellarel.mcloud.data.bean.PayBehavior;
import com.sellarel.mcloud.data.bean.WeChatPayBehavior;
import com.sellarel.mcloud.data.bean.java.AliPayOrder;
import com.sellarel.mcloud.data.bean.java.Order;
import com.sellarel.mcloud.data.bean.java.WeChatPayOrder;

/**
 * Represent the current payment manager
 * <p/>
 * support ali/wechat/or use cloud cash balance
 *
 */
public class PayManager {

    /**
     * Built once in the constructor and reused for every pay() call on this manager.
     */
    private PayBehavior weChatBehavior;
    private PayBehavior aliPayBehavior;
    private PayBehavior cloudPayBehavior;

    /**
     * Created lazily on the first prepare call and reused afterwards, so each prepare overwrites
     * every field it sets and the object reflects the most recently prepared order.
     */
    private WeChatPayOrder weChatOrder;
    private AliPayOrder aliPayOrder;

    public PayManager() {
        this.weChatBehavior = new WeChatPayBehavior();
        this.aliPayBehavior = new AliPayBehavior();
        this.cloudPayBehavior = new CloudPayBehavior();
    }

    /**
     * 支付宝支付的参数设置
     */
    public void prepareAliPay(Order order) {
        if (aliPayOrder == null) {
            aliPayOrder = new AliPayOrder();
        }
        // Callback URL and, on the next lines, seller and partner ids all switch on the same payee
        // flag, so they always describe the same payee.
        aliPayOrder.setNotifyUrl(getAliPayNotifyUrl(order.isToSellarel()));
        aliPayOrder.setBody(order.getDesc());
        aliPayOrder.setSellerId(order.isToSellarel() ? "seller1@mail.example" : "seller2@mail.example");
        aliPayOrder.setPartnerId(order.isToSellarel() ? "YOUR_ALIPAY_PARTNER_ID_1" : "YOUR_ALIPAY_PARTNER_ID_2");
        aliPayOrder.setSubject(order.getDesc());
        // The fee is sent as the price's plain string form, in whole currency units rather than
        // the smallest unit used for WeChat.
        aliPayOrder.setTotalFee(String.valueOf(order.getPrice()));
        order.setPayType(Order.PayType.AliPay);
        // The sign data is taken only after all fields are set, since getOrderInfo builds it from
        // them.
        order.setSignData(aliPayOrder.getOrderInfo());
        FrameworkLog.logError("PayBehavior", "current order info:" + order.toString());
    }

    public void prepareWeChatPay(Order order) {
        if (weChatOrder == null) {
            weChatOrder = new WeChatPayOrder();
        }
        weChatOrder.setAppId("YOUR_WECHAT_APP_ID_1");
        weChatOrder.setMchId("YOUR_WECHAT_MCH_ID_1");

        //choose appId and merchant id by payee
        weChatOrder.setAppId(order.isToSellarel() ? "YOUR_WECHAT_APP_ID_2" : "YOUR_WECHAT_APP_ID_1");
        weChatOrder.setMchId(order.isToSellarel() ? "YOUR_WECHAT_MCH_ID_2" : "YOUR_WECHAT_MCH_ID_1");
        // Current time in milliseconds serves as the nonce, so calls in the same millisecond get
        // the same value.
        weChatOrder.setNonceStr(String.valueOf(System.currentTimeMillis()));
        weChatOrder.setBody(order.getDesc());
        //微信以分为单位，所以支付费用是真实费用 * 100
        weChatOrder.setTotalFee((int) (order.getPrice() * 100));
        weChatOrder.setSpBillCreateIp(NetworkUtils.getIpAddress());
        weChatOrder.setTradeType(WeChatPayOrder.TradeType.APP.toString());
        weChatOrder.setNotifyUrl(getWeChatNotifyUrl(order.isToSellarel()));
        order.setPayType(Order.PayType.WeChatPay);
        // WeChat sign data is the JSON assembled from every field set above.
        order.setSignData(weChatOrder.assembleJson());
        FrameworkLog.logError("PayBehavior", "current order info:" + order.toString());
    }

    /**
     * Cloud balance payment needs no provider order, so only the pay type is recorded.
     */
    public void prepareCloudPay(Order order) {
        order.setPayType(Order.PayType.Cloud);
        FrameworkLog.logError("PayBehavior", "current order info:" + order.toString());
    }

    /**
     * Dispatch relies on the pay type set by a prepare method; an order with any other type is
     * silently ignored, and the callback is never invoked.
     */
    public void pay(Activity activity, Order order, OnCompleteListener invokeCallback) {
        if (order.getPayType() == Order.PayType.AliPay.getOrigin()) {
            if (this.aliPayOrder != null) {
                // Re-reads the sign data from the cached Alipay order, so it reflects the last
                // prepareAliPay call on this manager.
                order.setSignData(this.aliPayOrder.getOrderInfo());
            }
            this.aliPayBehavior.pay(activity, order, invokeCallback);
        } else if (order.getPayType() == Order.PayType.WeChatPay.getOrigin()) {
            this.weChatBehavior.pay(activity, order, invokeCallback);
        } else if (order.getPayType() == Order.PayType.Cloud.getOrigin()) {
            this.cloudPayBehavior.pay(activity, order, invokeCallback);
        }
    }

    /**
     * Passes a null callback through to the chosen behavior.
     */
    public void pay(Activity activity, Order order) {
        pay(activity, order, null);
    }

    /**
     * 支付宝回调地址
     */
    public String getAliPayNotifyUrl(boolean isToSellarel) {
        // One payee uses a fixed URL, while the other resolves a path against the current
        // environment's base URL.
        return isToSellarel ? "https://api.example/love/api/generate_orders_callBack" : EnvironmentConfig.getUrl("/pay/alipay");
    }

    /**
     * 微信支付回调地址
     */
    public String getWeChatNotifyUrl(boolean isToSellarel) {
        return isToSellarel ? "https://api.example/love/api/we_generate_orders_callBack" : EnvironmentConfig.getUrl("/pay/weixin");
    }
}
