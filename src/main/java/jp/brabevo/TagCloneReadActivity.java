/*
 * Read step of tag cloning, which captures the NDEF content of a scanned tag and hands it on.
 * While the screen is in the foreground, it routes tag discoveries to itself by enabling
 * foreground dispatch in onResume and disabling it in onPause. In onNewIntent, a tag that carries
 * messages has its first message stored in TagGlobalData, the phone vibrates, and the screen is
 * replaced by TagCloneWriteActivity. A tag without messages only gets a dialog. Back, Up and
 * relaunch from recents all lead to MainActivity.
 */
package jp.brabevo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

public class TagCloneReadActivity extends Activity {
	/**
	 * Points at this same activity with SINGLE_TOP, so a scanned tag reaches onNewIntent of the
	 * running instance instead of starting a new one.
	 */
	PendingIntent mNfcPendingIntent;
	IntentFilter[] mNdefExchangeFilters;

	IntentFilter[] mWriteTagFilters;

	NfcAdapter mNfcAdapter;
	/**
	 * Last dialog shown; while it is showing, onNewIntent ignores scans so repeated taps do not
	 * stack dialogs.
	 */
	private AlertDialog dlg;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.clone_read);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		findViews();
		setNfc();
		topAnimation();
	}
	/**
	 * When the screen was relaunched from the recent-apps list, this starts MainActivity in a
	 * cleared task, finishes this screen and returns true, so onResume stops before enabling
	 * dispatch.
	 */
	private boolean fromHistoryCheck() {
		if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0){
			Intent intent = new Intent(this,MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.activity_open_enter_alpha,R.anim.activity_open_exit_alpha);
			return true;
		}
		return false;
	}
	@Override
	public void onUserLeaveHint() {
	    if (!isFinishing()) {
	    	finish();

	    }
	}
	private void findViews(){
	}
	private void setNfc() {
        // Null on devices without NFC, and every later use checks for null.
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        mNfcPendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);


        // The only filter, matching ACTION_TAG_DISCOVERED, which is the action onNewIntent checks
        // for.
        IntentFilter tagDetected = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        mWriteTagFilters = new IntentFilter[] { tagDetected };
	}
	@Override
    protected void onResume() {
		super.onResume();
		if(fromHistoryCheck()){
			return;
		}
		// NFC that is missing or turned off only produces a warning toast here; enableTagWriteMode
		// still runs and skips the call when there is no adapter.
		if(mNfcAdapter == null || mNfcAdapter.isEnabled() == false){
			Toast.makeText(getApplicationContext(), getString(R.string.t144), Toast.LENGTH_LONG).show();
		}
        	enableTagWriteMode();

	}

	@Override
    protected void onPause() {
		super.onPause();
        // Pairs with the enable in onResume; Android requires foreground dispatch to be turned off
        // before the activity leaves the foreground.
        disableTagWriteMode();
	    
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
		if(dlg!=null && dlg.isShowing()){
			return;
		}
		// Cleared first, so a scan that finds no content leaves no message from an earlier read.
		TagGlobalData.getInstance().setNdefMessage(null);
		String action = intent.getAction();
		if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
	        // A tag with no NDEF content has no messages extra, and that case means there is
	        // nothing to copy.
	        Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
	        if (messages == null || messages.length == 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.tag_info13));
				builder.setPositiveButton(getString(R.string.t69),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				builder.setCancelable(true);
				dlg = builder.create();
				dlg.show();
	        	return;
	        }
	        // Only the first message is kept; any further messages are dropped.
	        NdefMessage msg = (NdefMessage) messages[0];
				TagGlobalData.getInstance().setNdefMessage(msg);
			 	Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			    // Waits 100 ms, then vibrates for 100 ms; a repeat index of -1 plays the pattern
			    // once.
			    long pattern[]= {100,100};
			    vibrator.vibrate(pattern, -1);
				Intent tagWrite = new Intent(this,TagCloneWriteActivity.class);
				startActivity(tagWrite);
				// Finishing here means the write screen replaces this one rather than stacking on
				// top of it.
				finish();
				overridePendingTransition(R.anim.alpha_off,R.anim.alpha_on);
	    }
	}

	private void enableTagWriteMode() {


		if (mNfcAdapter != null) {
			mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, null);
		}
	}

	private void disableTagWriteMode() {
		if (mNfcAdapter != null) {
			mNfcAdapter.disableForegroundDispatch(this);
		}
	}
	private void toast(String text){
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Slides the two images in opposite directions: the phone image moves from -50 to 120 px and
	 * the tag image from 50 to -120 px, each over 1000 ms, reversing forever.
	 */
	private void topAnimation() {
		ImageView sumahoIv = (ImageView) findViewById(R.id.sumaho_iv);
		ImageView tagIv = (ImageView) findViewById(R.id.tag_iv);
		TranslateAnimation moveRight = new TranslateAnimation(-50, 120, 0, 0);
		moveRight.setRepeatCount(Animation.INFINITE);
		moveRight.setDuration(1000);
		moveRight.setRepeatMode(Animation.REVERSE);
		TranslateAnimation moveLeft = new TranslateAnimation(50, -120, 0, 0);
		moveLeft.setRepeatCount(Animation.INFINITE);
		moveLeft.setDuration(1000);
		moveLeft.setRepeatMode(Animation.REVERSE);
		tagIv.startAnimation(moveLeft);
		sumahoIv.startAnimation(moveRight);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always goes to MainActivity instead of the default back navigation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goMain();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	private void goMain(){
		Intent intent = new Intent(this,MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.activity_open_enter_alpha,R.anim.activity_open_exit_alpha);
	}
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The action-bar Up button behaves the same as Back.
		if (android.R.id.home == item.getItemId()){
			goMain();
		}
		return super.onMenuItemSelected(featureId, item);
	}
}
