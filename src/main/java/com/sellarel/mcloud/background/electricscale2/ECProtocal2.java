/*
 * Implements a second scale's protocol. pack sends a user info packet to start a measurement, and
 * unpack decodes the returned frame into one Reply with colon-separated body composition text.
 * Decoding uses the profile held in the BFData singleton (sex, age, height, physical quality), so
 * it must be filled before replies arrive. getExpiration and isValid set the wait time and reply
 * matching used by the worker.
 */
package com.sellarel.mcloud.background.electricscale2;

import android.util.Log;

import com.holtek.libHTBodyfat.HTPeopleGeneral;
import com.sellarel.mcloud.background.abHelper.IProtocal;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.abHelper.Request;
import com.sellarel.mcloud.background.bodyfat.BFData;
import com.sellarel.mcloud.background.util.StringUtils;

public class ECProtocal2 implements IProtocal {

    private static final String TAG = "ECProtocal";

    // 读取数据幀buffer
    private byte[] mDataBuffer = new byte[2048];

    // buffer 中已有数据长度
    private int mDataLen = 0;

    @Override
    public byte[] pack(Request request) {
        byte[] buffer = null;
        // Commands other than 2 return a null buffer.
        switch (request.command) {

            case 2: // 开始测量，发送用户信息
                BFData.getInstance();
                // Uses fixed values group 1, sex 1, bodyType 0, height 175 and age 26, which
                // encode as FE 01 01 00 AF 1A 01 followed by the BCC byte.
                buffer = getUserInfo(1, 1,0,175, 26);
                break;
        }
        Log.i(TAG, "send command =" + request.command);
        return buffer;
    }

    /**
     * 组装用户信息数据包：FE + 三个单字节字段 + 身高 + 年龄 + 01 + BCC校验
     * @param group 第一个字段
     * @param sex 1,男;0,女
     * @param bodyType 体形 (1,肥胖;0,苗条 )
     * @param height 身高
     * @param age 年龄
     * @return 数据包
     */
    public static byte[] getUserInfo(int group, int sex,int bodyType,int height,int age) {
        // group, sex and bodyType are each "0" plus one decimal digit, so each must be 0 to 9.
        // height and age become two hex digits, so each must be 0 to 255. The BCC of these six
        // bytes is appended and FE is prefixed.
        StringBuffer buffer=new StringBuffer();
        buffer.append("0");
        buffer.append(group);
        buffer.append("0");
        buffer.append(sex);
        buffer.append("0");
        buffer.append(bodyType);
        // A value of 15 or less has one hex digit, so it is padded with 0.
        if(height>15){
            buffer.append(Integer.toHexString(height));
        }else{
            buffer.append("0"+Integer.toHexString(height));
        }
        if(age>15){
            buffer.append(Integer.toHexString(age));
        }else{
            buffer.append("0"+Integer.toHexString(age));
        }
        buffer.append("01");
        String tocalByte=StringUtils.getBCC(StringUtils.hexStringToByteArray(buffer.toString()));
        String tempStr="FE"+buffer.toString()+tocalByte;
        return StringUtils.hexStringToByteArray(tempStr);
    }

    /**
     * 解析测量数据 (指令 0x02)
     */
    @Override
    public Reply[] unpack(int execCommand, byte[] data) {
        if (data == null) {
            return null;
        }
        Reply[] reply = new Reply[1];
        reply[0] = new Reply();
        HTPeopleGeneral ed = null;
        BFData bfData = BFData.getInstance();
        int sex = bfData.getSex();
        int age =bfData.getAge();
        int height =bfData.getHeight();
        int pl = bfData.getPhysicalQuality();
        int impedance = 0;
        float weight = 0;
        // A 20-byte frame has weight in bytes 11 and 12, low byte first, in hundredths, and
        // impedance as little-endian bytes 15 to 17.
        if (data.length == 20) {
            weight = getFloatFromTwoByte(data, 11, 12);
            impedance = getInt(data[17]) * 256 * 256 + getInt(data[16]) * 256 + getInt(data[15]);

            ed = new HTPeopleGeneral(weight, height, sex, age, pl, impedance);
        } else if (data.length == 11) {
            weight = getFloatFromTwoByte(data, 3, 4);
            impedance = (getInt(data[2]) * 256 + getInt(data[1])) / 10;
            ed = new HTPeopleGeneral(weight, height, sex, age, pl, impedance);
        }
        if (ed == null) {
            return null;
        }
        // 0 from getBodyfatParameters is success. Both branches set status 0, so only the zero
        // fields show a failed calculation.
        if (ed.getBodyfatParameters() == 0) {
            // 计算成功，返回体脂信息
            String waterRate = String.format("%.1f", weight);// 体重
            String fatRate = String.format("%.1f", ed.htBodyfatPercentage);
            String musc = String.format("%.1f", ed.htMuscleKg);
            String boon = String.format("%.1f", ed.htWaterPercentage);
            String skinFat = String.format("%.1f", ed.htBMI);
            String fatGrade = String.format("%d", ed.htBMR);
            String basicEnergy = String.format("%.1f", ed.htBoneKg);
            String bodyAge = String.format("%d", ed.htVFAL);
            reply[0].command = 2;
            // Order: weight, fat percentage, muscle kg, water percentage, BMI, BMR, bone kg, VFAL;
            // formatting follows the default locale.
            String resultStr = waterRate + ":" + fatRate + ":" + musc + ":" + boon + ":" + skinFat + ":" + fatGrade
                    + ":" + basicEnergy + ":" + bodyAge;
            reply[0].detail = resultStr.getBytes();
            reply[0].status = 0;
        } else {
            // 返回计算失败信息
            String waterRate = String.format("%.1f", weight);// 体重
            String skinFat = String.format("%.1f", ed.htBMI);
            reply[0].command = 2; // 计算失败的指令
            // Only weight and BMI are kept; the six other fields are 0, so the count stays at
            // eight.
            reply[0].detail = (waterRate + ":" + "0" + ":" + "0" + ":" + "0" + ":" + skinFat + ":" + "0" + ":" + "0" + ":" + "0").getBytes(); // 组装错误信息
            reply[0].status = 0;
        }
        return reply;
    }

    
    private float getFloatFromTwoByte(byte[] data, int index1, int index2){
        // Example: bytes 0x2C then 0x1A give 0x1A2C = 6700, then times 0.01 gives 67.0.
        return (float)(getIntFromTwoByte(data, index1, index2) * 0.01);
    }
    
    private int getIntFromTwoByte(byte[] data, int index1, int index2){
        return getInt(data[index2]) * 256 + getInt(data[index1]);
    }
    
    //调整java byte转换未unsigned byte
    private int getInt(byte data){
        // Maps signed bytes to 0..255: -1 becomes 255 and -81 becomes 175.
        if(data < 0){
            return data + 256;
        }
        return data;
    }

    
    @Override
    public int getExpiration(int command) {
        // 10,000 ms for command 2 and 3,000 ms for all others.
        int seconds = 3;
        switch (command) {
            case 2:
                seconds = 10;
                break;
        }
        return seconds *1000;
    }

    @Override
    public boolean isIgnore(int command, int status) {
        return false;
    }

    @Override
    public boolean isValid(int command, int cmd) {
        // True only for an exact command match.
        return command == cmd;
    }

}
