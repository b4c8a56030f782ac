/*
 * Carries a payment request's fields under their JSON keys and turns them into an Order through
 * toOrder.
 */
package com.sellarel.subscribe.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.sellarel.mcloud.data.bean.java.Order;

import java.io.Serializable;

public class PaymentRequest implements Serializable {
    @SerializedName("patient_id")
    public String patientId;
    @SerializedName("dataid")
    public String dataId;
    @SerializedName("type")
    public int type;
    /**
     * Defaults to an empty string, so the order description stays non-null when the key is absent.
     */
    @SerializedName("tradename")
    public String tradeName = "";
    @SerializedName("receiver_type")
    public String receiverType;
    @SerializedName("price")
    public String price;
    @SerializedName("data")
    public JsonObject data;

    /**
     * Price must be decimal text and receiverType integer text. A null or non-numeric value throws
     * from Float.valueOf or Integer.valueOf, and a null data throws on toString. Example: price
     * "12.50" becomes 12.5f.
     */
    public Order toOrder() {
        Order order = new Order();
        order.setType(type);
        order.setPrice(Float.valueOf(price));
        order.setData(data.toString());
        order.setOrderPatientId(patientId);
        order.setDesc(tradeName);
        order.setSellarel(Integer.valueOf(receiverType));
        order.setDataId(dataId);
        return order;
    }

}
