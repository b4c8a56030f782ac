package devicesim.erouter;

import com.sellarel.cloud.measure.erouter.dlna.NativeDlna;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stands behind the native methods of NativeDlna (library clinkc, absent) under Robolectric: the
 * library is not loaded, and its operations go to the running ERouterBox. Use with
 * {@code @Config(shadows = ShadowNativeDlna.class, instrumentedPackages = "com.sellarel.cloud.measure.erouter.dlna")}.
 */
@Implements(NativeDlna.class)
public class ShadowNativeDlna {

	@RealObject
	private NativeDlna real;

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected int nativeInitEngine() {
		ERouterBox box = ERouterBox.current();
		return box == null ? -1 : box.initEngine(real);
	}

	@Implementation
	protected int nativeUninitEngine() {
		ERouterBox box = ERouterBox.current();
		return box == null ? -1 : box.uninitEngine();
	}

	@Implementation
	protected int nativeRunOp(int op, int arg1, int arg2, String param) {
		ERouterBox box = ERouterBox.current();
		return box == null ? -1 : box.runOp(op, arg1, arg2, param);
	}
}
