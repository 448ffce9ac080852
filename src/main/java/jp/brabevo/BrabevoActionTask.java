/*
 * Runs one device-setting action off the UI thread and hands a BrabevoActionResult back through
 * BrabevoActionCallBack. doInBackground parses record[0] as the action id and passes record[1] to
 * the handler for volume, Wi-Fi, airplane mode, tethering, alarm timer or Bluetooth. Each handler
 * writes its outcome into the shared taResult field. AsyncTask then runs either onPostExecute,
 * which reports SUCCESS with that result, or onCancelled, which reports ERROR with a null result.
 * The task is also a dialog cancel listener, so cancelling that dialog cancels the work.
 */
package jp.brabevo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class BrabevoActionTask extends AsyncTask<String, Integer, Long> implements DialogInterface.OnCancelListener {

	/**
	 * Assigned only in the pre-O branch of tetheringSetting, and read by the reflective tethering
	 * helpers, so those helpers must run after that assignment.
	 */
	private WifiManager wifiManager;
	final String TAG = "MyAsyncTask";
	Context context;
	private BrabevoActionCallBack callback;
	/**
	 * Kept in a field so that onCancelled can still say which action was cancelled when there is
	 * no result.
	 */
	private int id;
	/**
	 * Created fresh at the start of each doInBackground run; tetheringSetting replaces it again
	 * with its own instance.
	 */
	private BrabevoActionResult taResult;

	public BrabevoActionTask(Context context, BrabevoActionCallBack callback) {
		super();
		this.context = context;
		this.callback = callback;
	}

	/**
	 * バックグラウンド動作をここに記述する。
	 **/
	@Override
	protected Long doInBackground(String... record) {
		// 設定
		taResult = new BrabevoActionResult();
		// record[0] must parse as an int. An id that matches no case leaves taResult with only its
		// id set, and the callback still reports SUCCESS.
		id = Integer.parseInt(record[0]);
		taResult.setId(id);
		switch (id) {
		case Define.FUNC_ID_VOL:
			volumeSet(record[1]);
			break;
		case Define.FUNC_ID_WIFI:
			wifiSet(record[1]);
			break;
		case Define.FUNC_ID_AIRPLAIN:
			airplainSetting(record[1]);
			break;
		case Define.FUNC_ID_TETHERING:
			tetheringSetting(record[1]);
			break;
		case Define.FUNC_ID_TIMER:
			setTimer(record[1]);
			break;
		case Define.FUNC_ID_BLUETOOTH:
			bluetoothSetting(record[1]);
			break;
		}
		// The return value is always 0; the real outcome reaches the caller only through taResult
		// in onPostExecute.
		return 0L;
	}

	private void setTimer(String sec) {
		Intent intent = new Intent(context, TimeUpActivity.class);
		// PendingIntentを作成
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
				intent.getFlags());
		// アラームをセット
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The seconds string is trimmed and scaled to milliseconds on wall-clock time, so " 30"
		// fires at now + 30000 ms. RTC does not wake a sleeping device.
		am.set(AlarmManager.RTC, System.currentTimeMillis()
				+ (Integer.parseInt(sec.trim()) * 1000), pendingIntent);
		taResult.setId(Define.FUNC_ID_TIMER);
		taResult.setActionResult(true);
	}

	private void volumeSet(String vol) {
		taResult.setId(Define.FUNC_ID_VOL);
		// The result starts as true and drops to false only if an exception escapes, for example
		// from a missing dash field or a non-numeric percent.
		taResult.setActionResult(true);
		try {
			// val[0] picks the mode: "0" changes the ringer mode and "1" sets stream volumes.
			// Other values change nothing and still report true.
			String[] val = vol.split("-");
			String ringer;
			String media;
			String alarm;
			String call;
			AudioManager audioManager;
			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// val[2] is read even when only val[1] matters. With "0-1" the ringer is already set
			// to normal before val[2] throws, so the change stays but the result is false.
			if ("0".equals(val[0])) {
				// 全部
				if ("0".equals(val[1])) {
					// マナー
					audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

				} else if ("1".equals(val[1])) {
					// 通常
					audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

				} else if ("2".equals(val[1])) {
					// 通常←→マナー
					if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
						audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
					} else {
						audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
					}
				}
				// This step runs after val[1]. "0" turns any mode other than normal into silent,
				// so "0-0-0" ends silent while "0-1-0" stays normal. "1" forces vibrate whatever
				// val[1] chose.
				if ("0".equals(val[2])) {
					// 最大サイレンサーあり
					if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
						audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
					}
				} else if ("1".equals(val[2])) {
					// 最大サイレンサー解除
					audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
				}

			} else if ("1".equals(val[0])) {
				// 詳細
				if ("0".equals(val[1])) {
					// 一括設定
					float vr = (float) Integer.parseInt(val[2]) / (float) 100;
					// val[2] is a percent; each stream's maximum is scaled by it and truncated, so
					// a maximum of 15 at 50 gives 7.
					int mus = (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * vr);
					// Converting to a String and back through Float.parseFloat gives the same int
					// that was computed here.
					alarm = String.valueOf((int) (audioManager
							.getStreamMaxVolume(AudioManager.STREAM_ALARM) * vr));
					ringer = String.valueOf((int) (audioManager
							.getStreamMaxVolume(AudioManager.STREAM_RING) * vr));
					call = String.valueOf((int) (audioManager
							.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL) * vr));
					// FLAG_ALLOW_RINGER_MODES lets a volume change also switch the ringer mode,
					// and FLAG_PLAY_SOUND plays a sample tone.
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mus,
							AudioManager.FLAG_ALLOW_RINGER_MODES | AudioManager.FLAG_PLAY_SOUND);
					audioManager.setStreamVolume(AudioManager.STREAM_ALARM, (int) Float
							.parseFloat(alarm), AudioManager.FLAG_ALLOW_RINGER_MODES
							| AudioManager.FLAG_PLAY_SOUND);
					audioManager.setStreamVolume(AudioManager.STREAM_RING, (int) Float
							.parseFloat(ringer), AudioManager.FLAG_ALLOW_RINGER_MODES
							| AudioManager.FLAG_PLAY_SOUND);
					audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, (int) Float
							.parseFloat(call), AudioManager.FLAG_ALLOW_RINGER_MODES
							| AudioManager.FLAG_PLAY_SOUND);
				} else {
					// 個別設定
					if (!("x".equals(val[2]))) {
						// In individual mode val[2] to val[5] are the alarm, music, ring and
						// voice-call percents, and "x" leaves that stream alone. All six fields
						// must exist: "1-1-50" sets the alarm and then throws at val[3].
						float vr = (float) Integer.parseInt(val[2]) / (float) 100;
						// The float product is truncated by the int cast below, so a maximum of 7
						// at 50 gives 3.5 and then 3.
						alarm = String.valueOf((float) audioManager
								.getStreamMaxVolume(AudioManager.STREAM_ALARM)
								* vr);
						audioManager.setStreamVolume(AudioManager.STREAM_ALARM, (int) Float
								.parseFloat(alarm), AudioManager.FLAG_ALLOW_RINGER_MODES
								| AudioManager.FLAG_PLAY_SOUND);
					}
					if (!("x".equals(val[3]))) {
						float vr = (float) Integer.parseInt(val[3]) / (float) 100;
						media = String.valueOf((float) audioManager
								.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
								* vr);
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) Float
								.parseFloat(media), AudioManager.FLAG_ALLOW_RINGER_MODES
								| AudioManager.FLAG_PLAY_SOUND);
					}
					if (!("x".equals(val[4]))) {
						float vr = (float) Integer.parseInt(val[4]) / (float) 100;
						ringer = String.valueOf((float) audioManager
								.getStreamMaxVolume(AudioManager.STREAM_RING)
								* vr);
						audioManager.setStreamVolume(AudioManager.STREAM_RING, (int) Float
								.parseFloat(ringer), AudioManager.FLAG_ALLOW_RINGER_MODES
								| AudioManager.FLAG_PLAY_SOUND);
					}
					if (!("x".equals(val[5]))) {
						float vr = (float) Integer.parseInt(val[5]) / (float) 100;
						call = String.valueOf((float) audioManager
								.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)
								* vr);
						audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, (int) Float
								.parseFloat(call), AudioManager.FLAG_ALLOW_RINGER_MODES
								| AudioManager.FLAG_PLAY_SOUND);
					}
				}

			}
		} catch (Exception e) {
			taResult.setActionResult(false);
		}
	}

	/**
	 * "0" writes on, "1" writes off, and any other value flips the stored setting. Each branch
	 * sets a matching resource text, and an exception from the write or the broadcast makes the
	 * result false.
	 */
	private void airplainSetting(String val) {
		taResult.setId(Define.FUNC_ID_AIRPLAIN);
		taResult.setActionResult(true);
		try {
			Intent intent = new Intent("android.intent.action.AIRPLANE_MODE");
			if ("0".equals(val)) {
				// ON
				Settings.System.putInt(context.getApplicationContext().getContentResolver(),
						Settings.System.AIRPLANE_MODE_ON, 1);
				taResult.setResultText(context.getString(R.string.info1));
			} else if ("1".equals(val)) {
				// OFF
				Settings.System.putInt(context.getApplicationContext().getContentResolver(),
						Settings.System.AIRPLANE_MODE_ON, 0);
				taResult.setResultText(context.getString(R.string.info2));
			} else {
				// X
				if (isAirplaneModeOn()) {
					Settings.System.putInt(context.getApplicationContext().getContentResolver(),
							Settings.System.AIRPLANE_MODE_ON, 0);
					taResult.setResultText(context.getString(R.string.info2));
				} else {
					Settings.System.putInt(context.getApplicationContext().getContentResolver(),
							Settings.System.AIRPLANE_MODE_ON, 1);
					taResult.setResultText(context.getString(R.string.info1));
				}
			}
			// The broadcast tells listeners the airplane state that was just written.
			intent.putExtra("state", isAirplaneModeOn());
			context.getApplicationContext().sendBroadcast(intent);

		} catch (Exception e) {
			taResult.setActionResult(false);
		}
	}

	private boolean isAirplaneModeOn() {
		// Any nonzero stored value counts as on; a missing setting defaults to 0, which means off.
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) == 0 ? false : true;
	}

	/**
	 * "0" enables, "1" disables and anything else toggles. The result is the boolean returned by
	 * enable or disable, which tells whether the change was started, not whether it finished.
	 */
	private void bluetoothSetting(String val) {
		taResult.setId(Define.FUNC_ID_BLUETOOTH);
		taResult.setActionResult(true);
		try {
			// getDefaultAdapter returns null on a device without Bluetooth; the resulting
			// NullPointerException is caught and the result becomes false.
			BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
			if ("0".equals(val)) {
				taResult.setActionResult(bta.enable());
			} else if ("1".equals(val)) {
				taResult.setActionResult(bta.disable());
			} else {
				if (bta.isEnabled()) {
					taResult.setActionResult(bta.disable());
				} else {
					taResult.setActionResult(bta.enable());
				}
			}
			taResult.setId(Define.FUNC_ID_BLUETOOTH);
		} catch (Exception e) {
			taResult.setActionResult(false);
		}
	}

	/**
	 * Calls the hidden setWifiApEnabled method by reflection with a null configuration, turning
	 * Wi-Fi client mode off first only when enabling. Every failure, including a missing method,
	 * is only printed, so callers learn the outcome by reading the state back.
	 */
	private void setTetheringEnabled(boolean flg) {
		try {
			Method method = wifiManager.getClass().getMethod("setWifiApEnabled",
					new Class[] { WifiConfiguration.class, boolean.class });
			if (flg)
				wifiManager.setWifiEnabled(false);
			Object result = method.invoke(wifiManager, null, flg);
			System.err.println(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces taResult with a new instance, so the id must be written again. Below Android O,
	 * "0", "1" and "2" mean on, off and toggle, and each is confirmed by reading the state back;
	 * any other value leaves the result as first built. On O and later it only opens the system
	 * tethering settings screen.
	 */
	private void tetheringSetting(String val) {
		// バージョン判定
		taResult = new BrabevoActionResult();
		taResult.setId(Define.FUNC_ID_TETHERING);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			try {
				wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				if ("0".equals(val)) {
					// ON
					setTetheringEnabled(true);
					String tef = getTetheringStatus();
					System.out.println(tef);
					if ("ON".equals(tef)) {
						taResult.setActionResult(true);
					} else {
						taResult.setActionResult(false);
					}
				} else if ("1".equals(val)) {
					// OFF
					setTetheringEnabled(false);
					String tef = getTetheringStatus();
					System.out.println(tef);
					if ("OFF".equals(tef)) {
						taResult.setActionResult(true);
					} else {
						taResult.setActionResult(false);
					}
				} else if ("2".equals(val)) {
					// X
					String tef = getTetheringStatus();
					// Toggle needs a known state first. If reflection reports UNSUPPORTED, nothing
					// is changed and the result is false.
					if ("ON".equals(tef)) {
						setTetheringEnabled(false);
						String tef2 = getTetheringStatus();
						System.out.println(tef2);
						if ("OFF".equals(tef2)) {
							taResult.setActionResult(true);
						} else {
							taResult.setActionResult(false);
						}
					} else if ("OFF".equals(tef)) {
						setTetheringEnabled(true);
						String tef2 = getTetheringStatus();
						System.out.println(tef2);
						if ("ON".equals(tef2)) {
							taResult.setActionResult(true);
						} else {
							taResult.setActionResult(false);
						}
					}else{
						taResult.setActionResult(false);
					}
				}

			} catch (Exception e) {
				taResult.setActionResult(false);
			}
		} else {// SDK_INT >= Build.VERSION_CODES.O
			// Here success means only that the settings activity launched, not that tethering
			// changed.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setClassName("com.android.settings", "com.android.settings.TetherSettings");
			try {
				context.startActivity(intent);
				taResult.setActionResult(true);
			} catch (Exception e) {
				taResult.setActionResult(false);
			}
		}
	}
	/**
	 * Reads the access-point state right away through getMethod, without the delay that
	 * getTetheringStatus adds. Any reflection failure returns UNSUPPORTED.
	 */
	private String getTetheringStatusNow() {
		try {
			Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
			if ("true".equals(method.invoke(wifiManager).toString())) {
				return "ON";
			} else {
				return "OFF";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "UNSUPPORTED";
	}


	/**
	 * The 1500 ms pause gives a change that was just requested time to take effect before the
	 * read, and an interruption of it is ignored. Only methods declared on the manager's own
	 * runtime class are searched, so if isWifiApEnabled is not there the status stays UNSUPPORTED.
	 */
	private String getTetheringStatus() {
		String status = "UNSUPPORTED";
		try {
			Thread.sleep(1500);
		} catch (Exception e) {
		}
		for (Method method : wifiManager.getClass().getDeclaredMethods()) {
			if (method.getName().equals("isWifiApEnabled")) {
				try {
					// Any value other than "true" reads as OFF, while an invocation error keeps
					// the earlier status.
					String enabled = method.invoke(wifiManager).toString();
					System.out.println(enabled);
					if ("true".equals(enabled)) {
						status = "ON";
					} else {
						status = "OFF";
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
		return status;
	}

	/**
	 * The argument is split on double quotes into command, SSID and an optional encoded key, so
	 * 3"MyNet"abc gives ["3", "MyNet", "abc"]. The result starts as false and becomes true only
	 * when a step succeeds.
	 */
	private void wifiSet(String w) {
		taResult.setId(Define.FUNC_ID_WIFI);
		taResult.setActionResult(false);
		try {
			String[] val = w.split("\"");
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// Commands 0, 1 and 2 mean on, off and toggle, and the result is what setWifiEnabled
			// returns. Any other command goes to the connect path.
			if ("0".equals(val[0])) {
				// ON
				taResult.setActionResult(wm.setWifiEnabled(true));
			} else if ("1".equals(val[0])) {
				// OFF
				taResult.setActionResult(wm.setWifiEnabled(false));
			} else if ("2".equals(val[0])) {
				// ON←→OFF
				if (wm.isWifiEnabled()) {
					taResult.setActionResult(wm.setWifiEnabled(false));
				} else {
					taResult.setActionResult(wm.setWifiEnabled(true));
				}
			} else {
				// 接続
				wm.setWifiEnabled(true);
				// A missing SSID field throws here; the exception is caught below and the result
				// stays false.
				String ssid = val[1];
				String key = "";
				if (val.length >= 3) {
					// The third field is optional and is decoded by DecEnc.decString before use.
					key = DecEnc.decString(val[2]);
				}
				// The boolean this returns is ignored; success is judged only by the checkWifi
				// polling below.
				wepSsid(ssid, key);
				int cnt = 0;
				// Polls once a second, up to 15 times, until the connected SSID matches or the task is
				// cancelled.
				while (true) {
					try {
						Thread.sleep(1000);
						boolean f = checkWifi(ssid);
						System.out.println(f);
						if (f) {
							taResult.setActionResult(true);
							break;
						}
					} catch (InterruptedException e) {
						break;
					}
					cnt++;
					if (cnt >= 15) {
						break;
					}
				}
				// "miss" is set only when no match was seen, whether the loop ran out or was
				// interrupted.
				if (!taResult.isActionResult()) {
					taResult.setResultText("miss");
				}

			}
		} catch (Exception e) {
			System.out.println(e);
			taResult.setActionResult(false);
		}
	}

	/**
	 * Builds a configuration with the SSID quoted, several protocols and ciphers allowed, and the
	 * key in WEP slot 0. It adds, saves and updates that configuration, then returns what connect
	 * returns, and connect does the scan-and-join.
	 */
	private boolean wepSsid(String ssid, String key) {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration conf = new WifiConfiguration();
		// WifiConfiguration takes ASCII SSIDs and WEP keys inside double quotes, so both are
		// wrapped.
		conf.SSID = "\"" + ssid + "\"";
		conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
		conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
		conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
		conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
		conf.wepKeys[0] = "\"" + key + "\"";
		conf.wepTxKeyIndex = 0;
		conf.networkId = wm.addNetwork(conf);
		boolean sc = wm.saveConfiguration();
		System.out.println("sc:" + String.valueOf(sc));
		wm.updateNetwork(conf);
		return connect(ssid, key);
	}

	/**
	 * startScan only asks for a scan, so getScanResults may return the previous results. The first
	 * entry whose unquoted SSID matches is passed to WifiConnect.connectToNewNetwork with 5, and
	 * the loop stops there whatever that returns.
	 */
	private boolean connect(String ssid, String key) {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		boolean ret = false;
		try {
			wm.startScan();
			List<ScanResult> list = wm.getScanResults();
			for (ScanResult ap : list) {
				if (ap.SSID.replace("\"", "").equals(ssid)) {
					boolean ret1 = WifiConnect.connectToNewNetwork(context, wm, ap, key, 5);
					System.out.println("ret1:" + ret1);
					if (ret1) {
						ret = true;
					}
					break;
				}
			}

		} catch (NullPointerException e) {
		}
		return ret;
	}

	/**
	 * Quotes are stripped from the connected SSID, so the stored value "MyNet" in quotes matches
	 * the plain ssid MyNet. A null SSID gives false.
	 */
	private boolean checkWifi(String ssid) {
		boolean flg = false;
		WifiManager wfm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wfm.getConnectionInfo();
		if (info.getSSID() != null) {
			if (ssid.equals(info.getSSID().replace("\"", ""))) {
				flg = true;
			}
		}
		return flg;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.os.AsyncTask#onCancelled()
	 */
	@Override
	protected void onCancelled() {
		// If cancellation comes before doInBackground has parsed record[0], id is still 0.
		Log.d(TAG, "onCancelled");

		/*
		 * コールバックにて、キャンセルされたことを通知する。
		 */
		callback.callback(BrabevoActionCallBack.ERROR, id, null);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Long result) {

		Log.d(TAG, "onPostExecute - " + result);

		/*
		 * コールバックにて、終了したことを通知する。 その際に、処理結果を渡す。
		 */
		callback.callback(BrabevoActionCallBack.SUCCESS, id, taResult);
	}

	/**
	 * ダイアログがキャンセルされたら、AsyncTaskをキャンセルする
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		Log.d(TAG, "Dialog onCancell... calling cancel(true)");
		// cancel(true) interrupts the worker thread, which ends the wait loop in wifiSet.
		this.cancel(true);
	}

}
