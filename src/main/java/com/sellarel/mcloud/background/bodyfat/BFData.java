/*
 * Holds the user profile for the body-fat scale as one lazily created shared instance, and builds
 * from it the personal-data frame that BFProtocal sends for command 2. The setters change what the
 * next getPersonalData call encodes.
 */
package com.sellarel.mcloud.background.bodyfat;

import android.util.Log;

import com.sellarel.mcloud.background.util.BluetoothUtils;

public class BFData {
	private static BFData person;
	private int group = 2; // 组号
	private int physicalQuality = 0; // 身体素质 
	private int sex = 0; // 性别
	private int age = 30; // 年龄
	private int height = 160; // 身高
	private int cmd = 2;
	private int unit = 0;//0代表kg
	public static BFData getInstance(){
		if(person == null)
			person = new BFData();
		return person;
	}
	
	public int[] getPersonalData(){
		// The frame is 3 elements longer than the query template and copies all of it except the
		// last element; indices 8 to 14 are then overwritten, so the template must be at least 12
		// long.
		int[] data = new int[BluetoothUtils.MEASURE_CMD_QUERY_TERMINAL.length+3];
		System.arraycopy(BluetoothUtils.MEASURE_CMD_QUERY_TERMINAL, 0, data, 0, BluetoothUtils.MEASURE_CMD_QUERY_TERMINAL.length-1);
		data[8] = 4;
		data[9] = 50;
		// Group fills the high nibble and quality the low: group 2 with quality 0 gives 32.
		data[10] = (group<<4) + physicalQuality;
		// Sex is bit 7 and age the low 7 bits: sex 1 with age 30 gives 158.
		data[11] = (sex<<7) + age;
		data[12] = height;
		// XOR checksum over bytes 9..12
		data[13] = 0xFF;
		for(int i=9;i<13;i++){
			// With the defaults, 0xFF XOR 50, 32, 30 and 160 gives 0x53.
			data[13] = data[13] ^ data[i];
		}
		data[14] = 0x7E;
		Log.i("bfdata", "bfdata"+group+","+physicalQuality+","+sex+","+age+","+height);
		return data;
	}
	
	public void setGroup(int group) {
		this.group = group;
	}

	public int getGroup() {
		return group;
	}

	public void setPhysicalQuality(int physicalQuality) {
		this.physicalQuality = physicalQuality;
	}

	public int getPhysicalQuality() {
		return physicalQuality;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getSex() {
		return sex;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getAge() {
		return age;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public int getHeight() {
		return height;
	}
	public void setCmd(int cmd) {
		this.cmd = cmd;
	}
	public int getCmd() {
		return cmd;
	}
	public void setUnit(int unit) {
		this.unit = unit;
	}
	public int getUnit() {
		return unit;
	}
	
}
