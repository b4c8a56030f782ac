package com.sellarel.cloud.home.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson payload for the service ad list; ads stays null when the response has no "ads" key.
 */
public class ServiceAdResponse {

    private List<ServiceAd> ads;

    public List<ServiceAd> getAds() {
        return ads;
    }

    public void setAds(List<ServiceAd> ads) {
        this.ads = ads;
    }

    public static class ServiceAd {

        /**
         * A missing field leaves serviceGroupId at 0 and serviceAdUrl null.
         */
        @SerializedName("service_group_id")
        private int serviceGroupId;
        @SerializedName("service_ad_url")
        private String serviceAdUrl;

        public int getServiceGroupId() {
            return serviceGroupId;
        }

        public void setServiceGroupId(int serviceGroupId) {
            this.serviceGroupId = serviceGroupId;
        }

        public String getServiceAdUrl() {
            return serviceAdUrl;
        }

        public void setServiceAdUrl(String serviceAdUrl) {
            this.serviceAdUrl = serviceAdUrl;
        }
    }
}
