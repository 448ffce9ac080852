/*
 * Exercises the tag-pattern editor end to end. Functions are picked from the grid and their
 * dialogs filled and confirmed. The pattern is saved from the menu, and the save dialog's buttons
 * lead to the write screen, which is handed an in-memory tag through a new intent. Results are
 * read back from the database through a lazily opened Dao, from the records written on the tag
 * (decoded with TagMessageDecEnc), and from the latest dialog or toast. Before each test
 * AsyncTasks are made synchronous and the static TempData is reset, because the editor keeps its
 * work there. After each test the database handle is closed.
 */
package jp.brabevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.charset.Charset;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import jp.brabevo.db.Dao;
import jp.brabevo.db.DataBaseHelper;
import jp.brabevo.db.PatternForm;
import stubs.nfc.InMemoryTag;

/** Tag patterns: build on the new-tag screen, save, write to a tag; the saved list; presets. */
public class PatternTest extends AppTest {

	/**
	 * Record types and decrypted payloads are turned into text with this charset before being
	 * compared.
	 */
	private static final Charset UTF8 = Charset.forName("UTF-8");

	@Before
	public void fresh() {
		// AsyncTasks run on the calling thread, so a save or write has finished when the click
		// returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// What MainActivity.callActivity(NEW_TAG) does before opening the editor.
		TempData.clearTemp();
		// TempData is static and would otherwise carry one test's edits or editing flag into the
		// next.
		TempData.editing = false;
	}

	// ---- helpers ----

	private CreateTagGridActivity editor(Intent intent) {
		// The editor is idled after setup so that work it posted while starting has run before the
		// test touches it.
		CreateTagGridActivity a = Robolectric.buildActivity(CreateTagGridActivity.class, intent).setup().get();
		idle();
		return a;
	}

	private CreateTagGridActivity newEditor() {
		return editor(new Intent(app, CreateTagGridActivity.class));
	}

	/**
	 * The search walks funcDataList, whose index is also the grid position that performItemClick
	 * needs; a missing id fails with the id in the message.
	 */
	private static int pos(CreateTagAction a, int funcId) {
		for (int pos = 0; pos < a.funcDataList.size(); pos++) {
			if (a.funcDataList.get(pos).getFuncId() == funcId) {
				return pos;
			}
		}
		throw new AssertionError("function not offered: " + funcId);
	}

	/** Taps the function in the grid; its dialog opens as editDl (null when none opened). */
	private static Dialog pick(CreateTagAction a, int funcId) {
		((GridView) a.findViewById(R.id.function_gv)).performItemClick(null, pos(a, funcId), 0);
		idle();
		return a.editDl;
	}

	/** Text "hi", volume and Bluetooth with their dialogs' defaults. */
	private void setThree(CreateTagAction a) {
		((EditText) pick(a, 1).findViewById(R.id.free_txt_et)).setText("hi");
		// After pick(a, 1), editDl is the text dialog whose EditText was just filled.
		click(a.editDl, R.id.txt_settei_bt);
		click(pick(a, 2), R.id.oto_settei_bt);
		click(pick(a, 28), R.id.bluetooth_settei_bt);
	}

