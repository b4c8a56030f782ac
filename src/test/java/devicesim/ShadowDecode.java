package devicesim;

import com.sellarel.mcloud.background.abHelper.Decode;
import com.sellarel.mcloud.background.abHelper.Reply;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands behind the native methods of Decode (library "measure", absent) under Robolectric:
 * the library is not loaded, and decode() is NativeMeasure's Java decoder. Use with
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
}
