/*
 * Turns a hyphen- or quote-delimited content string into a device action: setting an alarm,
 * opening web, map, social or video pages, launching an app or its store page, composing SMS or
 * mail, changing Wi-Fi, adding a calendar event, or setting a wallpaper. Each public method splits
 * its own content format and fires an Intent through the Context given to the constructor. The SMS
 * and Wi-Fi methods return a BrabevoActionResult tagged with a Define id; the others return
 * nothing. Wallpaper setting first looks for one of the crop apps listed in apps and otherwise
 * decodes the image itself.
 */
package jp.brabevo;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.AuthAlgorithm;
import android.net.wifi.WifiConfiguration.GroupCipher;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiConfiguration.PairwiseCipher;
import android.net.wifi.WifiConfiguration.Protocol;
import android.net.wifi.WifiManager;
import android.provider.AlarmClock;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

public class BrabevoAction {

	private Context context;

	/**
	 * Package names of the crop apps tried for wallpaper; index i pairs with the activity class at
	 * clss[i], and checkTrimingApp returns that index.
	 */
	private String apps[] = { "com.android.gallery", "com.cooliris.media",
			"com.google.android.gallery3d" };

	private String clss[] = { "com.android.camera.CropImage",
			"com.cooliris.media.CropImage",
			"com.android.gallery3d.app.CropImage" };

	public BrabevoAction(Context context) {
		this.context = context;
	}

