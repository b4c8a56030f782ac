/*
 * Holds one shared instance, created on the first getInstance call. It stores the package number
 * used by the clear-history command and two flags that TProtocal reads and writes. It builds the
 * clear-history and time-calibration command arrays from the query-terminal template.
 */
package com.sellarel.mcloud.background.temperature;

import com.sellarel.mcloud.background.util.BluetoothUtils;

import java.util.Calendar;

public class TemperatureData {
	private static TemperatureData temperatureData;
	/**
	 * Defaults to 0xff until setDeleteNumber changes it.
	 */
	private int deletePackageNumber = 0xff;
	private boolean isSend = false;
	private boolean isLastPackage = false; //是否发送了最后一包数据的标志
	
	private TemperatureData(){}
	
	public static TemperatureData getInstance(){
		if(temperatureData == null)
			temperatureData = new TemperatureData();
		
		return temperatureData;
	}
	
	public void setDeleteNumber (int number) {
		this.deletePackageNumber = number;
	}
	
	public int getDeleteNumber() {
		return this.deletePackageNumber;
	}
	
	// 删除历史数据
	public int[] getDeleteResultCmd() {
		// Copies the template's first length-minus-3 entries, then overwrites indices 8 to 13, so
		// the clear command must be at least 14 entries long. The checksum is 0xff XOR bytes 9 to
		// 11; with the default number 0xff it works out to 0xb7.
		int[] deleteHistoryCmd = BluetoothUtils.MEASURE_CMD_TEMPERATURE_CLEAR_DATA;
		int[] resultCmd = new int[deleteHistoryCmd.length];
		System.arraycopy(BluetoothUtils.MEASURE_CMD_QUERY_TERMINAL, 0,
				resultCmd, 0, deleteHistoryCmd.length - 3);
		resultCmd[8] = 0x03;
		resultCmd[9] = 0xb7;
		resultCmd[10] = 0x00;
		resultCmd[11] = this.deletePackageNumber;
		resultCmd[12] = 0xff ^ resultCmd[9] ^ resultCmd[10] ^ resultCmd[11];
		resultCmd[13] = 0x7e;
		return resultCmd;
	}

	// 校对时间
	public int[] getCalabrateCmd() {
		// The array is six entries longer than the template, with all but the template's last
		// entry copied in. Indices 8 to 17 are then set, so the template must hold at least 12
		// entries. Month adds 1 because Calendar months start at 0, and the checksum is 0xff XOR
		// bytes 9 to 15.
		int[] calabrateCmd = new int[BluetoothUtils.MEASURE_CMD_QUERY_TERMINAL.length + 6];
		System.arraycopy(BluetoothUtils.MEASURE_CMD_QUERY_TERMINAL, 0,
				calabrateCmd, 0,
				BluetoothUtils.MEASURE_CMD_QUERY_TERMINAL.length - 1);

		Calendar c = Calendar.getInstance();
		calabrateCmd[8] = 0x07;
		calabrateCmd[9] = 0x38;
		calabrateCmd[10] = c.get(Calendar.YEAR) - 2000;
		calabrateCmd[11] = c.get(Calendar.MONTH) + 1;
		calabrateCmd[12] = c.get(Calendar.DAY_OF_MONTH);
		calabrateCmd[13] = c.get(Calendar.HOUR_OF_DAY);
		calabrateCmd[14] = c.get(Calendar.MINUTE);
		calabrateCmd[15] = c.get(Calendar.SECOND);
		
		calabrateCmd[16] = 0xff;
		for (int i = 9; i < 16; i++) {
			calabrateCmd[16] = calabrateCmd[16] ^ calabrateCmd[i];
		}
		calabrateCmd[17] = 0x7e;
		return calabrateCmd;
	}
	
	public void setSendType(boolean isSend) {
		this.isSend = isSend;
	}
	
	public boolean isSend()
	{
		return this.isSend;
	}
	
	public void setPackageType(boolean isLastPackage) {
		this.isLastPackage = isLastPackage;
	}
	
	public boolean isLastPackage() {
		return this.isLastPackage;
	}
}
