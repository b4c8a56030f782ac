/*
 * Gson-mapped, observable description of one consult service: its type string, display data,
 * permission flag and an optional ServiceDetail extension. The type constants name values of the
 * type field, and getOrderType maps some of them onto Order.OrderType. Nested classes hold the
 * extension's package options and schedule entries. Their string flags count as true only when
 * they equal "Y".
 */
package com.sellarel.subscribe.model;

import android.databinding.BaseObservable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.sellarel.framework.util.StringUtil;
import com.sellarel.mcloud.data.bean.java.Order;
import com.sellarel.subscribe.BR;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConsultService extends BaseObservable implements Serializable {

    /**
     * Values compared against the type field, for example by getOrderType.
     */
    public static String INSTANT_CONSULT = "instant_consult", NORMAL_CONSULT= "normal_consult", DATA="data"
            , FACE_CONSULT = "face_consult", PACKAGE="package", LOCK_PACKAGE = "lock_package", RECIPE = "recipe"
            , MONTHLY = "monthly", BILL = "bill", COUPON ="coupon", VISIT = "visit", TEL_CONSULT="tel_consult"
            , KIDNEY_FOLLOW_MONTHLY="kidney_follow_monthly", MORE="more";

    @SerializedName("receiver_type")
    private String receiverType;  //类型

    @SerializedName("custom_service_id")
    private int customServiceId;

    @SerializedName("service_type")
    private int serviceType;

    @SerializedName("type")
    private String type;    //类型

    @SerializedName("name")
    private String name;

    @SerializedName("open_url")
    private String openUrl;

    @SerializedName("permit")
    private String permit;

    @SerializedName("image_url")
    private String imageUrl;

    @SerializedName("tip_custom_service")
    public String tipCustomService;   //联系客服提示

    @SerializedName("category")
    private String category;

    @SerializedName("open_type")
    private String openType;  // 内部/外部

    @SerializedName("ext")
    private ServiceDetail extension;//服务扩展信息

    private int localIndex;

    /**
     * Empty input is ignored, and "0" never replaces a stored "1". With "1" stored, "0" leaves it
     * at "1", while "2" replaces it.
     */
    public void setReceiverType(String type){
        if(StringUtil.isEmpty(type))
            return;
        if("0".equals(type) && receiverType != null && "1".equals(receiverType))
            return;
        this.receiverType = type;
    }

    public String getReceiverType() {
        return receiverType;
    }

    public int getCustomServiceId() {
        return customServiceId;
    }

    public void setCustomServiceId(int customServiceId) {
        this.customServiceId = customServiceId;
    }

    public void setLocalIndex(int localIndex) {
        this.localIndex = localIndex;
    }

    public int getLocalIndex() {
        return localIndex;
    }

    public int getServiceType() {
        return serviceType;
    }

    public String getType() {
        return type;
    }

    /**
     * PACKAGE and any type not listed below, including null, all give Combo.
     */
    public Order.OrderType getOrderType() {
        if(TextUtils.equals(type, PACKAGE)) {
            return Order.OrderType.Combo;
        } else if(TextUtils.equals(type, MONTHLY)) {
            return Order.OrderType.Monthly;
        } else if(TextUtils.equals(type, RECIPE)) {
            return Order.OrderType.Recipe;
        } else if(TextUtils.equals(type, VISIT)) {
            return Order.OrderType.Visit;
        } else if(TextUtils.equals(type, TEL_CONSULT)) {
            return Order.OrderType.Tel;
        } else if(TextUtils.equals(type, KIDNEY_FOLLOW_MONTHLY)) {
            return Order.OrderType.KidneyFollowMonthly;
        }
        return Order.OrderType.Combo;
    }

    public String getName() {
        return name;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    /**
     * Only the exact string "Y" counts as permitted, so null or "y" do not.
     */
    public boolean isPermit() {
        return TextUtils.equals("Y", permit);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean hasTipCustomService() {
        return tipCustomService != null && tipCustomService.length() > 0;
    }

    public String getOpenType() {
        return openType;
    }

    /**
     * Notifies data binding so views bound to openType refresh.
     */
    public void setOpenType(String openType) {
        this.openType = openType;
        notifyPropertyChanged(BR.openType);
    }

    public ServiceDetail getExtension() {
        return extension;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Splits on commas without trimming, so "a, b" gives "a" and " b". A blank category gives an
     * empty ArrayList. Otherwise the list comes from Arrays.asList and is fixed-size.
     */
    public List<String> getCategories() {
        List<String> result = new ArrayList<>();
        if (!StringUtil.isBlank(category)) {
            result = Arrays.asList(category.split(","));
        }
        return result;
    }

    /**
     * 套餐信息
     */
    public static class ServiceDetail implements Serializable {

        @SerializedName("url")
        public String url;

        @SerializedName("content")
        public String content;

        @SerializedName("price")
        public String price;

        @SerializedName("charge")
        public String charge;

        @SerializedName("basic")
        public String basic;

        @SerializedName("custom_price")
        public String customPrice;

        @SerializedName("discount")
        public double discount;

        @SerializedName("unit")
        public String unit;

        @SerializedName("tip_custom_service_inner")
        public String tipCustomServiceInner;   //联系客服提示

        @SerializedName("left_coupon_num") //剩余
        public int leftCouponNum;

        @SerializedName("coupon_num")  //总数
        public int couponNum;

        @SerializedName("hasbuy")
        public String hasBought;

        @SerializedName("endtime")
        public String endTime;

        @SerializedName("tip")
        public String tip;  //提示

        @SerializedName("name")
        public String name;

        @SerializedName("select")
        public List<PackageOption> select;

        @SerializedName("doctor")
        public String doctor;

        @SerializedName("schedule")
        public List<ConsultSchedule> schedule; //日程安排

        /**
         * hasbuy counts as bought only when it is exactly "Y".
         */
        public boolean isBought() {
            return TextUtils.equals("Y", hasBought);
        }

        public String getContent() {
            return content;
        }

        /**
         * Replaces a null content field with an empty string, then turns line breaks into <br/>,
         * because HTML rendering ignores raw newlines.
         */
        public Spanned getHtmlContent() {
            if (content == null) {
                content = "";
            }
            return Html.fromHtml(content.replace("\n", "<br/>"));
        }

        /**
         * Returns the part of price before the first dot: "12.50" gives "12" and "8" gives "8". An
         * empty or null price gives "".
         */
        public String getPriceInteger() {
            if (TextUtils.isEmpty(price)) {
                return "";
            }
            return price.indexOf(".") < 0 ? price : price.substring(0, price.indexOf("."));
        }

        /**
         * Returns the part from the first dot on, dot included: "12.50" gives ".50" and "8" gives
         * "".
         */
        public String getPriceFraction() {
            if (TextUtils.isEmpty(price)) {
                return "";
            }
            return price.indexOf(".") < 0 ? "" : price.substring(price.indexOf("."));
        }

        @SerializedName("explain")
        public String explain;

        @SerializedName("chrono")
        public Long chrono;
    }

    /**
     * One option of a package: duration, count, coupon number and charge.
     */
    public static class PackageOption implements Serializable {

        @SerializedName("duration")
        public String duration;

        @SerializedName("count")
        public int count;

        @SerializedName("coupon_num")
        public int couponNum;

        @SerializedName("charge")
        public String charge;
    }

    public static class ConsultSchedule implements Serializable {

        @SerializedName("time")
        public String time;    //服务时间

        @SerializedName("week")
        public int week; //周一 周二

        @SerializedName("duration")
        public int duration;  //时间

        @SerializedName("active")
        public String active; //健管服务是否有效

        @SerializedName("note")
        public String note;

        @SerializedName("address")
        public String address;  //服务地点

        /**
         * Only "Y" counts as active, and null does not.
         */
        public boolean isActive() {
            return active != null && active.equals("Y");
        }
    }
}
