package jp.brabevo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import jp.brabevo.api.ServerRequest;
import jp.brabevo.db.Dao;
import jp.brabevo.db.DataBaseHelper;
import jp.brabevo.db.PatternForm;
import shortener.ShortenerServer;

/** The non-UI core: the pattern on the tag, the field encoders, timer digits, byte counts, shortener. */
public class CoreTest extends AppTest {

	/** Values holding every separator a reader splits on, and the empty string. */
	private static final String[] AWKWARD = { "a\tb-c\"d/e\nf\n", "-", "\t", "", "-x-" };

	/**
	 * A pattern saved as BaseActivity.saveTag saves it (and as a preset), encoded by
	 * TagMessageDecEnc, written as TagWriteActivity writes the x/tgm payload, and read back as
	 * TagFoundActivity reads it; each function's record then splits back as its reader splits it.
	 */
	@Test
	public void patternGoesOntoTheTagAndComesBack() {
		String text = "one\ntwo\tthree";
		String pass = "pa\"ss-word/1+";
		String descr = "bring\tshoes\n-water-";
		String textTag = Util.kaigyoConverter(text);
		String wifiTag = "3\"home\"" + DecEnc.encString(pass);
		// CalendarDialog.getCalData, the description already through kaigyoConverter (inputCheck)
		String calTag = Util.encodeField("Run - 5k") + "-20240102-0930-20240102-1100-" + Util.encodeField("")
				+ "-" + Util.kaigyoConverter(Util.encodeField(Util.kaigyoConverter(descr)));
		String mapTag = Util.encodeField("Saint-Denis") + "-" + Util.encodeField("-33.86") + "-"
				+ Util.encodeField("151.2");
		String urlTag = "http://example.com/a-b";
		int[] ids = { 29, 27, 5, 3, 1 };
		String[] tags = { mapTag, urlTag, calTag, wifiTag, textTag };

		SQLiteDatabase db = new DataBaseHelper(app).getWritableDatabase();
		Dao dao = new Dao(db);
		int id = dao.selectNewTagId();
		dao.insertPattern(id, "t", 0);
		dao.insertPatternPs(100001, "drive");
		for (int i = 0; i < ids.length; i++) {
			dao.insertPatternDetail(detail(id, ids[i], tags[i]));
			dao.insertPatternDetailPs(detail(100001, ids[i], tags[i]));
		}
		db.close();

		String encoded = new TagMessageDecEnc().encodeTagMessage(id, app, false);
		assertEquals((1 << 1 | 1 << 3 | 1 << 5 | 1 << 27 | 1 << 29) + "\t" + textTag + "\t" + wifiTag
				+ "\t" + calTag + "\t" + urlTag + "\t" + mapTag + "\t", encoded);
		assertEquals(encoded, new TagMessageDecEnc().encodeTagMessage(100001, app, true));

		byte[] utf8 = encoded.getBytes(StandardCharsets.UTF_8);
		byte[] expected = new byte[utf8.length + 1];
		expected[0] = 1;
		for (int i = 0; i < utf8.length; i++) {
			expected[i + 1] = (byte) ~utf8[i];
		}
		TagMessageDecEnc decEnc = new TagMessageDecEnc();
		byte[] payload = decEnc.encryption(utf8, 1);
		assertArrayEquals(expected, payload);

		// TagFoundActivity.resolveIntent (new String with Android's default charset, UTF-8), loadTagActions
		List<PatternForm> read = decEnc.decodeTagMessage(
				new String(decEnc.decryption(payload), StandardCharsets.UTF_8));
		int[] sorted = { 1, 3, 5, 27, 29 };
		String[] sortedTags = { textTag, wifiTag, calTag, urlTag, mapTag };
		assertEquals(sorted.length, read.size());
		for (int i = 0; i < sorted.length; i++) {
			assertEquals(sorted[i], read.get(i).getPatternDetailId());
			assertEquals(sortedTags[i], read.get(i).getPatternDetailTag());
		}

		// the readers (TagFoundActivity, BrabevoAction, BrabevoActionTask.wifiSet)
		assertEquals(text, Util.kaigyoConverter2(read.get(0).getPatternDetailTag().trim()));
		String[] wifi = read.get(1).getPatternDetailTag().trim().split("\"");
		assertEquals(3, wifi.length);
		assertEquals("home", wifi[1]);
		assertEquals(pass, DecEnc.decString(wifi[2]));
		String[] cal = read.get(2).getPatternDetailTag().trim().split("-");
		assertEquals(7, cal.length);
		assertEquals("Run - 5k", Util.decodeField(cal[0]));
		assertEquals("0930", cal[2]);
		assertEquals("", Util.decodeField(cal[5]));
		assertEquals(descr, Util.kaigyoConverter2(Util.decodeField(cal[6])));
		String[] map = read.get(4).getPatternDetailTag().trim().split("-");
		assertEquals(3, map.length);
		assertEquals("Saint-Denis", Util.decodeField(map[0]));
		assertEquals("-33.86", Util.decodeField(map[1]));
	}

