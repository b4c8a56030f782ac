/*
 * Describes a subscribable service as parsed from JSON: profile text, owner, unread counts,
 * subscription and application flags, suspension, categories, price menu, doctors and a pop-up ad.
 * Most server flags arrive as strings and are read through boolean getters that compare them
 * against "Y", "N" or "1". Subscription is kept twice: the raw subscribedFlag and a cached
 * subscribedState that only refreshSubscribed or setSubscribed update. isSubscribed reads the
 * cache alone. createHeader and createDefault build placeholder instances, and clone gives a
 * field-by-field copy.
 */
package com.sellarel.subscribe.model;

import android.databinding.BaseObservable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.sellarel.framework.util.StringUtil;
import com.sellarel.subscribe.BR;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Service model mapped by Gson and observable for data binding. Setters that change bound values
 * call notifyPropertyChanged with BR ids.
 */
public class ServiceInfo extends BaseObservable implements Serializable, Cloneable {
    /**
     * Zero until set; createDefault puts -1 here.
     */
    @SerializedName("serviceid")
    private int serviceId;
    /**
     * Read by isMessageExistFlag, which ignores case.
     */
    @SerializedName("message_exist")
    private String messageExist;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;
    @SerializedName("specialty")
    private String specialty;
    @SerializedName("attention")
    private String attention;
    @SerializedName("hospital")
    private String hospital;
    @SerializedName("department")
    private String department;
    @SerializedName("avatar")
    private String avatar;
    /**
     * setUnread writes this without notifyPropertyChanged, so bound views do not refresh on that
     * change alone.
     */
    @SerializedName("unread")
    private int unread;

    // 医助未读数
    @SerializedName("assistantUnread")
    private int assistantUnread;

    // 医助名称
    @SerializedName("assistantName")
    private String assistantName;

    @SerializedName("url")
    private String url;
    @SerializedName("opentype")
    private String openType;

    // Y 已订阅 N 未订阅
    @SerializedName("subscribed")
    private String subscribedFlag = "Y";

    // Y 申请中
    @SerializedName("applying")
    private String applying = "N";

    // 通知未读标志，N 未读，Y 已读
    @SerializedName("notice_isread")
    private String noticeIsRead;

    @SerializedName("bannerImage")
    private String bannerImage;

    @SerializedName("receiver_type")
    private String receiverType;

    @SerializedName("price_url")
    private String priceUrl;

    /**
     * Unlike doctors, these lists have no initializer and are null when their keys are absent.
     */
    @SerializedName("free")
    private List<FreeItem> freeItems;

    @SerializedName("categorys")
    private List<ServiceCategory> categories;

    @SerializedName("commentnum")
    private int commentNum;

    @SerializedName("flowernum")
    private int flowerNum;

    /**
     * Starts as an empty list, so getDoctors returns an empty list rather than null when the
     * doctor key is absent.
     */
    @SerializedName("doctor")
    private List<CollapsingItem> doctors = new ArrayList<>();

    @SerializedName("service_menu")
    private List<ServicePrice> serviceMenu;

    @SerializedName("join_verification")
    private int joinVerification;

    /**
     * Typed Object so any JSON shape is accepted; Gson stores it as its generic tree of maps,
     * lists and primitives, and getPopAdInfo converts it.
     */
    @SerializedName("pop_ad")
    private Object popAd;

    @SerializedName("is_common")
    private String isCommon;

    @SerializedName("type")
    private String type;

    @SerializedName("suspend")
    private String suspended;

    @SerializedName("suspend_desc")
    private String suspendDesc;

    /**
     * Boxed so an absent suspend_time stays null; getSuspendTime maps that to 0.
     */
    @SerializedName("suspend_time")
    private Long suspendTime;

    @SerializedName("owner_hospital")
    private String ownerHospital;

    @SerializedName("owner_department")
    private String ownerDepartment;

    @SerializedName("schedule")
    private ScheduleInfo schedule;

    // "1" 表示加精
    @SerializedName("isdigest")
    private String isDigest;

    @SerializedName("enable_categories")
    private List<String> enableCategories;

    public List<String> getEnableCategories() {
        return enableCategories;
    }

