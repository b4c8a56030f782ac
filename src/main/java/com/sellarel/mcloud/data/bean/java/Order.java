/*
 * Order is a chainable bean for a cloud-platform order request, built on AccessRequestAssembler.
 * Fields tagged RestParam carry a wire name (field_name) and a required flag. The data field holds
 * a JSON object as text: most helper setters parse it, or start from an empty object when it is
 * null, put their keys and write the text back, so successive calls add up. getServiceId,
 * getDataId and getImgUrl parse the same text to read keys back. The nested enums map named kinds
 * to the int codes stored in type and payType.
 */
package com.sellarel.mcloud.data.bean.java;

import com.sellarel.mcloud.data.bean.AccessRequestAssembler;
import com.sellarel.mcloud.data.bean.RestParam;

import java.math.RoundingMode;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云平台订单对象定义
 */
public class Order extends AccessRequestAssembler {

	/**
	 * desc, subType and assistantName have no RestParam tag, unlike the fields tagged below.
	 */
	private String desc;
	/**
	 * The wire name "tradeid" differs from the Java field name.
	 */
	@RestParam(field_name = "tradeid")
	private String tradeId;
	@RestParam(field_name = "paytype", required = true)
	private int payType;
	@RestParam(required = true)
	private int type;
	@RestParam(required = true)
	private float price;
	@RestParam(field_name = "sign_data")
	private String signData;
	@RestParam
	private String data;
	@RestParam
	private int customServiceId;
    /**
     * toSellarel is an int flag sent as receiver_type; it defaults to 0.
     */
    @RestParam(field_name = "receiver_type")
    protected int toSellarel = 0;

	private String subType;// 可选字段--详细类型

	private String assistantName;

	/**
	 * Only the exact value 1 counts as true; 0, 2 or -1 all give false.
	 */
	public boolean isToSellarel() {
		return toSellarel == 1;
	}

	public String getDisplayPrice() {
		// The default DecimalFormat pattern follows the default locale, so grouping and separators
		// are locale-dependent; under an English locale 1234.5f gives "1,234.50".
		DecimalFormat df = new DecimalFormat();
		// Minimum and maximum are both 2, so the result always has two decimals: 5f gives "5.00"
		// and 3.456f gives "3.46".
		df.setMinimumFractionDigits(2);
		df.setMaximumFractionDigits(2);
		df.setRoundingMode(RoundingMode.HALF_UP);
		return df.format(price);
	}

	/**
	 * The codes are not contiguous: 4, 12 and 13 are absent. setType(OrderType) stores the code,
	 * not the constant.
	 */
	public enum OrderType {
		TimeLimit(1), Combo(2), TopUp(3), Instant(5), FaceService(6), Recipe(7), Monthly(
				8), Visit(9), Tel(10), Flower(11),KidneyFollowMonthly(14), BookBed(15),BookCheck(16) ;

		private int origin;

		private OrderType(int origin) {
			this.origin = origin;
		}

		public int getOrigin() {
			return origin;
		}
	}

	/**
	 * 礼物类型
	 */
	public enum GiftType {
		/**
		 * setFlowerData takes the gift code as a raw int, not as this enum.
		 */
		Flower(1);

		private int type;

		GiftType(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}
	}

	public enum PayType {
		/**
		 * Cloud is 0, which is also the default of the int payType field, so an order whose pay
		 * type was never set reads as Cloud.
		 */
		Cloud(0), WeChatPay(1), AliPay(2);

		private int origin;

		private PayType(int origin) {
			this.origin = origin;
		}

		public int getOrigin() {
			return origin;
		}
	}

	public String getDesc() {
		return desc;
	}

	public String getTradeId() {
		return tradeId;
	}

	public Order setTradeId(String tradeid) {
		this.tradeId = tradeid;
		return this;
	}

	public int getPayType() {
		return payType;
	}

	public Order setPayType(PayType payType) {
		// A null enum leaves the previous code in place instead of resetting it.
		if (payType != null)
			this.payType = payType.getOrigin();
		return this;
	}

	public Order setPayType(int payType) {
		this.payType = payType;
		return this;
	}

	public Order setType(int type) {
		this.type = type;
		return this;
	}

	public int getType() {
		return this.type;
	}

	public Order setType(OrderType orderType) {
		// A null OrderType leaves the current type unchanged.
		if (orderType != null)
			this.type = orderType.getOrigin();
		return this;
	}

	public String getSubType() {
		return subType;
	}

	public Order setSubType(String subType) {
		this.subType = subType;
		return this;
	}

	public float getPrice() {
		return price;
	}

	public boolean isPriceValid() {
		// Only a strictly positive price is valid, so the default 0, negatives and NaN all fail.
		return price > 0;
	}

	public Order setPrice(float price) {
		this.price = price;
		return this;
	}

	public String getSignData() {
		return signData;
	}

	public Order setSignData(JSONObject jsonData) {
		// A null JSONObject leaves signData unchanged, whereas the String overload below stores
		// null.
		if (jsonData != null)
			this.signData = jsonData.toString();
		return this;
	}

