/*
 * Confirmation screen for a countdown. It reads the seconds string from the TIMER_SEC extra, shows
 * it in a dialog, and only the positive button schedules TimeUpActivity through AlarmManager on
 * wall-clock RTC time; the negative button just closes. A launch from history skips the dialog and
 * opens MainActivity.
 */
package jp.brabevo;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

public class TimerSetActivity extends Activity {
	private String timerSec;

	@Override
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
		}
		timerSec = intent.getExtras().getString("TIMER_SEC");
		// AlertDialog
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getString(R.string.t155));
		dialog.setMessage(timerSec + getString(R.string.t156));
		dialog.setNegativeButton(getString(R.string.t69), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss(); // クリックした場合、ダイアログを閉じる
				finish();// アクティビティを破棄する
			}
		});
		// はい（タイマーセット）のダイアログ処理
		dialog.setPositiveButton(getString(R.string.t158), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				set();
				dialog.dismiss(); // クリックした場合、ダイアログを閉じる
				finish();// アクティビティを破棄する
			}
		});
		dialog.show(); // ダイアログを表示
	}

	private void callMain() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * timerSec must be a plain integer string, since it is not trimmed before parsing; a value
	 * like " 60" throws NumberFormatException when the button is pressed.
	 */
	private void set() {
		Intent intent = new Intent(this, TimeUpActivity.class);
		// PendingIntentを作成
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
				intent.getFlags());
		// アラームをセット
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// For example, "60" fires at now + 60000 ms. The request code and intent match
		// BrabevoActionTask.setTimer, so a pending alarm from either one is replaced.
		am.set(AlarmManager.RTC, System.currentTimeMillis()
				+ (Integer.parseInt(timerSec) * 1000), pendingIntent);
	}

}
