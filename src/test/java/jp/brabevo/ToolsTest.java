/*
 * Robolectric tests drive the tag tool screens, the home screen's drawers, the map picker and the
 * NFC status widget through their real activities and dialogs. They then check what reached the
 * simulated tags, preferences, toasts, started intents and media player. Tag input comes from
 * InMemoryTag objects that tap delivers as a new intent to a running screen, and the looper is run
 * so that results appear as alert dialogs. Between taps the tests usually press the latest alert's
 * button, so each check reads the dialog that its own tap raised. State carries between steps
 * through preferences, TagGlobalData and the static BrabevoMedia.mediaPlayer.
 */
package jp.brabevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import jp.brabevo.dl.AppInfoDialog;
import jp.brabevo.dl.HelpDialog;
import jp.brabevo.dl.SettingDialog;
import jp.brabevo.maps.EventsDemoActivity;
import jp.brabevo.widget.NfcStatusProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.nfc.InMemoryTag;

/** Issue 7: tag tools (clone, initialize, format), the home screen's drawer entries, the map picker, the widget. */
public class ToolsTest extends AppTest {

	// ---- J32 clone ----

	@Test
	public void cloneCopiesTheReadTagsMessageToOtherTags() {
		// A single URI record is the source; NdefMessage equality later compares it with what each
		// written tag holds.
		NdefMessage src = uri("https://example.com/a");
		ActivityController<TagCloneReadActivity> read = Robolectric.buildActivity(TagCloneReadActivity.class).setup();
		// Once set up, the read screen must be the activity registered for foreground dispatch, or
		// taps would not reach it.
		assertEquals(read.get(), shadowOf(NfcAdapter.getDefaultAdapter(app)).getEnabledActivity());
		// The id bytes only tell the simulated tags apart.
		tap(read, InMemoryTag.create(new byte[] { 1 }).setMessage(src));
		// A successful read moves on at once: it starts the write screen and finishes itself.
		Intent next = shadowOf(read.get()).getNextStartedActivity();
		assertEquals(TagCloneWriteActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(read.get().isFinishing());

		// The write screen is built from the exact intent the read screen started, so whatever
		// that intent carries reaches it.
		ActivityController<TagCloneWriteActivity> write = Robolectric.buildActivity(TagCloneWriteActivity.class, next).setup();
		assertEquals("https://example.com/a", text(write.get(), R.id.write_data_tv));
		InMemoryTag blank = InMemoryTag.create(new byte[] { 2 });
		// An empty tag is written without a question, and the success alert must be pressed away
		// before the next tap.
		tap(write, blank);
		assertEquals(src, blank.message());
		assertEquals(app.getString(R.string.tag_info5), message(latestAlert()));
		press(AlertDialog.BUTTON_POSITIVE);

		InMemoryTag used = InMemoryTag.create(new byte[] { 3 }).setMessage(uri("https://other.example/"));
		tap(write, used); // holds data: asks before overwriting
		// Seeing the prompt text instead of the success text proves the write waited; the positive
		// button then lets it overwrite.
		assertEquals(app.getString(R.string.tag_info12), message(latestAlert()));
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(src, used.message());
	}

	/**
	 * Covers the read screen's empty-tag case, the write screen's failure alerts, and its
	 * read-only and no-dialog options.
	 */
	@Test
	public void cloneOptionsAndErrorPaths() {
		NdefMessage src = uri("https://example.com/b");
		ActivityController<TagCloneReadActivity> read = Robolectric.buildActivity(TagCloneReadActivity.class).setup();
		tap(read, InMemoryTag.create(new byte[] { 10 })); // nothing to copy
		// A tag without a message raises an alert identified by its title, and no write screen is
		// started.
		assertEquals(app.getString(R.string.tag_info13), String.valueOf(shadowOf(latestAlert()).getTitle()));
		assertNull(shadowOf(read.get()).getNextStartedActivity());
		press(AlertDialog.BUTTON_POSITIVE);
		// After the first alert is pressed, the same read screen still accepts a tag that holds
		// data.
		tap(read, InMemoryTag.create(new byte[] { 11 }).setMessage(src));
		ActivityController<TagCloneWriteActivity> write = Robolectric
				.buildActivity(TagCloneWriteActivity.class, shadowOf(read.get()).getNextStartedActivity()).setup();

		// A write-protected tag reports a failure and ends with no message.
		InMemoryTag locked = InMemoryTag.create(new byte[] { 12 }).setWritable(false);
		tap(write, locked);
		assertEquals(app.getString(R.string.tag_info1), message(latestAlert()));
		assertNull(locked.message());
		press(AlertDialog.BUTTON_POSITIVE);

		write.get().findViewById(R.id.readonly_cb).performClick(); // asks first
		assertEquals(app.getString(R.string.t121), String.valueOf(shadowOf(latestAlert()).getTitle()));
		// Confirming the prompt turns the read-only option on for the writes that follow.
		press(AlertDialog.BUTTON_POSITIVE);
		InMemoryTag unformatted = InMemoryTag.create(new byte[] { 13 }).setFormatted(false);
		tap(write, unformatted); // formatted with the message, then locked
		assertEquals(app.getString(R.string.tag_info7), message(latestAlert()));
		// The message landing and the tag no longer being writable together show that both
		// formatting and locking ran.
		assertEquals(src, unformatted.message());
		assertFalse(unformatted.isWritable());
		press(AlertDialog.BUTTON_POSITIVE);

		write.get().findViewById(R.id.no_dlg_cb).performClick(); // success only sounds, failure still tells
		// The checkbox is stored as the NO_SUCCESS_DLG preference, so it outlives this screen.
		assertTrue(Util.getPreferenceBoolean(app, "NO_SUCCESS_DLG", false));
		// Keeping the latest dialog before the tap lets the later equality check prove that no new
		// dialog appeared.
		Dialog before = ShadowDialog.getLatestDialog();
		InMemoryTag lockNdef = InMemoryTag.create(new byte[] { 14 });
		tap(write, lockNdef);
		assertEquals(src, lockNdef.message());
		assertFalse(lockNdef.isWritable());
		assertEquals(before, ShadowDialog.getLatestDialog());
		// With the dialog skipped, success is only heard: the check sound is the player's source.
		assertEquals(R.raw.check, playing());
		// Neither formatted nor writable, this tag cannot take the message, so the failure alert
		// still shows, with its own button text and the lose sound.
		InMemoryTag unformattable = InMemoryTag.create(new byte[] { 15 }).setFormatted(false).setWritable(false);
		tap(write, unformattable);
		assertEquals(app.getString(R.string.tag_info9), message(latestAlert()));
		assertEquals(app.getString(R.string.t195), latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals(R.raw.lose, playing());
	}

	// ---- J33 initialize, J34 NDEF format ----

	@Test
	public void initializeLeavesTheEmptyMessage() {
		ActivityController<TagClearActivity> clear = Robolectric.buildActivity(TagClearActivity.class).setup();
		InMemoryTag used = InMemoryTag.create(new byte[] { 20 }).setMessage(uri("https://example.com/d"));
		// tapAndConfirm first checks that the screen asks before clearing.
		tapAndConfirm(clear, used);
		assertEquals(app.getString(R.string.tag_info19), message(latestAlert()));
		// Clearing leaves one TNF_EMPTY record, which is what EMPTY holds, not a missing message.
		assertEquals(EMPTY, used.message());
		press(AlertDialog.BUTTON_POSITIVE);

		// An unformatted tag is cleared too, but it reports a different text from an NDEF tag.
		InMemoryTag unformatted = InMemoryTag.create(new byte[] { 21 }).setFormatted(false);
		tapAndConfirm(clear, unformatted);
		assertEquals(app.getString(R.string.tag_info20), message(latestAlert()));
		assertEquals(EMPTY, unformatted.message());
		press(AlertDialog.BUTTON_POSITIVE);

		// A locked tag reports a failure and keeps its URI.
		InMemoryTag locked = InMemoryTag.create(new byte[] { 22 }).setMessage(uri("https://example.com/e")).setWritable(false);
		tapAndConfirm(clear, locked);
		assertEquals(app.getString(R.string.tag_info15), message(latestAlert()));
		assertEquals(uri("https://example.com/e"), locked.message());
	}

	/**
	 * Formatting is tried on a raw tag, an NDEF tag, a locked tag and a tag that offers only
	 * NdefFormatable; a later write then proves the raw tag takes data.
	 */
	@Test
	public void formatMakesARawTagWritable() {
		ActivityController<TagNdefFormatActivity> format = Robolectric.buildActivity(TagNdefFormatActivity.class).setup();
		// This tag is neither formatted nor formatable, yet the screen must still report it
		// formatted and leave the empty message.
		InMemoryTag raw = InMemoryTag.create(new byte[] { 30 }).setFormatted(false).setFormatable(false);
		tapAndConfirm(format, raw);
		assertEquals(app.getString(R.string.ndef_formatted), message(latestAlert()));
		assertEquals(EMPTY, raw.message());
		press(AlertDialog.BUTTON_POSITIVE);

		InMemoryTag ndef = InMemoryTag.create(new byte[] { 31 }).setMessage(uri("https://example.com/f"));
		tapAndConfirm(format, ndef); // already NDEF: left as it is
		assertEquals(app.getString(R.string.ndef_already_formatted), message(latestAlert()));
		assertEquals(uri("https://example.com/f"), ndef.message());
		press(AlertDialog.BUTTON_POSITIVE);
		// A locked tag gets the same failure text here as on the clear screen.
		tapAndConfirm(format, InMemoryTag.create(new byte[] { 32 }).setWritable(false));
		assertEquals(app.getString(R.string.tag_info15), message(latestAlert()));
		press(AlertDialog.BUTTON_POSITIVE);
		InMemoryTag formatable = InMemoryTag.create(new byte[] { 33 }).setFormatted(false);
		tapAndConfirm(format, formatable); // offers NdefFormatable alone: formatted
		assertEquals(app.getString(R.string.ndef_formatted), message(latestAlert()));
		assertEquals(EMPTY, formatable.message());

		NdefMessage data = uri("https://example.com/g"); // a write screen now writes the formatted tag
		// With no read step, the message reaches the write screen through the TagGlobalData
		// singleton, which the screen built next reads.
		TagGlobalData.getInstance().setNdefMessage(data);
		ActivityController<TagCloneWriteActivity> write = Robolectric.buildActivity(TagCloneWriteActivity.class).setup();
		tap(write, raw);
		press(AlertDialog.BUTTON_POSITIVE); // overwrite the empty record
		// The raw tag, once formatted, now holds the written data.
		assertEquals(data, raw.message());
	}

	/**
	 * With NFC switched off, each tag tool screen warns by toast; the clone screens use one text
	 * and the format and clear screens another.
	 */
	@Test
	public void tagToolScreensWithNfcOffSayTurnItOn() {
		shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(false);
		Robolectric.buildActivity(TagCloneReadActivity.class).setup();
		assertEquals(app.getString(R.string.t144), ShadowToast.getTextOfLatestToast());
		for (Class<? extends Activity> screen : List.of(TagNdefFormatActivity.class, TagClearActivity.class)) {
			Activity a = Robolectric.buildActivity(screen).setup().get();
			assertEquals(app.getString(R.string.tag_info24), ShadowToast.getTextOfLatestToast());
			// The format and clear screens still register for foreground dispatch while NFC is
			// off.
			assertEquals(a, shadowOf(NfcAdapter.getDefaultAdapter(app)).getEnabledActivity());
		}
		TagGlobalData.getInstance().setNdefMessage(uri("https://example.com/c"));
		TagCloneWriteActivity write = Robolectric.buildActivity(TagCloneWriteActivity.class).setup().get();
		assertEquals(app.getString(R.string.t144), ShadowToast.getTextOfLatestToast());
		// The write screen also opens the wireless settings.
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(write).getNextStartedActivity().getAction());
		ShadowNfcAdapter.setNfcHardwareExists(false); // no NFC at all: the same notice, no crash
		// Pausing as well runs the screen's pause path with no adapter; the test only needs
		// neither step to throw and the toast to match.
		Robolectric.buildActivity(TagCloneReadActivity.class).setup().pause();
		assertEquals(app.getString(R.string.t144), ShadowToast.getTextOfLatestToast());
	}

	// ---- J2 settings ----

	@Test
	public void soundSettingSilencesTheTagScreen() {
		MainActivity main = home();
		shadowOf(main).clickMenuItem(android.R.id.home); // left drawer
		SettingDialog dlg = openSettings(main);
		// Unchecked means sound on; checking it and pressing OK stores "1", after which the
		// pattern tag screen plays nothing.
		assertFalse(((CheckBox) dlg.findViewById(R.id.sound_cb)).isChecked());
		dlg.findViewById(R.id.sound_cb).performClick();
		dlg.findViewById(R.id.d_ok_btn).performClick();
		// Each read passes the other value as its default, so the assert fails if nothing was
		// written.
		assertEquals("1", Util.getPreferenceString(app, "SOUND_SETTING", "0"));
		assertEquals(0, readPatternTag());

		dlg = openSettings(main);
		assertTrue(((CheckBox) dlg.findViewById(R.id.sound_cb)).isChecked());
		dlg.findViewById(R.id.sound_cb).performClick();
		dlg.findViewById(R.id.d_close_btn).performClick(); // close discards
		// Still "1": the close button did not save the unticked box.
		assertEquals("1", Util.getPreferenceString(app, "SOUND_SETTING", "0"));
		dlg = openSettings(main);
		dlg.findViewById(R.id.sound_cb).performClick();
		dlg.findViewById(R.id.d_ok_btn).performClick();
		// Unticking and pressing OK stores "0", and the same pattern tag then plays decide1.
		assertEquals("0", Util.getPreferenceString(app, "SOUND_SETTING", "1"));
		assertEquals(R.raw.decide1, readPatternTag());
	}

	/**
	 * Opens settings from the drawer button; idle lets the click show the dialog before it is
	 * fetched as the latest.
	 */
	private SettingDialog openSettings(MainActivity main) {
		main.findViewById(R.id.app_setting_bt).performClick();
		idle();
		return (SettingDialog) ShadowDialog.getLatestDialog();
	}

	/** Reads a pattern tag (one text function) and returns the sound its screen plays, 0 for none. */
	private int readPatternTag() {
		// Clearing the static player first makes playing return 0 unless this read starts a sound.
		BrabevoMedia.mediaPlayer = null;
		// The payload is built by the app's own encoder, so the found-tag screen decodes it as it
		// would a real pattern tag.
		byte[] payload = TagMessageDecEnc.encryptionVer1("2\thello\t".getBytes());
		InMemoryTag tag = InMemoryTag.create(new byte[] { 40 }).setMessage(new NdefMessage(NdefRecord.createMime("x/tgm", payload)));
		// Unlike tap, the tag arrives in the intent that starts TagFoundActivity, as an
		// NDEF_DISCOVERED dispatch.
		Robolectric.buildActivity(TagFoundActivity.class, tag.intent(NfcAdapter.ACTION_NDEF_DISCOVERED)).setup();
		idle();
		return playing();
	}

	// ---- J3 help, licence, links ----

	@Test
	public void drawerHelpDialogsShowTheirTexts() {
		MainActivity main = home();
		shadowOf(main).clickMenuItem(android.R.id.home);
		// The expected body is two strings joined with no separator.
		assertHelp(main, R.id.app_info_bt, app.getString(R.string.menu_help_detail),
				app.getString(R.string.help_brabevo6) + app.getString(R.string.help_brabevo5));
		assertHelp(main, R.id.add_widget_bt, app.getString(R.string.help_add_widget_title), app.getString(R.string.help_add_widget_desc));
		assertHelp(main, R.id.lisence_bt, app.getString(R.string.t317), app.getString(R.string.lisence));
	}

	/**
	 * Clicks a drawer button, checks that the HelpDialog it shows has the given title and body,
	 * then closes it and checks that it is gone.
	 */
	private void assertHelp(MainActivity main, int button, String title, String body) {
		main.findViewById(button).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof HelpDialog && d.isShowing());
		assertEquals(title, ((TextView) d.findViewById(R.id.d_title_tv)).getText().toString());
		assertEquals(body, ((TextView) d.findViewById(R.id.d_body_tv)).getText().toString());
		d.findViewById(R.id.d_close_btn).performClick();
		assertFalse(d.isShowing());
	}

