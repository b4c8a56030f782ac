package devicesim;

import com.dalravik.signal.fft.real.RealFft;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.ecgAnalysis.EcgResult;
import com.sellarel.mcloud.background.util.BluetoothUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the frame decoder of the native library "measure" (Decode.decode), which is not in
 * the tree. Decode keeps its native declarations; under Robolectric a shadow of Decode (in the
 * tests) hands decode() to this class. It decodes the frames the simulated devices of
 * DeviceSimulator send, in the layout BluetoothUtils gives the command frames:
 * head (8 bytes), length (bytes from command to check), command, status, serial number, payload,
 * check (0xFF XOR command, status, number and payload), end 0x7E. The status byte holds the
 * status in its upper four bits (the protocols shift or mask them out) and the packet state in
 * its lower four: the kind of packet a command's answer is (the blood pressure meter's 10 start
 * taken, 8 pulse, 9 and 11 result). It also stands for the library's ECG analysis
 * (Decode.zeroPhaseFilter, Decode.ecgAnalysisArray) and for the autocorrelation and signal
 * measures the fetal Doppler's rate and quality are computed with (Decode.biasedXcorr,
 * Decode.qualifyCvs, Decode.qualifyXcorr).
 */
public final class NativeMeasure {

	private NativeMeasure() {
	}

	/** Every complete frame in data; frames that fail the check are dropped. */
	public static Reply[] decode(byte[] data, int length, int packetType) {
		List<Reply> replies = new ArrayList<Reply>();
		int head = BluetoothUtils.FRAME_HEAD.length;
		int i = 0;
		while (i + head + 2 <= length) {
			if (!isHead(data, i)) {
				i++;
				continue;
			}
			int len = data[i + head] & 0xff;
			int start = i + head + 1;
			int end = start + len;
			if (len < 4 || end >= length) {
				break;
			}
			int check = 0xFF;
			for (int k = start; k < end - 1; k++) {
				check ^= data[k] & 0xff;
			}
			if ((check & 0xff) == (data[end - 1] & 0xff) && (data[end] & 0xff) == BluetoothUtils.FRAME_END) {
				Reply r = new Reply();
				r.command = data[start] & 0xff;
				r.status = data[start + 1] & 0xff;
				r.packgetState = r.status & 0x0f;
				r.number = data[start + 2] & 0xff;
				r.length = len - 4;
				r.detail = new byte[r.length];
				System.arraycopy(data, start + 3, r.detail, 0, r.length);
				replies.add(r);
			}
			i = end + 1;
		}
		return replies.toArray(new Reply[0]);
	}

	/** A frame as a device sends it. */
	public static byte[] encode(int command, int status, int number, byte[] payload) {
		int head = BluetoothUtils.FRAME_HEAD.length;
		byte[] f = new byte[head + 1 + 4 + payload.length + 1];
		for (int k = 0; k < head; k++) {
			f[k] = (byte) BluetoothUtils.FRAME_HEAD[k];
		}
		f[head] = (byte) (4 + payload.length);
		f[head + 1] = (byte) command;
		f[head + 2] = (byte) status;
		f[head + 3] = (byte) number;
		System.arraycopy(payload, 0, f, head + 4, payload.length);
		int check = 0xFF;
		for (int k = head + 1; k < head + 4 + payload.length; k++) {
			check ^= f[k] & 0xff;
		}
		f[head + 4 + payload.length] = (byte) check;
		f[f.length - 1] = (byte) BluetoothUtils.FRAME_END;
		return f;
	}

	/** Per analysis id: samples seen, the sample of the last R wave, the rate (510: none yet). */
	private static final Map<Integer, long[]> ecgState = new HashMap<Integer, long[]>();

	/**
	 * A zero-phase low-pass of a 250-Hz wave: a first-order low-pass at about 40 Hz (the smoothing
	 * factor 0.5) run forwards and then backwards, so that the peaks keep their places.
	 */
	public static int[] zeroPhaseFilter(int[] data) {
		int[] out = data.clone();
		for (int i = 1; i < out.length; i++) {
			out[i] = (out[i] + out[i - 1]) / 2;
		}
		for (int i = out.length - 2; i >= 0; i--) {
			out[i] = (out[i] + out[i + 1]) / 2;
		}
		return out;
	}

	/**
	 * A stretch of 250-Hz wave (16-bit little-endian samples): R waves are the samples above half
	 * the stretch's highest, 0.2 s apart; the rate comes from the last two.
	 */
	public static synchronized EcgResult ecgAnalysisArray(int id, byte[] data) {
		long[] s = ecgState.get(id);
		if (s == null) {
			s = new long[] { 0, -1000, 510 };
			ecgState.put(id, s);
		}
		short[] v = new short[data.length / 2];
		int max = 1;
		for (int i = 0; i < v.length; i++) {
			v[i] = (short) ((data[2 * i] & 0xff) | data[2 * i + 1] << 8);
			max = Math.max(max, v[i]);
		}
		for (int i = 0; i < v.length; i++, s[0]++) {
			if (v[i] > max / 2 && s[0] - s[1] > 50) {
				s[2] = s[1] < 0 ? 510 : 15000 / (s[0] - s[1]);
				s[1] = s[0];
			}
		}
		EcgResult r = new EcgResult();
		r.heartRate = (int) s[2];
		r.quality = 100;
		return r;
	}

	/**
	 * The biased autocorrelation of a signal (the sum over the overlap at each lag, divided by the
	 * length), lags 0 to its length - 1, through the app's real FFT with zero padding to twice the
	 * length, so that no lag wraps round. The callers' imaginary part is all zeros and the delay
	 * picks nothing here: neither is used.
	 */
	public static double[] biasedXcorr(double[] signal, double[] imaginary, int delay) {
		int n = signal.length;
		int size = Integer.highestOneBit(Math.max(1, 2 * n - 1)) << 1;
		double[] a = Arrays.copyOf(signal, size);
		RealFft fft = new RealFft(size);
		fft.transform(a);
		a[0] *= a[0];
		a[1] *= a[1];
		for (int k = 1; k < size / 2; k++) {
			a[2 * k] = a[2 * k] * a[2 * k] + a[2 * k + 1] * a[2 * k + 1];
			a[2 * k + 1] = 0;
		}
		fft.transform(a, false);
		double[] r = Arrays.copyOf(a, n);
		for (int k = 0; k < n; k++) {
			r[k] /= n;
		}
		return r;
	}

	/** How much the values vary: their standard deviation over the size of their mean. */
	public static double qualifyCvs(double[] values) {
		double sum = 0, squares = 0;
		for (double v : values) {
			sum += v;
			squares += v * v;
		}
		double mean = sum / values.length;
		return mean == 0 ? 0 : Math.sqrt(Math.max(0, squares / values.length - mean * mean)) / Math.abs(mean);
	}

	/** How periodic a signal is: the highest of its autocorrelation from a tenth of its length on, over lag 0. */
	public static double qualifyXcorr(double[] xcorr) {
		double max = 0;
		for (int k = xcorr.length / 10; k < xcorr.length; k++) {
			max = Math.max(max, xcorr[k]);
		}
		return xcorr[0] > 0 ? max / xcorr[0] : 0;
	}

	private static boolean isHead(byte[] data, int pos) {
		for (int k = 0; k < BluetoothUtils.FRAME_HEAD.length; k++) {
			if ((data[pos + k] & 0xff) != BluetoothUtils.FRAME_HEAD[k]) {
				return false;
			}
		}
		return true;
	}
}
