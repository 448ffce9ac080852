package stubs.audio;

import android.content.Context;

import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * A stand-in for the phone's speaker under Robolectric: MediaPlayer.create plays a raw resource
 * only when Robolectric knows its length, so this registers every sound in R.raw as a clip of
 * half a second.
 */
public class Speaker {

	public static void registerSounds(Context context) throws Exception {
		for (Field f : Class.forName(context.getPackageName() + ".R$raw").getFields()) {
			ShadowMediaPlayer.addMediaInfo(
					DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + f.getInt(null)),
					new ShadowMediaPlayer.MediaInfo(500, 0));
		}
	}
}
