package processing.test.air_fun_3_android;

import android.media.AudioTrack;


import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * AudioTrack as a device has it in stream mode: write waits while its samples play, so the
 * sketch's audio thread runs at the pace of its sound instead of spinning.
 */
@Implements(AudioTrack.class)
public class PacedAudioTrack extends ShadowAudioTrack {

	@Implementation
	public int write(short[] data, int offset, int size) {
		try {
			Thread.sleep(size * 1000L / 44100);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return size;
	}
}