	private static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
		idle();
	}

	private static void button(int which) {
		// The click always goes to the most recent AlertDialog, so each call must follow the
		// action that showed the dialog it means to answer.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	/** The save menu item; returns the dialog it shows. */
	private AlertDialog save(CreateTagAction a) {
		// Menu item 1 is the save item in both the grid and the list editor.
		shadowOf(a).clickMenuItem(1);
		idle();
		// When saving only shows a toast this returns whatever alert was shown last, or null when
		// none ever was.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** From the "saved" dialog: write, then public (positive) or private (negative); the write screen. */
	private ActivityController<TagWriteActivity> writeFromSaved(Activity a, int mode) {
		// The "saved" dialog's positive button leads to writeTagConfirm's public/private question.
		button(DialogInterface.BUTTON_POSITIVE);
		return writeScreen(a, mode);
	}

	/** Answers writeTagConfirm's dialog and opens the write screen it starts. */
	private ActivityController<TagWriteActivity> writeScreen(Activity a, int mode) {
		// mode is BUTTON_POSITIVE for public or BUTTON_NEGATIVE for private; the click must start
		// TagWriteActivity.
		button(mode);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(TagWriteActivity.class.getName(), i.getComponent().getClassName());
		ActivityController<TagWriteActivity> w = Robolectric.buildActivity(TagWriteActivity.class, i).setup();
		idle();
		return w;
	}

	private static void tap(ActivityController<TagWriteActivity> w, InMemoryTag tag) {
		// The tag arrives as a TAG_DISCOVERED intent through onNewIntent, as foreground dispatch
		// delivers it to a screen that is already running.
		w.newIntent(tag.intent(NfcAdapter.ACTION_TAG_DISCOVERED));
		idle();
	}

	/** The text of the result dialog TagWriteActivity.showResult shows. */
	private static String result() {
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.d_title_tv)).getText().toString();
	}

	private static List<PatternForm> decode(NdefRecord r) {
		TagMessageDecEnc dec = new TagMessageDecEnc();
		// The record payload is decrypted, read as UTF-8 and parsed back into PatternForm rows.
		return dec.decodeTagMessage(new String(dec.decryption(r.getPayload()), UTF8));
	}

	/**
	 * Opened on the first dao() call and shared by every Dao made in the same test.
	 */
	private SQLiteDatabase db;

	private Dao dao() {
		if (db == null) {
			db = new DataBaseHelper(app).getWritableDatabase();
		}
		// Each call wraps the same connection, so Daos made in one test see the same data.
		return new Dao(db);
	}

	@After
	public void closeDb() {
		if (db != null) {
			db.close();
		}
	}

	/**
	 * The pattern's detail ids, separated by spaces in list order, such as "1 2 28"; an empty list
	 * gives "".
	 */
	private static String ids(List<PatternForm> list) {
		StringBuilder sb = new StringBuilder();
		for (PatternForm f : list) {
			sb.append(f.getPatternDetailId()).append(' ');
		}
		return sb.toString().trim();
	}

	private static InMemoryTag blank(int id) {
		// The tag id is 0x04, 0xA1 and then the given number, so blank(2) has the hex id "04a102"
		// used as the private-mode key below.
		return InMemoryTag.create(new byte[] { 0x04, (byte) 0xA1, (byte) id });
	}

	// ---- J5 + J7: save from the screen, write public ----

	@Test
	public void savedPatternIsWrittenPublicWithAar() {
		CreateTagGridActivity a = newEditor();
		setThree(a);
		AlertDialog saved = save(a);
		assertEquals(a.getString(R.string.t192), shadowOf(saved).getMessage());
		// Saving from a new editor inserts exactly one pattern row.
		List<PatternForm> rows = dao().selectPatternList();
		assertEquals(1, rows.size());
		// Left unnamed, the pattern takes the t29 string followed by " 0".
		assertEquals(a.getString(R.string.t29) + " 0", rows.get(0).getPatternName());
		assertEquals("1 2 28", ids(dao().selectPatternDetailList(rows.get(0).getPatternId())));

		ActivityController<TagWriteActivity> w = writeFromSaved(a, DialogInterface.BUTTON_POSITIVE);
		InMemoryTag tag = blank(1);
		tap(w, tag);

		assertEquals(a.getString(R.string.tag_info5), result());
		NdefRecord[] recs = tag.message().getRecords();
		// A public write produces two records: the pattern's MIME record and the application
		// record checked last.
		assertEquals(2, recs.length);
		assertEquals("x/tgm", new String(recs[0].getType(), UTF8));
		List<PatternForm> onTag = decode(recs[0]);
		assertEquals("1 2 28", ids(onTag));
		assertEquals("hi", onTag.get(0).getPatternDetailTag());
		assertEquals(NdefRecord.createApplicationRecord(app.getPackageName()), recs[1]);
	}

	// ---- J7: private mode ----

	@Test
	public void privateWriteKeepsPatternUnderTagIdAndPublicRewriteDropsIt() {
		CreateTagGridActivity a = newEditor();
		setThree(a);
		save(a);
		ActivityController<TagWriteActivity> w = writeFromSaved(a, DialogInterface.BUTTON_NEGATIVE);
		InMemoryTag tag = blank(2);
		tap(w, tag);

		assertEquals(a.getString(R.string.tag_info5), result());
		NdefRecord[] recs = tag.message().getRecords();
		// A private write keeps only the MIME record, with no application record.
		assertEquals(1, recs.length);
		assertEquals("x/tgm", new String(recs[0].getType(), UTF8));
		// only the cipher's version byte: no pattern on the tag
		assertEquals(1, recs[0].getPayload().length);
		// The pattern is stored under the tag's id in lowercase hex: the bytes 04 A1 02 of
		// blank(2) give "04a102".
		String kept = dao().getPrivatePattern("04a102");
		assertEquals("1 2 28", ids(new TagMessageDecEnc().decodeTagMessage(kept)));

		// the same tag written again in public mode (saved list, "write") loses its private entry
		CreateTagHistoryActivity list = Robolectric.buildActivity(CreateTagHistoryActivity.class).setup().get();
		// The row dialog's write button goes through writeTagConfirm too, answered here as public.
		click(row(list), R.id.cb_write_bt);
		tap(writeScreen(list, DialogInterface.BUTTON_POSITIVE), tag);
		// Rewriting the tag in public mode removes its private entry and adds the application
		// record back.
		assertNull(dao().getPrivatePattern("04a102"));
		assertEquals(2, tag.message().getRecords().length);
	}

	// ---- J7: read-only option ----

	@Test
	public void readOnlyOptionLocksTheTag() {
		CreateTagGridActivity a = newEditor();
		setThree(a);
		save(a);
		ActivityController<TagWriteActivity> w = writeFromSaved(a, DialogInterface.BUTTON_POSITIVE);
		// Ticking read-only first shows a t122 confirmation, and it must be accepted before the
		// tag is tapped.
		w.get().findViewById(R.id.readonly_cb).performClick();
		assertEquals(w.get().getString(R.string.t122),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		button(DialogInterface.BUTTON_POSITIVE);
		InMemoryTag tag = blank(3);
		tap(w, tag);

		assertFalse(tag.isWritable());
		assertEquals(2, tag.message().getRecords().length);
	}

	// ---- J8: the saved list ----

	/** The saved list, its first row tapped: returns the row's action dialog. */
	private static Dialog row(CreateTagHistoryActivity list) {
		ListView lv = list.findViewById(R.id.tag_lv);
		// populateItems lays out the rows so that the item click reaches the list's listener.
		shadowOf(lv).populateItems();
		lv.performItemClick(null, 0, 0);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void savedListEditsAndDeletes() {
		CreateTagGridActivity a = newEditor();
		setThree(a);
		save(a);
		// tagId holds the id the save assigned, used below to read the pattern's details.
		int id = a.tagId;

		CreateTagHistoryActivity list = Robolectric.buildActivity(CreateTagHistoryActivity.class).setup().get();
		click(row(list), R.id.cb_edit_bt);
		// Cleared as the home screen does, so the edit screen fills TempData from the database and
		// not from the previous editor.
		TempData.clearTemp();
		CreateTagGridActivity e = editor(shadowOf(list).getNextStartedActivity());
		assertEquals(e.getString(R.string.tag_edit), e.getActionBar().getTitle());
		assertEquals(e.getString(R.string.t29) + " 0", e.tagNameEt.getText().toString());
		// tempHm is keyed by function id; function 1 carries the text "hi" saved above.
		assertEquals("hi", TempData.tempHm.get(1).getPatternDetailTag());
		// renamed and one function removed (long press): saved over the same pattern
		e.tagNameEt.setText("Desk");
		GridView gv = e.findViewById(R.id.function_gv);
		// The long-press listener is called directly at Bluetooth's position, and the confirmation
		// it shows is accepted to remove the function.
		gv.getOnItemLongClickListener().onItemLongClick(gv, null, pos(e, 28), 0);
		button(DialogInterface.BUTTON_POSITIVE);
		save(e);
		List<PatternForm> rows = dao().selectPatternList();
		assertEquals(1, rows.size());
		assertEquals("Desk", rows.get(0).getPatternName());
		assertEquals("1 2", ids(dao().selectPatternDetailList(id)));

		// (the list's "write" is in privateWriteKeepsPatternUnderTagIdAndPublicRewriteDropsIt)
		list = Robolectric.buildActivity(CreateTagHistoryActivity.class).setup().get();
		// Deleting through the row dialog needs its confirmation accepted, and it removes both the
		// pattern and its details.
		click(row(list), R.id.cb_delete_bt);
		button(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, dao().selectPatternList().size());
		assertEquals(0, dao().selectPatternDetailList(id).size());
		// The open list also drops the row, without being rebuilt.
		assertEquals(0, ((ListView) list.findViewById(R.id.tag_lv)).getAdapter().getCount());
	}

	// ---- J6: a preset ----

	@Test
	public void presetIsEditedSavedAndWritten() {
		ActivityController<MainActivity> m = Robolectric.buildActivity(MainActivity.class).setup();
		m.get().findViewById(R.id.night_mode_bt).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// A preset with nothing saved yet hides the positive (write) button, so only the neutral
		// button leads to the editor.
		assertEquals(View.GONE, d.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		button(DialogInterface.BUTTON_NEUTRAL);
		Intent i = shadowOf(m.get()).getNextStartedActivity();
		// The night preset opens the editor with pre_mode 100002.
		assertEquals(100002, i.getIntExtra("pre_mode", 0));

		CreateTagGridActivity e = Robolectric.buildActivity(CreateTagGridActivity.class, i).setup().get();
		idle();
		// A preset's name comes from the preset (mode2) and cannot be edited.
		assertFalse(e.tagNameEt.isEnabled());
		assertEquals(e.getString(R.string.mode2), e.tagNameEt.getText().toString());
		click(pick(e, 7), R.id.airplain_settei_bt);
		save(e);
		// Preset details are stored under the pre_mode id and read with selectPatternDetailListPs;
		// no row is added to the saved-pattern list.
		assertEquals("7", ids(dao().selectPatternDetailListPs(100002)));
		assertEquals(0, dao().selectPatternList().size());

		ActivityController<TagWriteActivity> w = writeFromSaved(e, DialogInterface.BUTTON_POSITIVE);
		// The write screen gets the preset's id as PATTERN_ID.
		assertEquals(100002, w.get().getIntent().getIntExtra("PATTERN_ID", 0));
		InMemoryTag tag = blank(5);
		tap(w, tag);
		assertEquals("7", ids(decode(tag.message().getRecords()[0])));

		// back on the home screen the preset opens with its function and now offers "write"
		m = Robolectric.buildActivity(MainActivity.class).setup();
		m.get().findViewById(R.id.night_mode_bt).performClick();
		button(DialogInterface.BUTTON_NEUTRAL);
		TempData.clearTemp();
		editor(shadowOf(m.get()).getNextStartedActivity());
		// The editor reloads only function 7 for the preset.
		assertEquals("[7]", TempData.tempHm.keySet().toString());
		m.get().findViewById(R.id.night_mode_bt).performClick();
		// Now that the preset has data, the positive button leads straight to the write question.
		button(DialogInterface.BUTTON_POSITIVE);
		InMemoryTag tag2 = blank(6);
		tap(writeScreen(m.get(), DialogInterface.BUTTON_POSITIVE), tag2);
		assertEquals("7", ids(decode(tag2.message().getRecords()[0])));
	}

	// ---- J5: list and grid views, editing a saved function ----

	@Test
	public void switchingToTheListKeepsTheWorkAndSaves() {
		CreateTagGridActivity a = newEditor();
		setThree(a);
		a.tagNameEt.setText("Desk");
		// Menu item 2 switches to the list editor and must carry over the name and the filled
		// functions.
		shadowOf(a).clickMenuItem(2);
		Intent i = shadowOf(a).getNextStartedActivity();
		CreateTagListActivity l = Robolectric.buildActivity(CreateTagListActivity.class, i).setup().get();
		idle();
		assertEquals("Desk", l.tagNameEt.getText().toString());
		assertTrue(l.funcDataList.get(pos(l, 28)).isDataExist());
		// This checkbox stores the list view as the default view mode.
		l.findViewById(R.id.list_default_cb).performClick();
		assertEquals(Define.VIEW_MODE_LIST, l.getViewMode());
		shadowOf(l).clickMenuItem(1);
		idle();
		assertEquals("Desk", dao().selectPatternList().get(0).getPatternName());
		assertEquals("1 2 28", ids(dao().selectPatternDetailList(l.tagId)));
	}

	@Test
	public void reopenedSmsShowsTheSavedMessage() {
		CreateTagGridActivity a = newEditor();
		Dialog d = pick(a, 6);
		((EditText) d.findViewById(R.id.sms_num_et)).setText("0312");
		((EditText) d.findViewById(R.id.sms_msg_et)).setText("at 3-4 pm");
		click(d, R.id.sms_settei_bt);
		save(a);
		TempData.clearTemp();
		CreateTagGridActivity e = editor(new Intent(app, CreateTagGridActivity.class)
				.putExtra("PATTERN_ID", a.tagId).putExtra("EDIT", true));
		d = pick(e, 6);
		assertEquals("0312", ((EditText) d.findViewById(R.id.sms_num_et)).getText().toString());
		assertEquals("at 3-4 pm", ((EditText) d.findViewById(R.id.sms_msg_et)).getText().toString());
	}

	// ---- J5: functions that may not share a tag ----

	@Test
	public void combinationRulesKeepTheEditorClosed() {
		CreateTagGridActivity a = newEditor();
		((EditText) pick(a, 4).findViewById(R.id.twitter_uid_et)).setText("tw");
		click(a.editDl, R.id.twitter_settei_bt);
		// another app (16), text (1), wallpaper (10), ringtone (12) next to an app
		int[][] refused = { { 16, R.string.info7 }, { 1, R.string.info9 }, { 10, R.string.info17 },
				{ 12, R.string.info22 } };
		for (int[] r : refused) {
			// A refused function leaves editDl null and shows an alert with the rule instead.
			assertNull(pick(a, r[0]));
			assertEquals(a.getString(r[1]), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			button(DialogInterface.BUTTON_NEGATIVE);
		}
		// A function that does not clash still opens its dialog.
		assertTrue(pick(a, 2).isShowing());
	}

	// ---- error paths ----

	@Test
	public void saveNeedsAFunctionAndAName() {
		CreateTagGridActivity a = newEditor();
		// With no function chosen, saving only shows the err5 toast.
		save(a);
		assertEquals(a.getString(R.string.err5), ShadowToast.getTextOfLatestToast());
		setThree(a);
		// An ideographic space and an ASCII space count as a blank name, so saving shows err4.
		a.tagNameEt.setText("\u3000 ");
		save(a);
		assertEquals(a.getString(R.string.err4), ShadowToast.getTextOfLatestToast());
		// Neither failure shows an alert or writes a row.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, dao().selectPatternList().size());
	}

	@Test
	public void writeScreenWithNfcOffSendsToSettings() {
		// With NFC off, the write screen shows tag_info24 and sends the user to the wireless
		// settings.
		shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(false);
		Intent i = new Intent(app, TagWriteActivity.class).putExtra("PATTERN_ID", 0);
		TagWriteActivity w = Robolectric.buildActivity(TagWriteActivity.class, i).setup().get();
		assertEquals(w.getString(R.string.tag_info24), ShadowToast.getTextOfLatestToast());
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(w).getNextStartedActivity().getAction());
	}

	@Test
	public void writeHandlesEachKindOfTag() {
		CreateTagGridActivity a = newEditor();
		setThree(a);
		save(a);
		ActivityController<TagWriteActivity> w = writeFromSaved(a, DialogInterface.BUTTON_POSITIVE);
		NdefMessage old = new NdefMessage(NdefRecord.createUri("http://a.b"));

		// The tag holds at most 40 bytes, so the pattern does not fit: the result names the limit
		// and the old message stays.
		InMemoryTag small = blank(7).setMaxSize(40).setMessage(old);
		tap(w, small);
		String msg = result();
		assertTrue(msg, msg.startsWith(a.getString(R.string.tag_info2) + 40 + a.getString(R.string.tag_info3)));
		assertTrue(msg, msg.endsWith(a.getString(R.string.tag_info4)));
		assertEquals(old, small.message());
		button(DialogInterface.BUTTON_POSITIVE);

		// A tag that is not writable keeps its message and gives tag_info1.
		InMemoryTag locked = blank(8).setMessage(old).setWritable(false);
		tap(w, locked);
		assertEquals(a.getString(R.string.tag_info1), result());
		assertEquals(old, locked.message());
		button(DialogInterface.BUTTON_POSITIVE);

		// An unformatted tag is formatted with the pattern, giving tag_info8.
		InMemoryTag unformatted = blank(9).setFormatted(false);
		tap(w, unformatted);
		assertEquals(a.getString(R.string.tag_info8), result());
		assertEquals("1 2 28", ids(decode(unformatted.message().getRecords()[0])));
		button(DialogInterface.BUTTON_POSITIVE);
		w.get().findViewById(R.id.no_dlg_cb).performClick(); // a formatted tag is a success: no dialog follows
		Dialog shown = ShadowDialog.getLatestDialog();
		tap(w, blank(10).setFormatted(false));
		// After no_dlg_cb is ticked, a successful write shows no new dialog, so the latest dialog
		// is the one from before.
		assertSame(shown, ShadowDialog.getLatestDialog());
	}
}
