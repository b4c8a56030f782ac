/*
 * Implements IProtocal for the body-fat scale. pack maps a request command number to an int frame,
 * taken from a fixed BluetoothUtils template or, for command 2, built by BFData, and converts it
 * to bytes. unpack splits a raw response with Decode.decode, keeps only the high status nibble and
 * rewrites each reply's detail as text bytes according to its command. Command 3 keeps state
 * across calls in maternalAndChild, pairing two readings.
 */
package com.sellarel.mcloud.background.bodyfat;

import android.util.Log;

import com.sellarel.mcloud.background.abHelper.Decode;
import com.sellarel.mcloud.background.abHelper.IProtocal;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.abHelper.Request;
import com.sellarel.mcloud.background.util.BluetoothUtils;
import com.sellarel.mcloud.background.util.IOUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Locale;

public class BFProtocal implements IProtocal {

	private final static String TAG = "BFProtocal";
	private int BASAL_BODY_TEMPERATERU = 8; //返回的基础体温
	private int MEASUREING = 24; //返回的测量中的bytes数组长度
	private static int HISTORY_RESULT_LTN = 8;
	private String deviceTypeAndID;
	
	private short[] decodeBufferArray = new short[2560];
	private int lastPos = 0;
	
	public BFProtocal(){
		
	}
	
	@Override
	public byte[] pack(Request request) {
		Log.i("BFProtocal", String.valueOf(request.command));
		int[] data = null;
		// Any command without a case leaves data null, and pack returns null.
		switch(request.command){
		case 6:
			data = BluetoothUtils.MEASURE_CMD_MODEL_QUERY; 
			break;
			
		case 1:
			data = BluetoothUtils.MEASURE_CMD_QUERY_TERMINAL;
			break;
			
		case 4:
			data = BluetoothUtils.MEASURE_CMD_CLOSE_DEVICE;
			break;
			
		case 2:
			// The frame reflects the BFData values at the moment of packing; the log line builds
			// it a second time.
			data = BFData.getInstance().getPersonalData();
			Log.i("BFProtocal",
					"bodyfat order"
							+ IOUtils.bytesToHexString(BFData.getInstance()
									.getPersonalData()));
			break;
		case 3:
			data = BluetoothUtils.MEASURE_CMD_MATERNAL_AND_CHILD;
			break;
		case 5:
			// Unit 0 selects the kg template, and any other value selects the other one.
			if(BFData.getInstance().getUnit() == 0)
				data = BluetoothUtils.MEASURE_CMD_UNIT_KG;
			else
				data = BluetoothUtils.MEASURE_CMD_UNIT_BANG;
			break;
		}
		if (data != null) {
			return BluetoothUtils.intArrayToByte(data);
		}
		
		return null;
	}
	
	
	@Override
	public boolean isValid(int requestCommand, int responseCommand) {
		return requestCommand == responseCommand;
	}
	
	@Override
	public int getExpiration(int requestCommand) {
		// Timeouts are in seconds and returned in milliseconds: 10000 for command 2, 3000
		// otherwise.
		int timeout = 3;
		switch(requestCommand) {
		case 2:
			timeout = 10;
			break;
		}
		return timeout * 1000;
	}

