package jp.brabevo;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * A single shared player: constructing one stops and releases any previous player, then starts the
 * given raw resource.
 */
public class BrabevoMedia {
	public static MediaPlayer mediaPlayer = null;

	public BrabevoMedia(Context context,int music) {
		// 1)再生から呼び出し時
		// 音声リソースを指定
		if (mediaPlayer != null) {
			if (mediaPlayer.isLooping() || mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		mediaPlayer = MediaPlayer.create(context, music);
		startMedia();
	}

	public static void stopMedia() {

		if (mediaPlayer != null) {
			if (mediaPlayer.isLooping() || mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}

	}

	public static void startMedia() {
		mediaPlayer.start();
	}
}
