package devicesim;

import static org.robolectric.Shadows.shadowOf;

import android.media.AudioTrack;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The headset line under Robolectric: what the app plays reaches the meter; the meter's tones are
 * the mic's input. Use with {@code @Config(shadows = JackLine.class)}.
 */
@Implements(AudioTrack.class)
public class JackLine extends ShadowAudioTrack {
	private static JackMeterSimulator meter;

	public static void connect(final JackMeterSimulator jack) {
		meter = jack;
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				return jack.read(data, offset, size);
			}
		});
	}

	@Implementation
	protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
		meter.hear(data, offset, size);
		return size;
	}

	/** Runs the main looper (its clock too, in step with the line's) until the condition holds. */
	public static boolean await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		return condition.getAsBoolean();
	}
}
