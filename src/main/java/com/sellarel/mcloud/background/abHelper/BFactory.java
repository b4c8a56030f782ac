/*
 * Keeps a static registry of MeasureDevice records, filled by registerMeasureDevice and looked up
 * both by DeviceType and by numeric device id. For each registered type it creates a discovery
 * helper and a worker on first request and caches them on the record until closeDiscovery or
 * closeWorker drops them. getWorker first gets the discovery and then builds the worker by
 * reflection, picking the constructor by channel type. setCallback must run before the first
 * creation, because the stored Context and Handler are passed into constructors once and are not
 * pushed to objects already built.
 */
package com.sellarel.mcloud.background.abHelper;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.MeasureDevice;
import com.sellarel.mcloud.background.audio.AudioDiscovery;
import com.sellarel.mcloud.background.bglu.BGluWorker;
import com.sellarel.mcloud.background.ble.BluetoothBLEHelper;
import com.sellarel.mcloud.background.blefetalheart.BleFetalHeartWorker;
import com.sellarel.mcloud.background.blefetalmonitor.BleFetalMonitor;
import com.sellarel.mcloud.background.bleglucose.BleGlucose;
import com.sellarel.mcloud.background.bloodoxygen.BOWorker;
import com.sellarel.mcloud.background.bloodoxygenall.BOAllWorker;
import com.sellarel.mcloud.background.bloodoxygentwo.BOTWOWorker;
import com.sellarel.mcloud.background.bloodpressure.BPWorker;
import com.sellarel.mcloud.background.bloodpressureall.BPALLWorker;
import com.sellarel.mcloud.background.bloodpressurearm.BPAWorker;
import com.sellarel.mcloud.background.bloodpressuretwo.BPTWorker;
import com.sellarel.mcloud.background.bloodsugar.BloodSugarCommunicater;
import com.sellarel.mcloud.background.bodyfat.BFWorker;
import com.sellarel.mcloud.background.bt.Bluetooth2Helper;
import com.sellarel.mcloud.background.eartemperature.AudioWorker;
import com.sellarel.mcloud.background.ecg.EcgWorker;
import com.sellarel.mcloud.background.ecg2.EcgWorker2;
import com.sellarel.mcloud.background.electricscale.ECWorker;
import com.sellarel.mcloud.background.electricscale2.ECWorker2;
import com.sellarel.mcloud.background.fetalheart.HrmeasureAudioThread;
import com.sellarel.mcloud.background.idcard.IDCardOperation;
import com.sellarel.mcloud.background.oxygenring.ORWorker;
import com.sellarel.mcloud.background.pedometer.PWorker;
import com.sellarel.mcloud.background.temperature.TWorker;
import com.sellarel.mcloud.background.urine.UrineWorker;
import com.sellarel.mcloud.background.welfarecard.WelfareWorker;
import com.sellarel.mcloud.background.welfarecardD.WelfareWorkerD;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class BFactory {


	public enum ChannelType {
		BT_2, BLE, AUDIO,
	}
	
	/**
	 * Search-state flags shared by all callers; they are only stored and returned here, apart from
	 * isSupportBle, which getParentType checks on every loop step.
	 */
	private static boolean hadSearchByBLE = true ;
	
	private static boolean isSecondsearch  = false ;  //BT or BLE 的二次搜索
	
	private static boolean isSupportBle = true; //默认支持ble

	/**
	 * Child value per device id; getChild writes 0 for an id it has never seen, so lookups also
	 * add entries.
	 */
	private static HashMap<Integer, Integer> childs = new HashMap<Integer, Integer>();

	/**
	 * The two maps are kept in step by registerMeasureDevice; registering a second record of the
	 * same type replaces it in mDevices while its old id still maps to that type in mDeviceIds.
	 */
	private static HashMap<Integer, DeviceType> mDeviceIds = new HashMap<Integer, DeviceType>();
	private static HashMap<DeviceType, MeasureDevice> mDevices = new HashMap<DeviceType, MeasureDevice>();

	static {
		// Runs once, when BFactory is first initialized, touching each worker class in turn. It
		// comes after the device maps, which registering fills.
		BPWorker.loadclass();

		BFWorker.loadclass();
		
		ECWorker.loadclass();
		ECWorker2.loadclass();

		BOWorker.loadclass();
		BOTWOWorker.loadclass();
		BOAllWorker.loadclass();
		
		BPTWorker.loadclass();
		
		
		BPAWorker.loadclass();
		BPALLWorker.loadclass();

        EcgWorker.loadclass();
        EcgWorker2.loadclass();

        ORWorker.loadclass();

		TWorker.loadclass();
		
		UrineWorker.loadclass();
		
		WelfareWorker.loadclass();
		
		WelfareWorkerD.loadclass();
		
		BloodSugarCommunicater.loadclass();
		
		AudioWorker.loadclass();
		
		HrmeasureAudioThread.loadclass();
		
		IDCardOperation.loadclass();
		
		BGluWorker.loadclass();
		BleFetalHeartWorker.loadclass();
		BleGlucose.loadclass();
		
		BleFetalMonitor.loadclass();
		PWorker.loadclass();
	}

	/**
	 * Later registrations win: a repeated type or id overwrites the earlier entry.
	 */
	public static void registerMeasureDevice(MeasureDevice md) {
		mDeviceIds.put(md.deviceId, md.type);
		mDevices.put(md.type, md);
	}

	private static Context mContext;
	private static Handler mCallback;

	/**
	 * Only stored here; objects created earlier keep the Context and Handler they were built with.
	 */
	public static void setCallback(Context context, Handler callback) {
		mContext = context;
		mCallback = callback;
	}
	


	public static void setLastSearchType(boolean isByBLE){
		hadSearchByBLE = isByBLE;
	}
	
	
	public static boolean IsLastSearchByBLE(){
		return hadSearchByBLE;
	}
	
	public static void setIsSecondSearch(boolean searchCount){
		isSecondsearch = searchCount ;
	}
	
	public static boolean IsSecondSearch(){
		return isSecondsearch;
	}
	
	public static void setBleSipport(boolean support){
		isSupportBle = support;
	}
	
	public static boolean isBleSipport(){
		return isSupportBle;
	}

	public static void setChild(int deviceId, int device) {
		childs.put(deviceId, device);
	}

	/**
	 * An unknown id yields 0 and leaves a 0 entry behind, so later calls return it from the map.
	 */
	public static int getChild(int deviceId) {
		if (childs.get(deviceId) == null) {
			childs.put(deviceId, 0);
		}
		return childs.get(deviceId);
	}

	/**
	 * Returns 0 for a type with no registered record.
	 */
	public static int getDeviceNum(DeviceType type) {
		MeasureDevice device = mDevices.get(type);
		return device == null ? 0 : device.deviceId;
	}

	public static DeviceType getDeviceEnum(int num) {
		return mDeviceIds.get(num);
	}
	
	/**
	 * Unregistered types count as auto-open (true).
	 */
	public static boolean isAutoOpen(DeviceType type) {
		MeasureDevice device = mDevices.get(type);
		return device == null ? true : device.isAutoOpen;
	}

	public static ChannelType getChannelType(DeviceType type) {
		MeasureDevice device = mDevices.get(type);
		return device == null ? null : device.channelType;
	}

	/**
	 * Returns null for an unregistered type; otherwise the cached helper, or a new one built from
	 * the record's channel type and stored on the record for reuse.
	 */
	public static IDiscovery getDiscovery(DeviceType type) {
		MeasureDevice device = mDevices.get(type);
		if (device == null) {
			return null;
		}

		if (device.discovery != null) {
			return device.discovery;
		}

		device.discovery = createDiscovery(type, mCallback);
		return device.discovery;
	}

	private static IDiscovery createDiscovery(DeviceType type, Handler handler) {
		IDiscovery discovery = null;
		ChannelType channelType = getChannelType(type);
		// The record's channelType must be set: a switch on a null enum throws
		// NullPointerException.
		switch (channelType) {
		case BT_2:
			discovery = new Bluetooth2Helper(handler);
			break;

		case BLE:
			discovery = new BluetoothBLEHelper(handler);
			break;

		case AUDIO:
			discovery = new AudioDiscovery(handler);
			break;
		}

		return discovery;
	}

	public static void closeDiscovery(DeviceType type) {
		MeasureDevice device = mDevices.get(type);
		if (device == null) {
			return;
		}

		device.discovery = null;
	}

	/**
	 * The discovery is fetched, and created if missing, even when a cached worker is returned
	 * next.
	 */
	public static IWorker getWorker(DeviceType type) {
		IDiscovery discovery = getDiscovery(type);

		IWorker iWorker = fetchWorker(type);
		if (iWorker != null) {
			return iWorker;
		}

		MeasureDevice device = mDevices.get(type);
		if (device == null) {
			return null;
		}

		try {
			ChannelType channelType = getChannelType(type);
			switch (channelType) {
			case BT_2:
			case BLE:
				// Bluetooth workers need a public constructor taking exactly (Handler, IChannel);
				// the same helper object serves as discovery and as channel, so it must implement
				// IChannel or the cast fails.
				Class[] cs = new Class[] { Handler.class, IChannel.class };
				Object[] os = new Object[] { mCallback, (IChannel) discovery };
				device.worker = (IWorker) device.workerClass.getConstructor(cs)
						.newInstance(os);
				break;

			case AUDIO:
				// Audio workers take (Context, Handler) and get no discovery object.
				cs = new Class[] { Context.class, Handler.class };
				os = new Object[] { mContext, mCallback };
				device.worker = (IWorker) device.workerClass.getConstructor(cs)
						.newInstance(os);
				break;
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		// If reflection failed, the exception is only printed and this returns the record's
		// previous worker, null after closeWorker or on first use.
		return device.worker;
	}

	public static IWorker fetchWorker(DeviceType type) {
		MeasureDevice device = mDevices.get(type);
		return device == null ? null : device.worker;
	}

	/**
	 * Only drops the cached reference, so the next getWorker builds a new instance; nothing is
	 * called on the old one.
	 */
	public static void closeWorker(DeviceType type) {
		MeasureDevice device = mDevices.get(type);
		if (device == null) {
			return;
		}

		device.worker = null;
	}
	
	/**
	 * 判定是子设备还是父设备
	 * 
	 * @param program_type
	 * @param authMode
	 * @return
	 */
	public static boolean isChild(int program_type, int authMode) {
		// An unknown program_type maps to null, and a HashMap lookup with a null key finds nothing
		// here, so the method returns false; otherwise it is true when authMode is listed in the
		// record's childDeviceIds, e.g. ids {1, 11} with authMode 11.
		MeasureDevice device = mDevices
				.get(BFactory.getDeviceEnum(program_type));
		if (device == null) {
			return false;
		}
		for (int i = 0; i < device.childDeviceIds.length; i++) {
			if (device.childDeviceIds[i] == authMode) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 获取父设备类型
	 * @param deviceType
	 * @return
	 */
	public static int getParentType(int deviceType){
		int type = deviceType;
		Set<Map.Entry<DeviceType, MeasureDevice>> deviceSet = mDevices.entrySet();
		Iterator<Map.Entry<DeviceType, MeasureDevice>> iter = deviceSet.iterator();
		// Searches only while BLE support is set, and only records with two or more child ids; on
		// a match it returns that parent's registered id, otherwise the input id unchanged.
		// HashMap order is unspecified, so if an id is listed under two parents either may be
		// returned.
		while(iter.hasNext() && isBleSipport()){
			MeasureDevice temp = iter.next().getValue();
			if(temp.childDeviceIds!= null && temp.childDeviceIds.length>1){
				for (int i = 0; i < temp.childDeviceIds.length; i++) {
					if (temp.childDeviceIds[i] == deviceType) {
						type = getDeviceNum(temp.type);
						return type;
					}
				}
			}
		}
		return type;
	}
	
	/**
	 * 根据设备名称获取子设备类型
	 * @param type
	 * @param name
	 * @return int
	 */
	public static int getChildType(DeviceType type , String name){
		// Returns -1 when nothing matches; ids with no name in getDevName are skipped. Both
		// branches below do the same prefix test, and the last matching child in array order wins:
		// with ids {11, 12}, the name "mCloud-P41x" starts with both "mCloud-P4" and "mCloud-P41"
		// and yields 12, and with the order reversed it yields 11.
		int isChild = -1;
		MeasureDevice device = mDevices.get(type);
		if(device == null || name == null){	return -1;	}
		String tempStr = null;
		for(int i : device.childDeviceIds){
			tempStr = getDevName(i);
			if(tempStr == null){	continue;	}
			if(!tempStr.endsWith("-") && !tempStr.endsWith("_")){
				isChild = name.startsWith(tempStr)? i:isChild;
			}else{
				isChild = name.startsWith(tempStr)? i:isChild;
			}
		}
		// The logged label is the last prefix tried, not necessarily the one that matched.
		Log.v("BFactory", "name="+name+", label="+tempStr+", id="+isChild);
		return isChild;
	}
	
	/**
	 * 根据Workid获取设备名称
	 * @param deviceType
	 * @return String
	 */
	public static String getDevName(int deviceType){
		// Maps a numeric id to the advertised name prefix matched in getChildType; ids not listed
		// return null. Some ids share a label, e.g. 101 and 104, so a name alone cannot tell them
		// apart.
		String temp = null;
		switch (deviceType) {
		case 101:
			temp = "Sellarel";
			break;
			
		case 104:
			temp = "Sellarel";
			break;

		case 1:
			temp = "mCloud-P";
			break;

		case 2:
			temp = "mCloud-O";
			break;

		case 200:
			temp = "mCloud-B";
			break;

		case 100:
			temp = "CVR-100B";
			break;

		case 6:
			temp = "mCloud-E-";
			break;

		case 206:
			temp = "mCloud-E1-";
			break;
			
		case 7:
			temp = "EMP-Ui";
			break;

		case 8:
			temp = "mCloud-T";
			break;

		case 9:
			temp = "mCloud-W";
			break;
			
		case 13:
			temp = "I can't be search";
			break;

		case 11:
			temp = "mCloud-P4";
			break;
			
		case 12:
			temp = "mCloud-P41";
			break;

		case 14:
			temp = "mCloud-W1";
			break;
			
		case 15:
			temp = "MZ_FH_";
			break;
			
		case 17:
			temp = "MZ_FH";
			break;
			
		case 18:
			temp = "eFM";
			break;

		case 16:
			temp = "mC-W2";
			break;

		case 21:
			temp = "mCloud-O4";
			break;
			
		case 23:
			temp = "OTC-GLU";
			break;
			
		case 24:
			temp = "BLE-Vivachek";
			break;
			
		case 22:
			temp = "I can't be search";
			break;

		case 201:
			temp = "SJM";
			break;

		default:
			break;
		}

		return temp;
	}
}
