/*
 * Turns command byte sequences from CommandTable into smoothed 16-bit audio sample buffers held in
 * static slots indexed by command number. The constructor stores the rate ratio, reads the current
 * measure type and builds the buffers; getInstance rebuilds them whenever AudioConfig reports a
 * different measure type, and getBuffer hands out a slot. encodeSignal bit-stuffs the bytes inside
 * the range DebugLog.findStuffingRange returns, writes each bit as sine segments shaped by its
 * value and by whether it differs from the previous bit, then runs SmoothingFilter's moving
 * average over the result.
 */
package com.dalravik.communicate;

import com.dalravik.core.AudioConfig;
import com.dalravik.core.DebugLog;
import com.dalravik.common.CommandTable;
import com.dalravik.common.IndexRange;

/*
 * 本类生成各命令对应的输出音频缓冲区（short[]），以单例方式提供
 * */
public class OutputBufferMaker 
{
	/**
	 * Static, like the buffers below, so every instance shares them and each construction
	 * overwrites the previous values.
	 */
	private static int rateNumerator;
	private static int rateDenominator;
	private static short[] buffer1;
	private static short[] buffer2;
	private static short[] buffer4;
	private static short[] buffer5;
	private static short[] buffer6;
	private static short[] buffer7;
	private static short[] buffer8;
	private static short[] buffer9;
	private static OutputBufferMaker instance = null;
	private SmoothingFilter smoother = new SmoothingFilter( AudioConfig.getFilterWindowSize() );
	private static String measureType;
	
	public OutputBufferMaker( int rateNumorator, int rateDenominator )
	{
		this.rateNumerator = rateNumorator;
		this.rateDenominator = rateDenominator;
		measureType = AudioConfig.getMeasureType();
		
		buildBuffers();
		instance = this;
	}
	
	/**
	 * Returns null until a constructor has run; checking the measure type here means callers get
	 * buffers for the current type without constructing again.
	 */
	public static OutputBufferMaker getInstance()
	{
		if( instance == null )
			return null;
		else if( !measureType.equals(AudioConfig.getMeasureType()) ){
			measureType = AudioConfig.getMeasureType();
			instance.buildBuffers();
		}
			
		return instance;
	}
	
	/**
	 * Index 3, and any number outside 1 to 9, returns null, as does a slot that the current
	 * measure type never built.
	 */
	public short[] getBuffer(int i)
	{
		short[] buff = null;
		
		switch (i) 
		{
			case 1:
				buff = getBuffer1();
				break;
			case 2:
				buff = getBuffer2();
				break;
			case 4:
				buff = getBuffer4();
				break;
			case 5:
				buff = getBuffer5();
				break;
			case 6:
				buff = getBuffer6();
				break;
			case 7:
				buff = getBuffer7();
				break;
			case 8:
				buff = getBuffer8();
				break;
			case 9:
				buff = getBuffer9();
				break;
		}
		
		return buff;
		
	}

	/**
	 * Only the slots used by the current type are rebuilt: 1, 2, 4, 6, 7, 8 and 9 for
	 * EarTemperatureMachine, and 1, 2 and 5 for BloodSugarMachine; other slots keep their earlier
	 * buffers, and any other type builds nothing.
	 */
	private void buildBuffers() {
		DebugLog.log("OutputBufferMaker", "measure type changed and make new cmd buffer: " + measureType);
		
		if (measureType.equals("EarTemperatureMachine")) {
			setBuffer1( encodeSignal( CommandTable.commands.get(measureType).get(1) ) );
			setBuffer2( encodeSignal( CommandTable.commands.get(measureType).get(2) ) );
			setBuffer4( encodeSignal( CommandTable.commands.get(measureType).get(4) ) );
			setBuffer6( encodeSignal( CommandTable.commands.get(measureType).get(6) ) );
			setBuffer7( encodeSignal( CommandTable.commands.get(measureType).get(7) ) );
			setBuffer8( encodeSignal( CommandTable.commands.get(measureType).get(8) ) );
			setBuffer9( encodeSignal( CommandTable.commands.get(measureType).get(9) ) );
		} else if (measureType.equals("BloodSugarMachine")) {
			setBuffer1( encodeSignal( CommandTable.commands.get(measureType).get(1) ) );
			setBuffer2( encodeSignal( CommandTable.commands.get(measureType).get(2) ) );
			setBuffer5( encodeSignal( CommandTable.commands.get(measureType).get(5) ) );
		}
	}

