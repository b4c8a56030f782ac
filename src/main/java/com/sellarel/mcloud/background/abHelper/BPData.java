/*
 * Holds one setting code in a lazily created shared instance and turns it into the matching
 * command array from BluetoothUtils. Also builds a 17-value time-calibration frame from the
 * current clock and reads a two-byte big-endian unsigned number from received bytes.
 */
package com.sellarel.mcloud.background.abHelper;

import com.sellarel.mcloud.background.util.BluetoothUtils;

import java.util.Calendar;

public class BPData {

	private static BPData person = null;

	public static final int UNIT_MMHG = 0;
	public static final int UNIT_KPA = 1;
	public static final int VOICE_OPEN = 2;//打开语音播报
	public static final int VOICE_CLOSE = 3;//关闭语音播报
	private int settingType = 0;

	public static BPData getInstance() {
		if (person == null) {
			person = new BPData();
		}
		return person;
	}

	public void setType(int type) {
		settingType = type;
	}

	public int getType() {
		return settingType;
	}

	/**
	 * Returns null when settingType is not one of the four codes 0 to 3.
	 */
	public int[] getSettingCmd() {

		int[] cmd_mod = null;
		switch (settingType) {
	    case UNIT_MMHG : 
	    	cmd_mod = BluetoothUtils.MEASURE_CMD_UNIT_MMHG;
	    	break;
	    case UNIT_KPA : 
	    	cmd_mod = BluetoothUtils.MEASURE_CMD_UNIT_KPA;
	    	break;
	    case VOICE_OPEN 	:
	    	cmd_mod = BluetoothUtils.MEASURE_CMD_VOICE_OPEN;
	    	break;
	    case VOICE_CLOSE 	:
	    	cmd_mod = BluetoothUtils.MEASURE_CMD_VOICE_CLOSE;
	    	break;
		}
		return cmd_mod;
	}
	public int[] getCalabateTimeCmd(){
		Calendar myCal = Calendar.getInstance();
	    
		// Values are kept as ints in 0..255 per frame byte; the caller converts them for sending.
		int[] cmd = new int[17];
		// cmd[0]-cmd[6] = (byte) 0AA
		for (int i = 0; i < 7; i++) {
			cmd[i] = 0xAA; 
		}
		// cmd[7] = (byte) 0AB
		cmd[7] = 0xAB;
		// cmd[8] = length(cmd[9]-cmd[14])
		cmd[8] = 6;
		// cmd[9] = (byte) 36H
		cmd[9] = 54;
		// cmd[10] = year - 2000
		cmd[10] = myCal.get(Calendar.YEAR)-2000;
		// cmd[11]=month(1 is January)
		cmd[11] = myCal.get(Calendar.MONTH)+1;
		// cmd[12]=day
		cmd[12] = myCal.get(Calendar.DAY_OF_MONTH);
		// cmd[13]=hour
		cmd[13] = myCal.get(Calendar.HOUR_OF_DAY);
		// cmd[14]=minute
		cmd[14] = myCal.get(Calendar.MINUTE);
		// The checksum is 0xFF XORed with cmd[9] to cmd[14]; with example values 54, 10, 2, 3, 4,
		// 5 it runs 201, 195, 193, 194, 198, 195.
		int outHex = 0xFF;
		for (int i = 9; i < 15; i++) {
			outHex = cmd[i] ^ (outHex);
		}
		// cmd[15] = check(cmd[9]-cmd[14])
		cmd[15] = outHex;
		// cmd[16] = end(0x7E)
		cmd[16] = 0x7E;

		return cmd;
	}

	/**
	 * The loop runs once (i = 2), so the result is unsigned data[index] * 256 + unsigned
	 * data[index + 1]; bytes 0x01 and (byte) 0xF4 give 256 + 244 = 500. The result is 0..65535 and
	 * never negative, and index + 1 must be inside the array.
	 */
	public int byteArrayToShort(byte[] data,int index) {
        int result = 0;
        for (int i = 2; 1 < i; --i) {
        	int integer = 0;
        	if(data[i-2+index]<0){
        		integer= data[i-2+index]+256;//最高位不是符号位
        	}else{
        		integer = data[i-2+index];
        	}
        	result += integer;
            int ss = 256;
            result *= ss;
        }
         
        int integer = 0;
    	if(data[1+index]<0){
    		integer= data[1+index]+256;//最高位不是符号位
    	}else{
    		integer = data[1+index];
    	}
        result += integer;
        return result;
    }
}
