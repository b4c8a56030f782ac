/*
 * Translates request command codes into byte commands for a classic-Bluetooth blood-pressure
 * device, and rewrites decoded replies into text payloads. pack maps codes 1 to 4 to fixed command
 * tables in BluetoothUtils and code 8 to the settings held by the BPData singleton. unpack runs
 * Decode.decode over the raw bytes, then replaces each reply's detail with readable text: a device
 * id, a pressure, a pulse, or a result or error message. getExpiration and isValid tell the caller
 * how long to wait and which reply command answers which request.
 */
package com.sellarel.mcloud.background.bloodpressure;

import android.util.Log;

import com.sellarel.mcloud.background.abHelper.BPData;
import com.sellarel.mcloud.background.abHelper.Decode;
import com.sellarel.mcloud.background.abHelper.IProtocal;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.abHelper.Request;
import com.sellarel.mcloud.background.util.BluetoothUtils;
import com.sellarel.mcloud.background.util.IOUtils;

/**
 * 血压设备的数据分析辅助类。
 * 
 */
public class BPProtocal implements IProtocal {

	private static final String TAG = "BPProtocal";
	private short[] decodeBufferArray = new short[2560];
	private int lastPos = 0;
	private String deviceTypeAndID;

	@Override
	public byte[] pack(Request request) {
		int[] cmds = null;
		switch (request.command) {
		case 1:
			cmds=BluetoothUtils.MEASURE_CMD_QUERY_TERMINAL;
			break;
		case 2:
			cmds=BluetoothUtils.MEASURE_CMD_START;					
			break;
		case 3:
			cmds=BluetoothUtils.MEASURE_CMD_STOP;
			break;
		case 4:
			cmds=BluetoothUtils.MEASURE_CMD_DETECT_STATIC_PRESSURE;
			break;
		case 8:
			cmds=BPData.getInstance().getSettingCmd();
			break;
		default:
			break;

		}

		// Any command code without a table, such as 5, yields null instead of an empty array.
		return cmds == null ? null : BluetoothUtils.intArrayToByte(cmds);
	}

	@Override
	public Reply[] unpack(int expect, byte[] origin) {
		
		
		// A null buffer returns null, not an empty array, so callers must check for null before
		// iterating.
		if (origin==null) {
			return null;
		}
		
		 Reply[] mReplys = Decode.decode(origin, origin.length, 1);
	        for (Reply reply : mReplys){
	        	Log.i(TAG, String.valueOf(reply.command));
	        	Log.i(TAG, String.valueOf(reply.status));
	        	Log.i(TAG, reply.detail == null ? "null" : String.valueOf(reply.detail.length));
	            // Replies with no payload skip all rewriting and keep their raw command and
	            // status.
	            if(reply.detail == null)
	                continue;

	            switch (reply.command){
	                case 1:
	                    // getID returns null for payloads shorter than 6 bytes, so a command-1
	                    // reply can end with a null detail.
	                    reply.detail = getID(reply.detail);
	                    break;
	                case 4:
	                	reply.command = 4;
	                	// Replaces the payload with the decimal text of the short read at offset
	                	// 0.
	                	reply.detail = Integer.toString(IOUtils.byteArrayToShort(reply.detail,0)).getBytes();
	                	break;
	                case 2:
	                	// packgetState: 10 开始测量，8 脉率，9/11 测量结果
	                	if (reply.packgetState == 10) {
							reply.command=2;	
							reply.status=0;
	                	}else if (reply.packgetState == 8) {
	                		
	                		// The pulse is moved to command 5, which isValid accepts as an answer
	                		// to a start request (command 2).
	                		short mPulseValue = IOUtils.byteArrayToShort(reply.detail,0);
	                		reply.command = 5;
							reply.status=0;
							String string = Integer.toString(mPulseValue);
							reply.detail = string.getBytes();
						} else if(reply.packgetState == 9 || reply.packgetState == 11){
							// Keeps only the bits above the low four; for example, a raw status of
							// 0x20 becomes 2, which falls to the default branch below and yields
							// the text "2".
							reply.status = reply.status >> 4;
							int assist = BPData.getInstance().byteArrayToShort(reply.detail, 0);
							int sis = BPData.getInstance().byteArrayToShort(reply.detail, 2);
							int mov = BPData.getInstance().byteArrayToShort(reply.detail, 4);
							// Three equal marker words override the status: 0x1100 gives 1, 0x5500
							// gives 2 and 0xFF00 gives 3; any mix of values leaves the shifted
							// status as it is.
							if (assist == 0x1100 && sis == 0x1100 && mov == 0x1100) {          
								reply.status = 1;
							} else if (assist == 0x5500 && sis == 0x5500 && mov == 0x5500) {
								reply.status = 2;
							} else if (assist == 0xFF00 && sis == 0xFF00 && mov == 0xFF00) {
								reply.status = 3;
							} else {
								// A negative third value is raised by 255, so -10 becomes 245.
								if (mov < 0) {
									mov = mov + 255;
								}
							}
							String string;
							// Status 0 gives the three values joined by semicolons, such as
							// "120;80;72".
							switch(reply.status){
								case 0:
									string = Integer.toString(assist) + ";" +Integer.toString(sis) + ";" + Integer.toString(mov);
							        break;
								case 1:
									string = "设备异常，请重新测量";
							        break;
								case 2:
									string = "电池电量不足，请更换电池";
							        break;
								case 3:
									string = "设备异常，请重新测量";
							        break;
								default:{
									string = Integer.toString(reply.status);
							        break;
								}
							}
							
							reply.detail = string.getBytes();
						}
	            }
	        }
		
		return mReplys;

		
		
	}

	private byte[] getID(byte[] buffer) {

		if (buffer.length < 6) {
			return null;
		}

		return BluetoothUtils.translateDeviceId(buffer).getBytes();
	}

	@Override
	public int getExpiration(int cmd) {
		switch (cmd) {
		// A start command gets 5000 ms to answer; every other command gets 3000 ms.
		case 2:
			return 5000;
		}
		return 3000;
	}

	@Override
	public boolean isIgnore(int expect, int value) {
		// No reply is ever ignored.
		return false;
	}

	@Override
	public boolean isValid(int send, int get) {
		// && binds tighter than ||, so this is true when the codes match, or when a start request
		// (2) receives a pulse reply (5).
		return send == get || (send == 2)
				&& (get == 5);
	}
}
