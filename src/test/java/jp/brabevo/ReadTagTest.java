/*
 * Reads pattern tags the way the app meets them. encoded() stores a pattern in the database and
 * encodes it as TagWriteActivity does, written() encrypts that text into a MIME record on an
 * in-memory tag, and read() resolves the NDEF intent through the manifest and builds the screen it
 * names. Each test then uses that screen's buttons, sensor events or links and checks what
 * Robolectric's shadows record: ringer mode, Wi-Fi, settings, started intents, alarms, toasts,
 * wallpaper and speech. Started intents are taken off one queue in order, so started() empties it
 * oldest first. A static counter gives every written tag a different id.
 */
package jp.brabevo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Vibrator;
import android.provider.AlarmClock;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

import jp.brabevo.db.Dao;
import jp.brabevo.db.DataBaseHelper;
import jp.brabevo.db.PatternForm;
import stubs.nfc.InMemoryTag;

/**
 * J9-J21: a pattern tag, saved and written as the app does, is read: the screen Android starts
 * previews it and applies each function on the settings button, the close button or face down.
 */
public class ReadTagTest extends AppTest {

	/**
	 * Third byte of each written tag's id, incremented for every tag and never reset between
	 * tests.
	 */
	private static int tagNo;

	@Before
	public void tasksRunAtOnce() {
		// Tasks run inline, and the static media player is cleared so a test sees only the read
		// sound it causes itself.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		BrabevoMedia.mediaPlayer = null;
	}

