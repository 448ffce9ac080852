/*
 * Alarm screen that the timer's PendingIntent opens. It shows a dialog that cannot be cancelled,
 * vibrates in a repeating pattern and loops a raw sound, and the dialog button finishes the
 * activity. When the launch intent has FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY, onCreate goes to
 * MainActivity instead and onResume does the same check. Stopping or leaving stops vibration and
 * sound, and destroying releases the player.
 */
package jp.brabevo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;

public class TimeUpActivity extends Activity {
	public MediaPlayer mediaPlayer;
	private Vibrator vib;
	/**
	 * Wait 1000 ms, vibrate 200, pause 400, vibrate 200; vibrate with repeat index 0 loops this
	 * pattern from the start until it is cancelled.
	 */
	private long[] pattern = { 1000, 200, 400, 200 };

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		int flg = intent.getFlags();
		int launcFlg = Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY;
		if ((flg & launcFlg) != 0) {
			System.out.println("flg:" + flg);
			System.out.println("FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY:" + launcFlg);
			callMain();
			return;
		} else {
			// ダイアログ
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(getString(R.string.app_name));
			dialog.setMessage(getString(R.string.t157));
			dialog.setCancelable(false);
			dialog.setNegativeButton(getString(R.string.t146), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
			dialog.show();
			// バイブ
			vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vib.vibrate(pattern, 0);
			// サウンド
			mediaPlayer = MediaPlayer.create(this, R.raw.alerm);
			mediaPlayer.setLooping(true);
			// Left and right channels both play at 0.8 of the player's full volume.
			mediaPlayer.setVolume(0.8f, 0.8f);
			mediaPlayer.start();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		vib.cancel();
		mediaPlayer.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}

	private boolean fromHistoryCheck() {
		Intent intent = getIntent();
		boolean ret = false;
		int flg = intent.getFlags();
		int launcFlg = Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY;
		if ((flg & launcFlg) != 0) {
			ret = true;
			Intent i = new Intent(this, MainActivity.class);
			// These flags clear the existing task, so MainActivity starts in a new task with
			// nothing left above or below it.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
			finish();
			overridePendingTransition(R.anim.activity_open_enter_alpha,
					R.anim.activity_open_exit_alpha);
		}
		return ret;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (fromHistoryCheck()) {
		}
	}

	@Override
	public void onUserLeaveHint() {
		if (vib != null) {
			vib.cancel();
		}
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
		finish();
	}

	private void callMain() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
}
