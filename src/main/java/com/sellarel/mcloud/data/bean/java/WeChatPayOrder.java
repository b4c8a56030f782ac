/*
 * Gathers the fields of a WeChat Pay order through setters and, in assembleJson, turns them into
 * one JSONObject keyed by WeChat Pay's parameter names. The setters can be called in any order
 * before that call, and nothing is checked or signed here.
 */
package com.sellarel.mcloud.data.bean.java;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parameters of a WeChat Pay order, which the server signs; the amount is in fen.
 */
public class WeChatPayOrder {

    public enum TradeType {
        APP
    }

    private String appId;
    private String mchId;
    private String nonceStr;
    private String body;
    private int totalFee;
    private String spBillCreateIp;
    private String tradeType;
    private String notifyUrl;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setMchId(String mchId) {
        this.mchId = mchId;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setTotalFee(int totalFee) {
        this.totalFee = totalFee;
    }

    public void setSpBillCreateIp(String spBillCreateIp) {
        this.spBillCreateIp = spBillCreateIp;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    /**
     * The order under WeChat Pay's parameter names.
     */
    public JSONObject assembleJson() {
        // A fresh object is built on every call, so later setter calls only show up in objects
        // assembled after them.
        JSONObject json = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so a field that was never set
            // is left out of the object rather than written as null.
            json.put("appid", appId);
            json.put("mch_id", mchId);
            json.put("nonce_str", nonceStr);
            json.put("body", body);
            // totalFee is an int with a default of 0, so "total_fee" is always present, even if
            // setTotalFee was never called.
            json.put("total_fee", totalFee);
            json.put("spbill_create_ip", spBillCreateIp);
            json.put("trade_type", tradeType);
            json.put("notify_url", notifyUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
