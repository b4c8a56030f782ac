/*
 * Holds the parameters of a mobile Alipay payment order and renders them as one request string.
 * Callers fill the instance-specific fields through chained setters, then call getOrderInfo, which
 * joins them with the fixed service, payment type and charset constants. Each parameter field
 * carries a RestParam annotation giving its wire key and whether it is required.
 */
package com.sellarel.mcloud.data.bean.java;

import com.sellarel.mcloud.data.bean.AbstractRequestAssembler;
import com.sellarel.mcloud.data.bean.RestParam;

public class AliPayOrder extends AbstractRequestAssembler {

	/**
	 * The field_name in each annotation matches the key that getOrderInfo writes for the same
	 * field.
	 */
	@RestParam(field_name = "partner", required = true)
	private String partnerId;

	@RestParam(field_name = "seller_id", required = true)
	private String sellerId;

	/**
	 * Starts as an empty string, so an order without a trade number renders out_trade_no="" rather
	 * than the text null.
	 */
	@RestParam(field_name = "out_trade_no")
	private String outTradeNo = "";

	// 商品名称
	@RestParam(required = true)
	private String subject;

	// 商品详情
	@RestParam(required = true)
	private String body;

	// 商品金额
	@RestParam(field_name = "total_fee", required = true)
	private String totalFee;

	// 服务器异步通知页面路径
	@RestParam(field_name = "notify_url", required = true)
	private String notifyUrl;

	// 超时未付款自动关闭交易时间
	@RestParam(field_name = "it_b_pay")
	private String expired;

	// 完成交易后的跳转地址
	@RestParam(field_name = "return_url")
	private String returnUrl;

	// 接口名称
	@RestParam(field_name = "service", required = true)
	private static final String service = "mobile.securitypay.pay";

	// 支付类型
	@RestParam(field_name = "payment_type")
	private static final String paymentType = "1";

	// 参数编码
	@RestParam(field_name = "_input_charset")
	private static final String inputCharset = "utf-8";

	public String getPartnerId() {
		return partnerId;
	}

	/**
	 * Every setter returns this, so an order can be built in one chain such as new
	 * AliPayOrder().setPartnerId(p).setSellerId(s).
	 */
	public AliPayOrder setPartnerId(String partnerId) {
		this.partnerId = partnerId;
		return this;
	}

	public String getSellerId() {
		return sellerId;
	}

	public AliPayOrder setSellerId(String sellerId) {
		this.sellerId = sellerId;
		return this;
	}

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public AliPayOrder setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
		return this;
	}

	public String getSubject() {
		return subject;
	}

	public AliPayOrder setSubject(String subject) {
		this.subject = subject;
		return this;
	}

	public String getBody() {
		return body;
	}

	public AliPayOrder setBody(String body) {
		this.body = body;
		return this;
	}

	public String getTotalFee() {
		return totalFee;
	}

	public AliPayOrder setTotalFee(String totalFee) {
		this.totalFee = totalFee;
		return this;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public AliPayOrder setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
		return this;
	}

	public String getExpired() {
		return expired;
	}

	public AliPayOrder setExpired(String expired) {
		this.expired = expired;
		return this;
	}

	public String getReturnUrl() {
		return returnUrl;
	}

	public AliPayOrder setReturnUrl(String returnUrl) {
		this.returnUrl = returnUrl;
		return this;
	}

	/**
	 * 创建订单信息
	 */
	public String getOrderInfo() {
		// The partner pair comes first with no leading ampersand, and each later pair adds one.
		// Values go inside double quotes unescaped, and an unset field shows as the text null, for
		// example partner="p"&seller_id="null".
		String orderInfo = "partner=" + "\"" + getPartnerId() + "\"";

		orderInfo += "&seller_id=" + "\"" + getSellerId() + "\"";

		orderInfo += "&out_trade_no=" + "\"" + getOutTradeNo() + "\"";

		orderInfo += "&subject=" + "\"" + getSubject() + "\"";

		orderInfo += "&body=" + "\"" + getBody() + "\"";

		orderInfo += "&total_fee=" + "\"" + getTotalFee() + "\"";

		orderInfo += "&notify_url=" + "\"" + getNotifyUrl() + "\"";

		// These three values come from static constants, so they are the same for every order;
		// it_b_pay and return_url are never written here.
		orderInfo += "&service=" + "\"" + getService() + "\"";

		orderInfo += "&payment_type=" + "\"" + getPaymentType() + "\"";

		orderInfo += "&_input_charset=" + "\"" + getInputCharset() + "\"";

		return orderInfo;
	}

	/**
	 * Has no RestParam annotation and is not written by getOrderInfo; it only holds what
	 * setPayInfo stores.
	 */
	private String payInfo;

	public AliPayOrder setPayInfo(String payInfo) {
		this.payInfo = payInfo;
		return this;
	}

	public String getPayInfo() {
		return payInfo;
	}

	/**
	 * Returns the pair sign_type="RSA" in the same quoted key format that getOrderInfo uses.
	 */
	private String getSignType() {
		return "sign_type=" + "\"" + "RSA" + "\"";
	}

	public String getInputCharset() {
		return inputCharset;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public String getService() {
		return service;
	}
}