	/**
	 * Links are checked under the default locale and again under Locale.JAPAN, where the two
	 * shopping buttons switch to local sites.
	 */
	@Test
	public void drawerLinksOpenTheirPages() {
		MainActivity main = home();
		assertOpens(main, R.id.aquabit_link_tv, app.getString(R.string.url_hp));
		assertOpens(main, R.id.buy_tag1_bt, "http://www.amazon.com/s/ref=nb_sb_ss_i_0_3?field-keywords=nfc+tags");
		assertOpens(main, R.id.buy_tag2_bt, "https://www.google.com/search?tbm=shop&q=nfc+tags");
		// The default locale is restored in finally, so a failed assert cannot leave Japan set for
		// later tests.
		Locale before = Locale.getDefault();
		Locale.setDefault(Locale.JAPAN);
		try {
			assertOpens(main, R.id.buy_tag1_bt, "http://www.amazon.co.jp/s/ref=nb_sb_ss_i_0_3?field-keywords=nfc+tags");
			assertOpens(main, R.id.buy_tag2_bt, "https://www.google.co.jp/search?hl=ja&tbm=shop&q=nfc+tags");
		} finally {
			Locale.setDefault(before);
		}
	}

	/**
	 * Reads the first activity the click started; it must be ACTION_VIEW with exactly the given
	 * URL.
	 */
	private static void assertOpens(MainActivity main, int button, String url) {
		main.findViewById(button).performClick();
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(url, page.getDataString());
	}

