/*
 * Formats an NFC tag for NDEF when the tag is tapped while this screen is in front. Foreground
 * dispatch is turned on in onResume and off in onPause, and it routes each discovered tag to
 * onNewIntent. onNewIntent builds a candidate message and asks for confirmation in a dialog; the
 * positive button calls writeTag, which tries Ndef, then NdefFormatable, then raw NfcA commands,
 * and reports through showResult. The shared dlg field gates both steps: while it holds a showing
 * dialog, new tags and new results are ignored. Back, Up, the result dialog and leaving the app
 * all lead back to MainActivity.
 */
package jp.brabevo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;
import java.util.Arrays;

public class TagNdefFormatActivity extends Activity {
	/**
	 * Holds the most recently shown dialog, either the confirm dialog or a result dialog;
	 * onNewIntent and showResult both do nothing while it is showing.
	 */
	AlertDialog dlg;
	/**
	 * Set by the size probe in onNewIntent and read later by the confirm button; it stays null
	 * when neither pattern fits the tag.
	 */
	private NdefMessage ndefData;

	/**
	 * Null on devices without NFC; onResume and both dispatch helpers check for that before use.
	 */
	NfcAdapter mNfcAdapter;
	PendingIntent mNfcPendingIntent;
	IntentFilter[] mNdefExchangeFilters;
	IntentFilter[] mWriteTagFilters;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so this order is required.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

