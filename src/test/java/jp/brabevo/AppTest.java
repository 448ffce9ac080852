package jp.brabevo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.audio.Speaker;

/** The host every test runs on: the sounds registered and NFC switched on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp")
public abstract class AppTest {
	protected final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void hostUp() throws Exception {
		TempData.clearTemp(); // the app keeps it across screens; each test starts without
		Speaker.registerSounds(app);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
	}

	/** Runs what the main looper has queued, AsyncTask results included. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
