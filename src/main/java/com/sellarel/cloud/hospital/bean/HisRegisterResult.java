/*
 * Carries the outcome of a registration request, including appointment id, fees, date, time range
 * and sequence code; isSucceed treats the string code "0" as success.
 */
package com.sellarel.cloud.hospital.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HisRegisterResult extends BaseHisResult {
	public class RegisterResult implements Serializable {
		@SerializedName(value = "ResultCode")
		public String code;
		@SerializedName(value = "AdmitRange")
		public String time;
		@SerializedName(value = "ServiceFee")
		public String serviceFee;
		@SerializedName(value = "ApptId")
		public String appointmentId;
		@SerializedName(value = "HDate")
		public String date;
		@SerializedName(value = "RegFee")
		public String regFee;
		@SerializedName(value = "SeqCode")
		public String seqCode;
		@SerializedName(value = "ErrorMsg")
		public String msg;

	}

	public boolean isSucceed() {
		// Needs data and its ResultCode to be present; any other code, such as "1", gives false.
		if (registerResult.code.equals("0")) {
			return true;
		}
		return false;
	}

	@SerializedName(value ="data")
	public RegisterResult registerResult;

}
