/*
 * Writes a WAVE header into 44 bytes. getHeader puts the RIFF, WAVE fmt and data marks in order
 * with the field values between them, each field little-endian. Subclasses such as FHWaveHeader
 * fill in the format fields and the two sizes.
 */
package com.sellarel.mcloud.background.fetalheart;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The 44-byte RIFF/WAVE header of a PCM file. fileLength is the RIFF size (file length minus 8),
 * DataHdrLeth the size of the samples.
 */
public class HrmeasureWaveHeader {

	public long fileLength;
	public int FmtHdrLeth;
	public short FormatTag;
	public short Channels;
	public int SamplesPerSec;
	public int AvgBytesPerSec;
	public short BlockAlign;
	public short BitsPerSample;
	public long DataHdrLeth;

	public byte[] getHeader() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(44);
		out.write(new byte[] { 'R', 'I', 'F', 'F' });
		// The long sizes are cast to int, so only their low 32 bits are written.
		writeInt(out, (int) fileLength);
		out.write(new byte[] { 'W', 'A', 'V', 'E', 'f', 'm', 't', ' ' });
		writeInt(out, FmtHdrLeth);
		writeShort(out, FormatTag);
		writeShort(out, Channels);
		writeInt(out, SamplesPerSec);
		writeInt(out, AvgBytesPerSec);
		writeShort(out, BlockAlign);
		writeShort(out, BitsPerSample);
		out.write(new byte[] { 'd', 'a', 't', 'a' });
		writeInt(out, (int) DataHdrLeth);
		return out.toByteArray();
	}

	/**
	 * Low byte first, since write keeps only the low 8 bits of each shifted value. For example,
	 * 4000 (0x0FA0) is written as A0 0F 00 00.
	 */
	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v);
		out.write(v >> 8);
		out.write(v >> 16);
		out.write(v >> 24);
	}

	private static void writeShort(ByteArrayOutputStream out, short v) {
		out.write(v);
		out.write(v >> 8);
	}
}