		setContentView(R.layout.ndef_format);

		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		findViews();
		setNfc();
		topAnimation();
	}

	@Override
	public void onUserLeaveHint() {
		// Leaving through Home or another app ends this screen instead of leaving it in the back
		// stack; the isFinishing check skips the call when goMain has already finished it.
		if (!isFinishing()) {
			this.finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// When the activity is reopened from recents, fromHistoryCheck has already started
		// MainActivity and finished this one, so dispatch is not enabled.
		if (fromHistoryCheck()) {// history check
			return;
		}

		// A missing or disabled adapter only shows a notice; enableTagWriteMode still runs and
		// does nothing when the adapter is null.
		if (mNfcAdapter == null || !mNfcAdapter.isEnabled()) {
			Toast.makeText(getApplicationContext(), getString(R.string.tag_info24), Toast.LENGTH_LONG).show();
		}
		enableTagWriteMode();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Foreground dispatch may only be active while the activity is resumed, so it is released
		// here to pair with onResume.
		disableTagWriteMode();
	}

	/**
	 * 他からの渡し物を処理
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// A tap while any dialog is visible is dropped, so only one tag is handled at a time.
		if (dlg != null && dlg.isShowing()) {
			return;
		}

		if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
			final Tag detectedTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			final byte[] idm = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
			Parcelable[] msgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
			if (msgs == null || msgs.length == 0) {
				// tag without NDEF messages: write an empty record
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.t24));
				builder.setMessage(getString(R.string.tag_info26_1));
				builder.setPositiveButton(getString(R.string.tag_info25_1), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						NdefRecord[] records={new NdefRecord(NdefRecord.TNF_EMPTY,new byte[0],new byte[0],new byte[0])};
						final NdefMessage message=new NdefMessage(records);

						writeTag(message, detectedTag, idm);
					}
				});
				builder.setNegativeButton(getString(R.string.t8), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.setCancelable(true);
				dlg = builder.create();
				dlg.show();
				return;
			}

			final Ndef ndef = Ndef.get(detectedTag);
			ndefData = null;

			final int maxSize = ndef.getMaxSize();

			// req pattern 1
			byte[] b1=new byte[maxSize-4];
			Arrays.fill(b1, (byte)0);
			NdefRecord[] r1 = { new NdefRecord(NdefRecord.TNF_MIME_MEDIA, new byte[] {}, new byte[] {}, b1) };
			final NdefMessage message1 = new NdefMessage(r1);
			Log.e("tag write","message length1 :"+message1.toByteArray().length);
			// Pattern 1 is a zero-filled MIME record whose payload is 4 bytes under capacity, kept
			// only if the whole encoded message fits. Record headers add bytes, so with maxSize
			// 137 the 133-byte payload is kept only if encoding adds at most 4 bytes; otherwise
			// pattern 2 tries 130 bytes.
			if(message1.toByteArray().length<=maxSize){
				ndefData=message1;
			}else{
				// req pattern 2
				byte[] b2=new byte[maxSize-7];
				Arrays.fill(b2, (byte)0);
				NdefRecord[] r2 = { new NdefRecord(NdefRecord.TNF_MIME_MEDIA, new byte[] {}, new byte[] {}, b2) };
				final NdefMessage message2 = new NdefMessage(r2);
				Log.e("tag write","message length2 :"+message2.toByteArray().length);
				// If this message also exceeds maxSize, ndefData stays null.
				if(message2.toByteArray().length<=maxSize){
					ndefData=message2;
				}
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.t24));
			builder.setMessage(getString(R.string.tag_info26_1));
			builder.setPositiveButton(getString(R.string.tag_info25_1), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Reads the field at click time, so the button uses whatever the most recent
					// probe stored.
					writeTag(ndefData, detectedTag, idm);
				}
			});
			builder.setNegativeButton(getString(R.string.t8), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.setCancelable(true);
			dlg = builder.create();
			dlg.show();
		}
	}

	private void enableTagWriteMode() {
		if (mNfcAdapter != null) {
			// Sends ACTION_TAG_DISCOVERED for any tag to this activity ahead of other apps; the
			// null tech list means no filtering by technology.
			mNfcAdapter.enableForegroundDispatch(TagNdefFormatActivity.this, mNfcPendingIntent, mWriteTagFilters, null);
		}
	}

	private void disableTagWriteMode() {
		if (mNfcAdapter != null) {
			mNfcAdapter.disableForegroundDispatch(TagNdefFormatActivity.this);
		}
	}

	/*
	 * ndef formatting
	 */
	boolean writeTag(NdefMessage message, Tag tag, byte[] idm) {
		// The confirm dialog is still showing while its button handler runs. Without clearing dlg,
		// showResult() would return early and show no result.
		if (dlg != null) {
			dlg = null;
		}

		// Encoded size of the message, compared below with the tag's capacity.
		int size = message.toByteArray().length;

		try {
			Ndef ndef = Ndef.get(tag);

			// A tag that already exposes Ndef is only checked, not written. A read-only or
			// too-small tag fails, and any other tag is reported as already formatted.
			if (ndef != null) {

				ndef.connect();
				if (!ndef.isWritable()) {
					showResult(getString(R.string.tag_info15), false);
					return false;
				}

				ndef.getMaxSize();

				if (ndef.getMaxSize() < size) {
					// Example: with capacity 46 and a 50-byte message, the text is tag_info16, 46,
					// tag_info17, 50, tag_info18.
					showResult(getString(R.string.tag_info16) + ndef.getMaxSize() + getString(R.string.tag_info17) + size + getString(R.string.tag_info18),
							false);
					return false;
				}
				showResult(getString(R.string.ndef_already_formatted), true);
				return true;
			}
			NdefFormatable ndefFormatable = NdefFormatable.get(tag);
			if (ndefFormatable != null) {
				ndefFormatable.connect();
				// format writes the given message as the tag's first NDEF content.
				ndefFormatable.format(message);
				ndefFormatable.close();
				showResult(getString(R.string.ndef_formatted), true);
				return true;
			}
			try {
				// Used for tags with neither Ndef nor NdefFormatable. The two Commands frames are
				// sent in order, and any exception here, including a null from NfcA.get, falls
				// through to the tag_info22 result.
				NfcA nfc = NfcA.get(tag);
				nfc.connect();
				nfc.transceive(Commands.writePage4());
				nfc.transceive(Commands.writePage5());
				nfc.close();
				showResult(getString(R.string.ndef_formatted), true);
				return true;
			} catch (Exception e) {

			}

			// else
			showResult(getString(R.string.tag_info22), false);
			return false;

		} catch (Exception e) {
			// Any other exception, such as a failed connect or format, ends in the tag_info23
			// result.
			showResult(getString(R.string.tag_info23), false);
			return false;
		}
		
	}
	
	
	
	/*
	 * mifare formatting [when need]
	 */
	public static class Commands {
		/**
		 * Raw frames passed to NfcA.transceive; writeTag sends writePage4 before writePage5, and
		 * each call returns a new array.
		 */
		public static byte[] writePage4() {
			return new byte[] { (byte) 0xA2, 4, 3, 3, (byte) 0xD0, 0 };
		}
		public static byte[] writePage5() {
			return new byte[] { (byte) 0xA2, 5, 0, (byte) 0xFE, 0, 0 };
		}
	}

	/**
	 * Unlike writeTag, this method writes to a tag that already exposes Ndef. An NdefFormatable
	 * tag is formatted with message, and an IOException during that step reports tag_info21.
	 */
	boolean clearTag(NdefMessage message, Tag tag, byte[] idm) {
		int size = message.toByteArray().length;

		try {
			Ndef ndef = Ndef.get(tag);

			if (ndef != null) {

				ndef.connect();
				if (!ndef.isWritable()) {
					showResult(getString(R.string.tag_info15), false);
					return false;
				}

				ndef.getMaxSize();

				if (ndef.getMaxSize() < size) {
					showResult(getString(R.string.tag_info16) + ndef.getMaxSize() + getString(R.string.tag_info17) + size + getString(R.string.tag_info18),
							false);
					return false;
				}

				ndef.writeNdefMessage(message);
				NdefRecord record=new NdefRecord(NdefRecord.TNF_EMPTY,new byte[0],new byte[0],new byte[0]);
				NdefMessage emptyMessage=new NdefMessage(new NdefRecord[]{record});
				// The second write replaces the first, so the tag ends up holding only the single
				// empty record.
				ndef.writeNdefMessage(emptyMessage);
				

				showResult(getString(R.string.tag_info19), true);
				return true;
			}
			NdefFormatable format = NdefFormatable.get(tag);
			if (format != null) {
				try {
					format.connect();
					format.format(message);

					showResult(getString(R.string.tag_info20), true);
					return true;

				} catch (IOException e) {
					showResult(getString(R.string.tag_info21), false);
					return false;
				}
			}
			// else
			showResult(getString(R.string.tag_info22), false);
			return false;

		} catch (Exception e) {
			showResult(getString(R.string.tag_info23), false);
			return false;
		}

	}

	private void showResult(String message, final boolean isSuccess) {
		if (dlg != null && dlg.isShowing()) {
			return;
		}
		// The negative button and cancelling both go to MainActivity. The positive button only
		// dismisses the dialog, so this screen stays open for another tag.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.t200_1));
		builder.setMessage(message);

		// isSuccess selects both the first button label and the sound played.
		int leftButton = isSuccess ? R.string.t145 : R.string.t195;

		builder.setPositiveButton(getString(leftButton), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(getString(R.string.t146), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				goMain();
			}
		});
		builder.setCancelable(true);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				goMain();
			}
		});
		dlg = builder.create();
		dlg.show();
		int resId = isSuccess ? R.raw.reset : R.raw.lose;
		// Plays the reset sound on success and the lose sound on failure; the player object is not
		// kept.
		new BrabevoMedia(this, resId);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back returns to MainActivity. goMain has already finished this activity, and
			// returning false reports the key as not handled.
			goMain();
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	
	private void goMain() {
		Intent intent = new Intent(this, MainActivity.class);
		// Clears any activities above an existing MainActivity; the fade transition is set after
		// finish so that it applies to this exit.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.activity_open_enter_alpha, R.anim.activity_open_exit_alpha);
	}
	
	/**
	 * change task...
	 */
	private boolean fromHistoryCheck() {
		boolean is = false;
		// The flag is set only when the task was brought back from recents. In that case a fresh
		// MainActivity task replaces this one, and onResume stops early.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.activity_open_enter_alpha, R.anim.activity_open_exit_alpha);
			is = true;
		}
		return is;
	}

	/**
	 * click action bar menu
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The action bar Up button goes to MainActivity, the same as Back.
		if (android.R.id.home == item.getItemId()) {
			goMain();
		}

		return super.onMenuItemSelected(featureId, item);
	}

	private void setNfc() {

		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
		
		// SINGLE_TOP reuses the running instance, so each tag arrives in onNewIntent instead of
		// starting a new activity.
		mNfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

		mWriteTagFilters = new IntentFilter[] { new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED), };

	}

	private void findViews() {
	}

	
	private void topAnimation() {

		ImageView sumahoIv = (ImageView) findViewById(R.id.sumaho_iv);
		ImageView tagIv = (ImageView) findViewById(R.id.tag_iv);

		
		// Offsets are in pixels. The phone image slides between -50 and 120 while the tag image
		// mirrors it between 50 and -120, each pass 1 s long and reversing forever, so the two
		// appear to meet and part.
		TranslateAnimation moveRight = new TranslateAnimation(-50f, 120f, 0f, 0f);
		moveRight.setRepeatCount(Animation.INFINITE);
		moveRight.setDuration(1000L);
		moveRight.setRepeatMode(Animation.REVERSE);
		
		TranslateAnimation moveLeft=new TranslateAnimation(50f,-120f,0f,0f);
		moveLeft.setRepeatCount(Animation.INFINITE);
		moveLeft.setDuration(1000L);
		moveLeft.setRepeatMode(Animation.REVERSE);

		tagIv.startAnimation(moveLeft);
		sumahoIv.startAnimation(moveRight);

	}

	
}
