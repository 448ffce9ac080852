/*
 * Shows and applies device actions requested through a URI, where the host chooses the action. A
 * "bluetooth" host with an action of on, off or toggle queues one PatternForm and shows its panel,
 * and a "gps" host opens location settings. onCreate binds the views, prepares NFC foreground
 * dispatch and runs initAction, which plays a confirmation sound, vibrates and parses the URI into
 * actionList. Settings are applied when the user taps the settei button or when the accelerometer
 * sees the phone held face down, and both paths call createActionList(true). That method splits
 * actionList into background setting tasks, whose results come back through callback, and intent
 * actions run by runIntentActions. Two AsyncTask subclasses download a wallpaper or a ringtone to
 * storage and register it with MediaStore, and the later set step depends on that download having
 * succeeded.
 */
package jp.brabevo;

import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentFilter.MalformedMimeTypeException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.MediaColumns;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import jp.brabevo.db.PatternForm;

/**
 * Acts as its own click listener, text-to-speech init listener, setting-task callback and
 * accelerometer listener, so several event sources feed the same fields.
 */
public class TagFoundBySchemeActivity extends Activity implements OnClickListener,
		TextToSpeech.OnInitListener,BrabevoActionCallBack,SensorEventListener {

	// nfc
	private NfcAdapter mAdapter; //nfcのアダプタ
	/**
	 * Foreground-dispatch target: matching NFC tags are delivered to GetUri with
	 * FLAG_ACTIVITY_SINGLE_TOP rather than to this activity.
	 */
	private PendingIntent mPendingIntent;
	/**
	 * NDEF (any MIME type), TAG and TECH discovery filters, all built in setNfc.
	 */
	private IntentFilter[] mFilters;
	/**
	 * The tech list holds only NfcF, so TECH_DISCOVERED matches only tags exposing that
	 * technology.
	 */
	private String[][] mTechLists;
	private TagMessageDecEnc tagMessageEncDec;
	private StringBuilder tagId;
	/**
	 * Set by createActionLayout from its argument.
	 */
	private String savedNdefData;

	/**
	 * onInit speaks ttsStr and opens CompleteActivity only while this is true.
	 */
	private boolean settingResult = false;

	// 以下、TTSに必要な変数
	private TextToSpeech tts;
	/**
	 * An empty string means no speech, and both createTTS and finalAction return without creating
	 * an engine.
	 */
	private String ttsStr = "";
	// 以下メディアプレイヤ関連
	private MediaPlayer mp;
	/**
	 * Preview player for the downloaded ringtone, separate from mp. It is released and nulled only
	 * by ringtoneStop while it is playing, or replaced by playRingtone.
	 */
	private MediaPlayer ringtoneMedia;

	/**
	 * Set by createRingtoneLay and cleared by initialize.
	 */
	private boolean ringtoneExist=false;

	private LinearLayout textLay, airplainLay,
			volumeLay, wifiLay, tetheringLay, bluetoothLay,
			wpLay, wpSumbLay, wpDownLoadLay, rtLay, timerLay, ttsLay,rtDownLoadLay,rtPlayLay;
	private TextView textParamTv, volumeParamTv, wifiParamTv, apParamTv,
			tethParamTv, bluetoothParamTv, ttsParamTv, timerParamTv,downLoadTv,downLoadRtTv,rtDlTv;

	private ImageView wpSumbIv;
	private ProgressBar downLoadPbar,downLoadRtPbar;
	private LinearLayout lay;
	private String infoTextStr;

	/**
	 * Copied from the static TempData.readData in initAction. onDestroy and onUserLeaveHint clear
	 * that field.
	 */
	private String url;
	private Button wpDlBt,rtDlBt;

	/**
	 * Written on the download thread by DownLoadTask, then read on the UI thread by onPostExecute
	 * and by wpSet through runIntentActions.
	 */
	private String wpPath;
	private String wpFileName;
	/**
	 * Raw Content-Type header of the wallpaper response, stored unchanged as the MediaStore MIME
	 * type.
	 */
	private String wpContentType;
	/**
	 * Raw Content-Type header of the ringtone response. checkRingtoneMime compares it exactly
	 * against its allowed list.
	 */
	private String rtContentType;
	private DownLoadTask wpTask;

	/**
	 * Only true after a complete download. wpSet and rtSet refuse to act until their flag is set.
	 */
	private boolean wpDownLoadResult = false;
	private boolean rtDownLoadResult = false;
	private Button rtPlayBt, rtStopBt;

	/**
	 * Reset to "" by createRingtoneLay, then filled by DownLoadRtTask.fileExistCheck. The play
	 * button and registRingtone both use it.
	 */
	private String rtPath;
	private DownLoadRtTask rtTask;

	private String rtFileName;

	/**
	 * Each map holds "func_id" and "func_param". Its size is the number of results callback waits
	 * for before reporting.
	 */
	private List<HashMap<String, String>> threadDataList;

	/**
	 * callback appends one entry per setting result and compares the count with
	 * threadDataList.size().
	 */
	private List<BrabevoActionResult> settingsResultList = new ArrayList<BrabevoActionResult>();

	private int settingsCnt = 0;
	/**
	 * Built by setResultText. callback resets it to "" before joining error messages.
	 */
	private String resultText;

	// 傾きとる
	private SensorManager sensorManager;
	/**
	 * Number of consecutive accelerometer readings with z below -5, kept by zCheck.
	 */
	private int zCount = 0;
	
	private TextView sensorValues;

	/**
	 * Order matters: findViews must bind the panels before initAction reaches createBluetoothLay,
	 * and initAction sets sensorManager, which onResume's startSensor needs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.found_to_set);
		findViews();
		setNfc();
		initAction();
	}

	@Override
	protected void onResume(){
		super.onResume();
		// getDefaultAdapter returns null on devices without NFC, so dispatch is only enabled when
		// an adapter exists.
		if (mAdapter != null) {
			mAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);
		}
		// Re-registers the accelerometer each time the screen returns, because onStop unregisters
		// it.
		startSensor();
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		// Leaving the screen both stops tilt detection and closes the activity, so it never
		// resumes with old state.
		sensorManager.unregisterListener(this);
		finish();
	}

	// センサスタート
	private void startSensor() {
		// Uses the first accelerometer. With none, no listener is registered and only the settei
		// button can apply settings.
		List<Sensor> sensors = sensorManager
				.getSensorList(Sensor.TYPE_ACCELEROMETER);
		if (sensors.size() > 0) {
			Sensor sensor = sensors.get(0);
			boolean result = sensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_UI);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the speech engine and the beep player, then clears TempData.readData, the
		// static value initAction copies into url.
		if (tts != null) {
			tts.shutdown();
		}
		if (mp != null) {
			mp.release();
		}
		// Stringのクリア
		TempData.readData = "";
	}

	// 画面を離れる際の終了処理
	@Override
	public void onUserLeaveHint() {
		// Stringのクリア
		TempData.readData = "";
		// Stops BrabevoMedia playback and closes the screen when the user leaves it, for example
		// with the home button.
		BrabevoMedia.stopMedia();
		finish();
	}

	private void setNfc() {
		// May be null. onResume and onPause check for that before touching dispatch.
		mAdapter = NfcAdapter.getDefaultAdapter(this);
		mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
				GetUri.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
		IntentFilter tag = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
		IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
		try {
			// addDataType declares a checked exception, so it is rethrown unchecked here. The
			// wildcard lets NDEF messages of any MIME type match.
			ndef.addDataType("*/*");
		} catch (MalformedMimeTypeException e) {
			throw new RuntimeException("fail", e);
		}
		mFilters = new IntentFilter[] { ndef, tag, tech };
		mTechLists = new String[][] { new String[] { NfcF.class.getName() } };
	}

	private void callMain() {
		// Goes back to MainActivity. overridePendingTransition runs after finish so the alpha
		// animations apply to this transition.
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.activity_open_enter_alpha,
				R.anim.activity_open_exit_alpha);
	}

	private void initAction() {
		// Assigned before the history check so onResume and onStop can use sensorManager even when
		// the early return below is taken.
		sensorManager   = (SensorManager)getSystemService(SENSOR_SERVICE);	
		
		// 履歴から起動された場合はメインへ
		int flags = getIntent().getFlags();
		// Reopening from the recent-apps list redelivers the old launching intent, so the screen
		// goes to MainActivity instead of acting on that URI again.
		if ((flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0){
			System.out.println("flg:"+flags);
			System.out.println("FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY:"+(flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY));
			callMain();
			return;
		}

		url = TempData.readData;

		infoTextStr = "";

		// The default is "0", so a missing SOUND_SETTING key also plays the decide1 sound, and any
		// other stored value silences it.
		String soundSetting = getPreferenceStr("SOUND_SETTING", "0");

		if ("0".equals(soundSetting)) {
			new BrabevoMedia(this, R.raw.decide1);
		}
		Vibrator tecVil = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// Vibration pattern: wait 100 ms, vibrate 100 ms. A repeat index of -1 plays it once.
		long[] tecVibPatern = { 100, 100 };
		tecVil.vibrate(tecVibPatern, -1);

		checkUrlSheme();

	}

	private String getPreferenceStr(String key, String defValue) {
		SharedPreferences prefs = getSharedPreferences("pref",
				MODE_PRIVATE);
		String value = prefs.getString(key, defValue);
		return value;
	}

	// URLスキームのチェック
	private void checkUrlSheme() {
		// The URI host picks the action. Example: host "bluetooth" with query action=toggle
		// becomes PatternForm id 28 with tag "2".
		Uri uri = getIntent().getData();
		String host = uri.getHost();
		PatternForm pf;

		if ("bluetooth".equals(host)) {
			String str = uri.getQueryParameter("action");

			pf = new PatternForm();
			// 28 is the same id that createActionLayout, createActionList and callback treat as
			// the bluetooth setting.
			pf.setPatternDetailId(28);

			// Maps on, off and toggle to tags "0", "1" and "2". Any other action value adds
			// nothing, so actionList stays empty.
			if ("on".equals(str)) {
				createBluetoothLay("0");
				pf.setPatternDetailTag("0");
				actionList.add(pf);
			} else if ("off".equals(str)) {
				createBluetoothLay("1");
				pf.setPatternDetailTag("1");
				actionList.add(pf);
			} else if ("toggle".equals(str)) {
				createBluetoothLay("2");
				pf.setPatternDetailTag("2");
				actionList.add(pf);
			}
		} else if ("gps".equals(host)) {
			openGpsSettings();
		}
	}

	// GPS設定画面へ
	private void openGpsSettings() {
		// Opens the system location settings and closes this screen. No action is queued for this
		// host.
		startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		finish();
	}

	/**
	 * Appends non-empty text to resultText, separated by newlines, and returns the argument.
	 * Example: starting from "", "A" gives "A", and then "B" gives "A\nB". null or "" is returned
	 * without changing resultText, which must already be non-null.
	 */
	private String setResultText(String text) {

		if (text == null || "".equals(text)) {
			return text;
		}
		if ("".equals(resultText)) {
			resultText += text;
		} else {
			resultText += "\n" + text;
		}
		return text;
	}

	private List<PatternForm> actionList = new ArrayList<PatternForm>();

	/**
	 * Builds one panel per queued action. An empty list shows info14 and returns to MainActivity.
	 */
	private void createActionLayout(String savedNdefData) {

		initialize();

		// アクションが無い場合、情報無しエラー表示で、mainアクティビティに戻る

		boolean intentFlg = false;

		this.savedNdefData = savedNdefData;

		if (actionList.size() == 0) {
			showToast(getString(R.string.info14));
			intentFlg = true;
		}

		if (intentFlg)
			callMain();
		else {

			PatternForm pf;
			boolean textLayFlg = false;
			// Every case except id 1 sets textLayFlg. id 1 opens ShowTextActivity instead of
			// showing a panel here.
			for (int i = 0, j = actionList.size(); i < j; i++) {
				pf = actionList.get(i);
				switch (pf.getPatternDetailId()) {

				case 1:

					showText(pf.getPatternDetailTag());

					break;

				case 2:

					createVolumeLay(pf.getPatternDetailTag().trim());
					textLayFlg = true;

					break;

				case 10:

					createWallpaperLay(pf.getPatternDetailTag());
					textLayFlg = true;

					break;
				case 12:

					createRingtoneLay(pf.getPatternDetailTag());
					textLayFlg = true;

					break;

				case 3:

					createWifiLay(pf.getPatternDetailTag().trim());
					textLayFlg = true;

					break;

				case 7:

					createAirplainLay(pf.getPatternDetailTag().trim());
					textLayFlg = true;

					break;

				case 13:

					createtetheringLay(pf.getPatternDetailTag().trim());
					textLayFlg = true;

					break;

				case 14:

					createTimerLay(pf.getPatternDetailTag().trim());
					textLayFlg = true;

					break;

				case 28:

					createBluetoothLay(pf.getPatternDetailTag().trim());
					textLayFlg = true;

					break;

				default:
					break;
				}
			}

			// When no panel was shown (for example, only id 1 actions), createActionList(false)
			// runs at once and no button press is awaited.
			if (!textLayFlg) {
				createActionList(false);
			}

		}

	}

	private void createTtsLay(String readText) {

		ttsLay.setVisibility(View.VISIBLE);
		// The text goes through Util.kaigyoConverter2 before display, the same conversion
		// createTextLay uses.
		String text = Util.kaigyoConverter2(readText);
		ttsParamTv.setText(text);
	}

	private String getNowAirplainMode() {
		String text = "";
		// A non-zero AIRPLANE_MODE_ON gives info11 and zero gives info10, the same pair the other
		// current-state helpers return.
		if (Settings.System.getInt(getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) != 0) {
			text = getString(R.string.info11);
		} else {
			text = getString(R.string.info10);
		}
		return text;
	}

	private void createBluetoothLay(String tag) {

		// Tags are trimmed here because the URI path passes them untrimmed, unlike the
		// createActionLayout path.
		tag = tag.trim();

		bluetoothLay.setVisibility(View.VISIBLE);
		String text = "";

		// "0" and "1" show fixed strings, while "2" (toggle) appends the current adapter state.
		// Any other tag leaves the text empty.
		if ("0".equals(tag)) {
			text += getString(R.string.fts2);
		} else if ("1".equals(tag)) {
			text += getString(R.string.fts3);
		} else if ("2".equals(tag)) {
			text = getString(R.string.fts4) + " " + getNowBluetoothMode();
		}
		bluetoothParamTv.setText(text);

	}

	private String getNowBluetoothMode() {
		String text = "";
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();

		if (bluetoothAdapter.isEnabled()) {
			text = getString(R.string.info11);
		} else {
			text = getString(R.string.info10);
		}
		return text;
	}

	private String getNowRingerMode() {
		AudioManager aManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		String text = "";
		// Both silent and vibrate count as the info11 state, and only normal ringing gives info10.
		if (aManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT
				|| aManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
			text = getString(R.string.info11);
		} else {
			text = getString(R.string.info10);
		}
		return text;
	}

	private String getNowWifiMode() {
		String text = "";
		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		boolean isEnbled = wm.isWifiEnabled();
		if (isEnbled) {
			text = getString(R.string.info11);
		} else {
			text = getString(R.string.info10);
		}
		return text;
	}

	private String getNowTetheringMode() {
		String text = "";
		WifiManager manager = (WifiManager) getSystemService(WIFI_SERVICE);
		// Three outcomes: "ON" gives info11, "OFF" gives info10, and anything else, including
		// "UNSUPPORTED", gives info12.
		String state = getTetheringStatus(manager);
		if ("ON".equals(state)) {
			text = getString(R.string.info11);
		} else if ("OFF".equals(state)) {
			text = getString(R.string.info10);
		} else {
			text = getString(R.string.info12);
		}
		return text;
	}

	private String getTetheringStatus(WifiManager manager) {
		String text = "";
		// テザリング状態を取得する
		try {
			// Calls WifiManager's isWifiApEnabled by reflection. Any failure, such as the method
			// missing or the call throwing, yields "UNSUPPORTED". The boolean is read through
			// toString, so only "true" counts as ON.
			Method method = manager.getClass().getMethod(
					"isWifiApEnabled"); // ここに指定したメソッドを実行する
			Object result = method.invoke(manager); // ここで実際に投げている
			if ("true".equals(result.toString())) {
				text = "ON";
			} else {
				text = "OFF";
			}
		} catch (Exception e) {
			// テザリング設定の有無、取得に失敗
			e.printStackTrace();
			text = "UNSUPPORTED";
		}
		return text;
	}

	/**
	 * Exact, case-sensitive match against four audio types. Example: "audio/mpeg" passes,
	 * "audio/ogg" fails, and a header with parameters such as "audio/mpeg; charset=x" fails. A
	 * null type returns false.
	 */
	private boolean checkRingtoneMime() {
		if (rtContentType == null) {
			return false;
		}
		String[] mime = { "audio/mp3", "audio/mpeg", "audio/wav", "audio/x-wav" };
		for (int i = 0; i < mime.length; i++) {
			if (rtContentType.equals(mime[i])) {
				return true;
			}
		}
		return false;
	}

	private void playRingtone(String path) {

		// すでに再生してたらなにもしない
		if (ringtoneMedia != null && ringtoneMedia.isPlaying()) {
			return;
		}
		// An existing player that has stopped or finished is released before a new one replaces
		// it.
		if (ringtoneMedia != null) {
			ringtoneMedia.release();
		}
		ringtoneMedia = new MediaPlayer();
		try {
			ringtoneMedia.setDataSource(path);
			// Starting playback and swapping the play and stop buttons both happen in the prepared
			// listener, not right after prepare().
			ringtoneMedia
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						public void onPrepared(MediaPlayer mp) {
							rtPlayBt.setVisibility(View.GONE);
							rtStopBt.setVisibility(View.VISIBLE);
							mp.start();
						}
					});
			ringtoneMedia
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							ringtoneStop();
						}
					});
			ringtoneMedia.prepare();
		} catch (Exception e) {
			e.printStackTrace();
			showToast(getString(R.string.tag_info11));
		}

	}

	private void ringtoneStop() {
		// The player is stopped and released only while playing. The buttons are reset in every
		// case, so this also serves as the completion handler.
		if (ringtoneMedia != null && ringtoneMedia.isPlaying()) {
			ringtoneMedia.stop();
			ringtoneMedia.release();
			ringtoneMedia = null;
		}
		rtPlayBt.setVisibility(View.VISIBLE);
		rtStopBt.setVisibility(View.GONE);
	}

	/**
	 * Looks up the MediaStore audio row whose DATA equals rtPath, builds its content URI from _ID
	 * and sets it as the default ringtone. The row comes from DownLoadRtTask.onPostExecute, so
	 * that must have run first.
	 */
	private void registRingtone() {

		ContentResolver contentResolver = getContentResolver();
		String projection[] = { Audio.Media._ID, Audio.Media.DATA };
		String where = Audio.Media.DATA + " = ? ";
		Cursor cursor = contentResolver.query(Audio.Media.EXTERNAL_CONTENT_URI,
				projection, where, new String[] { rtPath }, null);

		if (cursor == null) {
			showToast(getString(R.string.tag_info28));
			getAudioInfoFromCursor(cursor);
		} else {
			cursor.moveToFirst();
			String audioId = cursor.getString(cursor
					.getColumnIndex(Audio.Media._ID));
			Uri uri = Uri.parse("content://media/external/audio/media/"
					+ audioId);
			cursor.close();

			RingtoneManager ringtoneManager = new RingtoneManager(this);
			ringtoneManager.setType(RingtoneManager.TYPE_RINGTONE);
			RingtoneManager.setActualDefaultRingtoneUri(this,
					RingtoneManager.TYPE_RINGTONE, uri);

			showToast(getString(R.string.tag_info27));
		}
	}

	/**
	 * Logs the id and path of every row, then closes the cursor. It returns at once on null.
	 */
	private void getAudioInfoFromCursor(Cursor cursor) {
		if (cursor == null) {
			return;
		}
		if (cursor.moveToFirst()) {
			int columnIndexId = cursor.getColumnIndex(Audio.Media._ID);
			int columnIndexPath = cursor.getColumnIndex(Audio.Media.DATA);
			do {
				String id = cursor.getString(columnIndexId);
				String path = cursor.getString(columnIndexPath);
				Log.d("mediaSample01", "id = " + id);
				Log.d("mediaSample01", "path = " + path);
			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	/**
	 * The tag is split on double quotes. Example: 3"abc"xyz gives ["3","abc","xyz"], so the text
	 * shows fts13 followed by abc, and because there are three fields, fts14 followed by seven
	 * asterisks instead of xyz.
	 */
	private void createWifiLay(String tag) {
		wifiLay.setVisibility(View.VISIBLE);
		String[] paramArray = tag.split("\"");
		String text = "";
		if ("0".equals(paramArray[0])) {
			text += getString(R.string.fts2);
		} else if ("1".equals(paramArray[0])) {
			text += getString(R.string.fts3);
		} else if ("2".equals(paramArray[0])) {
			text = getString(R.string.fts4) + " " + getNowWifiMode();
		} else if ("3".equals(paramArray[0])) {
			text = getString(R.string.fts13) + paramArray[1];
			if (paramArray.length == 3) {
				text += "\n" + getString(R.string.fts14) + "*******";
			}
		}
		wifiParamTv.setText(text);
	}

	/**
	 * Same "0", "1", "2" scheme as bluetooth, with "2" appending the airplane-mode state.
	 */
	private void createAirplainLay(String tag) {
		airplainLay.setVisibility(View.VISIBLE);
		String text = "";
		if ("0".equals(tag)) {
			text += getString(R.string.fts2);
		} else if ("1".equals(tag)) {
			text += getString(R.string.fts3);
		} else if ("2".equals(tag)) {
			text = getString(R.string.fts4) + " " + getNowAirplainMode();
		}
		apParamTv.setText(text);
	}

	/**
	 * Same scheme, with "2" appending the result of getNowTetheringMode.
	 */
	private void createtetheringLay(String tag) {
		tetheringLay.setVisibility(View.VISIBLE);
		String text = "";
		if ("0".equals(tag)) {
			text += getString(R.string.fts2);
		} else if ("1".equals(tag)) {
			text += getString(R.string.fts3);
		} else if ("2".equals(tag)) {
			text = getString(R.string.fts4) + " " + getNowTetheringMode();
		}
		tethParamTv.setText(text);
	}

	private void createTimerLay(String timer) {

		timerLay.setVisibility(View.VISIBLE);

		// The timer tag is formatted by Util.secondsToConvertTime2 before display.
		String text = Util.secondsToConvertTime2(this, timer);

		timerParamTv.setText(text);
	}

	/**
	 * The wallpaper subviews are looked up here rather than in findViews. wpDownLoad and
	 * DownLoadTask use them, so this must run before a download starts. The final parameter is
	 * what the download button later fetches.
	 */
	private void createWallpaperLay(final String wallpaperPram) {
		wpLay.setVisibility(View.VISIBLE);
		wpSumbIv = (ImageView) findViewById(R.id.wp_sumb_iv);
		wpDownLoadLay = (LinearLayout) findViewById(R.id.download_lay);
		wpSumbLay = (LinearLayout) findViewById(R.id.wp_sumb_lay);

		downLoadTv = (TextView) findViewById(R.id.download_tv);
		downLoadPbar = (ProgressBar) findViewById(R.id.download_pbar);

		wpDlTv = (TextView) findViewById(R.id.wp_dl_tv);
		wpDlBt = (Button) findViewById(R.id.wp_dl_bt);
		wpDlBt.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				wpDownLoad(wallpaperPram);
			}
		});
	}

	/**
	 * Without a network it shows t227 and changes nothing. Otherwise it swaps the button for the
	 * progress panel and starts a new DownLoadTask on each press.
	 */
	private void wpDownLoad(String url) {
		// ネット環境の有無を調べる
		boolean result = Util.networkCheck(this);
		// ネット環境が無い場合
		if (!result) {
			showToast(getString(R.string.t227));
			return;
		}
		wpDlBt.setVisibility(View.GONE);
		wpDlTv.setVisibility(View.GONE);
		wpDownLoadLay.setVisibility(View.VISIBLE);
		wpTask = new DownLoadTask(this);
		wpTask.execute(url);
	}

	private TextView wpDlTv;

	/**
	 * Clears rtPath and binds the download, play and stop buttons. The play button always reads
	 * the current rtPath, which the download fills in.
	 */
	private void createRingtoneLay(final String rtParam) {
		rtPath = "";
		ringtoneExist = true;
		rtLay.setVisibility(View.VISIBLE);

		rtDownLoadLay = (LinearLayout) findViewById(R.id.download_rt_lay);
		rtPlayLay = (LinearLayout) findViewById(R.id.rt_play_lay);
		downLoadRtTv = (TextView) findViewById(R.id.download_rt_tv);
		downLoadRtPbar = (ProgressBar) findViewById(R.id.download_rt_pbar);

		rtDlTv = (TextView) findViewById(R.id.rt_dl_tv);
		rtDlBt = (Button) findViewById(R.id.rt_dl_bt);
		rtDlBt.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				rtDownLoad(rtParam);
			}
		});
		
		rtPlayBt = (Button) findViewById(R.id.rt_play_bt);
		rtPlayBt.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				playRingtone(rtPath);
			}
		});

		rtStopBt = (Button) findViewById(R.id.rt_stop_bt);
		rtStopBt.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				ringtoneStop();
			}
		});

	}

	/**
	 * Same flow as wpDownLoad, using the ringtone views and DownLoadRtTask.
	 */
	private void rtDownLoad(String url) {
		// ネット環境の有無を調べる
		boolean result = Util.networkCheck(this);
		// ネット環境が無い場合
		if (!result) {
			showToast(getString(R.string.t227));
			return;
		}
		rtDlBt.setVisibility(View.GONE);
		rtDlTv.setVisibility(View.GONE);
		rtDownLoadLay.setVisibility(View.VISIBLE);
		rtTask = new DownLoadRtTask(this);
		rtTask.execute(url);
	}

	// ダウンロードタスク
	public class DownLoadTask extends AsyncTask<String, Integer, Long>
			implements OnCancelListener {
		Context context;
		Bitmap bm;

		/**
		 * The target directory is created when the task is built, on the UI thread, before execute
		 * is called.
		 */
		public DownLoadTask(Context context) {
			this.context = context;
			dirCheck();
		}

		// ディレクトリ存在チェック
		private void dirCheck() {
			// ディレクトリオブジェクト作成
			File dir = new File(Define.SD_PATH_WALLPAPER);
			// ディレクトリ・チェック
			if (!dir.exists()) {
				// 存在しない場合作成
				dir.mkdirs();
			}
		}

		@Override
		protected void onPreExecute() {
			// Clears the flag and the bar so a retry after a failure starts from zero.
			wpDownLoadResult = false;
			downLoadPbar.setProgress(0);
		}

		@Override
		protected Long doInBackground(String... params) {
			try {
				URL url = new URL(params[0]);
				URLConnection conn = url.openConnection();
				conn.connect();
				// Only the length and Content-Type come from this first connection. The body is
				// read through a second request via url.openStream below.
				int contentLength = conn.getContentLength();
				wpContentType = conn.getHeaderField("Content-Type");
				// The file name is the text after the last slash. Example: "a/b/pic.jpg" gives
				// "pic.jpg".
				String filename = params[0].substring(
						params[0].lastIndexOf("/") + 1, params[0].length());

				wpPath = fileExistCheck(filename);

				InputStream input = new BufferedInputStream(
						url.openStream());
				OutputStream output = new FileOutputStream(
						wpPath);

				byte data[] = new byte[1024];

				long total = 0;
				int count;
				// Progress is total*100/contentLength. Example: 512 of 2048 bytes gives 25. total
				// is a long so total*100 cannot overflow an int on large files.
				while ((count = input.read(data)) != -1) {
					total += count;
					// publishing the progress....
					publishProgress((int) (total * 100 / contentLength));
					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();

				// Set only after the full copy has been flushed and closed. Any exception leaves
				// it false, and onPostExecute then shows the failure UI.
				wpDownLoadResult = true;

			} catch (Exception e) {
				bm = null;
			}
			// The return value is not used. onPostExecute decides by wpDownLoadResult.
			return 0L;
		}

		/**
		 * A free name is returned as is. On a clash the name is split on a literal dot
		 * (Pattern.quote, since split takes a regex), and name-1 through name-999 are tried,
		 * creating an empty file to reserve the first free one. Example: pic.jpg and pic-1.jpg
		 * exist, so pic-2.jpg is used. Only the first two dot parts are kept, so a.b.c becomes
		 * a-1.b. If all 999 exist, the original name is reused.
		 */
		private String fileExistCheck(String filename) {

			boolean exists = new File(Define.SD_PATH_WALLPAPER + filename)
					.exists();

			if (exists) {

				String fileNameArray[] = filename.split(Pattern.quote("."));

				for (int i = 1; i < 1000; i++) {
					File numFile = new File(Define.SD_PATH_WALLPAPER
							+ fileNameArray[0] + "-" + Integer.toString(i)
							+ (fileNameArray.length > 1 ? "." + fileNameArray[1] : ""));
					boolean numCheck = numFile.exists();
					if (numCheck) {
						continue;
					} else {
						try {
							numFile.createNewFile();
							filename = numFile.getName();
							wpFileName = numFile.getName();
							break;
						} catch (IOException e) {
							// A null path makes the FileOutputStream constructor throw, and
							// doInBackground's catch turns that into a failed download.
							return null;
						}
					}
				}
			}
			wpFileName = filename;
			return Define.SD_PATH_WALLPAPER + filename;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// ダウンロードの進捗率を表示
			downLoadPbar.setProgress(values[0]);
		}

		@Override
		protected void onCancelled() {
			wpDownLoadResult = false;
			bm = null;
		}

		@Override
		protected void onPostExecute(Long result) {

			if (!wpDownLoadResult) {
				wpDownLoadLay.setVisibility(View.GONE);
				wpDlBt.setVisibility(View.VISIBLE);
				wpDlTv.setVisibility(View.VISIBLE);
				showToast(getString(R.string.t228));
				return;
			}

			showToast(getString(R.string.t229));

			ContentValues values = new ContentValues(7);
			values.put(MediaColumns.TITLE, wpFileName);
			values.put(ImageColumns.DISPLAY_NAME, wpFileName);
			values.put(ImageColumns.DATE_TAKEN,
					System.currentTimeMillis());
			values.put(ImageColumns.MIME_TYPE, wpContentType);
			values.put(ImageColumns.DATA, wpPath);

			getContentResolver()
					.insert(Images.Media.EXTERNAL_CONTENT_URI,
							values);

			wpDownLoadLay.setVisibility(View.GONE);
			wpSumbLay.setVisibility(View.VISIBLE);
			wpSumbIv.setImageBitmap(Util.getResizeBitmap(
					TagFoundBySchemeActivity.this, wpPath));
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			bm = null;
			wpDownLoadResult = false;
			this.cancel(true);
		}
	}

	// ダウンロードタスク
	public class DownLoadRtTask extends AsyncTask<String, Integer, Long>
			implements OnCancelListener {
		Context context;
		Bitmap bm;

		public DownLoadRtTask(Context context) {
			this.context = context;
			dirCheck();
		}

		// ディレクトリ存在チェック
		private void dirCheck() {

			File dir = new File(Util.getRingtoneSdPath());
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}

		@Override
		protected void onPreExecute() {
			rtDownLoadResult = false;
			downLoadRtPbar.setProgress(0);
		}

		@Override
		protected Long doInBackground(String... params) {
			try {
				URL url = new URL(params[0]);
				URLConnection conn = url.openConnection();
				conn.connect();
				int contentLength = conn.getContentLength();
				rtContentType = conn.getHeaderField("Content-Type");

				// The type is checked before any file is reserved, so a rejected type returns with
				// rtDownLoadResult still false and leaves nothing on disk.
				if (!checkRingtoneMime()) {
					return 0L;
				}

				String filename = params[0].substring(
						params[0].lastIndexOf("/") + 1, params[0].length());

				// Same reservation scheme as the wallpaper task, but sets rtFileName and uses the
				// ringtone directory.
				rtPath = fileExistCheck(filename);

				InputStream input = new BufferedInputStream(url.openStream());
				OutputStream output = new FileOutputStream(rtPath);

				byte data[] = new byte[1024];

				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					// publishing the progress....
					publishProgress((int) (total * 100 / contentLength));
					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();

				rtDownLoadResult = true;

			} catch (Exception e) {
				bm = null;
			}
			return 0L;
		}

		private String fileExistCheck(String filename) {

			boolean exists = new File(Util.getRingtoneSdPath()
					+ filename).exists();

			if (exists) {

				String fileNameArray[] = filename.split(Pattern.quote("."));

				for (int i = 1; i < 1000; i++) {
					File numFile = new File(Util.getRingtoneSdPath()
							+ fileNameArray[0] + "-" + Integer.toString(i)
							+ (fileNameArray.length > 1 ? "." + fileNameArray[1] : ""));
					boolean numCheck = numFile.exists();
					if (numCheck) {
						continue;
					} else {
						try {
							numFile.createNewFile();
							filename = numFile.getName();
							rtFileName = numFile.getName();
							break;
						} catch (IOException e) {
							return null;
						}
					}
				}
			}
			rtFileName = filename;
			return Util.getRingtoneSdPath() + filename;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// ダウンロードの進捗率を表示
			downLoadRtPbar.setProgress(values[0]);
		}

		@Override
		protected void onCancelled() {
			rtDownLoadResult = false;
		}

		@Override
		protected void onPostExecute(Long result) {

			if (!rtDownLoadResult) {
				rtDownLoadLay.setVisibility(View.GONE);
				rtDlBt.setVisibility(View.VISIBLE);
				rtDlTv.setVisibility(View.VISIBLE);
				showToast(getString(R.string.t228));
				return;
			}

			showToast(getString(R.string.t229));

			ContentValues values = new ContentValues(7);
			values.put(MediaColumns.TITLE, rtFileName);
			values.put(AudioColumns.DISPLAY_NAME, rtFileName);
			values.put(AudioColumns.DATE_TAKEN,
					System.currentTimeMillis());
			values.put(AudioColumns.MIME_TYPE, rtContentType);
			values.put(AudioColumns.DATA, rtPath);

			getContentResolver().insert(
					Audio.Media.EXTERNAL_CONTENT_URI, values);

			rtDownLoadLay.setVisibility(View.GONE);
			rtPlayLay.setVisibility(View.VISIBLE);
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			rtDownLoadResult = false;
			this.cancel(true);
		}
	}

	private void initialize() {
		ringtoneExist = false;
		infoTextStr = "";
	}

	/**
	 * The tag is split on "-". When the first part is "0", the second part picks fts2, fts3 or
	 * fts4 plus the ringer state, and the third picks fts6 or fts5. Otherwise, a second part of
	 * "0" shows one value, and any other second part shows parts 2 to 5, skipping each one equal
	 * to "x". Example: "1-1-5-x-7-x" gives fts7, fts9 5 and fts11 7. It needs at least three
	 * parts, and six on that last branch.
	 */
	private void createVolumeLay(String tag) {

		volumeLay.setVisibility(View.VISIBLE);
		String[] param = tag.split("-");
		String text = "";
		if ("0".equals(param[0])) {
			text += getString(R.string.fts1);

			if ("0".equals(param[1])) {
				text += getString(R.string.fts2);
			} else if ("1".equals(param[1])) {
				text += getString(R.string.fts3);
			} else if ("2".equals(param[1])) {
				text += getString(R.string.fts4) + " " + getNowRingerMode();
			}

			if ("0".equals(param[2])) {
				text += "\n" + getString(R.string.fts6);
			} else if ("1".equals(param[2])) {
				text += "\n" + getString(R.string.fts5);
			}
		} else {
			text += getString(R.string.fts7);

			if ("0".equals(param[1])) {
				text += "\n" + getString(R.string.fts8) + param[2];
			} else {
				if (!"x".equals(param[2])) {
					text += "\n" + getString(R.string.fts9) + param[2];
				}
				if (!"x".equals(param[3])) {
					text += "\n" + getString(R.string.fts10) + param[3];
				}
				if (!"x".equals(param[4])) {
					text += "\n" + getString(R.string.fts11) + param[4];
				}
				if (!"x".equals(param[5])) {
					text += "\n" + getString(R.string.fts12) + param[5];
				}
			}
		}
		volumeParamTv.setText(text);
	}

	private void createTextLay(String readText) {
		textLay.setVisibility(View.VISIBLE);
		String data = Util.kaigyoConverter2(readText);
		textParamTv.setText(data);
	}

	// 実行可能なアクションリスト(アクション表示だけのアクションは除く)
	private List<PatternForm> intentList;

	/**
	 * Splits actionList in two. Ids 2, 3, 7, 13, 14 and 28 become background setting tasks in
	 * threadDataList, and everything else goes to intentList to be run by runIntentActions.
	 * threadDataList is rebuilt on each call, so callback compares against the latest split.
	 */
	private void createActionList(boolean applySettings) {
		intentList = new ArrayList<PatternForm>();
		threadDataList = new ArrayList<HashMap<String, String>>();

		if (actionList != null) {
			if (actionList.size() != 0) {
				for (PatternForm pf : actionList) {
					switch (pf.getPatternDetailId()) {
					case 2:

						HashMap<String, String> hs = new HashMap<String, String>();

						hs.put("func_id", Integer.toString(2));
						hs.put("func_param", pf.getPatternDetailTag().trim());
						threadDataList.add(hs);

						break;

					case 3:
						HashMap<String, String> hs2 = new HashMap<String, String>();

						hs2.put("func_id", Integer.toString(3));
						hs2.put("func_param", pf.getPatternDetailTag().trim());
						threadDataList.add(hs2);

						break;

					case 7:
						HashMap<String, String> hs3 = new HashMap<String, String>();

						hs3.put("func_id", Integer.toString(7));
						hs3.put("func_param", pf.getPatternDetailTag().trim());
						threadDataList.add(hs3);

						break;

					case 13:
						HashMap<String, String> hs4 = new HashMap<String, String>();

						hs4.put("func_id", Integer.toString(13));
						hs4.put("func_param", pf.getPatternDetailTag().trim());
						threadDataList.add(hs4);

						break;

					case 14:
						HashMap<String, String> hs5 = new HashMap<String, String>();

						hs5.put("func_id", Integer.toString(14));
						hs5.put("func_param", pf.getPatternDetailTag().trim());
						threadDataList.add(hs5);

						break;

					case 28:
						HashMap<String, String> hs6 = new HashMap<String, String>();

						hs6.put("func_id", Integer.toString(28));
						hs6.put("func_param", pf.getPatternDetailTag().trim());
						threadDataList.add(hs6);

						break;

					default:
						intentList.add(pf);
						break;
					}
				}
			}
		}

		// Preview path (applySettings false). When any intent action exists, the first one
		// decides: wallpaper (10) or ringtone (12) closes the screen, and anything else runs the
		// intent actions. No setting task is started on this path.
		if (!applySettings && intentList.size() != 0) {
			PatternForm pf = intentList.get(0);
			if (pf.getPatternDetailId() == 10) {
				finish();
			} else if (pf.getPatternDetailId() == 12) {
				finish();
			} else {
				runIntentActions();
			}
			return;
		}

		// Starts one BrabevoActionTask per setting entry in list order, passing this activity both
		// times.
		if (applySettings) {
			for (int i = 0; i < threadDataList.size(); i++) {
				HashMap<String, String> map = threadDataList.get(i);
				String funcId = map.get("func_id");
				String funcParam = map.get("func_param");

				BrabevoActionTask task = new BrabevoActionTask(this, this);
				task.execute(funcId, funcParam);
			}
		}

		// Intent actions start without waiting for the setting tasks. With none queued, the
		// activity finishes here.
		if (intentList.size() != 0) {
			runIntentActions();
		} else {
			finish();
		}

	}

	// 設定タスクの結果受け取り
	@Override
	public void callback(int status, int funcId, BrabevoActionResult result) {

		// Only the six setting ids are recorded. A non-zero status becomes a failed result
		// carrying the id and tag_info11. Calls with any other id are ignored and never count
		// toward completion.
		switch (funcId) {
		case 2:
		case 3:
		case 7:
		case 28:
		case 13:
		case 14:
			if (status == 0) {
				settingsResultList.add(result);
			} else {
				BrabevoActionResult failed = new BrabevoActionResult();
				failed.setId(funcId);
				failed.setActionResult(false);
				failed.setResultText(getString(R.string.tag_info11));
				settingsResultList.add(failed);
			}
			break;

		default:
			break;
		}

		// 全タスクの結果が揃った場合
		if (settingsResultList.size() == threadDataList.size()) {
			// Runs once the result count reaches the task count. Example: with three tasks, the
			// third callback reports. Each failed id adds its own err string, and id 14 has none,
			// so a timer failure shows no message and does not block CompleteActivity.
			resultText = "";
			for (int i = 0; i < settingsResultList.size(); i++) {
				BrabevoActionResult res = settingsResultList.get(i);
				if (!res.isActionResult()) {
					switch (res.getId()) {
					case 2:
						setResultText(getString(R.string.err17));
						break;
					case 3:
						setResultText(getString(R.string.err18));
						break;
					case 7:
						setResultText(getString(R.string.err19));
						break;
					case 13:
						setResultText(getString(R.string.err20));
						break;
					case 28:
						setResultText(getString(R.string.err21));
						break;
					default:
						break;
					}
				}
			}

			// Any collected error is shown as a toast. With no errors, CompleteActivity opens.
			if (!"".equals(resultText)) {
				showToast(resultText);
			} else {
				Intent in = new Intent(this, CompleteActivity.class);
				startActivity(in);
			}

			if (intentList.size() != 0) {
				runIntentActions();
			} else {
				finish();
			}
		}
	}

	/**
	 * Dispatches each intent action by id. Wallpaper (10) and ringtone (12) use the downloaded
	 * paths, not the tag. The screen closes only when neither set step failed. Example: a
	 * wallpaper action before any download shows t319 and keeps the screen open so the user can
	 * download first.
	 */
	private void runIntentActions() {

		boolean wpSetAction = true;
		boolean rtSetAction = true;

		// 今回実行可能なアクションリストを取得
		for (PatternForm pf : intentList) {

			switch (pf.getPatternDetailId()) {

			case 27:
				brows(pf.getPatternDetailTag().trim());
				break;

			case 29:
				map(pf.getPatternDetailTag().trim());
				break;

			case 24:
				speachText(pf.getPatternDetailTag().trim());
				break;

			case 11:
				setAlarm(pf.getPatternDetailTag().trim());
				break;

			case 5:
				calenderSetting(pf.getPatternDetailTag().trim());
				break;

			case 8:

				preCall(pf.getPatternDetailTag().trim());
				break;

			case 6:

				sendSms(pf.getPatternDetailTag().trim());
				break;

			case 15:

				callMailer(pf.getPatternDetailTag().trim());
				break;

			case 1:

				showText(pf.getPatternDetailTag());
				break;
			case 10:

				 // Returns false when no wallpaper download has succeeded, which stops the finish
				 // below.
				 wpSetAction = wpSet(wpPath);

				break;
			case 12:

				 rtSetAction = rtSet(rtPath);

				break;

			case 16:
				fbPage(pf.getPatternDetailTag().trim());

				break;

			case 4:
				twitterUserPage(pf.getPatternDetailTag().trim());

				break;

			case 25:
				youtubePage(pf.getPatternDetailTag().trim());

				break;

			case 22:

				callAppSet(pf.getPatternDetailTag().trim());
				break;

			default:
				break;
			}
		}
		
		if(wpSetAction && rtSetAction){
			finish();
		}
	}

	/**
	 * This wrapper, and the similar ones below that create a BrabevoAction, build a new instance
	 * bound to this activity for each call and pass the string through unchanged.
	 */
	private void callAppSet(String str) {
		BrabevoAction tma = new BrabevoAction(this);
		tma.callApp(str);
	}

	/**
	 * Requires a completed download. Otherwise it shows t319 and returns false. The argument is
	 * the downloaded file path, not the tag.
	 */
	private boolean wpSet(String str) {

		if(!wpDownLoadResult){
			Toast.makeText(this, getString(R.string.t319),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		
		BrabevoAction tma = new BrabevoAction(this);
		tma.setWallPaperDirect(str);
		
		return true;
	}
	
	/**
	 * Stops the preview first so the player is not holding the file when the ringtone is
	 * registered. Without a completed download it shows t321 and returns false.
	 */
	private boolean rtSet(String str) {
		
		if(!rtDownLoadResult){
			Toast.makeText(this, getString(R.string.t321),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		
		ringtoneStop();
		
		registRingtone();
		
		return true;
	}
	

	private void callMailer(String str) {
		BrabevoAction tma = new BrabevoAction(this);
		tma.callMailer(str);
	}

	private void sendSms(String str) {
		BrabevoAction tma = new BrabevoAction(this);
		tma.callSms(str);
	}

	/**
	 * Sends the number to CallConfirmActivity under PHONE_NUMBER instead of dialing from here.
	 */
	private void preCall(String number) {

		Intent in = new Intent(this, CallConfirmActivity.class);
		in.putExtra("PHONE_NUMBER", number);
		startActivity(in);

	}

	private void calenderSetting(String str) {
		BrabevoAction tma = new BrabevoAction(this);
		tma.calenderSetting(str);
	}

	private void wallpaperSetting(String str) {
		BrabevoAction tma = new BrabevoAction(this);
		tma.setWallPaper(str);
	}

	private void youtubePage(String url) {
		BrabevoAction tma = new BrabevoAction(this);
		tma.goYoutube(url);
	}

	private void fbPage(String url) {
		BrabevoAction tma = new BrabevoAction(this);
		tma.goFaceBook(url);
	}

	private void twitterUserPage(String name) {
		BrabevoAction tma = new BrabevoAction(this);
		tma.goTwitter(name);
	}

	/**
	 * The text is passed untrimmed under SHOW_TEXT. runIntentActions and createActionLayout both
	 * pass the raw tag.
	 */
	private void showText(String text) {
		Intent in = new Intent(this, ShowTextActivity.class);
		in.putExtra("SHOW_TEXT", text);
		startActivity(in);
	}

	private void brows(String str) {
		BrabevoAction tma = new BrabevoAction(this);
		tma.goBrowser(str);
	}

	private void map(String str) {
		BrabevoAction tma = new BrabevoAction(this);
		tma.goMap(str);
	}

	private void setAlarm(String time) {
		BrabevoAction tma = new BrabevoAction(this);
		tma.setAlarmApp(time);
	}

	private void speachText(String text) {

		// Speech is delegated to SpeechTextActivity with the text under SPEACH_TEXT, not to this
		// activity's own tts engine.
		Intent in = new Intent(this, SpeechTextActivity.class);
		in.putExtra("SPEACH_TEXT", text);
		startActivity(in);
	}

	/**
	 * Any previous engine is shut down first, so at most one is alive. The new engine reports to
	 * onInit on this activity.
	 */
	private void createTTS() {
		// 読み上げ機能が無しにする場合
		if ("".equals(ttsStr))
			return;

		if (tts != null) {
			tts.shutdown();
			tts = null;
		}

		tts = new TextToSpeech(this, this);

	}

	private void finalAction() {
		if (!"".equals(ttsStr)) {
			createTTS();
		}
	}

	@Override
	public void onClick(View v) {
		// Close finishes the screen, and settei applies the settings through
		// createActionList(true), the same call the tilt gesture makes.
		switch (v.getId()) {
		case R.id.fts_close_bt:
			finish();
			break;

		case R.id.fts_settei_bt:
			createActionList(true);

			break;

		default:
			break;
		}
	}

	/**
	 * Binds the fixed panels and the two buttons. Wallpaper and ringtone subviews are bound later,
	 * in their create methods.
	 */
	private void findViews() {

		lay = (LinearLayout) findViewById(R.id.lay);
		textLay = (LinearLayout) findViewById(R.id.text_lay);
		textParamTv = (TextView) findViewById(R.id.info_text_body_tv);

		volumeLay = (LinearLayout) findViewById(R.id.volume_lay);
		volumeParamTv = (TextView) findViewById(R.id.info_vol_body_tv);

		wpLay = (LinearLayout) findViewById(R.id.info_wp_lay);
		rtLay = (LinearLayout) findViewById(R.id.info_rt_lay);

		wifiLay = (LinearLayout) findViewById(R.id.wifi_lay);
		wifiParamTv = (TextView) findViewById(R.id.info_wifi_body_tv);

		airplainLay = (LinearLayout) findViewById(R.id.airplain_lay);
		apParamTv = (TextView) findViewById(R.id.info_ap_body_tv);

		tetheringLay = (LinearLayout) findViewById(R.id.tethering_lay);
		tethParamTv = (TextView) findViewById(R.id.info_teth_body_tv);

		timerLay = (LinearLayout) findViewById(R.id.timer_lay);
		timerParamTv = (TextView) findViewById(R.id.info_timer_body_tv);

		ttsLay = (LinearLayout) findViewById(R.id.tts_lay);
		ttsParamTv = (TextView) findViewById(R.id.info_tts_body_tv);

		bluetoothLay = (LinearLayout) findViewById(R.id.bluetooth_lay);
		bluetoothParamTv = (TextView) findViewById(R.id.info_bluetooth_body_tv);

		((Button) findViewById(R.id.fts_close_bt)).setOnClickListener(this);
		((Button) findViewById(R.id.fts_settei_bt)).setOnClickListener(this);

		// The beep player is created here and released in onDestroy.
		mp = MediaPlayer.create(this, R.raw.beep);

		tagMessageEncDec = new TagMessageDecEnc();

	}

	@Override
	public void onPause() {
		// Foreground dispatch is disabled only when the activity is finishing.
		if (isFinishing() && mAdapter != null) {
			mAdapter.disableForegroundDispatch(this);
		}
		super.onPause();
	}

	// TextToSpeechのイニシャライズ処理
	@Override
	public void onInit(int status) {
		// On success the engine uses US English at pitch 1.2. On failure only a console line is
		// printed.
		if (status == TextToSpeech.SUCCESS) {
			// 音声合成のパラメータ設定
			tts.setLanguage(Locale.US);
			tts.setPitch(1.2F);
			tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {

				@Override
				public void onStart(String utteranceId) {
				}

				@Override
				public void onError(String utteranceId) {
				}

				@Override
				public void onDone(String utteranceId) {
				}

			});

			// 設定成功時は読み上げを行う
			if (settingResult) {
				tts.speak(ttsStr, TextToSpeech.QUEUE_FLUSH, null);
				Intent in = new Intent(this, CompleteActivity.class);
				startActivity(in);
				finish();
			}

		} else {
			System.out.println("status:" + "TextToSpeechの初期化に失敗しました");
		}

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
	
		// After a detected tilt, the listener is unregistered before anything else so later
		// readings cannot apply the settings again. The activity then vibrates once and applies
		// the settings.
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			if (zCheck(event)) {
				sensorManager.unregisterListener(this);
				Vibrator tecVil=(Vibrator)getSystemService(VIBRATOR_SERVICE);		
				long[] tecVibPatern= {100,100};
				tecVil.vibrate(tecVibPatern, -1);
				createActionList(true);
			}
		}
	}

	/**
	 * Counts consecutive readings with z below -5 m/s², which means the screen is facing mostly
	 * downward, and resets on any other reading. Example: nine readings near -9.8 followed by -3
	 * resets the count to 0, while ten in a row return true.
	 */
	private boolean zCheck(SensorEvent event) {
		
		System.out.println(event.values[2]);
		
		System.out.println(zCount);
		
		if (event.values[2] < -5.0f) {
			zCount += 1;
		} else {
			zCount = 0;
		}
		if (zCount < 10) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * All messages here use the long toast duration.
	 */
	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

}