	/**
	 * 编码发送的命令方法
	 * 
	 * @param cmd
	 * @return short[] outputBuf
	 * */
	 private short[] encodeSignal(short[] cmd) 
	 {
		 int i = 0;
		 int bitCount = 8;
		 int rate = rateNumerator;
		 int frqDiv = rateDenominator;
		 // Allows nine bit slots of rate samples per byte, divided by the denominator and rounded
		 // up to a multiple of it: three bytes with rate 32 and denominator 2 give (864/2 + 1) * 2
		 // = 866.
		 int outputBufLength = ( cmd.length * 9 * rate / frqDiv + 1 ) * frqDiv;
		 short[] outputBuf = new short[outputBufLength];
		 short data;
		 IndexRange stuffRange = DebugLog.findStuffingRange(cmd);
		 
		 int byteStart = 0;
		 int count = 0;
		 char lastBit = '0';
		 
		 for( i = 0; i < cmd.length; i++ )
		 {
			 bitCount = 8;
			 // Ten slots leave room for up to two stuffed zeros after the eight data bits.
			 char[] latency = {'0', '0', '0', '0', '0', '0', '0', '0', '0', '0'};
			 char[] copyOfLatency = {'0', '0', '0', '0', '0', '0', '0', '0', '0', '0'};
			 // Each entry must lie in 0 to 255, since more than eight binary digits would index
			 // below the start of latency.
			 char[] bit10Array = Integer.toBinaryString(cmd[i]).toCharArray();
			 
			 for( int k = 0; k < bit10Array.length; k++){//right-align the binary digits in the first 8 positions
				 latency[8 - bit10Array.length + k] = bit10Array[k];
			 }
			 
			 // The run counter is not reset per byte, so a run of ones continues across
			 // neighbouring bytes inside the stuffing range.
			 if( i >= stuffRange.start && i <= stuffRange.end ) {
				 // insert a '0' after every five consecutive '1's
				 for( int j = 0; j < bitCount; j++ ){
					 if( latency[j] == '1' ){
						 count ++;
					 } else {
						 count = 0;
					 }

					 // Shifts the bits after j one place right and puts '0' at j+1; for 11111111
					 // this gives 111110111 with bitCount 9.
					 if( count == 5 ){
						 bitCount += 1;
						 System.arraycopy(latency, j+1, copyOfLatency, 0, latency.length - j - 1 - 1);
						 latency[j+1] = '0';
						 System.arraycopy(copyOfLatency, 0, latency, j+2, latency.length - j - 1 - 1);
						 count = 0;
					 }
				 }
			 }
			 
			 // Each bit's samples start at byteStart + j*rate.
			 for( int j = 0; j < bitCount; j++)
			 {
				 char b = latency[j];
				 
				 // Seeding lastBit with the first bit makes bit 0 of byte 0 take the no-change
				 // branch, which never writes to a (j - 1) slot before the buffer start.
				 if( i == 0 && j == 0 )
					 lastBit = latency[j];
				 
				 for ( int k = 0; k < rate/2; k++ ) 
				 {
					 if (latency[j] == '1') 
					 {
						 // On a change of bit value, samples from offset 16 of the previous bit's
						 // slot are rewritten with the slower angle step, and the current bit
						 // begins with that step a quarter turn ahead; with j = 0 that previous
						 // slot is the last bit of the prior byte, because byteStart already
						 // points past it.
						 if (b != lastBit) 
						 {
							 data = (short) (-0x7FF3 * Math.sin(0.09817477042468103 * k));
							 outputBuf[(j - 1) * rate + byteStart + k + 16] = data;

							 data = (short) (-0x7FF3 * Math.sin(0.09817477042468103 * k + Math.PI / 2));
							 outputBuf[j * rate + byteStart + k] = data;
							 data = (short) (-0x7FF3 * Math.sin(0.19634954084936207 * k + Math.PI));
							 outputBuf[j * rate + byteStart + k + 16] = data;
						 } 
						 else 
						 {
							 // With no change, samples k and k + 16 of the slot both use the
							 // faster angle step, the later one shifted by PI.
							 data = (short) (-0x7FF3 * Math.sin(0.19634954084936207 * k));
							 outputBuf[j * rate + byteStart + k] = data;
							 data = (short) (-0x7FF3 * Math.sin(0.19634954084936207 * k + Math.PI));
							 outputBuf[j * rate + byteStart + k + 16] = data;
						 }
					 } 
					else 
					{
						if (b != lastBit) 
						{
							 data = (short) (-0x7FF3 * Math.sin(0.09817477042468103 * k + Math.PI));
							 outputBuf[(j - 1) * rate + byteStart + k + 16] = data;

							 data = (short) (-0x7FF3 * Math.sin(0.09817477042468103 * k + Math.PI / 2 + Math.PI));
							 outputBuf[j * rate + byteStart + k] = data;
							 data = (short) (-0x7FF3 * Math.sin(0.19634954084936207 * k));
							 outputBuf[j * rate + byteStart + k + 16] = data;
						 } 
						else 
						{
							 // Each '0' waveform is the matching '1' waveform shifted by PI, so
							 // the two bit values have opposite sign.
							 data = (short) (-0x7FF3 * Math.sin(0.19634954084936207 * k + Math.PI));
							 outputBuf[j * rate + byteStart + k] = data;
							 data = (short) (-0x7FF3 * Math.sin(0.19634954084936207 * k));
							 outputBuf[j * rate + byteStart + k + 16] = data;
						}
					}
				 }
				 lastBit = b;
			 }
			 // Advances by the stuffed bit count, so bytes with inserted zeros take extra slots.
			 byteStart += bitCount * rate;
		 }
		
		DebugLog.log("OutputBufferMaker", "setOutputBuf(int[] cmd) executed");

		
		// Averages are read from outputBuf and written to a separate array, so each one uses
		// unsmoothed samples rather than ones already averaged.
		short[] result = new short[outputBuf.length];
		for (int m = 0; m < outputBuf.length; m++) {
			 result[m] = smoother.average(outputBuf, outputBuf.length, m);
		}
		 return result;
	 }
	 