	@Override
	public Reply[] unpack(int requestCommand, byte[] response) {
		if(response == null)
			return null;
		
		Log.i("BFProtocal", "bodyfat raw"
				+ IOUtils.bytesToHexString(response));
		Log.i("BFProtocal", "bodyfat data:组号"
							+ BFData.getInstance().getGroup() + "身体素质"
							+ BFData.getInstance().getPhysicalQuality() + "性别"
							+ BFData.getInstance().getSex() + "年龄 "
							+ BFData.getInstance().getAge() + "身高"
							+ BFData.getInstance().getHeight());
		Reply[] reply = Decode.decode(response, response.length, 9);

		for (Reply r : reply) {
			Log.i(TAG, String.valueOf(r.command));
			Log.i(TAG, String.valueOf(r.status));
			
			Log.i(TAG, String.valueOf(r.detail == null ? 0 : r.detail.length));
			// Only the high nibble survives, so status 0x10 becomes 1; every later check compares
			// against these shifted values.
			r.status = (short) (r.status >> 4);
			if (r.detail != null)
				switch (r.command) {
				case 6:
					// A first byte of 0 gives the body-fat mode text; any other byte, or an empty
					// detail, gives the weight mode text.
					if (r.detail.length > 0 && r.detail[0] == 0) {
						r.detail = stringToByteArray("体脂模式");
					} else {
						r.detail = stringToByteArray("体重模式");
					}
					break;
				case 1:
					// getID returns null for fewer than 6 bytes, so detail can become null here.
					r.detail = getID(r.detail);
					break;
				case 2:
					// A successful reply with at least 14 bytes becomes colon-separated values,
					// and status 1 becomes "over weight"; any other case keeps the raw bytes.
					if (r.status == 0x0 && r.detail.length >= 14) {
						r.detail = getMeasureData(r.detail);
					} else if (r.status == 0x1) {
						r.detail = stringToByteArray("over weight");
					}
					break;
				case 4:
					if (r.status == 0x0) {
						r.detail = stringToByteArray("close succeed");
					} else {
						r.detail = stringToByteArray("close fail");
					}
					break;
				case 5:
					if(r.status == 0x0){
						r.detail = stringToByteArray("change succeed");
					} else{
						r.detail = stringToByteArray("change fail");
					}
					break;
				case 3:
					// The first successful reply shows its reading. The second shows its reading,
					// a colon and the absolute difference rounded half-up to one decimal, then
					// resets the counter: 62.5 followed by 60.0 gives "60.0:2.5".
					if(r.status == 0x0 && r.detail.length >= 2){
						StringBuilder sb = new StringBuilder();
						storeMaternalAndChild(r.detail);
						sb.append(maternalAndChild[maternalAndChildTime-1]);
						if(maternalAndChildTime ==2){
							BigDecimal bg2 = new BigDecimal(Math.abs(maternalAndChild[1] - maternalAndChild[0]));
							sb.append(":");
							sb.append(bg2.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
							maternalAndChildTime = 0;
						}
						r.detail = sb.toString().getBytes();
						}
					break;
				}
		}

		return reply;
	}
	private String bytesToString(byte[] b){
		StringBuilder sb = new StringBuilder();
		// Each byte pair is read big-endian with a signed high byte and padded with spaces to
		// width 5; an odd trailing byte is ignored.
		for(int i = 0;i<(b.length/2);i++){
			String temp = "" + (((b[(i*2)]<<8)| (b[(i*2+1)]&0xff)));
			sb.append(temp);
			for(int j=0;j<5-temp.length();j++){
			sb.append(" ");
			}
			temp = sb.toString();
		}
		return sb.toString();
	}
	
	private byte[] stringToByteArray(String s) {
		return s.getBytes();
	}

	@Override
	public boolean isIgnore(int requestCommand, int responseCommand) {
		return false;
	}

	private byte[] getQueryCmd() {
		// Builds a command-7 frame carrying the current clock, with the year minus 2000, in
		// indices 10 to 15. Index 9 is left 0, the checksum goes in 16 and 0x7E in 17, so the
		// template must be at least 12 long.
		int[] data = new int[BluetoothUtils.MEASURE_CMD_QUERY_TERMINAL.length + 6];
		System.arraycopy(BluetoothUtils.MEASURE_CMD_QUERY_TERMINAL, 0, data, 0,
				BluetoothUtils.MEASURE_CMD_QUERY_TERMINAL.length - 1);
		data[8] = 7; // CMD

		Calendar calendar = Calendar.getInstance();
		data[10] = calendar.get(Calendar.YEAR) - 2000;
		data[11] = calendar.get(Calendar.MONTH) + 1;
		data[12] = calendar.get(Calendar.DATE);
		data[13] = calendar.get(Calendar.HOUR_OF_DAY);
		data[14] = calendar.get(Calendar.MINUTE);
		data[15] = calendar.get(Calendar.SECOND);

		// XOR checksum over bytes 9..15
		data[16] = 0xFF;
		for (int i = 9; i < 16; i++)
			data[16] = data[16] ^ data[i];

		data[17] = 0x7E;
		byte[] byteData = BluetoothUtils.intArrayToByte(data);
		Log.d(TAG, "queryCmd = " + IOUtils.bytesToHexString(byteData));
		return byteData;
	}
	
	private byte[] getID(byte[] b) {
		// Fewer than 6 bytes yields null, not an empty string.
		if (b.length < 6) {
			return null;
		}
		
		return BluetoothUtils.translateDeviceId(b).getBytes();
	}

	public static String translateDeviceId(byte[] data) {
		StringBuffer sb = new StringBuffer("");
		// Exactly 6 bytes are required, otherwise the result is empty. Bytes 0 to 3 are printed
		// signed, and bytes 4 and 5 form a big-endian count, so 1 and 2 give 258.
		if (data == null || data.length != 6)
			return sb.toString();

		sb.append(String.format("20%02d", data[0]));
		sb.append("年");
		sb.append(String.format("%02d", data[1]));
		sb.append("月");
		sb.append(String.format("%02d", data[2]));
		sb.append("日");
		sb.append("第");
		sb.append(data[3]);
		sb.append("批");
		sb.append("第");
		sb.append(256 * (data[4] & 0xff) + (data[5] & 0xff));
		sb.append("个");

		return sb.toString();
	}

	private byte[] getMeasureData1(byte[] b) {
		DecimalFormat df1 = (DecimalFormat) DecimalFormat.getCurrencyInstance(Locale.ENGLISH);
		df1.applyPattern("###.0");
		StringBuilder sb = new StringBuilder();
		sb.append("体重:").append(getDataFromTwoByte(b, 0, 1)).append("kg");
		sb.append("脂肪率:").append(getDataFromTwoByte(b, 2, 3))
				.append("%");
		sb.append("肌肉含量:").append(getDataFromTwoByte(b, 4, 5))
				.append("kg");

		sb.append("水分含量:").append(getDataFromTwoByte(b, 6, 7))
				.append("%");
		sb.append("BMI:").append(getDataFromTwoByte(b, 8, 9));
		sb.append("BRM:").append(getBRM(b, 10, 11));
		sb.append("骨骼:").append(df1.format(getInt(b[12]) * 0.1)); // df1为保留一位小数点的数值格式，并把结果保存到sb中。
		sb.append("内脏脂肪等级:").append(getInt(b[13]));

		return sb.toString().getBytes();
	}
	
	/**
	 * Produces eight colon-separated fields: five 16-bit values in tenths, the raw 16-bit BRM,
	 * byte 12 in tenths and byte 13 raw. Bytes 0x02, 0x6C give 620, shown as 62.0. The caller
	 * guarantees at least 14 bytes.
	 */
	private byte[] getMeasureData(byte[] b){
		StringBuilder sb = new StringBuilder();
		sb.append(getDataFromTwoByte(b, 0, 1));
		sb.append(":").append(getDataFromTwoByte(b, 2, 3));
		sb.append(":").append(getDataFromTwoByte(b, 4, 5));
		sb.append(":").append(getDataFromTwoByte(b, 6, 7));
		sb.append(":").append(getDataFromTwoByte(b, 8, 9));
		sb.append(":").append(getBRM(b, 10, 11));
		sb.append(":").append(getInt(b[12]) * 0.1);
		sb.append(":").append(getInt(b[13]));
		Log.i("BFProtocal", "bodyfat detal" + sb.toString());
		Log.i("BFProtocal", "bodyfat data"
						+ BFData.getInstance().getAge() + ","
						+ BFData.getInstance().getSex() + ","
						+ BFData.getInstance().getHeight() + ","
						+ BFData.getInstance().getPhysicalQuality());
		return sb.toString().getBytes();
	}
	/**
	 * Holds the two readings of a command-3 pair, with maternalAndChildTime counting how many are
	 * stored.
	 */
	private float[] maternalAndChild = new float[] {0.0f,0.0f};
	private int maternalAndChildTime = 0;
	private boolean isMACFirst = false;
	private void storeMaternalAndChild(byte[] b){
		
		// The counter is incremented before storing; unpack resets it at 2, so it only takes the
		// values 1 and 2 here.
		maternalAndChildTime ++;
		maternalAndChild[maternalAndChildTime - 1] = getDataFromTwoByte(b, 0, 1);
	}

	private int getBRM(byte[] b, int start, int end) {
		return getInt(b[start]) * 256 + getInt(b[end]);
	}

	private float getDataFromTwoByte(byte[] b, int start, int end) {
		// Combines two bytes big-endian and scales by 0.1: 0x01, 0xF4 gives 500, which is 50.0.
		return (float) (getIntFromTwoByte(b, start, end) * 0.1);
	}

	private int getIntFromTwoByte(byte[] b, int start, int end) {
		return getInt(b[start]) * 256 + getInt(b[end]);
	}

	private int getInt(byte b) {
		// Maps a signed byte to 0 through 255, so -1 becomes 255.
		if (b < 0)
			return 256 + b;
		else
			return b;
	}

	public native Reply[] decode(byte[] in,int length);
}
