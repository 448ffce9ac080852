/*
 * Drives the new-tag screen's function editors under Robolectric: each test taps a function's row
 * to open its editor, fills the fields and presses its set button. It then checks what the editor
 * handed over in TempData.tempHm, keyed by function id. Some tests pass the stored tag to
 * BrabevoAction and check the intent it starts, which ties each editor's output to the reader that
 * splits it. AsyncTask work runs inline, and idle() drains the main looper after every tap, so
 * dialogs, toasts and stored values are visible at once. Setup calls TempData.clearTemp before
 * building the screen, so nothing stored by an earlier test is carried over.
 */
package jp.brabevo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import jp.brabevo.db.PatternForm;

/**
 * The function editors of the new-tag screen: the value each hands the screen to store, in the
 * form the tag reader splits, and each editor's refusal of an empty required field.
 */
public class DialogTest extends AppTest {
	/**
	 * The screen built fresh for each test; open finds function rows in its list view and
	 * funcDataList.
	 */
	private CreateTagListActivity screen;
	/**
	 * The editor most recently opened by open; assertStored and the empty-field loop check whether
	 * it is still showing.
	 */
	private Dialog dl;

	@Before
	public void newTagScreen() {
		// Running AsyncTask bodies on the calling thread lets a single idle() deliver their
		// results before the next assertion.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// As MainActivity.callActivity(NEW_TAG) starts it.
		TempData.clearTemp();
		Intent i = new Intent(app, CreateTagListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		screen = Robolectric.buildActivity(CreateTagListActivity.class, i).setup().get();
		idle();
	}

	/** Taps the function's row on the new-tag screen; the editor it opens becomes dl. */
	private Dialog open(int funcId) {
		ListView lv = screen.findViewById(R.id.function_lv);
		// Each row whose funcId matches is clicked, with its position passed as both position and
		// id. If no row matches, nothing is clicked and dl becomes whatever dialog was shown last.
		for (int pos = 0; pos < screen.funcDataList.size(); pos++) {
			if (screen.funcDataList.get(pos).getFuncId() == funcId) {
				lv.performItemClick(null, pos, pos);
			}
		}
		idle();
		dl = ShadowDialog.getLatestDialog();
		assertTrue(dl.isShowing());
		return dl;
	}

	private void type(Dialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
	}

	private void click(Dialog d, int id) {
		d.findViewById(id).performClick();
		idle();
	}

	/**
	 * Gives null when the editor has handed nothing over for funcId, which the empty-field test
	 * relies on.
	 */
	private static PatternForm stored(int funcId) {
		return TempData.tempHm.get(funcId);
	}

	/** Asserts param and tag and that the editor closed. */
	private void assertStored(int funcId, String param, String tag) {
		assertEquals(param, stored(funcId).getPatternDetailParam());
		assertEquals(tag, stored(funcId).getPatternDetailTag());
		assertFalse(dl.isShowing());
	}

	// ---- the value handed over to store -------------------------------------------------

	@Test
	public void wifiConnectKeepsPasswordInParamAndEncryptedOnTag() {
		open(3);
		click(dl, R.id.connect_radio);
		type(dl, R.id.wifi_ssid_et, "home-net");
		type(dl, R.id.wifi_pw_et, "p@ss");
		click(dl, R.id.wifi_settei_bt);

		// The param keeps the password as typed; only the tag, checked next, carries it through
		// DecEnc.
		assertEquals("3\"home-net\"p@ss", stored(3).getPatternDetailParam());
		// BrabevoActionTask.wifiSet: split on '"', [1] SSID, [2] DecEnc-encoded key
		String[] val = stored(3).getPatternDetailTag().split("\"");
		assertEquals(3, val.length);
		assertEquals("3", val[0]);
		assertEquals("home-net", val[1]);
		assertEquals("p@ss", DecEnc.decString(val[2]));
		// Counted before the editor is opened again, so an equal count afterwards means the
		// receiver registered on opening was removed when the back key closed it.
		int receivers = shadowOf(app).getRegisteredReceivers().size();
		open(3).onBackPressed(); // closed with the back key, it takes its scan receiver with it
		idle();
		assertEquals(receivers, shadowOf(app).getRegisteredReceivers().size());
		assertFalse(dl.isShowing());
	}

	@Test
	public void volumeMannerModeGivesRingerChoiceThenVibrate() {
		open(2);
		click(dl, R.id.manner_tgl_rb);
		click(dl, R.id.manner_vibe_cb);
		click(dl, R.id.oto_settei_bt);
		assertStored(2, "0-2-1", "0-2-1");
	}

	@Test
	public void volumePerStreamLevelsInReaderOrderWithXForUnchecked() {
		open(2);
		click(dl, R.id.normal_cb);
		click(dl, R.id.custom_rb);
		click(dl, R.id.alarm_cb);
		((SeekBar) dl.findViewById(R.id.alarm_sb)).setProgress(40);
		click(dl, R.id.ring_cb);
		((SeekBar) dl.findViewById(R.id.ring_sb)).setProgress(70);
		click(dl, R.id.oto_settei_bt);
		// BrabevoActionTask.volumeSet: 1-1-alarm-media-ring-call, "x" = unchanged
		assertStored(2, "1-1-40-x-70-x", "1-1-40-x-70-x");
	}

	/** Taps a date field and confirms its picker at the given date (month 0-based). */
	private void pickDate(int fieldId, int y, int m, int d) {
		click(dl, fieldId);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months count from 0 here, so the call pickDate(..., 2025, 0, 5) sets 5 January 2025.
		picker.getDatePicker().updateDate(y, m, d);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private void pickTime(int fieldId, int h, int min) {
		click(dl, fieldId);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(h, min);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void calendarGivesSevenFieldsTheReaderTurnsIntoTheEvent() {
		open(5);
		type(dl, R.id.title_et, "Team-meeting");
		pickDate(R.id.start_date_et, 2025, 0, 5); // end date follows the start date
		pickTime(R.id.start_time_et, 9, 5);
		pickTime(R.id.end_time_et, 10, 30);
		type(dl, R.id.description_et, "line1\nline2");
		click(dl, R.id.cal_settei_bt);

		String tag = stored(5).getPatternDetailTag();
		assertEquals(stored(5).getPatternDetailParam(), tag);
		// The title "Team-meeting" holds a hyphen; it still splits into exactly seven parts
		// because the title is field-encoded, whereas a raw hyphen would give eight.
		assertEquals(7, tag.split("-").length);
		assertFalse(dl.isShowing());
		// The stored tag goes straight to the reader, and the started intent shows how each of the
		// seven fields is interpreted.
		new BrabevoAction(screen).calenderSetting(tag);
		Intent ev = shadowOf(screen).getNextStartedActivity();
		assertEquals("Team-meeting", ev.getStringExtra(Events.TITLE));
		assertEquals("", ev.getStringExtra(Events.EVENT_LOCATION));
		assertEquals("line1\nline2", ev.getStringExtra(Events.DESCRIPTION));
		Calendar c = Calendar.getInstance();
		c.set(2025, 0, 5, 9, 5);
		assertEquals(c.getTimeInMillis(), ev.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0), 1000);
		c.set(2025, 0, 5, 10, 30);
		assertEquals(c.getTimeInMillis(), ev.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0), 1000);
	}

	@Test
	public void mailGivesZeroForEmptyFieldsAndKeepsBodyLines() {
		open(15);
		Dialog mail = dl;
		type(mail, R.id.mail_to_et, "a@x.jp");
		type(mail, R.id.mail_subject_et, "Hi");
		click(mail, R.id.mail_body_et); // the body is edited in its own text dialog
		Dialog body = ShadowDialog.getLatestDialog();
		type(body, R.id.free_txt_et, "l1\nl2");
		click(body, R.id.txt_settei_bt);
		click(mail, R.id.mailer_settei_bt);

		String tag = stored(15).getPatternDetailTag();
		// Empty CC and BCC are written as "0", and the body passes through kaigyoConverter so its
		// newline cannot break the record; the reader below turns each "0" back into an empty
		// address.
		assertEquals("a@x.jp\"0\"0\"Hi\"" + Util.kaigyoConverter("l1\nl2"), tag);
		assertStored(15, tag, tag);
		new BrabevoAction(screen).callMailer(tag);
		Intent m = shadowOf(screen).getNextStartedActivity();
		assertArrayEquals(new String[] { "a@x.jp" }, m.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertArrayEquals(new String[] { "" }, m.getStringArrayExtra(Intent.EXTRA_CC));
		assertArrayEquals(new String[] { "" }, m.getStringArrayExtra(Intent.EXTRA_BCC));
		assertEquals("Hi", m.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("l1\nl2", m.getStringExtra(Intent.EXTRA_TEXT));
	}

	// ---- the editor's own check of an empty field ---------------------------------------

	@Test
	public void setWithRequiredFieldEmptyShowsItsErrorAndStoresNothing() {
		// Each row is a function id, its set button and the expected toast, given as a string
		// resource id or as a literal string.
		Object[][] editors = {
				{ 1, R.id.txt_settei_bt, R.string.err14 },
				{ 3, R.id.wifi_settei_bt, R.string.err1 }, // connect chosen, no SSID
				{ 4, R.id.twitter_settei_bt, R.string.err7 },
				{ 5, R.id.cal_settei_bt, R.string.err16 },
				{ 6, R.id.sms_settei_bt, R.string.err2 },
				{ 8, R.id.call_settei_bt, R.string.err2 },
				{ 9, R.id.pd_settei_bt, "Please input all" },
				{ 10, R.id.wallpaper_settei_bt, R.string.err13 },
				{ 12, R.id.ringtone_settei_bt, R.string.err13 },
				{ 14, R.id.timer_settei_bt, R.string.err22 }, // pickers left at 0
				{ 15, R.id.mailer_settei_bt, R.string.err3 },
				{ 16, R.id.fb_settei_bt, R.string.err6 },
				{ 20, R.id.li_settei_bt, "Please input LinkedIN ID " },
				{ 21, R.id.fs_settei_bt, "Please input Venue ID " },
				{ 22, R.id.apps_settei_bt, R.string.err10 },
				{ 24, R.id.tts_settei_bt, R.string.err14 },
				{ 25, R.id.yt_settei_bt, R.string.err8 },
				{ 27, R.id.browser_settei_bt, R.string.err13 },
				{ 29, R.id.map_settei_bt, R.string.err16 },
		};
		for (Object[] e : editors) {
			int id = (Integer) e[0];
			open(id);
			// The Wi-Fi row tests connect mode with no SSID, so connect is selected before
			// pressing set.
			if (id == 3) {
				click(dl, R.id.connect_radio);
			}
			// Reset so the latest toast can only come from the set-button click that follows.
			ShadowToast.reset();
			click(dl, (Integer) e[1]);
			// Literal messages are compared as written; resource ids are resolved against the
			// app's strings.
			String error = e[2] instanceof String ? (String) e[2] : app.getString((Integer) e[2]);
			assertEquals("function " + id, error, ShadowToast.getTextOfLatestToast());
			assertNull("function " + id, stored(id));
			// A refused editor stays open with nothing stored, so the user can correct the field.
			assertTrue("function " + id, dl.isShowing());
			// Closes the refused editor before the next row opens its own.
			dl.dismiss();
			idle();
		}
	}
}