	/* アラームのセットを行う */
	public void setAlarmApp(String content) {
		// Expects hour-minute such as "7-30": alm[0] becomes EXTRA_HOUR 7 and alm[1] EXTRA_MINUTES
		// 30; a missing part or non-numeric text throws before any Intent is sent.
		String[] alm = content.split("-");
		// EXTRA_SKIP_UI asks the clock app to set the alarm without showing its own screen.
		Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM)
				.putExtra(AlarmClock.EXTRA_HOUR, Integer.valueOf(alm[0]))
				.putExtra(AlarmClock.EXTRA_MINUTES, Integer.valueOf(alm[1]))
				.putExtra(AlarmClock.EXTRA_MESSAGE, "set by Brabevo")
				.putExtra(AlarmClock.EXTRA_SKIP_UI, true);
		context.startActivity(intent);
	}

	public void goTwitter(String content) {
		// content is appended as the path of the profile URL with no encoding.
		Uri uri = Uri.parse("http://twitter.com/" + content);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(intent);
	}

	// ===================================================================
	public void goFaceBook(String content) {
		Uri uri = Uri.parse("http://facebook.com/" + content);
		this.startActivity(uri);
	}

	// ===================================================================
	public void goMap(String content) {
		String mapURI = null;
		// Three hyphen-separated fields, each decoded by Util.decodeField before BasicTagConverter
		// builds the map URI; fewer than three fields throws.
		String[] ctt = content.split("-");
		mapURI = BasicTagConverter.writeConvertMap(Util.decodeField(ctt[0]),
				Util.decodeField(ctt[1]), Util.decodeField(ctt[2]));
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapURI));
		context.startActivity(intent);
	}

	// ===================================================================
	public void goBrowser(String content) {
		Uri uri = Uri.parse(content);
		this.startActivity(uri);
	}

	// ===================================================================
	public void goYoutube(String content) {
		// The desktop watch URL is tried first; if no activity handles it, the mobile URL goes
		// through the private helper, whose own failure is not caught.
		try {
			Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://www.youtube.com/watch?v=" + content));
			context.startActivity(intent2);
		} catch (ActivityNotFoundException e) {
			Uri uri = Uri.parse("http://m.youtube.com/watch?v=" + content);
			this.startActivity(uri);
		}
	}

	// ===================================================================
	private void startActivity(Uri uri) {
		// Shared by the view-style actions; it catches nothing, so ActivityNotFoundException
		// reaches the caller.
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(intent);
	}

	// ===================================================================
	public void callApp(String content) {
		// PackageManagerを取得
		PackageManager pm = context.getPackageManager();
		// パッケージ名から起動用Intentを取得する
		Intent intent = pm.getLaunchIntentForPackage(content.trim());
		// getLaunchIntentForPackage returns null for a package that is absent or has no launcher
		// activity, and starting a null Intent throws, so both cases lead to the store page.
		boolean err = false;
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			err = true;
		}

		// 起動できなければマーケットを開く
		if (err) {
			// The store link uses content untrimmed, while the lookup above used the trimmed name.
			Uri uri = Uri.parse("market://details?id=" + content);
			Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent2);
		}
	}

	// ===================================================================
	public BrabevoActionResult callSms(String content) {
		// The number, then the message with its own hyphens and line breaks.
		String[] sms = content.split("-", 2);
		// The result carries the SMS id; only the failure branch below sets its flag and text.
		BrabevoActionResult result = new BrabevoActionResult();
		result.setId(Define.FUNC_ID_SMS);

		Uri uri1 = Uri.parse("smsto://");
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri1);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// setType clears the smsto data URI set by the constructor, so the Intent is resolved by
		// the SMS MIME type alone.
		intent.setType("vnd.android-dir/mms-sms");
		intent.putExtra("address", sms[0]);

		// With a split limit of 2 the loop only ever appends sms[1]; content without a hyphen
		// sends the number and no body.
		if (sms.length >= 2) {
			String v = "";
			for (int i = 1; i < sms.length; i++) {
				v += sms[i];
			}
			intent.putExtra("sms_body", Util.kaigyoConverter2(v));
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, context.getString(R.string.err11),
					Toast.LENGTH_SHORT).show();

			result.setActionResult(false);
			result.setResultText(context.getString(R.string.err11));
		}
		return result;
	}

	public void callMailer(String content) {
		// Five double-quote-separated fields: to, cc, bcc, subject, body, where "0" stands for
		// empty. For a"0"0"Hi"Text the mail goes to a with subject Hi. split drops trailing empty
		// fields, so each field must be text or "0", or the indexing below throws.
		String[] mailar = content.split("\"");
		Intent emailIntent = new Intent();
		emailIntent.setAction(Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		// to設定
		String[] to = new String[1];
		to[0] = mailar[0].trim();
		emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
		// cc設定
		String mailer = "";
		// cc is trimmed only when given; bcc below is trimmed in either case.
		if (!"0".equals(mailar[1])) {
			mailer = mailar[1];
			mailer = mailer.trim();
		}
		String[] cc = new String[1];
		cc[0] = mailer;
		emailIntent.putExtra(Intent.EXTRA_CC, cc);
		// bcc設定
		mailer = "";
		if (!"0".equals(mailar[2]))
			mailer = mailar[2];
		mailer = mailer.trim();
		String[] bcc = new String[1];
		bcc[0] = mailer;
		emailIntent.putExtra(Intent.EXTRA_BCC, bcc);
		// subject設定
		String subject = "";
		if (!"0".equals(mailar[3]))
			subject = mailar[3].trim();
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// 本文設定
		String text = "";
		if (!"0".equals(mailar[4]))
			text = mailar[4].trim();
		emailIntent.putExtra(Intent.EXTRA_TEXT, Util.kaigyoConverter2(text));
		context.startActivity(emailIntent);
	}

	// =====================================================================
	public BrabevoActionResult wifiSet(String content) {
		BrabevoActionResult result = new BrabevoActionResult();
		result.setId(Define.FUNC_ID_WIFI);
		// Starts as failure and becomes true only after the requested change was issued without an
		// exception.
		result.setActionResult(false);
		try {
			// Field 0 selects the mode: "0" turns Wi-Fi on, "1" off, "2" toggles it, and any other
			// value turns it on and joins the SSID in field 1 with the key from field 2.
			String wifis[] = content.split("\"");
			WifiManager wm = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			if ("0".equals(wifis[0])) {
				wm.setWifiEnabled(true);
			} else if ("1".equals(wifis[0])) {
				wm.setWifiEnabled(false);
			} else if ("2".equals(wifis[0])) {
				if (wm.isWifiEnabled()) {
					wm.setWifiEnabled(false);
				} else {
					wm.setWifiEnabled(true);
				}
			} else {
				wm.setWifiEnabled(true);
				String key = "";
				if (wifis.length >= 3) {
					// With only two fields the key stays empty; otherwise it passes through
					// DecEnc.decString.
					key = DecEnc.decString(wifis[2]);
				}
				wepSsid(wifis[1], key);
			}
			result.setActionResult(true);
		} catch (Exception e) {
			result.setActionResult(false);
		}
		return result;
	}

	private void wepSsid(String ssid, String passphrase) {
		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// Passed unchanged through connect to WifiConnect.connectToNewNetwork.
		int level = 5;

		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration expects the SSID and an ASCII WEP key wrapped in double quotes.
		config.SSID = "\"" + ssid + "\"";
		// KeyMgmt.NONE with the WEP group ciphers and key slot 0 describes a WEP network; WPA
		// protocol and cipher bits are set alongside.
		config.allowedKeyManagement.set(KeyMgmt.NONE);
		config.allowedProtocols.set(Protocol.RSN);
		config.allowedProtocols.set(Protocol.WPA);
		config.allowedAuthAlgorithms.set(AuthAlgorithm.OPEN);
		config.allowedAuthAlgorithms.set(AuthAlgorithm.SHARED);
		config.allowedPairwiseCiphers.set(PairwiseCipher.CCMP);
		config.allowedPairwiseCiphers.set(PairwiseCipher.TKIP);
		config.allowedGroupCiphers.set(GroupCipher.WEP40);
		config.allowedGroupCiphers.set(GroupCipher.WEP104);
		config.wepKeys[0] = "\"" + passphrase + "\"";
		config.wepTxKeyIndex = 0;
		// ネットワークの追加
		config.networkId = wm.addNetwork(config);

		// Save and update outcomes are only printed; connecting by scan follows regardless.
		boolean sc = wm.saveConfiguration();
		System.out.println("sc:" + String.valueOf(sc));
		int netId = wm.updateNetwork(config);
		System.out.println("sc:" + String.valueOf(netId));

		connect(level, ssid, passphrase);
	}

	private void connect(int level, String net, String passphrase) {
		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		try {
			// startScan only requests a scan, so getScanResults may still hold earlier results.
			wm.startScan();
			List<ScanResult> aps = wm.getScanResults();
			// A NullPointerException from the results or an SSID is swallowed, so wifiSet still
			// reports success.
			for (ScanResult result : aps) {
				// Scan SSIDs are compared with quotes stripped against the bare name; the first
				// match goes to WifiConnect and the loop stops.
				if (result.SSID.replace("\"", "").equals(net)) {
					boolean ret1 = WifiConnect.connectToNewNetwork(context, wm,
							result, passphrase, level);
					System.out.println("ret1:" + ret1);
					break;
				}
			}
		} catch (NullPointerException npe) {
		}
	}

	public void calenderSetting(String content) {
		/*
		 * [0]表題[1]開始年月日[2]開始時間[3]終了年月日[4]終了時間[5]ばしょ[6]メモ
		 */
		String[] fields = content.split("-");
		// Date and time fields are joined: eight digits give year, month and day, and four more
		// give hour and minute, else both stay 0. Any other length keeps only the date; under
		// eight characters throws.
		String sy = fields[1] + fields[2];
		String ey = fields[3] + fields[4];
		int SY = Integer.parseInt(sy.substring(0, 4));
		int SM = Integer.parseInt(sy.substring(4, 6));
		int SD = Integer.parseInt(sy.substring(6, 8));
		int SH = 0;
		int SN = 0;
		if (sy.length() == 12) {
			SH = Integer.parseInt(sy.substring(8, 10));
			SN = Integer.parseInt(sy.substring(10, 12));
		}
		int EY = Integer.parseInt(ey.substring(0, 4));
		int EM2 = Integer.parseInt(ey.substring(4, 6));
		int ED2 = Integer.parseInt(ey.substring(6, 8));
		int EH2 = 0;
		int EN2 = 0;
		if (ey.length() == 12) {
			EH2 = Integer.parseInt(ey.substring(8, 10));
			EN2 = Integer.parseInt(ey.substring(10, 12));
		}

		// 開始日時の設定
		Calendar beginTime = Calendar.getInstance();
		// Calendar months are zero-based, hence the minus one; seconds and milliseconds keep the
		// current clock's values because set does not clear them.
		beginTime.set(SY, SM - 1, SD, SH, SN);
		// 終了日時の設定
		Calendar endTime = Calendar.getInstance();
		endTime.set(EY, EM2 - 1, ED2, EH2, EN2);
		// Title, location and description are each decoded with Util.decodeField; fields 5 and 6
		// must exist or the indexing throws.
		Intent intent = new Intent(Intent.ACTION_INSERT)
				.setData(Events.CONTENT_URI)
				.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis())
				.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis())
				.putExtra(Events.TITLE, Util.decodeField(fields[0]))
				.putExtra(
						Events.DESCRIPTION,
						Util.kaigyoConverter2(Util.decodeField(fields[6])))
				.putExtra(Events.EVENT_LOCATION, Util.decodeField(fields[5]))
				.putExtra(Events.AVAILABILITY, Events.AVAILABILITY_BUSY);
		context.startActivity(intent);
	}

	/* trimingの動作確認 (-1: 対応アプリなし) */
	public int checkTrimingApp() {
		// When more than one crop app is installed, the one met last in this list decides the
		// result.
		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> infos = pm.getInstalledApplications(0);
		int ret = -1;
		for (ApplicationInfo info : infos) {
			if (apps[0].equals(info.packageName)) {
				ret = 0;
			}
			if (apps[1].equals(info.packageName)) {
				ret = 1;
			}
			if (apps[2].equals(info.packageName)) {
				ret = 2;
			}
		}
		return ret;
	}

	public void setWallPaperDirect(String filePath) {
		WallpaperManager wpm = WallpaperManager.getInstance(context);
		// ファイルから画像サイズを取得
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first decode reads only the bounds into outWidth and outHeight, without allocating
		// pixels.
		BitmapFactory.decodeFile(filePath, options);

		// 縦横の大きい方が800を超える場合は縮小率を指定
		options.inJustDecodeBounds = false;
		int width = options.outWidth;
		int height = options.outHeight;
		// Sample size is the larger side divided by 800, truncated: 2000x1500 gives 2000/800 =
		// 2.5, so 2; sides up to 1599 give 1. Results of 6 or more become 4, while 5 is kept.
		int tempsize = 1;
		if (width > height) {
			if (width > 800) {
				tempsize = (int) ((float) width / (float) 800);
			}
		} else {
			if (height > 800) {
				tempsize = (int) ((float) height / (float) 800);
			}
		}
		if (tempsize > 5) {
			tempsize = 4;
		}
		options.inSampleSize = tempsize;
		try {
			wpm.setBitmap(BitmapFactory.decodeFile(filePath, options));
		} catch (IOException e) {
			// A failing setBitmap is only printed; the caller is not told.
			System.out.println("wall paper setting missing");
		}
	}

	public void setWallPaper(String filePath) {
		// A crop app found by checkTrimingApp gets the image; with none, or if its activity cannot
		// start, the bitmap is set directly.
		int apptype = checkTrimingApp();
		// トリミングアプリがなければ直接設定する
		if (apptype < 0) {
			setWallPaperDirect(filePath);
			return;
		}
		Intent intent = new Intent();
		Uri uri = Uri.parse(new File("file://" + filePath.trim()).toString());
		intent.setClassName(apps[apptype], clss[apptype]);
		intent.setData(uri);
		WallpaperManager wm = WallpaperManager.getInstance(context);
		intent.putExtra("outputX", wm.getDesiredMinimumWidth());
		intent.putExtra("outputY", wm.getDesiredMinimumHeight());
		// The crop frame is fixed at 4:3, with output sized to the wallpaper's desired minimum
		// dimensions.
		intent.putExtra("aspectX", 4);
		intent.putExtra("aspectY", 3);
		intent.putExtra("scale", true);
		intent.putExtra("noFaceDetection", true);
		// The crop activity at index 2 reads set-as-wallpaper; the other two read setWallpaper.
		if (apptype != 2) {
			intent.putExtra("setWallpaper", true);
		} else {
			intent.putExtra("set-as-wallpaper", true);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			setWallPaperDirect(filePath);
		}
	}
}