    public void setEnabledCategories(List<String> enableCategories) {
        this.enableCategories = enableCategories;
    }

    public List<ServiceCategory> getCategories() {
        return categories;
    }

    public String getBannerImage() {
        return bannerImage;
    }

    /**
     * Only an exact "Y" counts; null or "y" is false.
     */
    public boolean isCommon() {
        return "Y".equals(isCommon);
    }

    public void setCommon(String common) {
        isCommon = common;
    }

    /**
     * Null owner fields come back as "" so callers can display or concatenate them without null
     * checks.
     */
    public String getOwnerDepartment() {
        return ownerDepartment == null ? "" : ownerDepartment;
    }

    public String getOwnerHospital() {
        return ownerHospital == null ? "" : ownerHospital;
    }

    /**
     * Compared case-sensitively, unlike isApplying and isMessageExistFlag, which ignore case.
     */
    public boolean isSuspendedFlag() {
        return TextUtils.equals("Y", suspended);
    }

    public String getSuspendDesc() {
        return suspendDesc;
    }

    public long getSuspendTime() {
        return suspendTime == null ? 0 : suspendTime;
    }

    public boolean isApplying() {
        return "Y".equalsIgnoreCase(getApplyingFlag());
    }

    /**
     * Only "N" means unread, so a null or missing notice_isread counts as read.
     */
    public boolean isNoticeUnread() {
        return TextUtils.equals("N", noticeIsRead);
    }

    public ScheduleInfo getSchedule() {
        return schedule;
    }

    public String getApplyingFlag() {
        return applying;
    }

    /**
     * No property change is fired here, unlike setMessageExist.
     */
    public void setApplying(String applying) {
        this.applying = applying;
    }

    public boolean isMessageExistFlag() {
        return "Y".equalsIgnoreCase(getMessageExist());
    }

    public String getMessageExist() {
        return messageExist;
    }

    public void setMessageExist(String messageExist) {
        this.messageExist = messageExist;
        notifyPropertyChanged(BR.messageExist);
    }

    public int getAssistantUnread() {
        return assistantUnread;
    }