	/**
	 * kaigyoConverter (text, speech, SMS and mail bodies, calendar description) and encodeField
	 * (calendar and map fields): exact round trip, encoding twice changes nothing, and the encoded
	 * form holds none of the separators its record is split on. BasicTagConverter reads back the
	 * navigation URL it writes.
	 */
	@Test
	public void fieldEncodersRoundTripAndHoldNoSeparator() {
		for (String s : AWKWARD) {
			String k = Util.kaigyoConverter(s);
			String x = Util.encodeField(s);
			assertEquals(s, Util.kaigyoConverter2(k));
			assertEquals(s, Util.decodeField(x));
			assertEquals(k, Util.kaigyoConverter(k));
			assertEquals(x, Util.encodeField(x));
			assertFalse(s, k.contains("\t") || k.contains("\n"));
			assertFalse(s, x.isEmpty() || x.contains("-") || x.contains("\t"));
			assertEquals(s, 2, ("a-" + x + "-").split("-").length);
		}
		// the navigation URL the converter writes is the one it reads
		assertArrayEquals(new String[] { "1", "2", "3", "4", "r" },
				BasicTagConverter.readConvertMapNavi(BasicTagConverter.writeConvertMapNavi("1", "2", "3", "4", "r")));
	}

	/** TimerDialog: the four digits MMSS to seconds and back, over every value the pickers offer. */
	@Test
	public void timerDigitsAndSecondsConvertBothWays() {
		for (int m = 0; m < 100; m++) {
			for (int s = 0; s < 60; s++) {
				String mmss = String.format(Locale.US, "%02d%02d", m, s);
				String sec = Util.minutesToConvertSeconds(mmss);
				assertEquals(m * 60 + s, Integer.parseInt(sec));
				assertEquals(mmss, String.join("", Util.secondsToConvertTime(sec)));
			}
		}
	}

	/** The byte count the basic dialogs show is the size of the message BasicTagWriteActivity writes. */
	@Test
	public void basicByteCountIsTheWrittenMessageSize() {
		assertByteCount(Define.BASIC_ID_URL, "https://example.com/a?b=c");
		assertByteCount(Define.BASIC_ID_ADDRESS,
				"BEGIN:VCARD\nVERSION:2.1\nN:Yamada;Taro\nTEL:0312345678\nEND:VCARD");
		assertByteCount(Define.BASIC_ID_CALENDER,
				"BEGIN:VCALENDAR\nBEGIN:VEVENT\nSUMMARY:Run\nDTSTART:20240102T0930Z\nEND:VEVENT\nEND:VCALENDAR");
	}

	/**
	 * ServerRequest against the shortener stand-in: a short URL that redirects to the long one, with
	 * ERROR "" and the caller's codes; an address the server refuses gives a non-empty ERROR.
	 */
	@Test
	public void shortenerGivesRedirectingUrlOrError() throws Exception {
		ShortenerServer server = ShortenerServer.start(8765);
		try {
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
			String longUrl = "https://example.com/a?q=b+c&lang=ja#top";
			HashMap<String, String> ok = shorten(longUrl);
			assertEquals("", ok.get("ERROR"));
			HttpURLConnection con = (HttpURLConnection) new URL(ok.get("URL")).openConnection();
			con.setInstanceFollowRedirects(false);
			assertEquals(302, con.getResponseCode());
			assertEquals(longUrl, con.getHeaderField("Location"));
			String error = shorten("not a url").get("ERROR");
			assertFalse(error == null || error.isEmpty());
		} finally {
			server.stop();
		}
	}

	private HashMap<String, String> shorten(String url) {
		List<HashMap<String, String>> got = new ArrayList<>();
		new ServerRequest(app, 1, (control, requestCode, data) -> {
			assertEquals(1, control);
			assertEquals(10, requestCode);
			got.add(data);
		}, 10).execute(url);
		idle();
		assertEquals(1, got.size());
		return got.get(0);
	}

	private void assertByteCount(int basicId, String text) {
		Intent intent = new Intent(app, BasicTagWriteActivity.class).putExtra("BASIC_TXT", text)
				.putExtra("BASIC_ID", basicId);
		BasicTagWriteActivity writer = Robolectric.buildActivity(BasicTagWriteActivity.class, intent)
				.create().get();
		assertEquals(Integer.toString(writer.makeNdefMessage(text, null).toByteArray().length),
				Util.getNdefTextByteCnt(text, basicId));
	}

	private static PatternForm detail(int patternId, int functionId, String tag) {
		PatternForm form = new PatternForm();
		form.setPatternId(patternId);
		form.setPatternDetailId(functionId);
		form.setPatternDetailParam(tag);
		form.setPatternDetailTag(tag);
		return form;
	}
}
