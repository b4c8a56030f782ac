package devicesim;

import com.sellarel.mcloud.background.abHelper.Decode;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.ecgAnalysis.EcgResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands behind the native methods of Decode (library "measure", absent) under Robolectric:
 * the library is not loaded; decode(), the ECG analysis and the fetal Doppler's autocorrelation and
 * signal measures are NativeMeasure's Java ones. Use with
 * {@code @Config(shadows = ShadowDecode.class, instrumentedPackages = "com.sellarel.mcloud.background.abHelper")}.
 */
@Implements(Decode.class)
public class ShadowDecode {

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static Reply[] decode(byte[] org, int packetType, int cmdType) {
		return NativeMeasure.decode(org, packetType, cmdType);
	}

	@Implementation
	protected static int[] zeroPhaseFilter(int[] data) {
		return NativeMeasure.zeroPhaseFilter(data);
	}

	@Implementation
	protected static double[] biasedXcorr(double[] org, double[] analyzeType, int delay) {
		return NativeMeasure.biasedXcorr(org, analyzeType, delay);
	}

	@Implementation
	protected static double qualifyCvs(double[] data) {
		return NativeMeasure.qualifyCvs(data);
	}

	@Implementation
	protected static double qualifyXcorr(double[] data) {
		return NativeMeasure.qualifyXcorr(data);
	}

	@Implementation
	protected static EcgResult ecgAnalysisArray(int id, byte[] data, int hr, int screen) {
		return NativeMeasure.ecgAnalysisArray(id, data);
	}
}
