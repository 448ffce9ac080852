package jp.brabevo;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.os.Environment;
import android.view.Window;
import android.view.WindowManager;

import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Shared helpers.
 */
public class Util {

	/**
	 * kaigyoConverter writes each line break as U+2028 (LINE SEPARATOR). It holds none of the
	 * characters records are split on ("\n", "\t", "-", "\"", "/"), and the encoder leaves it
	 * alone, so encoding twice gives the same text.
	 */
	private static final String KAIGYO_MARK = "\u2028";
	/** encodeField writes "-" as the private-use character U+E000. */
	private static final String HYPHEN_MARK = "\uE000";
	/** encodeField writes an empty field as the private-use character U+E001. */
	private static final String EMPTY_MARK = "\uE001";
	/**
	 * Both encoders write a tab as the private-use character U+E002: the tag payload is split on
	 * tabs (TagMessageDecEnc.decodeTagMessage).
	 */
	private static final String TAB_MARK = "\uE002";

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Charset ASCII = Charset.forName("US-ASCII");

	/** Settings modes (FunctionForm.getSettingsMode): started when the tag is read. */
	private static final int SM_ACTION = 10;
	/** A setting applied in the background after the read screen's preview. */
	private static final int SM_SETTING = 20;
	/** A file downloaded on the read screen before it is applied. */
	private static final int SM_DOWNLOAD = 30;

	/**
	 * The functions the create-tag screen offers, one row each:
	 * {function id, name, help, icon, mode (1: opens another app's screen), settings mode}.
	 * Only ids CreateTagAction.createDlg has an editor for. The list follows Define.FUNCTIONS.
	 */
	private static final int[][] FUNCTIONS = {
		{Define.FUNC_ID_TEXT, R.string.t172, R.string.util_help_text, R.drawable.text_off, 0, SM_ACTION},
		{Define.FUNC_ID_VOL, R.string.util_fn_volume, R.string.util_help_volume, R.drawable.volume_off, 0, SM_SETTING},
		{Define.FUNC_ID_WIFI, R.string.t188, R.string.util_help_wifi, R.drawable.wifi_off, 0, SM_SETTING},
		{Define.FUNC_ID_TWITTER, R.string.t46, R.string.util_help_twitter, R.drawable.twitter_off, 1, SM_ACTION},
		{Define.FUNC_ID_CALENDER, R.string.t92, R.string.util_help_calendar, R.drawable.schedule_off, 1, SM_ACTION},
		{Define.FUNC_ID_SMS, R.string.t48, R.string.util_help_sms, R.drawable.sms_off, 1, SM_ACTION},
		{Define.FUNC_ID_AIRPLAIN, R.string.util_fn_airplane, R.string.util_help_airplane, R.drawable.airplane_off, 0, SM_SETTING},
		{Define.FUNC_ID_CALL, R.string.t49, R.string.util_help_call, R.drawable.call_off, 1, SM_ACTION},
		{Define.FUNC_ID_PHONE_DILECTORY, R.string.util_fn_phone_book, R.string.util_help_phone_book, R.drawable.contact_off, 1, SM_ACTION},
		{Define.FUNC_ID_WALL_PAPER, R.string.util_fn_wallpaper, R.string.util_help_wallpaper, R.drawable.wallpaper_off, 0, SM_DOWNLOAD},
		// The alarm is set without showing the clock app (EXTRA_SKIP_UI).
		{Define.FUNC_ID_ALARM, R.string.util_fn_alarm, R.string.util_help_alarm, R.drawable.alarm_off, 0, SM_ACTION},
		{Define.FUNC_ID_RINGTONE, R.string.util_fn_ringtone, R.string.util_help_ringtone, R.drawable.ringtone_off, 0, SM_DOWNLOAD},
		{Define.FUNC_ID_TETHERING, R.string.util_fn_tethering, R.string.util_help_tethering, R.drawable.tethering_off, 0, SM_SETTING},
		{Define.FUNC_ID_TIMER, R.string.t155, R.string.util_help_timer, R.drawable.timer_off, 0, SM_SETTING},
		{Define.FUNC_ID_MAIL_SEND, R.string.t113, R.string.util_help_mail, R.drawable.mail_off, 1, SM_ACTION},
		{Define.FUNC_ID_FACEBOOK, R.string.t47, R.string.util_help_facebook, R.drawable.facebook_off, 1, SM_ACTION},
		{Define.FUNC_ID_LINKEDIN, R.string.util_fn_linkedin, R.string.util_help_linkedin, R.drawable.linkedin_off, 1, SM_ACTION},
		{Define.FUNC_ID_FOURSQUARE, R.string.util_fn_foursquare, R.string.util_help_foursquare, R.drawable.foursquare_off, 1, SM_ACTION},
		{Define.FUNC_ID_CALL_APPS, R.string.t56, R.string.util_help_app, R.drawable.app_off, 1, SM_ACTION},
		// SpeechTextActivity speaks without a screen of its own.
		{Define.FUNC_ID_TTS, R.string.util_fn_tts, R.string.util_help_tts, R.drawable.tts_off, 0, SM_ACTION},
		{Define.FUNC_ID_YOUTUBE, R.string.util_fn_youtube, R.string.util_help_youtube, R.drawable.youtube_off, 1, SM_ACTION},
		{Define.FUNC_ID_WEB, R.string.t114, R.string.util_help_web, R.drawable.browser_off, 1, SM_ACTION},
		{Define.FUNC_ID_BLUETOOTH, R.string.t171, R.string.util_help_bluetooth, R.drawable.bluetooth_off, 0, SM_SETTING},
		{Define.FUNC_ID_MAP, R.string.t58, R.string.util_help_map, R.drawable.map_off, 1, SM_ACTION},
	};