    public String getAssistantName() {
        return assistantName;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public int getFlowerNum() {
        return flowerNum;
    }

    public List<FreeItem> getFreeItems() {
        return freeItems;
    }

    /**
     * Converts popAd again on every call; the result is not kept.
     */
    public PopupAd getPopAdInfo() {
        return AdOptionConverter.INSTANCE.convert(popAd);
    }

    public static class FreeItem implements Serializable {
        @SerializedName("name")
        public String name;
        @SerializedName("tip")
        public String tip;
    }

    /**
     * Neither field carries a SerializedName, but both are non-transient, so Gson and Java
     * serialization still include them.
     */
    private int cachedCount;

    /**
     * Starts true, so isSubscribed returns true until refreshSubscribed or setSubscribed copies
     * the flag in.
     */
    private boolean subscribedState = true;

    public int getServiceId() {
        return serviceId;
    }

    /**
     * The blank item that stands in the header row of a service list.
     */
    public static ServiceInfo createHeader() {
        // Every field keeps its default: serviceId 0, subscribedFlag "Y", applying "N", an empty
        // doctors list, and subscribedState true.
        return new ServiceInfo();
    }

    /**
     * Returns this so calls can be chained.
     */
    public ServiceInfo setServiceId(int serviceId) {
        this.serviceId = serviceId;
        notifyPropertyChanged(BR.serviceId);
        return this;
    }

    /**
     * Only exactly 1 marks verification as required; 0 or any other value does not.
     */
    public boolean isJoinVerificationRequired() {
        return joinVerification == 1;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        notifyPropertyChanged(BR.title);
    }

    public String getHospital() {
        return hospital;
    }

    public String getDepartment() {
        return department;
    }

    public String getPriceUrl() {
        return priceUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getSpecialty() {
        return specialty;
    }

    // Joins description and specialty with a full-width period, replacing a trailing period of the description
    public String getIntroduction() {
        String description = getDescription();
        String specialty = getSpecialty();
        // A blank description yields the specialty alone, or "" when the specialty is blank too.
        if (StringUtil.isBlank(description)) {
            return StringUtil.isBlank(specialty) ? "" : specialty;
        }
        if (StringUtil.isBlank(specialty)) {
            return description;
        }
        // Either an ASCII or a full-width final period is swapped for one full-width period.
        // Example: "Kind doctor." with "Heart" gives "Kind doctor。Heart". "Kind doctor" with
        // "Heart" gives the same result.
        char last = description.charAt(description.length() - 1);
        if (last != '.' && last != '。') {
            return description + "。" + specialty;
        }

        return description.substring(0, description.length() - 1) + "。" + specialty;
    }

    public String getOpenType() {
        return openType;
    }

    public String getUrl() {
        return url;
    }

    public String getAttention() {
        return attention;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean isSubscribed() {
        return subscribedState;
    }

    /**
     * Copies the raw flag into the cached state and returns it without firing a property change.
     * Any value but an exact "Y", including null, makes it false.
     */
    public boolean refreshSubscribed() {
        subscribedState = TextUtils.equals(subscribedFlag, "Y");
        return subscribedState;
    }

    /**
     * Updates the raw flag and the cached state together, then notifies BR.subscribed so bound
     * views refresh.
     */
    public void setSubscribed(String subscribedFlag) {
        this.subscribedFlag = subscribedFlag;
        subscribedState = TextUtils.equals(subscribedFlag, "Y");
        notifyPropertyChanged(BR.subscribed);
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public String getReceiverType() {
        return receiverType;
    }

    /**
     * Only the string "1" counts as digest.
     */
    public boolean isDigest() {
        return TextUtils.equals(isDigest, "1");
    }

    /**
     * Shape returned by getPopAdInfo; price and name can be set but have no getters here.
     */
    public static class PopupAd implements Serializable {

        @SerializedName("noticeid")
        private int noticeId;
        @SerializedName("type")
        private int type;
        @SerializedName("imageUrl")
        private String imageUrl;
        @SerializedName("link")
        private String link;
        @SerializedName("open_type")
        private String openType;
        @SerializedName("msgtype")
        private String msgType;
        @SerializedName("price")
        private double price;
        @SerializedName("name")
        private String name;
        @SerializedName("customServiceId")
        private int customServiceId;

        public int getNoticeId() {
            return noticeId;
        }

        public void setNoticeId(int noticeId) {
            this.noticeId = noticeId;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getOpenType() {
            return openType;
        }

        public void setOpenType(String openType) {
            this.openType = openType;
        }

        public String getMsgType() {
            return msgType;
        }

        public void setMsgType(String msgType) {
            this.msgType = msgType;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getCustomServiceId() {
            return customServiceId;
        }

        public void setCustomServiceId(int customServiceId) {
            this.customServiceId = customServiceId;
        }
    }

    /**
     * The JSON keys image1 and image2 map to thumbnail and icon URLs.
     */
    public static class ServiceCategory implements Serializable {
        @SerializedName("name")
        private String name;
        @SerializedName("image1")
        private String thumbnailUrl;
        @SerializedName("image2")
        private String iconUrl;

        public String getName() {
            return name;
        }

        public String getThumbnailUrl() {
            return thumbnailUrl;
        }

        public String getIconUrl() {
            return iconUrl;
        }
    }

    public List<ServicePrice> getServiceMenu() {
        return serviceMenu;
    }

    public int getCachedCount() {
        return cachedCount;
    }

    public List<CollapsingItem> getDoctors() {
        return doctors;
    }

    /**
     * Object.clone copies fields shallowly, so the copy shares its lists, nested objects and
     * inherited state with the original. Because the class implements Cloneable, the catch is not
     * reached and the result is non-null.
     */
    @Override
    public Object clone() {
        ServiceInfo serviceInfo = null;
        try {
            serviceInfo = (ServiceInfo) super.clone();

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return serviceInfo;
    }

    /**
     * Sets serviceId to -1 through the notifying setter; on a fresh object no listener is
     * registered yet, so only the field changes.
     */
    public static ServiceInfo createDefault() {
        ServiceInfo serviceInfo = new ServiceInfo();
        serviceInfo.setServiceId(-1);
        return serviceInfo;
    }
}