	@Test
	public void settingsArePreviewedThenAppliedThenCompleted() {
		AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi starts off so that the tagged Wi-Fi setting can be seen turning it on.
		wm.setWifiEnabled(false);
		TagFoundActivity found = read(pattern(2, "0-0-0", 3, "0", 7, "0", 13, "0", 14, "30", 28, "0", 27, "http://example.com/nfc"));
		for (int id : new int[] { R.id.volume_lay, R.id.wifi_lay, R.id.airplain_lay, R.id.tethering_lay, R.id.timer_lay,
				R.id.bluetooth_lay })
			assertTrue(found.findViewById(id).isShown());
		// Reading the tag only previews the settings; the ringer is unchanged until the settings
		// button is pressed.
		assertEquals(AudioManager.RINGER_MODE_NORMAL, am.getRingerMode());
		// Taken just before the press: the timer function with "30" must schedule its alarm near
		// now plus 30000 ms, within 2 s.
		long now = System.currentTimeMillis();
		found.findViewById(R.id.fts_settei_bt).performClick();
		idle();
		assertEquals(AudioManager.RINGER_MODE_SILENT, am.getRingerMode());
		assertTrue(wm.isWifiEnabled());
		// Called directly with "1", wifiSet turns Wi-Fi off again and still reports a result.
		assertTrue(new BrabevoAction(app).wifiSet("1").isActionResult()); // the direct form reports its change too
		assertFalse(wm.isWifiEnabled());
		assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0));
		// The airplane setting is broadcast as well as written to the system settings.
		assertEquals("android.intent.action.AIRPLANE_MODE", shadowOf(app).getBroadcastIntents().get(0).getAction());
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		List<Intent> started = started();
		// Tether settings start first, then the completed screen, then the page; nothing else is
		// started.
		assertEquals("com.android.settings.TetherSettings", started.get(0).getComponent().getClassName());
		assertEquals(CompleteActivity.class.getName(), started.get(1).getComponent().getClassName());
		// the page opens once, after the settings have all reported
		assertEquals("http://example.com/nfc", started.get(2).getDataString());
		assertEquals(3, started.size());
		assertTrue(found.isFinishing());
		// now silent: the completed screen vibrates and says nothing
		Activity done = Robolectric.buildActivity(CompleteActivity.class, started.get(1)).setup().get();
		// The main looper runs one second ahead so the completed screen's delayed work runs: it
		// vibrates {500, 100} and finishes.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertArrayEquals(new long[] { 500, 100 }, shadowOf(vibrator(done)).getPattern());
		assertNull(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
		assertTrue(done.isFinishing());

		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Firing the timer's alarm starts TimeUpActivity, which shows t157 and vibrates with
		// repeat index 0.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertEquals(now + 30000, alarm.triggerAtTime, 2000);
		shadowOf(alarms).fireAlarm(alarm);
		Intent timeUp = shadowOf(app).getNextStartedActivity();
		Activity up = Robolectric.buildActivity(TimeUpActivity.class, timeUp).setup().get();
		assertEquals(app.getString(R.string.t157), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(0, shadowOf(vibrator(up)).getRepeat());
	}

	@Test
	public void wifiConnectJoinsTheTaggedNetworkWhenTheDeviceLiesFaceDown() {
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// One WPA2 network named "home" is in the scan results, and the connection info reports
		// "home", so joining appears to succeed.
		ScanResult ap = new ScanResult();
		ap.SSID = "home";
		ap.capabilities = "[WPA2-PSK-CCMP][ESS]";
		shadowOf(wm).setScanResults(Collections.singletonList(ap));
		WifiInfo joined = ShadowWifiInfo.newInstance();
		shadowOf(joined).setSSID("home");
		shadowOf(wm).setConnectionInfo(joined);
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accel);

		// The tag text is function 3 with the SSID and the password encoded by DecEnc.encString.
		TagFoundActivity found = read(pattern(3, "3\"home\"" + DecEnc.encString("secret pass")));
		assertTrue(((TextView) found.findViewById(R.id.info_wifi_body_tv)).getText().toString()
				.contains("home"));
		// Ten accelerometer readings with z at -9.8 m/s², gravity pointing out of the screen's
		// back, so the device lies face down.
		for (int i = 0; i < 10; i++)
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] { 0, 0, -9.8f }).build());
		idle();
		int netId = shadowOf(wm).getLastEnabledNetwork().first;
		// The joined network's configuration holds the password in quotes, as WifiConfiguration
		// expects for a WPA key.
		assertEquals("\"secret pass\"", shadowOf(wm).getWifiConfiguration(netId).preSharedKey);
		assertEquals(CompleteActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void actionFunctionsStartTheirAppsAtOnce() {
		// Map tag text: the encoded place name, then latitude and longitude, joined by '-'.
		String map = Util.encodeField("Tokyo Tower") + "-35.6586-139.7454";
		// Minutes since the epoch; GregorianCalendar months start at 0, matching the begin fields
		// in row 5's tag text.
		String begin = String.valueOf(new GregorianCalendar(2025, 0, 2, 18, 30).getTimeInMillis() / 60000);
		Object[][] rows = { // id, tag; action, data; an extra and its value
				{ 27, "http://example.com/a", Intent.ACTION_VIEW, "http://example.com/a", null, null },
				{ 4, "brabevo", Intent.ACTION_VIEW, "http://twitter.com/brabevo", null, null },
				{ 16, "brabevo.fb", Intent.ACTION_VIEW, "http://facebook.com/brabevo.fb", null, null },
				{ 25, "abc123", Intent.ACTION_VIEW, "http://www.youtube.com/watch?v=abc123", null, null },
				{ 29, map, Intent.ACTION_VIEW, "http://maps.google.co.jp/maps?q=Tokyo Tower&ll=35.6586,139.7454", null, null },
				{ 6, "0312345678-" + Util.kaigyoConverter("See you 3-4\npm"), Intent.ACTION_VIEW, null, "sms_body", "See you 3-4\npm" },
				{ 15, "a@example.com\"0\"0\"Hi\"0", Intent.ACTION_SEND, null, Intent.EXTRA_SUBJECT, "Hi" },
				{ 5, "Party-20250102-1830-20250102-2000-" + Util.encodeField("") + "-Bring", Intent.ACTION_INSERT,
						CalendarContract.Events.CONTENT_URI.toString(), CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin },
				{ 11, "7-30", AlarmClock.ACTION_SET_ALARM, null, AlarmClock.EXTRA_HOUR, "7" },
				{ 22, "com.example.gone", Intent.ACTION_VIEW, "market://details?id=com.example.gone", null, null } };
		// Each row is read from a new tag, and its first started intent must carry the expected
		// action, data and one extra.
		for (Object[] row : rows) {
			TagFoundActivity found = read(pattern(row[0], row[1]));
			Intent it = shadowOf(app).getNextStartedActivity();
			assertEquals(row[2], it.getAction());
			assertEquals(row[3], it.getDataString());
			if (row[4] != null) {
				Object extra = it.getExtras().get((String) row[4]);
				// the begin time to the minute: the code keeps the seconds of the moment it runs
				assertEquals(row[5], String.valueOf(extra instanceof Long ? (Long) extra / 60000 : extra));
			}
			assertTrue(found.isFinishing());
		}
		// With an app that has a launcher entry installed, function 22 starts that app's component
		// instead of the store page used above for a missing package.
		ComponentName clock = new ComponentName("com.example.clock", "com.example.clock.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(clock);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(clock, launcher);
		read(pattern(22, "com.example.clock"));
		assertEquals(clock, shadowOf(app).getNextStartedActivity().getComponent());
	}

	@Test
	public void closeSkipsTheSettingsAndACallIsConfirmedFirst() {
		AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// A call function means nothing starts on read; the close button skips the volume setting
		// and still goes on to the call.
		TagFoundActivity found = read(pattern(2, "0-0-1", 8, "0312345678"));
		assertNull(shadowOf(app).getNextStartedActivity());
		found.findViewById(R.id.fts_close_bt).performClick();
		idle();
		assertEquals(AudioManager.RINGER_MODE_NORMAL, am.getRingerMode());
		Intent confirm = shadowOf(app).getNextStartedActivity();
		assertEquals(CallConfirmActivity.class.getName(), confirm.getComponent().getClassName());
		// Only the confirmation screen starts; the call itself waits for the user's answer.
		assertNull(shadowOf(app).getNextStartedActivity());
		Robolectric.buildActivity(CallConfirmActivity.class, confirm).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation's message begins with the number to be called.
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("0312345678"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0312345678", call.getDataString());
	}

	@Test
	public void textIsShownOnceAndSpoken() {
		// The newline is converted for the tag, and the shown text must have it back; function
		// 24's text is started as speech.
		read(pattern(1, Util.kaigyoConverter("Hello\nworld"), 24, "Good morning"));
		List<Intent> started = started();
		assertEquals(2, started.size());
		Robolectric.buildActivity(ShowTextActivity.class, started.get(0)).setup();
		assertEquals("Hello\nworld", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The US locale is made available so the speech screen's language check passes.
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		Activity speech = Robolectric.buildActivity(SpeechTextActivity.class, started.get(1)).setup().get();
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS); // the engine is up
		idle();
		assertEquals("Good morning", tts.getLastSpokenText());
		assertTrue(speech.isFinishing());
	}

	@Test
	public void wallpaperAndRingtoneAreDownloadedThenSet() throws Exception {
		// Port 0 lets the system pick a free port, read back for the URLs below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8 by 6 PNG: the width of 8 identifies it when it comes back as the wallpaper.
		Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		serve(server, "/wp.png", "image/png", png.toByteArray());
		// A ten-byte body beginning with an ID3 header is enough for the ringtone step.
		serve(server, "/rt.mp3", "audio/mpeg", new byte[] { 'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0 });
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		// The media store authority goes to FakeMediaStore, which records the downloaded
		// ringtone's path.
		Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
		try {
			TagFoundActivity found = read(pattern(10, base + "/wp.png"));
			ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = cm.getActiveNetworkInfo();
			// Without an active network the download button only shows t227; the network is
			// restored before the second press.
			shadowOf(cm).setActiveNetworkInfo(null);
			found.findViewById(R.id.wp_dl_bt).performClick();
			assertEquals(app.getString(R.string.t227), ShadowToast.getTextOfLatestToast());
			shadowOf(cm).setActiveNetworkInfo(network);
			found.findViewById(R.id.wp_dl_bt).performClick();
			idle();
			found.findViewById(R.id.fts_settei_bt).performClick();
			assertEquals(8, shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());

			found = read(pattern(12, base + "/rt.mp3"));
			// Pressing settings before the ringtone has been downloaded gives t321 and sets
			// nothing.
			found.findViewById(R.id.fts_settei_bt).performClick();
			assertEquals(app.getString(R.string.t321), ShadowToast.getTextOfLatestToast());
			found.findViewById(R.id.rt_dl_bt).performClick();
			idle();
			found.findViewById(R.id.fts_settei_bt).performClick();
			assertEquals(app.getString(R.string.tag_info27), ShadowToast.getTextOfLatestToast());
			// row 2 of the media store: the wallpaper image took row 1
			assertEquals("content://media/external/audio/media/2",
					Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
		} finally {
			// Stopped with no delay even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void schemeLinksSwitchBluetoothOrOpenLocationSettings() {
		Activity bt = scheme("brabevo://bluetooth?action=on");
		assertTrue(bt.findViewById(R.id.bluetooth_lay).isShown());
		// The scheme screen enables foreground dispatch, so a tag read while it is open goes to
		// it.
		assertSame(bt, shadowOf(NfcAdapter.getDefaultAdapter(app)).getEnabledActivity()); // tags read now go to GetUri
		bt.findViewById(R.id.fts_settei_bt).performClick();
		idle();
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertEquals(CompleteActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		Activity gps = scheme("brabevo://gps");
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		assertTrue(gps.isFinishing());
		// Without NFC hardware the gps link must still open the location settings; the screen is
		// also paused to run its pause path.
		ShadowNfcAdapter.setNfcHardwareExists(false); // without NFC the link works the same
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("brabevo://gps"));
		Robolectric.buildActivity(TagFoundBySchemeActivity.class, link).setup().pause();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void aTagReadOnTheScreenGoesThroughGetUri() {
		TagFoundActivity found = read(pattern(2, "0-1-1"));
		NfcAdapter nfc = NfcAdapter.getDefaultAdapter(app);
		assertSame(found, shadowOf(nfc).getEnabledActivity());
		// The template intent from the foreground-dispatch PendingIntent, copied for each
		// simulated tag below.
		Intent dispatch = shadowOf(shadowOf(nfc).getIntent()).getSavedIntent();
		InMemoryTag uriTag = InMemoryTag.create(new byte[] { 9, 9 })
				.setMessage(new NdefMessage(NdefRecord.createUri("brabevo://bluetooth?action=toggle")));
		Intent next = new Intent(dispatch);
		// fillIn copies the tag intent's action and extras into the copy, as the system fills in a
		// dispatched tag.
		next.fillIn(uriTag.intent(NfcAdapter.ACTION_NDEF_DISCOVERED), 0);
		Robolectric.buildActivity(GetUri.class, next).setup();
		// GetUri keeps the URI read from the tag in TempData.readData and hands it to the scheme
		// screen.
		assertEquals("brabevo://bluetooth?action=toggle", TempData.readData);
		Intent handed = shadowOf(app).getNextStartedActivity();
		assertEquals(TagFoundBySchemeActivity.class.getName(), handed.getComponent().getClassName());
		assertEquals("brabevo://bluetooth?action=toggle", handed.getDataString());

		next = new Intent(dispatch);
		// A pattern tag read through the same dispatch goes to TagFoundActivity, which then opens
		// the tagged page.
		next.fillIn(pattern(27, "http://example.com/b").intent(NfcAdapter.ACTION_NDEF_DISCOVERED), 0);
		Robolectric.buildActivity(GetUri.class, next).setup();
		handed = shadowOf(app).getNextStartedActivity();
		Robolectric.buildActivity(TagFoundActivity.class, handed).setup();
		assertEquals("http://example.com/b", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void readSoundObeysTheSoundSetting() {
		read(pattern(2, "0-1-1"));
		// A read plays the decide1 sound from the app's raw resources.
		assertEquals(DataSource.toDataSource("android.resource://jp.brabevo/" + R.raw.decide1),
				shadowOf(BrabevoMedia.mediaPlayer).getDataSource());
		BrabevoMedia.mediaPlayer = null;
		// With SOUND_SETTING "1" the read creates no media player.
		Util.setPreferenceString(app, "SOUND_SETTING", "1");
		read(pattern(2, "0-1-1"));
		assertNull(BrabevoMedia.mediaPlayer);
	}

	@Test
	public void privateTagRunsThePatternStoredForItElseSaysNoData() {
		// Empty text: a private-mode tag with no pattern stored for it, so reading it shows info14
		// and opens the home screen.
		InMemoryTag priv = written("");
		read(priv);
		assertEquals(app.getString(R.string.info14), ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		StringBuilder uid = new StringBuilder();
		// The tag id in lowercase two-digit hex, the form the private patterns are keyed by.
		for (byte b : priv.tag().getId())
			uid.append(String.format("%02x", b));
		SQLiteDatabase db = new DataBaseHelper(app).getWritableDatabase();
		new Dao(db).insertPrivateModePattern(uid.toString(), encoded(27, "http://example.com/p"));
		db.close();
		// The handle is already closed, so these queries fail and give null and false instead of
		// throwing.
		assertNull(new Dao(db).getPrivatePattern(uid.toString())); // a failed query gives nothing, no crash
		assertFalse(new Dao(db).checkPrivateModeDataExist(uid.toString()));
		// The second read opens its own database and finds the pattern stored for the tag's id.
		read(priv);
		assertEquals("http://example.com/p", shadowOf(app).getNextStartedActivity().getDataString());
	}

	// ---- helpers ----

	private static Vibrator vibrator(Context c) {
		return (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/** Saves a pattern of (function id, tag string) pairs and writes it as TagWriteActivity does. */
	private InMemoryTag pattern(Object... idTag) {
		return written(encoded(idTag));
	}

	/** The pattern's tag text, as TagWriteActivity has it encoded. */
	private String encoded(Object... idTag) {
		SQLiteDatabase db = new DataBaseHelper(app).getWritableDatabase();
		Dao dao = new Dao(db);
		// Each call adds a new pattern under the next free id, so patterns from different calls
		// never mix.
		int id = dao.selectNewTagId();
		dao.insertPattern(id, "p" + id, 0);
		// Arguments come in pairs of function id and string; the same string is stored as both the
		// parameter and the tag text.
		for (int i = 0; i < idTag.length; i += 2) {
			PatternForm f = new PatternForm();
			f.setPatternId(id);
			f.setPatternDetailId((Integer) idTag[i]);
			f.setPatternDetailParam((String) idTag[i + 1]);
			f.setPatternDetailTag((String) idTag[i + 1]);
			dao.insertPatternDetail(f);
		}
		db.close();
		return new TagMessageDecEnc().encodeTagMessage(id, app, false);
	}

	private InMemoryTag written(String text) {
		byte[] payload = new TagMessageDecEnc().encryption(text.getBytes(StandardCharsets.UTF_8), 1);
		// A MIME record of the app's type with an empty record id, followed by the application
		// record unless the text is empty.
		NdefRecord mime = new NdefRecord(NdefRecord.TNF_MIME_MEDIA, Define.MIME_NAME.getBytes(StandardCharsets.US_ASCII),
				new byte[0], payload);
		// a private-mode tag holds an empty text and no application record
		return InMemoryTag.create(new byte[] { 4, 0x52, (byte) ++tagNo }).setMessage(text.isEmpty() ? new NdefMessage(mime)
				: new NdefMessage(mime, NdefRecord.createApplicationRecord(app.getPackageName())));
	}

	/** The tap: the intent Android dispatches, to the activity the manifest picks for it. */
	private TagFoundActivity read(InMemoryTag tag) {
		// The type is set so that resolution matches the manifest's MIME filter; the assertion
		// checks that the filter picks TagFoundActivity.
		Intent intent = tag.intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType(Define.MIME_NAME);
		assertEquals(TagFoundActivity.class.getName(),
				app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		return Robolectric.buildActivity(TagFoundActivity.class, intent).setup().get();
	}

	private Activity scheme(String uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		assertEquals(TagFoundBySchemeActivity.class.getName(),
				app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		return Robolectric.buildActivity(TagFoundBySchemeActivity.class, intent).setup().get();
	}

	/** Every activity started since the last call, oldest first. */
	private List<Intent> started() {
		List<Intent> all = new ArrayList<Intent>();
		// Robolectric hands back started intents newest first, so each one goes to the front to
		// leave the list oldest first.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;)
			all.add(0, i);
		return all;
	}

	private static void serve(HttpServer server, String path, String type, byte[] body) {
		server.createContext(path, ex -> {
			ex.getResponseHeaders().set("Content-Type", type);
			// Status 200 with the exact body length, then the body; closing the stream ends the
			// exchange.
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
	}

	/** MediaStore's audio table, as far as the ringtone step uses it: rows by file path. */
	public static class FakeMediaStore extends ContentProvider {
		/**
		 * A row's id is its index in this list plus one.
		 */
		private final List<String> paths = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
			// The first insert returns id 1, the second id 2, which is why the ringtone after the
			// wallpaper image ends in /2.
			return ContentUris.withAppendedId(uri, paths.size());
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA });
			// args[0] is the path being looked up; an unknown path gives index -1, so id 0 and an
			// empty cursor.
			int id = paths.indexOf(args[0]) + 1;
			if (id > 0)
				c.addRow(new Object[] { id, args[0] });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "audio/mpeg";
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}
	}
}