	/**
	 * The basic kinds, one row each: {basic id, name, help, icon}. Names and icons as in
	 * BasicTagHistoryActivity. Wi-Fi (7) is left out: BasicTagAction.createDlg has no case for it.
	 */
	private static final int[][] BASICS = {
		{Define.BASIC_ID_CALL, R.string.t49, R.string.util_help_call, R.drawable.call_off},
		{Define.BASIC_ID_MAIL, R.string.t113, R.string.util_help_mail, R.drawable.mail_off},
		{Define.BASIC_ID_URL, R.string.t114, R.string.util_help_web, R.drawable.browser_off},
		{Define.BASIC_ID_TWITTER, R.string.t46, R.string.util_help_twitter, R.drawable.twitter_off},
		{Define.BASIC_ID_FACEBOOK, R.string.t47, R.string.util_help_facebook, R.drawable.facebook_off},
		{Define.BASIC_ID_SMS, R.string.t48, R.string.util_help_sms, R.drawable.sms_off},
		{Define.BASIC_ID_BLUETOOTH, R.string.t171, R.string.util_help_bt_pair, R.drawable.bluetooth_off},
		{Define.BASIC_ID_SMART_POSTER, R.string.menu_sp, R.string.util_help_sp, R.drawable.sp_off},
		{Define.BASIC_ID_URI, R.string.t189, R.string.util_help_uri, R.drawable.uri_off},
		{Define.BASIC_ID_APP, R.string.t56, R.string.util_help_app, R.drawable.app_off},
		{Define.BASIC_ID_MAP, R.string.t58, R.string.util_help_map, R.drawable.map_off},
		{Define.BASIC_ID_ADDRESS, R.string.t217, R.string.util_help_contact, R.drawable.contact_off},
		{Define.BASIC_ID_CALENDER, R.string.t92, R.string.util_help_calendar, R.drawable.schedule_off},
		{Define.BASIC_ID_MAP_NAVI, R.string.t300, R.string.util_help_navi, R.drawable.navi_off},
	};

	/** Trims the ends and removes every full-width space (U+3000). */
	public static String triming(String s) {
		return s.trim().replace("\u3000", "");
	}

	/**
	 * Replaces line breaks and tabs with markers, so the text fits a record split on "\n" or "\t".
	 */
	public static String kaigyoConverter(String s) {
		return s.replace("\n", KAIGYO_MARK).replace("\t", TAB_MARK);
	}

	/** Restores the line breaks and tabs written by kaigyoConverter. */
	public static String kaigyoConverter2(String s) {
		return s.replace(KAIGYO_MARK, "\n").replace(TAB_MARK, "\t");
	}

	/**
	 * Encodes one field of a "-" joined record: "-" and tabs become markers and "" a placeholder,
	 * so the result never holds "-" or a tab and is never empty (split drops trailing empty parts).
	 */
	public static String encodeField(String s) {
		if ("".equals(s)) {
			return EMPTY_MARK;
		}
		return s.replace("-", HYPHEN_MARK).replace("\t", TAB_MARK);
	}