	// ---- J1 home: view mode, NFC banner, first-run dialog ----

	@Test
	public void listCheckboxSetsTheViewModeTheHomeOpens() {
		// AsyncTask work runs on the calling thread, so any task the screen starts completes
		// before the next line.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		BasicTagListActivity list = Robolectric.buildActivity(BasicTagListActivity.class).setup().get();
		// Each click toggles VIEW_MODE2 between "10" and "20"; each read defaults to the other
		// value, so a missed write fails.
		list.findViewById(R.id.list_default_cb).performClick();
		assertEquals("10", Util.getPreferenceString(app, "VIEW_MODE2", "20"));
		list.findViewById(R.id.list_default_cb).performClick();
		assertEquals("20", Util.getPreferenceString(app, "VIEW_MODE2", "10"));
		MainActivity main = home();
		shadowOf(main).clickMenuItem(0); // right drawer
		main.findViewById(R.id.basic_tag_bt).performClick();
		// With VIEW_MODE2 back at "20", the basic tag button opens the grid screen.
		assertEquals(BasicTagGridActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void nfcOffBannerOpensNfcSettings() {
		shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(false);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		View banner = c.get().findViewById(R.id.check_nfc_lay);
		// The banner shows when NFC is off as the screen starts.
		assertEquals(View.VISIBLE, banner.getVisibility());
		c.get().findViewById(R.id.check_nfc_tv).performClick();
		// The banner's click raises a confirmation whose positive button opens the NFC settings.
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(c.get()).getNextStartedActivity().getAction());
		shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true); // back from settings with NFC on
		// Pausing and then resuming makes the screen check NFC again and hide the banner.
		c.pause().resume();
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void firstRunDialogUntilDontShowAgain() {
		home(); // not a launcher start
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		// Only the package's launch intent counts as a launcher start, which may show the
		// first-run dialog.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The first pass closes without ticking, leaving FIRST_DLG empty so the dialog returns;
		// the second ticks the box and stores "check".
		for (boolean tick : new boolean[] { false, true }) {
			Robolectric.buildActivity(MainActivity.class, launch).setup();
			Dialog info = ShadowDialog.getLatestDialog();
			assertTrue(info instanceof AppInfoDialog && info.isShowing());
			if (tick)
				info.findViewById(R.id.no_more_cb).performClick();
			info.findViewById(R.id.d_close_btn).performClick();
			assertFalse(info.isShowing());
			assertEquals(tick ? "check" : "", Util.getPreferenceString(app, "FIRST_DLG", ""));
		}
		// A third launcher start must add nothing to the list of shown dialogs.
		int shown = ShadowDialog.getShownDialogs().size();
		Robolectric.buildActivity(MainActivity.class, launch).setup();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	// ---- J4 map picker ----

	@Test
	public void mapPickerFillsTheMapAndNavigationDialogs() {
		// The location permission and an enabled GPS provider let the navigation dialog ask for
		// the device's own fix at the end.
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ActivityController<BasicTagGridActivity> grid = Robolectric.buildActivity(BasicTagGridActivity.class).setup();
		idle();
		Dialog map = openBasic(grid, Define.BASIC_ID_MAP);
		pickOnMap(grid, map, R.id.map_search_bt);
		assertPicked(map, R.id.lati_et, R.id.long_et);
		map.dismiss();
		Dialog navi = openBasic(grid, Define.BASIC_ID_MAP_NAVI);
		// Picking the start point fills only the start fields; the destination stays empty.
		pickOnMap(grid, navi, R.id.s_here_set_bt);
		assertPicked(navi, R.id.s_lati_et, R.id.s_long_et);
		assertEquals("", text(navi, R.id.d_lati_et));
		((EditText) navi.findViewById(R.id.s_lati_et)).setText("");
		pickOnMap(grid, navi, R.id.d_here_set_bt);
		assertPicked(navi, R.id.d_lati_et, R.id.d_long_et);
		assertEquals("", text(navi, R.id.s_lati_et));
		navi.findViewById(R.id.d_here_set_bt).performClick(); // the device's own fix: its updates end with the screen
		((ListView) shadowOf(latestAlert()).getView()).performItemClick(null, 0, 0);
		LocationManager lm = app.getSystemService(LocationManager.class);
		assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		// Destroying the grid must remove every listener.
		grid.destroy();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	/**
	 * Finds a function id's grid position by walking Util.getBasicList in order, so the grid must
	 * list the kinds in that order; an id that is not there runs past the end and throws.
	 */
	private Dialog openBasic(ActivityController<BasicTagGridActivity> grid, int basicId) {
		List<BasicForm> kinds = Util.getBasicList(app);
		int pos = 0;
		while (kinds.get(pos).getFuncId() != basicId)
			pos++;
		AbsListView gv = grid.get().findViewById(R.id.basic_gv);
		gv.performItemClick(null, pos, pos);
		return ShadowDialog.getLatestDialog();
	}

	/** Locate button, "choose on the map", a tap on the map at a quarter of its width and height, back. */
	private void pickOnMap(ActivityController<BasicTagGridActivity> grid, Dialog dlg, int locate) {
		dlg.findViewById(locate).performClick();
		AlertDialog choose = latestAlert();
		// Item 2 of the locate choices must be the choose-on-the-map entry, checked by its text
		// before it is clicked.
		assertEquals(app.getString(R.string.t212), ((ListView) shadowOf(choose).getView()).getItemAtPosition(2));
		((ListView) shadowOf(choose).getView()).performItemClick(null, 2, 2);
		Intent next = shadowOf(grid.get()).getNextStartedActivity();
		// The grid is paused while the picker is in front, as in a real switch, and resumed once
		// the picker finishes.
		grid.pause();
		ActivityController<EventsDemoActivity> picker = Robolectric.buildActivity(EventsDemoActivity.class, next).setup();
		// The map view is the first child of the content root.
		View mapView = ((ViewGroup) picker.get().findViewById(android.R.id.content)).getChildAt(0);
		// A down and an up at the same point and time form a tap, which must pick the point and
		// finish the picker.
		long t = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, mapView.getWidth() / 4f, mapView.getHeight() / 4f, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, mapView.getWidth() / 4f, mapView.getHeight() / 4f, 0));
		assertTrue(picker.get().isFinishing());
		grid.resume();
	}

	/**
	 * A tap at a quarter of the map's width and height must read back as latitude 45 and longitude
	 * -90, each within 0.5.
	 */
	private static void assertPicked(Dialog dlg, int lat, int lon) {
		assertEquals(45, Double.parseDouble(text(dlg, lat)), 0.5);
		assertEquals(-90, Double.parseDouble(text(dlg, lon)), 0.5);
	}

	// ---- J35 widget ----

	@Test
	@Config(shadows = ToolsTest.WidgetHost.class)
	public void widgetShowsNfcStateFollowsItAndOpensNfcSettings() {
		ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
		// createWidget gives the provider a new widget id that uses the widget_main layout.
		int id = host.createWidget(NfcStatusProvider.class, R.layout.widget_main);
		assertWidget(host.getViewFor(id), true);
		shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(false);
		// The adapter state broadcast must make the provider redraw the existing widget as OFF.
		app.sendBroadcast(new Intent(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED));
		idle();
		assertWidget(host.getViewFor(id), false);
		// Both the icon and the label open the NFC settings; started from outside an activity, the
		// intent needs FLAG_ACTIVITY_NEW_TASK.
		for (int view : new int[] { R.id.nfc_status_iv, R.id.nfc_status_tv }) {
			host.getViewFor(id).findViewById(view).performClick();
			idle();
			Intent settings = shadowOf(app).getNextStartedActivity();
			assertEquals(Settings.ACTION_NFC_SETTINGS, settings.getAction());
			assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		}
		shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
		ShadowNfcAdapter.setNfcHardwareExists(false); // no NFC reads as off
		// A widget created while NFC hardware is absent must start out showing OFF.
		assertWidget(host.getViewFor(host.createWidget(NfcStatusProvider.class, R.layout.widget_main)), false);
	}

	/**
	 * Checks both the label and the icon: the bitmap must match the expected drawable and differ
	 * from the other one, so two identical images would fail.
	 */
	private void assertWidget(View widget, boolean on) {
		assertEquals(on ? "ON" : "OFF", ((TextView) widget.findViewById(R.id.nfc_status_tv)).getText().toString());
		Bitmap shown = ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.nfc_status_iv)).getDrawable()).getBitmap();
		assertTrue(shown.sameAs(BitmapFactory.decodeResource(app.getResources(), on ? R.drawable.nfc_on : R.drawable.nfc_off)));
		assertFalse(shown.sameAs(BitmapFactory.decodeResource(app.getResources(), on ? R.drawable.nfc_off : R.drawable.nfc_on)));
	}

	/** The launcher's widget host: an update for the provider reaches each of its widgets, as AppWidgetService does. */
	@Implements(AppWidgetManager.class)
	public static class WidgetHost extends ShadowAppWidgetManager {
		/**
		 * Maps an update addressed by provider onto each widget id registered for it, so
		 * getViewFor sees redraws driven by the broadcast.
		 */
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	// ---- helpers ----

	private static final NdefMessage EMPTY = new NdefMessage(new NdefRecord(NdefRecord.TNF_EMPTY, null, null, null));

	/**
	 * Builds the home screen with no intent, so it is not a launcher start.
	 */
	private MainActivity home() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * For the clear and format screens, which ask before acting: the tap must raise the
	 * tag_info26_1 prompt, which is then confirmed.
	 */
	private void tapAndConfirm(ActivityController<?> c, InMemoryTag tag) {
		tap(c, tag);
		assertEquals(app.getString(R.string.tag_info26_1), message(latestAlert()));
		press(AlertDialog.BUTTON_POSITIVE);
	}

	/** The sound last played, 0 for none. */
	private static int playing() {
		// getSourceResId gives the raw resource the player was created from.
		return BrabevoMedia.mediaPlayer == null ? 0 : shadowOf(BrabevoMedia.mediaPlayer).getSourceResId();
	}

	private static NdefMessage uri(String uri) {
		return new NdefMessage(NdefRecord.createUri(uri));
	}

	/**
	 * The tag reaches the running screen as a new TAG_DISCOVERED intent; idle runs the work it
	 * posts, so dialogs exist when they are checked.
	 */
	private static void tap(ActivityController<?> c, InMemoryTag tag) {
		c.newIntent(tag.intent(NfcAdapter.ACTION_TAG_DISCOVERED));
		idle();
	}

	/**
	 * Only the most recently built alert is returned, so each check must follow the tap that
	 * raised it.
	 */
	private static AlertDialog latestAlert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a button of the latest alert dialog and lets its dismissal run. */
	private static void press(int which) {
		// idle lets the button's handler and the dismissal finish before the next step.
		latestAlert().getButton(which).performClick();
		idle();
	}

	/**
	 * String.valueOf turns a missing message into "null" instead of throwing.
	 */
	private static String message(AlertDialog d) {
		return String.valueOf(shadowOf(d).getMessage());
	}

	/**
	 * Casts to TextView, so the id must name a TextView or a subclass such as EditText.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The same lookup as above, for views inside a dialog.
	 */
	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}
}
