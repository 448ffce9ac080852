/*
 * Robolectric tests for the basic tag screens, run through the real activities and dialogs. Most
 * tests follow one path: open a kind from the grid or list, fill its dialog, press its write
 * button, accept the confirm AlertDialog, then build the writer activity from the intent it
 * started. A TAG_DISCOVERED intent for an InMemoryTag is then delivered to that activity. After
 * each step the main looper is idled, so posted results and toasts have landed before anything is
 * asserted. The checks cover the written NDEF records, the byte count shown before writing and the
 * rows left in the history table.
 */
package jp.brabevo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import jp.brabevo.db.HistoryForm;
import jp.brabevo.db.HistoryUtil;
import jp.brabevo.dl.*;
import shortener.ShortenerServer;
import stubs.nfc.InMemoryTag;

/** J22-J31: the basic (one standard record) tags, made on their own screens and written to the stand-in tag. */
public class BasicTagTest extends AppTest {

	/**
	 * Static, so it keeps counting across every test in the run; tag() casts it to a byte, so ids
	 * repeat only after 256 tags.
	 */
	private static int nextTagId = 1;

	@Before
	public void runTasksInline() {
		// Background work of each AsyncTask runs at once on the calling thread; its result is
		// still posted to the main looper, which is why the tests call idle() after a click.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** J22: each kind of the grid and the list opens its own editor; empty input gets the editor's message. */
	@Test
	public void everyKindOpensItsEditorWhichRejectsEmptyInput() {
		// Two-entry rows are kinds that start a screen instead of opening a dialog; four-entry
		// rows give the dialog class, its write button and the string resource of the toast for
		// empty input. The 14 rows must match the adapter count checked below.
		Object[][] kinds = { // basic id, editor, its write button, message for empty input
				{ 0, CallDialog.class, R.id.call_settei_bt, R.string.err2 },
				{ 1, MailerDialog.class, R.id.mailer_settei_bt, R.string.err3 },
				{ 2, BrowserDialog.class, R.id.browser_settei_bt, R.string.err13 },
				{ 3, TwitterDialog.class, R.id.twitter_settei_bt, R.string.err7 },
				{ 4, FacebookDialog.class, R.id.fb_settei_bt, R.string.err6 },
				{ 5, SmsDialog.class, R.id.sms_settei_bt, R.string.err2 },
				{ 6, DeviceListActivity.class }, { 8, SmartPosterActivity.class },
				{ 9, UriDialog.class, R.id.uri_settei_bt, R.string.err15 },
				{ 10, AppsDialog.class, R.id.apps_settei_bt, R.string.err10 },
				{ 11, MapDialog.class, R.id.map_settei_bt, R.string.err16 },
				{ 12, AddressDialog.class, R.id.address_settei_bt, R.string.t218_hint },
				{ 13, CalendarDialog.class, R.id.cal_settei_bt, R.string.err16 },
				{ 14, MapNaviDialog.class, R.id.map_navi_settei_bt, R.string.err16 } };
		// The same table runs against both screens, so the grid and the list must offer the same
		// kinds.
		for (Class<? extends BasicTagAction> screen : Arrays.asList(BasicTagGridActivity.class, BasicTagListActivity.class)) {
			int viewId = screen == BasicTagGridActivity.class ? R.id.basic_gv : R.id.basic_lv;
			BasicTagAction s = build(screen);
			assertEquals(kinds.length, ((AdapterView<?>) s.findViewById(viewId)).getCount());
			for (Object[] k : kinds) {
				// Null for two-entry rows, because openKind sees no new dialog when a screen is
				// started instead.
				Object opened = openKind(s, viewId, (Integer) k[0]);
				if (k.length == 2) {
					assertEquals(((Class<?>) k[1]).getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
					assertTrue(s.isFinishing());
					// The started screen finishes the current one, so a new one is built before
					// the next row.
					s = build(screen);
					continue;
				}
				assertEquals(k[1], opened.getClass());
				// Cleared so the toast read below can only come from this click, not from an
				// earlier row.
				ShadowToast.reset();
				((Dialog) opened).findViewById((Integer) k[2]).performClick();
				// With every field empty, the write button must show the row's message and must
				// start no writer.
				assertEquals(app.getString((Integer) k[3]), ShadowToast.getTextOfLatestToast());
				assertNull(shadowOf(s).getNextStartedActivity());
				((Dialog) opened).dismiss();
			}
		}
	}

	/** J22: the list's check box makes the list the default view; the menu shows help and switches list and grid. */
	@Test
	public void viewModeSwitchesBetweenListAndGrid() {
		BasicTagListActivity list = build(BasicTagListActivity.class);
		list.findViewById(R.id.list_default_cb).performClick();
		// The default "20" comes back only if the key was never written, so this proves the check
		// box stored "10".
		assertEquals("10", Util.getPreferenceString(app, "VIEW_MODE2", "20"));
		// Menu item 1 switches views on both screens; on the grid, item 0 opens the help dialog.
		shadowOf(list).clickMenuItem(1);
		assertEquals(BasicTagGridActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		BasicTagGridActivity grid = build(BasicTagGridActivity.class);
		shadowOf(grid).clickMenuItem(0);
		assertTrue(ShadowDialog.getLatestDialog() instanceof HelpDialog);
		shadowOf(grid).clickMenuItem(1);
		assertEquals(BasicTagListActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
	}

	/** J23/J24: every URI kind, filled in on its dialog, is written as the URI record it shows; size shown = size written. */
	@Test
	public void uriKindsAreWrittenAsTheUriTheyShow() throws Exception {
		// The fields after the third come in id and text pairs for fill(). The mailer row shows
		// the query the dialog builds: empty cc, bcc and body stay in the URI. The SMS body goes
		// through Util.kaigyoConverter, so the expected text follows that converter and not a
		// fixed string.
		Object[][] rows = { // basic id, write button, URI, then field/text pairs
				{ 0, R.id.call_settei_bt, "tel:0312345678", R.id.call_num_et, "0312345678" },
				{ 1, R.id.mailer_settei_bt, "mailto:a@b.jp?cc=&bcc=&subject=Hi&body=", R.id.mail_to_et, "a@b.jp", R.id.mail_subject_et, "Hi" },
				{ 2, R.id.browser_settei_bt, "http://www.brabevo.jp/a", R.id.browser_url_et, "http://www.brabevo.jp/a" },
				{ 3, R.id.twitter_settei_bt, "http://twitter.com/brabevo", R.id.twitter_uid_et, "brabevo" },
				{ 4, R.id.fb_settei_bt, "http://facebook.com/brabevo", R.id.fbid_et, "brabevo" },
				{ 5, R.id.sms_settei_bt, "sms:09012345678?body=" + Util.kaigyoConverter("hi\nyou"), R.id.sms_num_et, "09012345678",
						R.id.sms_msg_et, "hi\nyou" },
				{ 9, R.id.uri_settei_bt, "geo:35.6,139.7", R.id.uri_et, "geo:35.6,139.7" },
				{ 11, R.id.map_settei_bt, "http://maps.google.co.jp/maps?q=Tokyo&ll=35.6,139.7", R.id.keyword_et, "Tokyo",
						R.id.lati_et, "35.6", R.id.long_et, "139.7" },
				{ 14, R.id.map_navi_settei_bt, "http://maps.google.co.jp/maps?saddr=1,2&daddr=3,4", R.id.s_lati_et, "1",
						R.id.s_long_et, "2", R.id.d_lati_et, "3", R.id.d_long_et, "4" } };
		for (Object[] r : rows) {
			// Each row starts from a new grid, so a dialog or started intent left by the previous
			// row cannot be picked up.
			BasicTagGridActivity grid = build(BasicTagGridActivity.class);
			Dialog dl = (Dialog) openKind(grid, R.id.basic_gv, (Integer) r[0]);
			fill(dl, Arrays.copyOfRange(r, 3, r.length));
			// Read before writing and compared after it with the serialized message length, so the
			// size shown must equal the exact NDEF byte count.
			String shown = text(dl, R.id.byte_tv);
			dl.findViewById((Integer) r[1]).performClick();
			InMemoryTag tag = tag();
			// tag_info5 is the title the result dialog must show when the write succeeds.
			assertEquals(app.getString(R.string.tag_info5), write(confirm(grid, (String) r[2]), tag));
			NdefRecord rec = tag.message().getRecords()[0];
			// toUri expands the URI record's prefix code again, so the full text is compared
			// whichever prefix the writer chose.
			assertEquals(r[2], rec.toUri().toString());
			assertEquals(shown, Integer.toString(tag.message().toByteArray().length));
			// Each write also stores a history row whose freeData1 is the basic id as a decimal
			// string.
			assertEquals(r[2], row(r[0].toString()).getWriteData());
		}
		// One history row per written kind, nine in all.
		assertEquals(rows.length, history().size());
	}

	/** J25: the address card (vCard) and calendar (vCalendar) kinds are written as MIME records. */
	@Test
	public void addressAndCalendarAreWrittenAsMimeRecords() throws Exception {
		BasicTagGridActivity grid = build(BasicTagGridActivity.class);
		Dialog dl = (Dialog) openKind(grid, R.id.basic_gv, 12);
		fill(dl, R.id.name_et, "Taro", R.id.name2_et, "Yamada", R.id.phone_number_et, "0312345678", R.id.mail_address_et, "t@b.jp");
		String vcard = "BEGIN:VCARD\nVERSION:2.1\nN:Taro;Yamada;;;\nFN:Taro Yamada\nTEL;CELL:0312345678\nEMAIL:t@b.jp\nEND:VCARD";
		// The vCard payload is its text in UTF-8, with nothing added.
		assertMime(grid, dl, R.id.address_settei_bt, vcard, "text/x-vCard", vcard.getBytes(StandardCharsets.UTF_8));

		grid = build(BasicTagGridActivity.class);
		dl = (Dialog) openKind(grid, R.id.basic_gv, 13);
		fill(dl, R.id.title_et, "Meeting", R.id.start_date_et, "20250101", R.id.start_time_et, "0900",
				R.id.end_date_et, "20250101", R.id.end_time_et, "1000", R.id.place_et, "Tokyo", R.id.description_et, "Plan");
		String vcal = "BEGIN:VCALENDAR\nVERSION:2.0\nPRODID:Meeting\nBEGIN:VEVENT\nSUMMARY:Plan\nDTSTART:20250101T0900Z\n"
				+ "DTEND:20250101T1000Z\nLOCATION:Tokyo\nEND:VEVENT\nEND:VCALENDAR";
		// Unlike the vCard, the vCalendar payload starts with one zero byte, so it is one byte
		// longer than its text.
		byte[] payload = ("\0" + vcal).getBytes(StandardCharsets.UTF_8);
		assertMime(grid, dl, R.id.cal_settei_bt, vcal, "text/x-vCalendar", payload);
	}

	/** J26: an app chosen from the launcher list is written as an Android Application Record. */
	@Test
	public void appKindIsWrittenAsApplicationRecord() throws Exception {
		BasicTagGridActivity grid = build(BasicTagGridActivity.class);
		Dialog dl = (Dialog) openKind(grid, R.id.basic_gv, 10);
		// Lets the launcher app list load before it is read.
		idle();
		AdapterView<?> apps = (AdapterView<?>) dl.findViewById(R.id.apps_lv);
		assertTrue(apps.getCount() > 0);
		apps.performItemClick(null, 0, 0);
		String pkg = app.getPackageName();
		// The first launcher entry must be this app itself, since both the label and the package
		// are compared with its own.
		assertEquals(app.getPackageManager().getApplicationLabel(app.getApplicationInfo()).toString(), text(dl, R.id.app_name_tv));
		dl.findViewById(R.id.apps_settei_bt).performClick();
		Intent writer = confirm(grid, pkg);
		// The writer gets the package through the "AAR" extra.
		assertEquals(pkg, writer.getStringExtra("AAR"));
		InMemoryTag tag = tag();
		write(writer, tag);
		NdefRecord rec = tag.message().getRecords()[0];
		assertEquals(1, tag.message().getRecords().length);
		// The message must hold only this one record, equal to what createApplicationRecord
		// builds.
		assertEquals(NdefRecord.createApplicationRecord(pkg), rec);
		assertEquals(pkg, history().get(0).getWriteData());
	}

	/** J27: a paired device picked on DeviceListActivity is written as a Bluetooth handover (OOB) record. */
	@Test
	public void bluetoothDeviceIsWrittenAsHandoverRecord() throws Exception {
		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice speaker = bt.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(speaker).setName("Speaker");
		// Exactly one bonded device, so the device list has a single row at position 0.
		shadowOf(bt).setBondedDevices(Collections.singleton(speaker));
		BasicTagGridActivity grid = build(BasicTagGridActivity.class);
		openKind(grid, R.id.basic_gv, 6);
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class,
				shadowOf(grid).getNextStartedActivity()).setup().get();
		AdapterView<?> lv = (AdapterView<?>) list.findViewById(R.id.device_lv);
		lv.performItemClick(null, 0, 0);
		assertEquals(speaker, TempData.btDevice);
		InMemoryTag tag = tag();
		write(shadowOf(list).getNextStartedActivity(), tag);
		NdefRecord rec = tag.message().getRecords()[0];
		assertEquals("application/vnd.bluetooth.ep.oob", new String(rec.getType(), StandardCharsets.US_ASCII));
		// Two little-endian length bytes (0x11 = 17, the whole payload), the six address bytes in
		// reverse order, then one EIR field: length 8 (the type byte plus 7 name bytes), type 9
		// (complete local name) and "Speaker". That gives 2 + 6 + 1 + 1 + 7 = 17.
		byte[] oob = { 0x11, 0, 0x55, 0x44, 0x33, 0x22, 0x11, 0, 8, 9, 'S', 'p', 'e', 'a', 'k', 'e', 'r' };
		assertArrayEquals(oob, rec.getPayload());
		// History keeps the device's name and address, joined by one space.
		assertEquals("Speaker 00:11:22:33:44:55", history().get(0).getWriteData());
	}

	/** J28/J29: a smart poster made on its screen is written; its history row shows it, rewrites it and reopens it. */
	@Test
	public void smartPosterIsWrittenAndRewrittenFromHistory() throws Exception {
		BasicTagGridActivity grid = build(BasicTagGridActivity.class);
		openKind(grid, R.id.basic_gv, 8);
		SmartPosterActivity sp = Robolectric.buildActivity(SmartPosterActivity.class,
				shadowOf(grid).getNextStartedActivity()).setup().get();
		fill(sp, R.id.sp_title_et, "Brabevo", R.id.sp_uri_et, "www.brabevo.jp");
		// The URI has no scheme yet, so the write item must be refused with t42.
		shadowOf(sp).clickMenuItem(1); // no scheme a smart poster allows
		assertEquals(app.getString(R.string.t42), ShadowToast.getTextOfLatestToast());
		fill(sp, R.id.sp_uri_et, "http://www.brabevo.jp/");
		// Picks the first action, written below as the one action byte 0.
		sp.findViewById(R.id.at_1).performClick();
		String shown = text(sp, R.id.byte_tv);
		shadowOf(sp).clickMenuItem(1);
		InMemoryTag tag = tag();
		write(confirm(sp, "http://www.brabevo.jp/"), tag);
		NdefRecord poster = tag.message().getRecords()[0];
		assertArrayEquals(NdefRecord.RTD_SMART_POSTER, poster.getType());
		// A smart poster's payload is itself a whole NDEF message: a URI record, a title text
		// record and an action record.
		NdefRecord[] inner = new NdefMessage(poster.getPayload()).getRecords();
		assertEquals("http://www.brabevo.jp/", inner[0].toUri().toString());
		// A text payload: status byte 2 (UTF-8, language code of 2 bytes), then "en", then the
		// title.
		assertArrayEquals("\2enBrabevo".getBytes(StandardCharsets.UTF_8), inner[1].getPayload());
		assertArrayEquals(new byte[] { 0 }, inner[2].getPayload()); // act: do the action
		assertEquals(shown, Integer.toString(tag.message().toByteArray().length));

		BasicTagHistoryActivity hist = build(BasicTagHistoryActivity.class);
		// The kind-8 row must show the poster's title and the text t38 for its action.
		View row = rowView(hist, "8");
		assertTrue(text(row, R.id.list_row_title_tv).endsWith("Brabevo"));
		assertTrue(text(row, R.id.list_row_at_tv).endsWith(app.getString(R.string.t38)));
		Dialog actions = clickRow(hist, "8");
		actions.findViewById(R.id.cb_write_bt).performClick();
		InMemoryTag again = tag();
		write(shadowOf(hist).getNextStartedActivity(), again);
		// Rewriting from history must give a byte-for-byte identical message.
		assertArrayEquals(tag.message().toByteArray(), again.message().toByteArray());
		clickRow(hist, "8").findViewById(R.id.cb_edit_bt).performClick();
		SmartPosterActivity edit = Robolectric.buildActivity(SmartPosterActivity.class,
				shadowOf(hist).getNextStartedActivity()).setup().get();
		assertEquals("Brabevo", text(edit, R.id.sp_title_et));
		// Editing from history must restore the title and the chosen action.
		assertEquals(R.id.at_1, ((android.widget.RadioGroup) edit.findViewById(R.id.action_type_radio)).getCheckedRadioButtonId());
	}

	/** J23/J29: entries saved from the dialogs are listed; try, edit, rename, delete and clear act on them. */
	@Test
	public void historyTriesEditsRenamesDeletesAndClears() {
		// Two rows are saved without writing any tag, one of kind 2 and one of kind 0.
		saveToHistory(2, R.id.browser_url_et, "http://www.brabevo.jp/", R.id.browser_settei_bt);
		saveToHistory(0, R.id.call_num_et, "0312345678", R.id.call_settei_bt);
		BasicTagHistoryActivity hist = build(BasicTagHistoryActivity.class);

		Dialog actions = clickRow(hist, "2");
		// The try button is hidden in the layout, so this shows the kind-2 row turns it on.
		assertEquals(View.VISIBLE, actions.findViewById(R.id.cb_try_bt).getVisibility());
		actions.findViewById(R.id.cb_try_bt).performClick();
		Intent tried = shadowOf(hist).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tried.getAction());
		assertEquals("http://www.brabevo.jp/", tried.getDataString());

		clickRow(hist, "0").findViewById(R.id.cb_edit_bt).performClick();
		// Edit reopens the call dialog with the saved number.
		assertEquals("0312345678", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.call_num_et)).getText().toString());
		ShadowDialog.getLatestDialog().dismiss();

		clickRow(hist, "2").findViewById(R.id.cb_edit_name_bt).performClick();
		Dialog name = ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.en_name_et)).setText("My page");
		name.findViewById(R.id.en_settei_bt).performClick();
		// The new name must show on the row at once.
		assertEquals("My page", text(rowView(hist, "2"), R.id.list_row_name));

		clickRow(hist, "2").findViewById(R.id.cb_delete_bt).performClick();
		// Confirming the delete posts its result, so idle() runs before the toast and the table
		// are checked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(app.getString(R.string.t13), ShadowToast.getTextOfLatestToast());
		assertEquals(1, history().size());
		// Only the kind-0 row is left.
		assertEquals("0", history().get(0).getFreeData1());

		// Menu item 0 clears the whole history after a confirm, emptying both the list and the
		// table.
		shadowOf(hist).clickMenuItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, ((AdapterView<?>) hist.findViewById(R.id.history_lv)).getCount());
		assertEquals(0, history().size());
	}

	/** J30: a SEND of text goes to ShareUrlActivity, which takes the URL in it and writes it as a URI tag. */
	@Test
	public void sharedTextOpensShareScreenThatWritesTheUrl() throws Exception {
		// A grid is opened first, because the share screen is expected to finish it.
		BasicTagGridActivity open = build(BasicTagGridActivity.class);
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, "Look: https://www.brabevo.jp/n?id=1 today");
		// The manifest must route a text/plain SEND to ShareUrlActivity.
		ResolveInfo ri = app.getPackageManager().resolveActivity(send, 0);
		assertEquals(ShareUrlActivity.class.getName(), ri.activityInfo.name);
		ShareUrlActivity share = Robolectric.buildActivity(ShareUrlActivity.class, send).setup().get();
		idle();
		assertTrue(open.isFinishing());
		// Only the URL is taken from the shared text; the words around it are left out.
		assertEquals("https://www.brabevo.jp/n?id=1", text(share, R.id.share_url_et));
		String shown = text(share, R.id.byte_tv);
		share.findViewById(R.id.share_url_write_bt).performClick();
		InMemoryTag tag = tag();
		write(confirm(share, "https://www.brabevo.jp/n?id=1"), tag);
		assertEquals("https://www.brabevo.jp/n?id=1", tag.message().getRecords()[0].toUri().toString());
		assertEquals(shown, Integer.toString(tag.message().toByteArray().length));
	}

	/** J31: on each screen with a shorten button a press puts the short URL in, the next restores; refused: err23; offline: t227. */
	@Test
	public void shortenButtonTogglesShortUrlAndNeedsNetwork() throws Exception {
		String longUrl = "http://www.brabevo.jp/a/very/long/path";
		// A local shortening service on port 8765; the finally block stops it even when an
		// assertion fails.
		ShortenerServer server = ShortenerServer.start(8765);
		try {
			ShareUrlActivity share = Robolectric.buildActivity(ShareUrlActivity.class,
					new Intent(app, ShareUrlActivity.class).putExtra("SHARE_URL", longUrl)).setup().get();
			assertShortens(share.findViewById(R.id.share_url_et), share.findViewById(R.id.bitly_create_bt), longUrl);
			SmartPosterActivity sp = Robolectric.buildActivity(SmartPosterActivity.class).setup().get();
			fill(sp, R.id.sp_uri_et, longUrl);
			assertShortens(sp.findViewById(R.id.sp_uri_et), sp.findViewById(R.id.bitly_create_bt), longUrl);
			// The two dialog kinds that have a shorten button: browser (2) and URI (9).
			for (int[] k : new int[][] { { 2, R.id.browser_url_et }, { 9, R.id.uri_et } }) {
				Dialog dl = (Dialog) openKind(build(BasicTagGridActivity.class), R.id.basic_gv, k[0]);
				fill(dl, k[1], longUrl);
				assertShortens(dl.findViewById(k[1]), dl.findViewById(R.id.bitly_create_bt), longUrl);
			}
			// The service answers this text with an error, so err23 is shown and the field keeps
			// its text.
			fill(share, R.id.share_url_et, "no url"); // the service refuses it
			share.findViewById(R.id.bitly_create_bt).performClick();
			idle();
			assertEquals(app.getString(R.string.err23), ShadowToast.getTextOfLatestToast());
			assertEquals("no url", text(share, R.id.share_url_et));
			// With no active network the press shows t227 and leaves the field as it was.
			shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			share.findViewById(R.id.bitly_create_bt).performClick();
			idle();
			assertEquals(app.getString(R.string.t227), ShadowToast.getTextOfLatestToast());
			assertEquals("no url", text(share, R.id.share_url_et));
		} finally {
			server.stop();
		}
	}

	/** J23: a message larger than the tag is refused with the sizes (tag_info2..4) and the tag stays empty. */
	@Test
	public void messageTooLargeForTagIsRefused() throws Exception {
		String url = "http://www.brabevo.jp/a/rather/long/path/that/does/not/fit";
		// Built by hand, so the writer starts without a screen or confirm dialog.
		Intent writer = new Intent(app, BasicTagWriteActivity.class).putExtra("BASIC_TXT", url).putExtra("BASIC_ID", 2);
		// A capacity of 30 bytes, which this URL message does not fit.
		InMemoryTag tag = tag().setMaxSize(30);
		// The size comes from the app's own counter, so the expected text follows it and does not
		// hard-code a number.
		String size = Util.getNdefTextByteCnt(url, 2);
		assertEquals(app.getString(R.string.tag_info2) + 30 + app.getString(R.string.tag_info3) + size
				+ app.getString(R.string.tag_info4), write(writer, tag));
		// The refusal must leave the tag with no message at all.
		assertNull(tag.message());
	}

	/** An unformatted tag is formatted with the message; with success dialogs off, nothing is shown. */
	@Test
	public void unformattedTagIsFormattedWithTheMessage() throws Exception {
		// With this preference set, a successful write must open no result dialog.
		Util.setPreferenceBoolean(app, "NO_SUCCESS_DLG", true);
		Intent writer = new Intent(app, BasicTagWriteActivity.class).putExtra("BASIC_TXT", "http://example.com/u").putExtra("BASIC_ID", 2);
		// The write must format the tag with the message and still read back the URI.
		InMemoryTag tag = tag().setFormatted(false);
		Robolectric.buildActivity(BasicTagWriteActivity.class, writer).setup().newIntent(tag.intent(NfcAdapter.ACTION_TAG_DISCOVERED));
		idle();
		assertEquals("http://example.com/u", tag.message().getRecords()[0].toUri().toString());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	// ---- helpers ----

	private static <T extends Activity> T build(Class<T> screen) {
		// setup() drives the screen to resumed; idle() then runs what it posted before any view is
		// read.
		T a = Robolectric.buildActivity(screen).setup().get();
		idle();
		return a;
	}

	/** Clicks the kind in the list or grid; returns the dialog it opens (or null). */
	private static Object openKind(Activity screen, int viewId, int basicId) {
		AdapterView<?> av = (AdapterView<?>) screen.findViewById(viewId);
		// Kept so a click that opens no dialog, because it starts a screen, can be told apart and
		// answered with null.
		Dialog before = ShadowDialog.getLatestDialog();
		for (int i = 0; i < av.getAdapter().getCount(); i++) {
			if (((BasicForm) av.getAdapter().getItem(i)).getFuncId() == basicId) {
				// The matching item is found by its function id, not by position, so the test does
				// not depend on the order of the kinds.
				av.performItemClick(av.getAdapter().getView(i, null, av), i, i);
				Dialog d = ShadowDialog.getLatestDialog();
				return d == before ? null : d;
			}
		}
		throw new AssertionError("no kind " + basicId);
	}

	/**
	 * idText alternates view id and text, and each view must be an EditText.
	 */
	private static void fill(Object in, Object... idText) {
		for (int i = 0; i < idText.length; i += 2) {
			int id = (Integer) idText[i];
			View v = in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((Activity) in).findViewById(id);
			((EditText) v).setText((String) idText[i + 1]);
		}
	}

	private static String text(Object in, int id) {
		// Looks the id up in a dialog, an activity or a row view, whichever is passed.
		View v = in instanceof Dialog ? ((Dialog) in).findViewById(id)
				: in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** The confirm dialog shows the record text; its write button starts the writer. */
	private static Intent confirm(Activity screen, String text) {
		AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
		// The message must contain the record text before the positive button starts the writer.
		assertTrue(shadowOf(a).getMessage().toString().contains(text));
		a.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertNotNull(next);
		return next;
	}

	private static InMemoryTag tag() {
		// Id bytes {4, n, 7, 9}; the first call gives {4, 1, 7, 9} and the next {4, 2, 7, 9}.
		return InMemoryTag.create(new byte[] { 4, (byte) nextTagId++, 7, 9 });
	}

	/** Opens the writer the intent names, taps the tag on it and returns the result dialog's text. */
	private static String write(Intent writer, InMemoryTag tag) throws Exception {
		// The writer class is taken from the intent's component; newIntent then delivers the tag
		// tap to the resumed writer.
		Robolectric.buildActivity(Class.forName(writer.getComponent().getClassName()).asSubclass(Activity.class), writer)
				.setup().newIntent(tag.intent(NfcAdapter.ACTION_TAG_DISCOVERED));
		idle();
		// The result dialog's title is returned, whether it reports success or a refusal.
		return text(ShadowAlertDialog.getLatestAlertDialog(), R.id.d_title_tv);
	}

	private void assertMime(Activity screen, Dialog dl, int setteiId, String text, String type, byte[] payload) throws Exception {
		String shown = text(dl, R.id.byte_tv);
		dl.findViewById(setteiId).performClick();
		// 504 bytes, so the vCard and vCalendar messages both fit.
		InMemoryTag tag = tag().setMaxSize(504);
		write(confirm(screen, text), tag);
		NdefRecord rec = tag.message().getRecords()[0];
		assertEquals(NdefRecord.TNF_MIME_MEDIA, rec.getTnf());
		assertEquals(type, new String(rec.getType(), StandardCharsets.US_ASCII));
		assertArrayEquals(payload, rec.getPayload());
		assertEquals(shown, Integer.toString(tag.message().toByteArray().length));
		// Both kinds store their text in history: the vCard under kind 12, the vCalendar under 13.
		assertEquals(text, row(type.endsWith("vCard") ? "12" : "13").getWriteData());
	}

	private List<HistoryForm> history() {
		// Each call builds a new HistoryUtil and reads the table again, so it sees rows written
		// since the last call.
		return new HistoryUtil(app).getHistoryList();
	}

	/** The history entry of a basic kind. */
	private HistoryForm row(String basicId) {
		// The first row of the kind wins, so each test keeps one row per kind.
		for (HistoryForm h : history())
			if (basicId.equals(h.getFreeData1()))
				return h;
		throw new AssertionError("no history of kind " + basicId);
	}

	/** The position of the kind's row on the history screen (rows of one second may come in any order). */
	private static int pos(AdapterView<?> lv, String basicId) {
		// Searched by kind, not by index, because rows saved in the same second may come in any
		// order.
		for (int i = 0; i < lv.getCount(); i++)
			if (basicId.equals(((HistoryForm) lv.getAdapter().getItem(i)).getFreeData1()))
				return i;
		throw new AssertionError("no row of kind " + basicId);
	}

	private static View rowView(BasicTagHistoryActivity hist, String basicId) {
		AdapterView<?> lv = (AdapterView<?>) hist.findViewById(R.id.history_lv);
		return lv.getAdapter().getView(pos(lv, basicId), null, lv);
	}

	private static Dialog clickRow(BasicTagHistoryActivity hist, String basicId) {
		AdapterView<?> lv = (AdapterView<?>) hist.findViewById(R.id.history_lv);
		int i = pos(lv, basicId);
		// Clicks the row with no view, then returns whatever dialog was opened last.
		lv.performItemClick(null, i, i);
		return ShadowDialog.getLatestDialog();
	}

	/** Fills the kind's dialog and keeps it with the confirm dialog's "save to history" button. */
	private void saveToHistory(int basicId, int fieldId, String value, int setteiId) {
		Dialog dl = (Dialog) openKind(build(BasicTagGridActivity.class), R.id.basic_gv, basicId);
		fill(dl, fieldId, value);
		dl.findViewById(setteiId).performClick();
		// The neutral button saves to history without writing, and t21 is its toast.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals(app.getString(R.string.t21), ShadowToast.getTextOfLatestToast());
	}

	private static void assertShortens(View field, View button, String longUrl) {
		// The first press sends the request; idle() delivers the short URL into the field.
		button.performClick();
		idle();
		String shortUrl = ((TextView) field).getText().toString();
		assertTrue(shortUrl, shortUrl.startsWith("http://localhost:8765/"));
		// The second press restores the long URL with no idle(), so the restore takes effect at
		// once.
		button.performClick();
		assertEquals(longUrl, ((TextView) field).getText().toString());
	}
}