	/** Decodes a field written by encodeField; the placeholder gives "". */
	public static String decodeField(String s) {
		if (EMPTY_MARK.equals(s)) {
			return "";
		}
		return s.replace(HYPHEN_MARK, "-").replace(TAB_MARK, "\t");
	}

	/**
	 * Byte size of the NDEF message BasicTagWriteActivity.makeNdefMessage writes for this basic
	 * kind, as digits. "" (nothing entered) gives "0".
	 */
	public static String getNdefTextByteCnt(String text, int basicId) {
		if ("".equals(text)) {
			return "0";
		}
		NdefRecord rec;
		if (basicId == Define.BASIC_ID_ADDRESS) {
			rec = new NdefRecord(NdefRecord.TNF_MIME_MEDIA, "text/x-vCard".getBytes(ASCII),
					new byte[0], text.getBytes());
		} else if (basicId == Define.BASIC_ID_CALENDER) {
			// The writer puts 0x00 before the UTF-8 text.
			byte[] textBytes = text.getBytes(UTF8);
			byte[] payload = new byte[textBytes.length + 1];
			System.arraycopy(textBytes, 0, payload, 1, textBytes.length);
			rec = new NdefRecord(NdefRecord.TNF_MIME_MEDIA, "text/x-vCalendar".getBytes(ASCII),
					new byte[0], payload);
		} else if (basicId == Define.BASIC_ID_APP) {
			// An app is written as a single Android Application Record holding the package name.
			rec = new NdefRecord(NdefRecord.TNF_EXTERNAL_TYPE, "android.com:pkg".getBytes(ASCII),
					new byte[0], text.getBytes(ASCII));
		} else {
			rec = NdefRecord.createUri(text);
		}
		return Integer.toString(new NdefMessage(new NdefRecord[] { rec }).toByteArray().length);
	}

	/**
	 * Byte size of the smart-poster message createSmartPoster builds, as digits. An empty URI
	 * gives "0".
	 */
	public static String getNdefTextByteCntSP(String title, String uri, int actionRadioId) {
		if ("".equals(uri)) {
			return "0";
		}
		return Integer.toString(createSmartPoster(title, uri, actionRadioId).toByteArray().length);
	}