	/**
	 * A moving average whose window shrinks near both ends so it stays centred and inside the
	 * buffer; sums are ints, so averages truncate toward zero.
	 */
	protected class SmoothingFilter {
		private int windowSize = AudioConfig.getFilterWindowSize();
		
		public SmoothingFilter(int windowSize){
			this.windowSize = windowSize;
		}

		public short average(short[] outputBuf, int outputBufLength, int index) {
			// Buffers shorter than the window pass through unchanged.
			if (outputBufLength < windowSize) {
				return outputBuf[index];
			}

			int start = 0;
			int end = 0;
			int w = windowSize / 2;
			int i = 0;

			if (index < (w)) {// first windowSize/2 samples: average over a shrunken window starting at 0
				// Example: with windowSize 5, index 1 averages samples 0 to 2 over 3.
				end = index;
				int sum = 0;
				while (i < (2 * end + 1)) {
					sum += outputBuf[i];
					i++;
				}
				sum = sum / (2 * end + 1);
				return (short) (sum);
			} else if (index >= (w) && index < (outputBufLength - (w))) {
				// For odd windowSize the window is centred; for windowSize 4 at index 5 it covers
				// samples 3 to 6.
				start = index - (w);
				int sum = 0;
				while (i < windowSize) {
					sum += outputBuf[i + start];
					i++;
				}
				sum = sum / windowSize;
				return (short) (sum);
			} else {// last windowSize/2 samples: average over a shrunken window centred on index
				// The radius is the number of samples after index: with length 100, index 98
				// averages samples 97 to 99, and index 99 returns itself.
				start = index - ((outputBufLength - index - 1));
				end = index + ((outputBufLength - index - 1));
				int sum = 0;
				while (i + start <= (end)) {
					sum += outputBuf[i + start];
					i++;
				}
				sum = sum / (2 * (outputBufLength - index - 1) + 1);
				return (short) (sum);
			}
		}
	}
	 
	private static short[] getBuffer1() {
		return buffer1;
	}

	private static void setBuffer1(short[] buffer1) {
		OutputBufferMaker.buffer1 = buffer1;
	}

	private static short[] getBuffer2() {
		return buffer2;
	}

	private static void setBuffer2(short[] buffer2) {
		OutputBufferMaker.buffer2 = buffer2;
	}

	private static short[] getBuffer4() {
		return buffer4;
	}

	private static void setBuffer4(short[] buffer4) {
		OutputBufferMaker.buffer4 = buffer4;
	}
	
	private static short[] getBuffer5() {
		return buffer5;
	}

	private static void setBuffer5(short[] buffer5) {
		OutputBufferMaker.buffer5 = buffer5;
	}
	
	private static short[] getBuffer6() {
		return buffer6;
	}

	private static void setBuffer6(short[] buffer6) {
		OutputBufferMaker.buffer6 = buffer6;
	}

	private static short[] getBuffer7() {
		return buffer7;
	}

	private static void setBuffer7(short[] buffer7) {
		OutputBufferMaker.buffer7 = buffer7;
	}

	private static short[] getBuffer8() {
		return buffer8;
	}

	private static void setBuffer8(short[] buffer8) {
		OutputBufferMaker.buffer8 = buffer8;
	}

	private static short[] getBuffer9() {
		return buffer9;
	}

	private static void setBuffer9(short[] buffer9) {
		OutputBufferMaker.buffer9 = buffer9;
	}
}