	public Order setSignData(String signData) {
		this.signData = signData;
		return this;
	}

	public String getData() {
		return this.data;
	}

	public Order setData(String data) {
		// This replaces the whole JSON text and drops keys added by the helper setters, so call it
		// before them when the two are combined.
		this.data = data;
		return this;
	}

	public Order setDesc(String desc) {
		this.desc = desc;
		return this;
	}

	@Override
	public String toString() {
		// customServiceId appears here even though it has no getter, and the trade id is labelled
		// out_trade_no.
		return "out_trade_no:" + getTradeId() + ",pay_type:"
				+ getPayType() + ",order_type:" + getType() + ",price:"
				+ getPrice() + ",sign_data:"
				+ getSignData() + ",data:" + getData() + ",customServiceId="
				+ customServiceId;
	}

	/**
	 * 设置dataid
	 * 
	 * @param dataId
	 */
	public Order setDataId(String dataId) {
		// Read-modify-write: if data holds text that is not a JSON object, the constructor throws,
		// the trace is printed and data stays as it was. Under org.json, putting a null value
		// removes the key.
		try {
			JSONObject jsonObject = null;
			if (getData() == null) {
				jsonObject = new JSONObject();
			} else {
				jsonObject = new JSONObject(this.getData());
			}

			jsonObject.put("dataid", dataId);
			setData(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}
	/**
	 * The value is stored raw; only 1 makes isToSellarel return true.
	 */
	public Order setSellarel(int toSellarel) {
		this.toSellarel = toSellarel;
		return this;
	}
	/**
	 * 设置消息类型
	 *
	 * @param messageType
	 */
	public Order setMessageType(int messageType) {
		try {
			JSONObject jsonObject = null;
			if (getData() == null) {
				jsonObject = new JSONObject();
			} else {
				jsonObject = new JSONObject(this.getData());
			}
			// msgtype is also written by the three-argument setOrderData and by
			// setCustomServiceData, so the last call wins.
			jsonObject.put("msgtype", messageType);
			setData(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}
	/**
	 * 设置SyncId
	 * 
	 * @param syncId
	 */
	public Order setSyncId(int syncId) {
		try {
			JSONObject jsonObject = null;
			if (getData() == null) {
				jsonObject = new JSONObject();
			} else {
				jsonObject = new JSONObject(this.getData());
			}

			// Other keys already in data are kept; only syncid is added or replaced.
			jsonObject.put("syncid", syncId);
			setData(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	/**
	 * 设置serviceId
	 * 
	 * @param serviceId
	 */
	public Order setServiceId(int serviceId) {
		try {
			JSONObject jsonObject = null;
			if (getData() == null) {
				jsonObject = new JSONObject();
			} else {
				jsonObject = new JSONObject(this.getData());
			}

			// setMonthData writes the same serviceid key, and getServiceId reads it back.
			jsonObject.put("serviceid", serviceId);
			setData(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	public Order setAssistantName(String assistantName) {

		this.assistantName = assistantName;
		return this;
	}

	/**
	 * 设置图文下单的图片地址
	 * 
	 * @param imgUrl
	 */
	public Order setImgUrl(String imgUrl) {
		try {
			JSONObject jsonObject = null;
			if (getData() == null) {
				jsonObject = new JSONObject();
			} else {
				jsonObject = new JSONObject(this.getData());
			}

			// getImgUrl reads this key back.
			jsonObject.put("img_url", imgUrl);
			setData(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	public Order setContent(String content) {
		try {
			JSONObject jsonObject = null;
			if (getData() == null) {
				jsonObject = new JSONObject();
			} else {
				jsonObject = new JSONObject(this.getData());
			}

			// The two setOrderData overloads also write content and will overwrite this value.
			jsonObject.put("content", content);
			setData(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	public Order setVoiceList(String voiceList) {
		try {
			JSONObject jsonObject = null;
			if (getData() == null) {
				jsonObject = new JSONObject();
			} else {
				jsonObject = new JSONObject(this.getData());
			}

			// The list goes under the key "voice" as one string value, not as a JSON array.
			jsonObject.put("voice", voiceList);
			setData(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	/**
	 * 设置面诊日期
	 * 
	 * @param faceDate
	 */
	public Order setFaceDate(String faceDate) {
		try {
			JSONObject jsonObject = null;
			if (getData() == null) {
				jsonObject = new JSONObject();
			} else {
				jsonObject = new JSONObject(this.getData());
			}

			jsonObject.put("face_date", faceDate);
			setData(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	/**
	 * 设置面诊时间
	 * 
	 * @param face_time
	 */
	public Order setFaceTime(JSONObject face_time) {
		try {
			JSONObject jsonObject = null;
			if (getData() == null) {
				jsonObject = new JSONObject();
			} else {
				jsonObject = new JSONObject(this.getData());
			}

			// The object is nested, so the stored text holds face_time as a JSON object, not as a
			// quoted string.
			jsonObject.put("face_time", face_time);
			setData(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	/**
	 * 设置订单的data字段
	 */
	public Order setOrderData(String content, String attachment) {
		try {
			JSONObject jsonObject = null;
			if (getData() == null) {
				jsonObject = new JSONObject();
			} else {
				jsonObject = new JSONObject(this.getData());
			}

			// content and attachment are written together, and any keys already present are kept.
			jsonObject.put("content", content);
			jsonObject.put("attachment", attachment);
			setData(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	/**
	 * 设置描述/附件/消息类型
	 *
	 * @param content
	 *            描述
	 * @param attachment
	 *            附件
	 * @param messageType
	 *            消息类型
	 */
	public Order setOrderData(String content, String attachment,
			int messageType) {
		try {
			JSONObject jsonObject = null;
			if (getData() == null) {
				jsonObject = new JSONObject();
			} else {
				jsonObject = new JSONObject(this.getData());
			}
			// Same as the two-argument form, with msgtype added in the same write.
			jsonObject.put("content", content);
			jsonObject.put("attachment", attachment);
			jsonObject.put("msgtype", messageType);
			setData(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	/**
	 * 设置订单的患者ID
	 */
	public Order setOrderPatientId(String patientid) {
		try {
			JSONObject jsonObject = null;
			if (getData() == null) {
				jsonObject = new JSONObject();
			} else {
				jsonObject = new JSONObject(this.getData());
			}

			// The key is patient_id, and the value is stored as a string.
			jsonObject.put("patient_id", patientid);
			setData(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	/**
	 * 设置月数
	 * 
	 * @param month
	 * @param serviceId
	 */
	public Order setMonthData(int month, int serviceId) {
		try {
			JSONObject jsonObject = null;
			if (getData() == null) {
				jsonObject = new JSONObject();
			} else {
				jsonObject = new JSONObject(this.getData());
			}

			// month and serviceid are written in one parse and write, so either both change or, if
			// parsing fails, neither does.
			jsonObject.put("month", month);
			jsonObject.put("serviceid", serviceId);
			setData(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}
	
	/**
	 * 鲜花服务
	 * 
	 * @param messageid
	 * @param gifttype
	 * @param num
	 */
	public Order setFlowerData(int messageid,int gifttype, int num) {
		try {
			JSONObject jsonObject = null;
			if (getData() == null) {
				jsonObject = new JSONObject();
			} else {
				jsonObject = new JSONObject(this.getData());
			}

			jsonObject.put("messageid", messageid);
			jsonObject.put("gifttype", gifttype);
			// The count parameter num is stored under the key giftnum.
			jsonObject.put("giftnum", num);
			setData(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	/**
	 * 设置关闭时间
	 * 
	 * @param closetime
	 */
	public Order setCloseTime(long closetime) {
		try {
			JSONObject jsonObject = null;
			if (getData() == null) {
				jsonObject = new JSONObject();
			} else {
				jsonObject = new JSONObject(this.getData());
			}

			// closetime is stored as a JSON number from a long.
			jsonObject.put("closetime", closetime);
			setData(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	/**
	 * 设置定制管家订单数据
	 * @param custom_serviceid
	 * @param msgtype
	 */
	public Order setCustomServiceData(int custom_serviceid, int msgtype) {
		// The field is assigned before the JSON step, so if data cannot be parsed, customServiceId
		// and toString still show the new id while data does not.
		this.customServiceId = custom_serviceid;
		try {
			JSONObject jsonObject = null;
			if (getData() == null) {
				jsonObject = new JSONObject();
			} else {
				jsonObject = new JSONObject(this.getData());
			}

			jsonObject.put("custom_serviceid",
					customServiceId);
			jsonObject.put("msgtype", msgtype);
			setData(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	public int getServiceId() {
		// -1 is returned when data is null (the empty object has no key), when the key is missing,
		// or when the text does not parse. With data {"serviceid":7} the result is 7.
		int serviceid = -1;
		try {
			JSONObject jsonObject = null;
			if (getData() == null) {
				jsonObject = new JSONObject();
			} else {
				jsonObject = new JSONObject(this.getData());
			}

			serviceid = jsonObject.getInt("serviceid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return serviceid;
	}

	public String getDataId() {
		// null is returned when data is null, when dataid is absent, or when the text is
		// unparsable; each failure prints a stack trace.
		String dataid = null;
		try {
			JSONObject jsonObject = null;
			if (getData() == null) {
				jsonObject = new JSONObject();
			} else {
				jsonObject = new JSONObject(this.getData());
			}

			dataid = jsonObject.getString("dataid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dataid;
	}

	/**
	 * 获取图片地址
	 */
	public String getImgUrl() {
		// Stays null unless data parses and contains img_url, as written by setImgUrl.
		String imgUrl = null;
		try {
			JSONObject jsonObject = null;
			if (getData() == null) {
				jsonObject = new JSONObject();
			} else {
				jsonObject = new JSONObject(this.getData());
			}

			imgUrl = jsonObject.getString("img_url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return imgUrl;
	}

}
