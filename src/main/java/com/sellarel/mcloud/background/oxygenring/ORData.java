/*
 * Keeps one shared set of user profile and device settings and builds the ring's setting frames
 * from them. ORProtocal.pack fetches these frames from the instance returned by getInstance, so a
 * setter must run before its command is packed for the new value to be sent. Every frame is an int
 * array holding one byte value per element: seven 0xAA bytes, 0xAB, a count byte, a command byte,
 * three zero bytes, the payload, a checksum and a closing 0x7E. ORProtocal also reads and rewrites
 * the history type as history requests and replies pass through.
 */
package com.sellarel.mcloud.background.oxygenring;

import java.util.Calendar;

public class ORData {
	/**
	 * Created lazily by getInstance; every caller shares this one object and its settings.
	 */
	private static ORData oRData;
	private int sex = 0;
	private int age = 25;
	private int height = 170;
	private int weight = 80;
	private int step = 60;
	private int goalStep = 10000;
	private int boDoor = 90;
	private int maxPulseDoor = 90;
	private int minPulseDoor = 40;
	private int blackTime = 0;

	/**
	 * Values stored in historyType; ORProtocal.pack sends the cumulative history frame for
	 * CUMULATION and the trend frame for any other value.
	 */
	public static int CUMULATION = 0x00;
	public static int TREND = 0x01;

	private int year = 2015;
	private int month = 12;
	private int day = 28;
	private int historyType = 0;

	private ORData() {

	}

	public static ORData getInstance() {
		if (oRData == null) {
			oRData = new ORData();
		}
		return oRData;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public void setGoalStep(int goal) {
		this.goalStep = goal;
	}

	public void setBODoor(int bodoor) {
		this.boDoor = bodoor;
	}

	public void setMaxPulseDoor(int maxPulse) {
		this.maxPulseDoor = maxPulse;
	}

	public void setMinPulseDoor(int minPulse) {
		this.minPulseDoor = minPulse;
	}

	public void setBlackTime(int blackTime) {
		this.blackTime = blackTime;
	}

	public int getSex() {
		return sex;
	}

	public int getAge() {
		return age;
	}

	public int getHeight() {
		return height;
	}

	public int getWeight() {
		return weight;
	}

	public int getGoalStep() {
		return goalStep;
	}

	public int getBODoor() {
		return boDoor;
	}

	public int getMaxPulseDoor() {
		return maxPulseDoor;
	}

	public int getMinPulseDoor() {
		return minPulseDoor;
	}
	public int getStep(){
		return step;
	}
	public int getBlackTime(){
		return blackTime;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getYeay() {
		return year;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getMonth() {
		return month;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getDay() {
		return day;
	}
	/**
	 * Reads the current local time at the moment of the call, so the frame should be built just
	 * before it is sent.
	 */
	public int[] getSetTermainalTimeCmd(){
		Calendar calendar=Calendar.getInstance();
		int[] bytes = new int[22];
		for (int i = 0; i < 7; i++) {
			bytes[i] = 0xAA;
		}
		bytes[7] = 0xab;
		// Equals the number of bytes from the command byte at index 9 through the last payload
		// byte at index 19, which is 11 here; the other frames follow the same count (5 and 14).
		bytes[8] = 0x0b;
		bytes[9]=0x36;
		bytes[10] = 0x0;
		bytes[11] = 0x0;
		bytes[12] = 0x0;
		// The year goes out as an offset from 2000, and the month is shifted from Calendar's
		// 0-based value to 1–12.
		bytes[13] = calendar.get(Calendar.YEAR)-2000;
		bytes[14] = calendar.get(Calendar.MONTH)+1;
		bytes[15] = calendar.get(Calendar.DAY_OF_MONTH); 
		bytes[16] = calendar.get(Calendar.HOUR_OF_DAY);
		bytes[17] = calendar.get(Calendar.MINUTE);
		bytes[18] = calendar.get(Calendar.SECOND);
		// Calendar numbers Sunday 1 through Saturday 7, so subtracting one gives Monday 1, and
		// Sunday's 0 is remapped to 7, for a range of 1–7.
		bytes[19] = calendar.get(Calendar.DAY_OF_WEEK)-1;
		if(bytes[19]==0){
			bytes[19]=7;
		}
		// The checksum is 0xFF XORed with every byte from index 9 to 19, so all payload bytes must
		// be set before this loop runs.
		bytes[20] = 0xff;
		for (int i = 9; i < 20; i++) {
			bytes[20] = bytes[20] ^ bytes[i];
		}
		bytes[21] = 0x7e;
		return bytes;
	}
	public int[] getSetBlackTimeCmd(){
		int[] bytes = new int[16];
		for (int i = 0; i < 7; i++) {
			bytes[i] = 0xAA;
		}
		bytes[7] = 0xAB;
		bytes[8] = 0x05;
		bytes[9] = 0x37;
		bytes[10] = 0x00;
		bytes[11] = 0x00;
		bytes[12] = 0x00;
		bytes[13] = blackTime;
		// Uses the same checksum scheme: for blackTime 5, 0xFF ^ 0x37 = 0xC8, and 0xC8 ^ 0x05 =
		// 0xCD.
		bytes[14] = bytes[10] ^ 0xFF ^ bytes[9] ^ bytes[11] ^ bytes[12] ^ bytes[13];
		bytes[15] = 0x7E;
		return bytes;
	}
	public int[] getSetUserInfoCmd() {
		int[] bytes = new int[25];
		for (int i = 0; i < 7; i++) {
			bytes[i] = 0xAA;
		}
		bytes[7] = 0xAB;
		bytes[8] = 0x0E;
		bytes[9] = 0x35;
		bytes[10] = 0x00;
		bytes[11] = 0x00;
		bytes[12] = 0x00;
		// Sex takes the top bit and age the low seven bits, so sex 1 with age 25 gives 128 + 25 =
		// 153; age must stay below 128 to leave the sex bit untouched.
		bytes[13] = ((sex << 7) + age);
		bytes[14] = height;
		bytes[15] = weight;
		bytes[16] = step;
		// The goal is sent big-endian in three bytes: 10000 is 0x002710, giving 0x00, 0x27, 0x10.
		bytes[17] = goalStep >> 16;
		bytes[18] = (goalStep >> 8) & 0xFF;
		bytes[19] = goalStep & 0xFF;
		bytes[20] = boDoor;
		bytes[21] = maxPulseDoor;
		bytes[22] = minPulseDoor;
		bytes[23] = 0xFF;
		for (int i = 9; i < 23; i++) {
			bytes[23] = bytes[23] ^ bytes[i];
		}
		bytes[24] = 0x7E;
		return bytes;
	}

	public void setHistoryType(int type) {
		this.historyType = type;
	}

	public int getHistoryType() {
		return this.historyType;
	}

}
