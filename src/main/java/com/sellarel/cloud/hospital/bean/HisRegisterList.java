/*
 * Turns the available slots of one schedule into Register pairs. data holds a result code and,
 * under RBAS.RBASRec, the RBASId plus two comma-separated strings of times and numbers.
 * getRegisterList splits both strings, pairs them by position and keeps the result, so later calls
 * skip the parse.
 */
package com.sellarel.cloud.hospital.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HisRegisterList extends BaseHisResult {
    class RBASRec implements Serializable {
        @SerializedName(value = "AvailableReg")
        public String regList;

        @SerializedName(value = "RBASId")
        public String RBASId;

        @SerializedName(value = "AvailableRegTimes")
        public String timeList;
    }

    public class RBAS implements Serializable {
        @SerializedName(value = "RBASRec")
        public RBASRec recInfo;
    }

    class RegisterInfo implements Serializable {
        @SerializedName(value = "ResultCode")
        public Integer code;

        @SerializedName(value = "RBAS")
        public RBAS rbasInfo;

        @SerializedName(value = "ErrorMsg")
        public String msg;
    }

    public class Register {
        public String time;
        public String id;

        public Register(String time, String id) {
            this.time = time;
            this.id = id;
        }
    }

    @SerializedName(value = "data")
    RegisterInfo registerInfo;

    private List<Register> registerList;

    private boolean parsed = false;

    /**
     * The parsed flag is set even when parsing returns null, so a failed parse is not retried.
     */
    public List<Register> getRegisterList() {
        if (!parsed) {
            registerList = parseRegisterList();
            parsed = true;
        }
        return registerList;
    }

    public String getRBASId() {
        // Any nonzero code gives null; with code 0 the whole RBAS.RBASRec chain must be present.
        if (registerInfo.code != 0) {
            return null;
        }
        return registerInfo.rbasInfo.recInfo.RBASId;
    }

    private List<Register> parseRegisterList() {
        // code is unboxed here, so it must be non-null.
        if (registerInfo.code != 0) {
            return null;
        }

        String timeList = registerInfo.rbasInfo.recInfo.timeList;
        String regList = registerInfo.rbasInfo.recInfo.regList;
        if (timeList == null || regList == null) {
            return null;
        }
        if(timeList.isEmpty() || regList.isEmpty()){
            return null;
        }
        List<Register> list = new ArrayList<HisRegisterList.Register>();

        // split drops trailing empty entries: "a,b," with "1,2" gives two parts each, paired as
        // time a with id 1 and time b with id 2. "a,b" with "1" gives null below.
        String[] timeArray = timeList.split(",");
        String[] regArray = regList.split(",");
        if (timeArray == null || regArray == null) {
            return null;
        }

        // 应该是一样的
        if (timeArray.length != regArray.length) {
            return null;
        }

        for (int i = 0; i < timeArray.length; i++) {
            list.add(new Register(timeArray[i], regArray[i]));
        }


        return list;
    }

}
