/*
 * Holds the fields of an outgoing command frame in one shared, lazily created instance and packs
 * them into fixed-size byte arrays. Callers set userName and measureUid1 to measureUid5 before
 * building: the header packet is 26 bytes and each measure UID packet 21 bytes, strings are cut
 * past 20 bytes and unused bytes stay zero.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel.controller;


import java.io.UnsupportedEncodingException;

// 操作类数据结构
public class EcgProtocolFrame
{

	/**
	 * Later calls return the same object, so field values set by one caller persist for the next.
	 */
	public static EcgProtocolFrame getInstance()
	{
		if (null == instance)
		{
			instance = new EcgProtocolFrame();
		}
		return instance;
	}

	private static EcgProtocolFrame instance;

	// 6字节头部 + 最多20字节UTF-8用户名
	public byte[] buildHeaderPacket()
	{
		byte[] temp = new byte[26];
		temp[0] = protocolVersion;
		temp[1] = command;
		temp[2] = commandFlag;
		temp[3] = deviceType;
		temp[4] = reserved1;
		temp[5] = reserved2;
		try
		{
			// userName must be set first; a 30-byte name keeps only its first 20 bytes, which can
			// cut a multi-byte character.
			byte[] utf8Bytes = userName.getBytes("UTF-8");
			System.arraycopy(utf8Bytes, 0, temp, 6, Math.min(utf8Bytes.length, 20));
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return temp;
	}

	// 序号 + 最多20字节测量ID
	public byte[] buildMeasureUidPacket(int index)
	{
		// Index 1 to 5 selects measureUid1 to measureUid5; any other index, or an unset UID,
		// returns null.
		String string = null;
		switch (index)
		{
			case 0x01:
				string = measureUid1;
				break;
			case 0x02:
				string = measureUid2;
				break;
			case 0x03:
				string = measureUid3;
				break;
			case 0x04:
				string = measureUid4;
				break;
			case 0x05:
				string = measureUid5;
				break;
		}
		if (string == null)
		{
			return null;
		} else
		{
			byte[] temp = new byte[1 + 20];
			temp[0] = (byte) index;
			// getBytes() here uses the platform default charset, unlike the explicit UTF-8 in the
			// header.
			byte[] ascii = string.getBytes();
			System.arraycopy(ascii, 0, temp, 1, Math.min(ascii.length, 20));
			return temp;
		}
	}

	// 头部字段及用户名
	public String userName = null;
	public byte protocolVersion = 1;
	public byte command = (byte) 35;
	public byte commandFlag = (byte) 182;
	public byte deviceType = (byte) 83;
	public byte reserved1 = 0;
	public byte reserved2 = 0;

	// 每个最多20字节
	public String measureUid1 = null;
	public String measureUid2 = null;
	public String measureUid3 = null;
	public String measureUid4 = null;
	public String measureUid5 = null;
}
