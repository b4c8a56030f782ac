/*
 * Gson model for subscription pricing: a base price, a discount, coupon counts, a customer-service
 * tip, a single item under "data" and a list under "datas". Only the list is a public field; the
 * rest is read through getters. SubscribeItem holds each entry's subtype, title, image and url as
 * text.
 */
package com.sellarel.subscribe.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SubscribeInfo implements java.io.Serializable {
	@SerializedName("basic")
	private double basicPrice;	//基础价格
	@SerializedName("discount")
	private double discount;	//折扣
	@SerializedName("coupon_num")
	private int couponNum;  //优惠券张数
	@SerializedName("left_coupon_num")
	private int leftCouponNum; //剩余优惠券张数
	@SerializedName("tip_custom_service_inner")
	private String tipCustomService;
	@SerializedName("dataid")
	private String dataId;
	@SerializedName("data")
	private SubscribeItem data;
	@SerializedName("datas")
	public List<SubscribeItem> items;
	@SerializedName("dialogtime")
	private String dialogTime;

	public SubscribeItem getData() {
		return data;
	}
	public double getBasicPrice() {
		return basicPrice;
	}
	public double getDiscount() {
		return discount;
	}
	public int getCouponNum() {
		return couponNum;
	}
	/**
	 * True when the tip is non-null and non-empty. Whitespace-only text still counts as present.
	 */
	public boolean hasTipCustomService(){
		return tipCustomService != null && tipCustomService.length() > 0;
	}
	public String getTipCustomService() {
		return tipCustomService;
	}

	public int getLeftCouponNum() {
		return leftCouponNum;
	}

	public String getDataId() {
		return dataId;
	}

	public String getDialogTime() {
		return dialogTime;
	}

	/**
	 * Static nested, so Gson and callers can create it without an enclosing SubscribeInfo. Its
	 * setters let callers fill items by hand.
	 */
	public static class SubscribeItem implements java.io.Serializable {
		@SerializedName("subtype")
		private String subtype;
		@SerializedName("title")
		private String title;
		@SerializedName("img")
		private String img;
		@SerializedName("url")
		private String url;

		public String getImg() {
			return img;
		}

		public void setImg(String img) {
			this.img = img;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getSubtype() {
			return subtype;
		}

		public void setSubtype(String subtype) {
			this.subtype = subtype;
		}
	}
}
