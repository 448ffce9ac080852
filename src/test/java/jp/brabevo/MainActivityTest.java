/*
 * Drives the home screen under Robolectric and checks which screen each of its buttons opens. The
 * launch intent comes from the package manager and is built into an activity. The preset and
 * drawer buttons are then checked for click listeners and for visibility as the two drawers open
 * from the action bar or from a swipe. Each drawer button is tapped twice. With its drawer closed
 * nothing may start. With it open, the started intent must name the expected screen, and that
 * screen is built from the intent to show that it comes up without finishing.
 */
package jp.brabevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** J1 and the drawer buttons: the launcher starts the home screen, whose drawers open the tag screens. */
public class MainActivityTest extends AppTest {

	private static final int LEFT = android.R.id.home, RIGHT = 0; // home item; the "new" item (id Menu.NONE)

	@Test
	public void launcherStartsHomeWithPresetsBannerAndDrawers() throws Exception {
		// The class is taken from the manifest's launcher entry rather than named here, so the
		// instanceof check below fails if the launcher activity stops being MainActivity.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity main = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		assertTrue(main instanceof MainActivity);
		int[] presets = { R.id.drive_mode_bt, R.id.night_mode_bt, R.id.home_mode_bt, R.id.office_mode_bt };
		int[] left = { R.id.tagclone_bt, R.id.taginit_bt, R.id.ndef_format_bt, R.id.app_setting_bt };
		int[] right = { R.id.new_tag_bt, R.id.basic_tag_bt, R.id.taglist_bt, R.id.history_bt };
		// check_nfc_tv sits in a group of its own because it is only checked for a listener; its
		// layout's visibility is asserted separately below.
		for (int[] ids : new int[][] { presets, left, right, { R.id.check_nfc_tv } })
			for (int id : ids)
				assertTrue(main.findViewById(id).hasOnClickListeners());
		// At start the presets are visible and both drawers are hidden.
		assertShown(main, presets, true);
		assertEquals(View.GONE, main.findViewById(R.id.check_nfc_lay).getVisibility()); // NFC is on
		assertShown(main, left, false);
		assertShown(main, right, false);
		shadowOf(main).clickMenuItem(LEFT);
		assertShown(main, left, true);
		assertShown(main, right, false);
		// Opening the right drawer must also hide the left one, so only one drawer's buttons are
		// ever shown at a time.
		shadowOf(main).clickMenuItem(RIGHT);
		assertShown(main, right, true);
		assertShown(main, left, false);
	}

	@Test
	public void drawerButtonsStartTheirScreensOnlyWhileOpen() {
		// Each row holds the menu item that opens the drawer, the button id and the screen that
		// button must start.
		Object[][] table = {
				{ RIGHT, R.id.new_tag_bt, CreateTagGridActivity.class },
				{ RIGHT, R.id.basic_tag_bt, BasicTagGridActivity.class },
				{ RIGHT, R.id.taglist_bt, CreateTagHistoryActivity.class },
				{ RIGHT, R.id.history_bt, BasicTagHistoryActivity.class },
				{ LEFT, R.id.tagclone_bt, TagCloneReadActivity.class },
				{ LEFT, R.id.taginit_bt, TagClearActivity.class },
				{ LEFT, R.id.ndef_format_bt, TagNdefFormatActivity.class } };
		for (Object[] row : table) {
			// A fresh home screen is built for each row, because a successful start leaves the
			// previous one finishing.
			MainActivity main = home();
			View button = main.findViewById((Integer) row[1]);
			button.performClick();
			// The button already has a listener, but while its drawer is closed the click must
			// start nothing.
			assertNull("closed drawer acts", shadowOf(main).getNextStartedActivity());
			shadowOf(main).clickMenuItem((Integer) row[0]);
			button.performClick();
			assertStartsAndRuns(main, (Class<?>) row[2]);
		}
	}

	@Test
	public void listViewModeStartsTheListScreens() {
		// Set before home() builds the screen, this preference makes the two create buttons open
		// the list screens instead of the grid screens.
		Util.setPreferenceString(app, "VIEW_MODE2", "10");
		for (int id : new int[] { R.id.new_tag_bt, R.id.basic_tag_bt }) {
			MainActivity main = home();
			// Swiping from x 600 to x 400 is a 200 pixel move to the left, which opens the right
			// drawer without the menu item.
			swipe(main, 600, 400); // right to left: the right drawer
			main.findViewById(id).performClick();
			assertStartsAndRuns(main, id == R.id.new_tag_bt ? CreateTagListActivity.class : BasicTagListActivity.class);
		}
	}

	private MainActivity home() {
		return Robolectric.buildActivity(MainActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
	}

	/** The next started screen is the one expected; built with that intent, it is created and resumed. */
	private void assertStartsAndRuns(MainActivity main, Class<?> expected) {
		// getNextStartedActivity takes the intent off Robolectric's queue, so each start can be
		// checked only once.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());
		// AsyncTasks started by the new screen run inline, so their work is done by the time setup
		// and idle return.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity screen = Robolectric.buildActivity(expected.asSubclass(Activity.class), next).setup().get();
		idle();
		// Checked after idle, so a screen that closes itself in onCreate or in queued work also
		// fails here.
		assertFalse(screen.isFinishing());
	}

	/**
	 * isShown is true only when the view and every ancestor are visible, so a button inside a
	 * closed drawer counts as hidden.
	 */
	private static void assertShown(Activity a, int[] ids, boolean shown) {
		for (int id : ids)
			assertEquals(shown, a.findViewById(id).isShown());
	}

	private static void swipe(Activity a, float fromX, float toX) {
		View top = a.findViewById(R.id.top_touch_bt);
		// Both events share one down time and arrive 100 ms apart at y 10, with no move events in
		// between.
		long t = SystemClock.uptimeMillis();
		top.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		top.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 10, 0));
	}
}
