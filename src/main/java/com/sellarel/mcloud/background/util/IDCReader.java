package com.sellarel.mcloud.background.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.sellarel.mcloud.background.idcard.IDInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Set;

/**
 * The Bluetooth ID card reader (the "CVR-100B" the measuring service also knows), spoken to over
 * its serial link with the reader's frame protocol: AA AA AA 96 69, a two-byte length, the
 * command, an XOR check byte. Results go to the handler:
 * what 1 = connection (arg1 0 with the reader's address, -2 when no reader is known so one must
 * be searched for, -3 with the failure text); what 2 = a card read (arg1 0 with an IDInfo, -5 no
 * card or not readable, -99 an answer that is not an ID card's).
 */
public class IDCReader {

	private static final String READER_NAME = "CVR";
	private static final byte[] HEAD = { (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69 };
	private static final byte[] FIND_CARD = { 0x20, 0x01 };
	private static final byte[] SELECT_CARD = { 0x20, 0x02 };
	private static final byte[] READ_BASE = { 0x30, 0x01 };
	private static final Charset UCS2 = Charset.forName("UTF-16LE");

	private final Context context;
	private final Handler handler;
	private BluetoothSocket socket;
	private volatile boolean reading;

	public IDCReader(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/** Connects to the reader at address, or to the paired reader when address is null. */
	public void connect(final String address) {
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		final BluetoothDevice device = adapter == null ? null : findReader(adapter, address);
		if (device == null) {
			handler.obtainMessage(1, -2, 0).sendToTarget();
			return;
		}
		new Thread("IDCReader-connect") {
			@Override
			public void run() {
				try {
					disconnect();
					BluetoothSocket s = device.createRfcommSocketToServiceRecord(BluetoothUtils.PRIVATE_UUID);
					adapter.cancelDiscovery();
					try {
						s.connect();
					} catch (IOException e) {
						try {
							s.close();
						} catch (IOException ignored) {
						}
						throw e;
					}
					socket = s;
					handler.obtainMessage(1, 0, 0, device.getAddress()).sendToTarget();
				} catch (IOException e) {
					handler.obtainMessage(1, -3, 0, String.valueOf(e.getMessage())).sendToTarget();
				}
			}
		}.start();
	}

	private static BluetoothDevice findReader(BluetoothAdapter adapter, String address) {
		if (!TextUtils.isEmpty(address) && BluetoothAdapter.checkBluetoothAddress(address)) {
			return adapter.getRemoteDevice(address);
		}
		Set<BluetoothDevice> bonded = adapter.getBondedDevices();
		if (bonded != null) {
			for (BluetoothDevice d : bonded) {
				if (d.getName() != null && d.getName().startsWith(READER_NAME)) {
					return d;
				}
			}
		}
		return null;
	}

	/** Reads the card lying on the reader (one try); the result comes as what 2. */
	public void read() {
		final BluetoothSocket s = socket;
		if (s == null || reading) {
			return;
		}
		reading = true;
		new Thread("IDCReader-read") {
			@Override
			public void run() {
				try {
					OutputStream out = s.getOutputStream();
					InputStream in = s.getInputStream();
					if (!ok(exchange(out, in, FIND_CARD)) || !ok(exchange(out, in, SELECT_CARD))) {
						handler.obtainMessage(2, -5, 0).sendToTarget();
						return;
					}
					byte[] answer = exchange(out, in, READ_BASE);
					IDInfo info = ok(answer) ? parse(answer) : null;
					if (info == null) {
						handler.obtainMessage(2, -99, 0).sendToTarget();
					} else {
						handler.obtainMessage(2, 0, 0, info).sendToTarget();
					}
				} catch (IOException e) {
					handler.obtainMessage(1, -3, 0, String.valueOf(e.getMessage())).sendToTarget();
				} finally {
					reading = false;
				}
			}
		}.start();
	}

	public void disconnect() {
		BluetoothSocket s = socket;
		socket = null;
		if (s != null) {
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
	}

	/** Sends a command frame; the answer's body (after head and length), check byte excluded. */
	private static byte[] exchange(OutputStream out, InputStream in, byte[] command) throws IOException {
		int length = command.length + 1;
		byte[] frame = new byte[HEAD.length + 2 + length];
		System.arraycopy(HEAD, 0, frame, 0, HEAD.length);
		frame[5] = (byte) (length >> 8);
		frame[6] = (byte) length;
		System.arraycopy(command, 0, frame, 7, command.length);
		byte check = 0;
		for (int i = 5; i < frame.length - 1; i++) {
			check ^= frame[i];
		}
		frame[frame.length - 1] = check;
		out.write(frame);
		out.flush();

		byte[] head = readFully(in, HEAD.length + 2);
		int bodyLength = ((head[5] & 0xFF) << 8) | (head[6] & 0xFF);
		byte[] body = readFully(in, bodyLength);
		byte[] result = new byte[Math.max(0, bodyLength - 1)];
		System.arraycopy(body, 0, result, 0, result.length);
		return result;
	}

	private static byte[] readFully(InputStream in, int count) throws IOException {
		byte[] data = new byte[count];
		int read = 0;
		while (read < count) {
			int n = in.read(data, read, count - read);
			if (n < 0) {
				throw new IOException("reader closed the link");
			}
			read += n;
		}
		return data;
	}

	/** Status bytes 00 00 90 (or 9F for a found card) mean success. */
	private static boolean ok(byte[] answer) {
		return answer.length >= 3 && answer[0] == 0 && answer[1] == 0
				&& (answer[2] == (byte) 0x90 || answer[2] == (byte) 0x9F);
	}

	/** Status (3), text length (2), photo length (2), then the UCS-2 text fields. */
	private static IDInfo parse(byte[] answer) {
		if (answer.length < 7 + 256) {
			return null;
		}
		int offset = 7;
		IDInfo info = new IDInfo();
		info.name = field(answer, offset, 30);
		info.sex = "1".equals(field(answer, offset + 30, 2)) ? "Male" : "Female";
		info.nation = field(answer, offset + 32, 4);
		info.birthday = field(answer, offset + 36, 16);
		info.addr = field(answer, offset + 52, 70);
		info.id = field(answer, offset + 122, 36);
		return TextUtils.isEmpty(info.id) ? null : info;
	}

	private static String field(byte[] data, int offset, int length) {
		return new String(data, offset, length, UCS2).trim();
	}
}