	/**
	 * The smart-poster message: one well-known "Sp" record whose payload is a message of a URI
	 * record, a "T" title record (language "en", UTF-8) and, when an action is chosen, an "act"
	 * record. R.id.at_1, at_2 and at_3 give the actions 0 (do), 1 (save) and 2 (open for
	 * editing); at_4 or no choice (-1) gives no "act" record.
	 */
	public static NdefMessage createSmartPoster(String title, String uri, int actionRadioId) {
		byte[] lang = "en".getBytes(ASCII);
		byte[] titleBytes = title.getBytes(UTF8);
		// Status byte: bit 7 clear for UTF-8, then the language code length.
		byte[] textPayload = new byte[1 + lang.length + titleBytes.length];
		textPayload[0] = (byte) lang.length;
		System.arraycopy(lang, 0, textPayload, 1, lang.length);
		System.arraycopy(titleBytes, 0, textPayload, 1 + lang.length, titleBytes.length);

		List<NdefRecord> records = new ArrayList<NdefRecord>();
		records.add(NdefRecord.createUri(uri));
		records.add(new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0],
				textPayload));

		int act = -1;
		if (actionRadioId == R.id.at_1) {
			act = 0;
		} else if (actionRadioId == R.id.at_2) {
			act = 1;
		} else if (actionRadioId == R.id.at_3) {
			act = 2;
		}
		if (act != -1) {
			records.add(new NdefRecord(NdefRecord.TNF_WELL_KNOWN, "act".getBytes(ASCII),
					new byte[0], new byte[] { (byte) act }));
		}

		NdefMessage inner = new NdefMessage(records.toArray(new NdefRecord[records.size()]));
		NdefRecord sp = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_SMART_POSTER,
				new byte[0], inner.toByteArray());
		return new NdefMessage(new NdefRecord[] { sp });
	}

	/** True when there is a connected active network. */
	public static boolean networkCheck(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Download folder for ringtones, ending with "/". */
	public static String getRingtoneSdPath() {
		return Environment.getExternalStorageDirectory() + "/brabevo/ringtone/";
	}

	/** Removes hyphens, spaces, brackets and dots from a phone number, e.g. "(03) 1234-5678". */
	public static String repPhoneNum(String num) {
		return num.replaceAll("[-\\s().\u3000]", "");
	}

	/** Puts "http://" in front of the URL, replacing an http:// or https:// already there. */
	public static String complementUrlHttp(String url) {
		return "http://" + url.replaceFirst("(?i)^https?://", "");
	}

	/** Puts "https://" in front of the URL, replacing an http:// or https:// already there. */
	public static String complementUrlHttps(String url) {
		return "https://" + url.replaceFirst("(?i)^https?://", "");
	}

	public static void setPreferenceString(Context context, String key, String value) {
		SharedPreferences.Editor ed = context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
		ed.putString(key, value);
		ed.commit();
	}

	public static String getPreferenceString(Context context, String key, String def) {
		return context.getSharedPreferences("pref", Context.MODE_PRIVATE).getString(key, def);
	}

	public static void setPreferenceBoolean(Context context, String key, boolean value) {
		SharedPreferences.Editor ed = context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
		ed.putBoolean(key, value);
		ed.commit();
	}

	public static boolean getPreferenceBoolean(Context context, String key, boolean def) {
		return context.getSharedPreferences("pref", Context.MODE_PRIVATE).getBoolean(key, def);
	}

	/** The timer's four digits MMSS as seconds, e.g. "0130" gives "90". */
	public static String minutesToConvertSeconds(String mmss) {
		int min = Integer.parseInt(mmss.substring(0, 2));
		int sec = Integer.parseInt(mmss.substring(2, 4));
		return Integer.toString(min * 60 + sec);
	}

	/** Seconds as the timer's four digits, e.g. "90" gives {"0", "1", "3", "0"}. */
	public static String[] secondsToConvertTime(String sec) {
		int total = Integer.parseInt(sec.trim());
		String mmss = String.format(Locale.US, "%02d%02d", total / 60, total % 60);
		return new String[] { mmss.substring(0, 1), mmss.substring(1, 2), mmss.substring(2, 3),
				mmss.substring(3, 4) };
	}

	/** Seconds as readable text, e.g. "90" gives "1 min 30 sec". */
	public static String secondsToConvertTime2(Context context, String sec) {
		int total = Integer.parseInt(sec.trim());
		int min = total / 60;
		int s = total % 60;
		if (min == 0) {
			return context.getString(R.string.util_time_sec, s);
		}
		if (s == 0) {
			return context.getString(R.string.util_time_min, min);
		}
		return context.getString(R.string.util_time_min_sec, min, s);
	}

	/** True when a location provider (GPS or network) is enabled. */
	public static boolean checkGps(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/** A yyyyMMddHHmmss long as "yyyy/MM/dd HH:mm"; "" when it is not such a date. */
	public static String long2Date(long date) {
		try {
			Date d = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(Long.toString(date));
			return new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).format(d);
		} catch (ParseException e) {
			return "";
		}
	}

	/** The image file decoded at about half the screen width, for a thumbnail. */
	public static Bitmap getResizeBitmap(Context context, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int target = Math.max(1, context.getResources().getDisplayMetrics().widthPixels / 2);
		options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / target);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** The create-tag function list, with no data set yet. */
	public static List<FunctionForm> getFunctionList(Context context) {
		List<FunctionForm> list = new ArrayList<FunctionForm>();
		for (int id : Define.FUNCTIONS) {
			int[] row = functionRow(id);
			if (row == null) {
				continue;
			}
			FunctionForm f = new FunctionForm();
			f.setFuncId(id);
			f.setFuncName(context.getString(row[1]));
			f.setHelp(context.getString(row[2]));
			f.setIconResId(row[3]);
			f.setMode(row[4] == 1);
			f.setSettingsMode(row[5]);
			f.setDataExist(false);
			f.setByteCount("0");
			list.add(f);
		}
		return list;
	}

	/** The basic-tag kinds; funcId is the id BasicTagAction.createDlg takes. */
	public static List<BasicForm> getBasicList(Context context) {
		List<BasicForm> list = new ArrayList<BasicForm>();
		for (int[] row : BASICS) {
			BasicForm f = new BasicForm();
			f.setFuncId(row[0]);
			f.setFuncName(context.getString(row[1]));
			f.setHelp(context.getString(row[2]));
			f.setIconResId(row[3]);
			f.setBasicFlg(true);
			list.add(f);
		}
		return list;
	}

	/**
	 * Browser history URLs. Only reached below API 15; the bookmarks provider is gone from later
	 * versions, so the list is empty.
	 */
	public static List<String> getBrowsHistory(Context context) {
		return new ArrayList<String>();
	}

	/** True when every character may appear in a URL; any prefix of a URL passes. */
	public static boolean validateCheckUrl(String url) {
		return url.matches("[\\w\\.\\-/:\\#\\?\\=\\&\\;\\%\\~\\+]*");
	}

	/** The window's attributes with the width at 90% of the display. */
	public static WindowManager.LayoutParams getWindowLp(Context context, Window window) {
		WindowManager.LayoutParams lp = window.getAttributes();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		wm.getDefaultDisplay().getSize(size);
		lp.width = (int) (size.x * 0.9);
		return lp;
	}

	/**
	 * Data bytes of the chosen functions: each function's tag plus the tab after it in the tag
	 * payload (TagMessageDecEnc.encodeTagMessage). The caller adds the fixed header.
	 */
	public static long getFunctionDataBytes(List<FunctionForm> list) {
		long total = 0;
		for (FunctionForm f : list) {
			if (f.isDataExist()) {
				total += Long.parseLong(f.getByteCount()) + 1;
			}
		}
		return total;
	}

	/** UTF-8 byte length of one function's tag, as digits. */
	public static String getByteCountStr(String tag) {
		return Integer.toString(tag.getBytes(UTF8).length);
	}

	/**
	 * One line for a saved function: its name, then its tag decoded (formats as written by
	 * BaseActivity and the dialogs). The Wi-Fi password is masked.
	 */
	public static String confirmTxt(Context context, int funcId, String tag) {
		int[] row = functionRow(funcId);
		String name = (row == null) ? Integer.toString(funcId) : context.getString(row[1]);
		String t = tag.trim();
		String text;
		String[] p;
		switch (funcId) {
		case Define.FUNC_ID_TEXT:
		case Define.FUNC_ID_TTS:
			text = kaigyoConverter2(t).replace("\n", " ");
			break;
		case Define.FUNC_ID_VOL: // "0-mode-vibe", "1-0-all" or "1-1-alarm-media-ring-call" ("x" = unchanged)
			p = t.split("-");
			if ("0".equals(p[0])) {
				text = context.getString(R.string.fts1) + onOffText(context, p[1]) + " "
						+ context.getString("1".equals(p[2]) ? R.string.fts5 : R.string.fts6);
			} else if ("0".equals(p[1])) {
				text = context.getString(R.string.fts8) + p[2];
			} else {
				int[] labels = { R.string.fts9, R.string.fts10, R.string.fts11, R.string.fts12 };
				text = "";
				for (int i = 0; i < labels.length; i++) {
					if (!"x".equals(p[i + 2])) {
						text += context.getString(labels[i]) + p[i + 2] + " ";
					}
				}
				text = text.trim();
			}
			break;
		case Define.FUNC_ID_WIFI: // "0", "1", "2" or 3"ssid"password (the password is encrypted on the tag)
			p = t.split("\"");
			if ("3".equals(p[0])) {
				text = context.getString(R.string.fts13) + p[1];
				if (p.length == 3) {
					text += " " + context.getString(R.string.fts14) + "*******";
				}
			} else {
				text = onOffText(context, t);
			}
			break;
		case Define.FUNC_ID_CALENDER: // title-startDate-startTime-endDate-endTime-place-description
			p = t.split("-");
			text = (decodeField(p[0]) + " " + p[1] + " " + p[2] + " - " + p[3] + " " + p[4] + " "
					+ decodeField(p[5])).trim();
			break;
		case Define.FUNC_ID_SMS: // number-message
			p = t.split("-", 2);
			text = p[0];
			if (p.length == 2) {
				text += " " + kaigyoConverter2(p[1]).replace("\n", " ");
			}
			break;
		case Define.FUNC_ID_AIRPLAIN: // airplane mode, tethering and Bluetooth: "0" on, "1" off, "2" toggle
		case Define.FUNC_ID_TETHERING:
		case Define.FUNC_ID_BLUETOOTH:
			text = onOffText(context, t);
			break;
		case Define.FUNC_ID_PHONE_DILECTORY: // name/number/mail
			text = t.replace("/", " ");
			break;
		case Define.FUNC_ID_ALARM: // hour-minute
			p = t.split("-");
			text = p[0] + ":" + (p[1].length() == 1 ? "0" + p[1] : p[1]);
			break;
		case Define.FUNC_ID_TIMER: // seconds
			text = secondsToConvertTime2(context, t);
			break;
		case Define.FUNC_ID_MAIL_SEND: // to"cc"bcc"subject"body, with "0" for an empty field
			p = t.split("\"");
			text = p[0];
			if (p.length > 3 && !"0".equals(p[3])) {
				text += " " + p[3];
			}
			break;
		case Define.FUNC_ID_MAP: // keyword-latitude-longitude
			p = t.split("-");
			text = (decodeField(p[0]) + " " + decodeField(p[1]) + " " + decodeField(p[2])).trim();
			break;
		default: // the value itself: an ID, number, URL or package name
			text = t;
			break;
		}
		return name + ": " + text;
	}

	/*
	 * Combination rules, checked before a function's editor opens (CreateTagAction.createDlg).
	 * When a tag is read, TagFoundActivity previews the settings and downloads, then runIntentActions
	 * starts the other functions one after another, in function-id order.
	 * - Wallpaper (10) and ringtone (12) must be downloaded on that read screen first; closing it
	 *   drops the functions queued behind them. So each shares a tag only with settings
	 *   (settings mode 20): checkWallPaper (info17), checkRingtone (info22).
	 * - Text (1) is shown in its own dialog; an app opened at the same time covers it. So text does
	 *   not share a tag with functions that open another app (mode true): checkText (info9).
	 * - Each app opened covers the one before, so a tag holds at most one function that opens
	 *   another app: checkKumiawase (info7).
	 * Re-editing a function that already holds data is always allowed.
	 */

	public static boolean checkWallPaper(List<FunctionForm> list, int funcId) {
		return checkExclusive(list, funcId, Define.FUNC_ID_WALL_PAPER, false);
	}

	public static boolean checkRingtone(List<FunctionForm> list, int funcId) {
		return checkExclusive(list, funcId, Define.FUNC_ID_RINGTONE, false);
	}

	public static boolean checkText(List<FunctionForm> list, int funcId) {
		return checkExclusive(list, funcId, Define.FUNC_ID_TEXT, true);
	}

	public static boolean checkKumiawase(List<FunctionForm> list, int funcId) {
		FunctionForm target = findFunction(list, funcId);
		if (target.isDataExist() || !target.isMode()) {
			return true;
		}
		for (FunctionForm f : list) {
			if (f.getFuncId() != funcId && f.isDataExist() && f.isMode()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * False when funcId and another function holding data would put ruleId together with a
	 * function it does not mix with: one that opens an app (appsOnly) or else any non-setting.
	 */
	private static boolean checkExclusive(List<FunctionForm> list, int funcId, int ruleId,
			boolean appsOnly) {
		FunctionForm target = findFunction(list, funcId);
		if (target.isDataExist()) {
			return true;
		}
		for (FunctionForm f : list) {
			if (f.getFuncId() == funcId || !f.isDataExist()) {
				continue;
			}
			if (funcId == ruleId && conflicts(f, appsOnly)) {
				return false;
			}
			if (f.getFuncId() == ruleId && conflicts(target, appsOnly)) {
				return false;
			}
		}
		return true;
	}

	private static boolean conflicts(FunctionForm f, boolean appsOnly) {
		return appsOnly ? f.isMode() : f.getSettingsMode() != SM_SETTING;
	}

	private static FunctionForm findFunction(List<FunctionForm> list, int funcId) {
		for (FunctionForm f : list) {
			if (f.getFuncId() == funcId) {
				return f;
			}
		}
		return null;
	}

	private static int[] functionRow(int funcId) {
		for (int[] row : FUNCTIONS) {
			if (row[0] == funcId) {
				return row;
			}
		}
		return null;
	}

	/** ON (fts2), OFF (fts3) or toggle for "0", "1" or "2". */
	private static String onOffText(Context context, String v) {
		if ("0".equals(v)) {
			return context.getString(R.string.fts2);
		} else if ("1".equals(v)) {
			return context.getString(R.string.fts3);
		} else if ("2".equals(v)) {
			return context.getString(R.string.util_toggle);
		}
		return "";
	}
}
