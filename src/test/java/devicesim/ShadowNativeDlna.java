package devicesim;

import com.sellarel.cloud.measure.erouter.dlna.NativeDlna;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stands behind the native methods of NativeDlna (library "clinkc", absent) under Robolectric:
 * the library is not loaded, and the control point is DlnaBoxSimulator. Use with
 * {@code @Config(shadows = ShadowNativeDlna.class, instrumentedPackages = "com.sellarel.cloud.measure.erouter.dlna")}.
 */
@Implements(NativeDlna.class)
public class ShadowNativeDlna {

	@RealObject
	private NativeDlna realObject;

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected int nativeInitEngine() {
		return DlnaBoxSimulator.initEngine(realObject);
	}

	@Implementation
	protected int nativeUninitEngine() {
		return DlnaBoxSimulator.uninitEngine(realObject);
	}

	@Implementation
	protected int nativeRunOp(int op, int arg1, int arg2, String param) {
		return DlnaBoxSimulator.runOp(realObject, op, arg1, arg2, param);
	}
}
