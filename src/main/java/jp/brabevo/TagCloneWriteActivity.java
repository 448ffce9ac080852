/*
 * Write step of tag cloning, which writes the message captured by the read screen onto other tags.
 * setNfc takes the message from TagGlobalData and shows its URI. While in the foreground, scanned
 * tags arrive in onNewIntent. A tag with no messages is written at once, and one that already
 * holds data triggers a confirmation first. For NDEF tags, writeTag checks writability and
 * capacity, writes a zero-filled message sized to the tag and then the captured message, and can
 * lock the tag. For formatable tags it formats the tag with the message. Every outcome goes
 * through showResult, which shows a dialog or only plays a sound, depending on a saved preference.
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
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.brabevo.nfcitem.TextRecord;
import jp.brabevo.nfcitem.UriRecord;

public class TagCloneWriteActivity extends Activity {
    PendingIntent mNfcPendingIntent;
    IntentFilter[] mNdefExchangeFilters;
    /**
     * Taken from TagGlobalData in setNfc; while null, scans write nothing.
     */
    NdefMessage ndefData = null;
    IntentFilter[] mWriteTagFilters;

    NfcAdapter mNfcAdapter;
    /**
     * Shared by the overwrite prompt, the read-only warning and the result dialog; while any of
     * these is showing, scans are ignored and showResult adds no second dialog.
     */
    private AlertDialog dlg;
	/**
	 * Checked state decides whether writeTag locks the tag after writing.
	 */
	private CheckBox readonlyCb;
	/**
	 * Persisted under NO_SUCCESS_DLG; when checked, a successful write plays only a sound.
	 */
	private CheckBox noDlgCb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
    		getActionBar().setHomeButtonEnabled(true);
    		getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.clone_write);
        // findViews, setNfc and topAnimation all look up views, so they must run after
        // setContentView.
        findViews();
        setNfc();
        topAnimation();
    }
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
    private void findViews() {
    		readonlyCb = (CheckBox) this.findViewById(R.id.readonly_cb);
    		// Checking the box opens a confirmation dialog; unchecking it does nothing more.
    		readonlyCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
		        @Override
		        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(readonlyCb.isChecked()){
						showReadOnlyDialog();
					}
		        }
        			
    		});
    		noDlgCb = (CheckBox) this.findViewById(R.id.no_dlg_cb);
    		noDlgCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
		        @Override
		        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		        		// The preference is saved on every change, so the choice carries over to
		        		// later visits.
		        		Util.setPreferenceBoolean(TagCloneWriteActivity.this, "NO_SUCCESS_DLG", isChecked);		        }
        			
    		});
    		// setChecked fires the listener above only when the value changes, and the listener
    		// then writes the same value back.
    		boolean isChecked = Util.getPreferenceBoolean(this, "NO_SUCCESS_DLG", false);
    		noDlgCb.setChecked(isChecked);
 
    }
    private void showReadOnlyDialog() {
	   
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.t121));
			builder.setMessage(getString(R.string.t122));
			// Not cancelable, so the user must press a button, and that choice sets the box state
			// explicitly: the negative button unchecks it and the positive button keeps it
			// checked.
			builder.setCancelable(false);
			builder.setNegativeButton(getString(R.string.t8),
					new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int id) {
			            		readonlyCb.setChecked(false);
			            }
					});
			builder.setPositiveButton(getString(R.string.t12),
					new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int id) {
			            		readonlyCb.setChecked(true);
			            }
					});
				dlg = builder.create();
				dlg.show();
	}
    private void setNfc() {
    	// Read once at creation; getWriteDataText below dereferences ndefData, so this screen
    	// expects the read screen to have stored a message first.
    	ndefData = TagGlobalData.getInstance().getNdefMessage();
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        mNfcPendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        IntentFilter tagDetected = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        mWriteTagFilters = new IntentFilter[] { tagDetected };
		TextView tv = (TextView) findViewById(R.id.write_data_tv);
        tv.setText(getWriteDataText());
    }

    @Override
    protected void onResume() {
		super.onResume();
		if(fromHistoryCheck()){
			return;
		}
        // Unlike the read screen, this also opens the wireless settings so the user can turn NFC
        // on.
        if(mNfcAdapter == null || mNfcAdapter.isEnabled() == false){
              Toast.makeText(getApplicationContext(), getString(R.string.t144), Toast.LENGTH_LONG).show();
              startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
          }
        enableTagWriteMode();
    }

    @Override
    protected void onPause() {
        super.onPause();
        disableTagWriteMode();
    }

    @Override
    protected void onNewIntent(Intent intent) {
		if(dlg!=null && dlg.isShowing()){
			return;
		}
        String action = intent.getAction();
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
            // Declared final because the dialog listener below uses them after this method has
            // returned.
            final Tag detectedTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            final byte[] idm = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
            Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            boolean isBlankTag = false;
            // No messages in the intent counts as blank, which covers empty and unformatted tags,
            // and such tags are written without asking.
            if (messages == null || messages.length == 0) {
                 isBlankTag = true;
            }
            if(isBlankTag){
	    			if(ndefData!=null){
	    				writeTag(ndefData, detectedTag, idm, readonlyCb.isChecked());
	    			}
	    			return;
            }
			// The tag already holds data: ask before overwriting it
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.t24));
			builder.setMessage(getString(R.string.tag_info12));
			builder.setPositiveButton(getString(R.string.t185),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
								// Runs when the button is pressed, using the Tag from scan time;
								// if the tag has left the field by then, connecting fails and the
								// catch in writeTag reports a failure.
								if(ndefData!=null){
									writeTag(ndefData, detectedTag, idm, readonlyCb.isChecked());
								}
						}
					});
			builder.setNegativeButton(getString(R.string.t69),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
						}
					});
			builder.setCancelable(true);
			dlg = builder.create();
			dlg.show();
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

	// Builds a zero-filled message that fits the tag's capacity, used to wipe the old content
	private NdefMessage make0fillMessage(Tag detectedTag) {
		byte fillData[];
		Ndef ndef = Ndef.get(detectedTag);
		if (ndef != null) {
			int size = ndef.getMaxSize();
			fillData = new byte[size - 4];
			Arrays.fill(fillData, (byte) 0x00);
			NdefMessage ndefMessage1 = new NdefMessage(
					new NdefRecord[] { new NdefRecord(NdefRecord.TNF_MIME_MEDIA,
							new byte[] {}, new byte[] {}, fillData) });
			Log.e("tag write", "message length1 :" + ndefMessage1.toByteArray().length);
			if (ndefMessage1.toByteArray().length <= size) {
				return ndefMessage1;
			}
			fillData = new byte[size - 7];
			Arrays.fill(fillData, (byte) 0x00);
			ndefMessage1 = new NdefMessage(
					new NdefRecord[] { new NdefRecord(NdefRecord.TNF_MIME_MEDIA,
							new byte[] {}, new byte[] {}, fillData) });
			Log.e("tag write", "message length2 :" + ndefMessage1.toByteArray().length);
			if (ndefMessage1.toByteArray().length <= size) {
				return ndefMessage1;
			}
		}
		return null;
	}
	boolean writeTag(NdefMessage message, Tag tag, byte[] idm,boolean readOnly) {
		// Forgets the previous dialog reference; showResult then stores its own.
		if(dlg!=null){
			dlg = null;
		}
	    int messageSize = message.toByteArray().length;
	    Ndef ndef = Ndef.get(tag);
	    if (ndef != null) {
	        try {
	            ndef.connect();
	            if(!ndef.isWritable()){
	                showResult(getString(R.string.tag_info1),false);
	                return false;
	            }
	            // Capacity is in bytes; for example, a max of 46 with a 60-byte message fails, and
	            // the message includes both numbers.
	            if (ndef.getMaxSize() < messageSize) {
	                showResult(getString(R.string.tag_info2)+ndef.getMaxSize()+getString(R.string.tag_info3)
	                		+messageSize+getString(R.string.tag_info4),false);
	                return false;
	            }
	            // The first write overwrites the old content with zeros, or writes the real
	            // message at once when no fill message fits; either way the block below writes the
	            // real message.
	            NdefMessage fillMessage = make0fillMessage(tag);
	            if(fillMessage != null){
	            		ndef.writeNdefMessage(fillMessage);
	            }else{
	            		ndef.writeNdefMessage(message);
	            }
	        } catch (Exception e) {
        			showResult(getString(R.string.tag_info11),false);
	            return false;
	        }
	        		// After the checks and the first write, the real message is written; its result decides the outcome
	        		try{
	        			ndef.writeNdefMessage(message);
            		// Success is reported before locking, so if locking is not possible, the
            		// failure result is dropped whenever the success dialog is still showing.
            		showResult(getString(R.string.tag_info5),true);
        				if(readOnly){
        					if(ndef.canMakeReadOnly()){
        						// Making a tag read-only is permanent.
        						ndef.makeReadOnly();
        					}else{
        						showResult(getString(R.string.tag_info6),false);
        			    			
        					}
        				}
        			return true;
        			}catch(Exception e1){
        				showResult(getString(R.string.tag_info11),false);
        			}
		            return false;
	        
	    } else {
	        // A tag that is not NDEF-formatted but is formatable gets the message written as part
	        // of formatting, and formatReadOnly also locks it in the same step.
	        NdefFormatable format = NdefFormatable.get(tag);

	        if (format != null) {
	            try {
	            		format.connect();
	                if(readOnly){
	                	format.formatReadOnly(message);
	                	showResult(getString(R.string.tag_info7),true);
	                }else{
	                	format.format(message);
	                	showResult(getString(R.string.tag_info8),true);
	                }
	        		return true;
	            } catch (Exception e) {
	            	showResult(getString(R.string.tag_info9),false);
	                return false;
	            }
	        } else {
	        		// A tag that is neither Ndef nor NdefFormatable cannot be written.
	        		showResult(getString(R.string.tag_info10),false);
	        	return false;
	        }
	    }
	}

	/**
	 * A success with the no-dialog box checked only plays a sound. Otherwise nothing happens while
	 * a dialog is showing. If none is showing, a non-cancelable dialog appears with a dismiss
	 * button, whose label depends on the outcome, and a button that returns to MainActivity.
	 * BrabevoMedia is given check on success and lose on failure.
	 */
	private void showResult(String text,boolean isSuccess){
		if(isSuccess == true && noDlgCb.isChecked()){
			new BrabevoMedia(this, isSuccess == true?R.raw.check:R.raw.lose);
			return;
		}
		if(dlg!=null && dlg.isShowing()){
				return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.t173));
		builder.setMessage(text);
		builder.setPositiveButton(getString(isSuccess?R.string.t145:R.string.t195),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(getString(R.string.t146),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						goMain();
					}
				});
		builder.setCancelable(false);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				goMain();
			}
		});

		dlg = builder.create();
		dlg.show();
		new BrabevoMedia(this, isSuccess == true?R.raw.check:R.raw.lose);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goMain();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	private void goMain() {
		Intent intent = new Intent(this,MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.activity_open_enter_alpha,R.anim.activity_open_exit_alpha);
	}
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (android.R.id.home == item.getItemId()){
			goMain();
		}
		return super.onMenuItemSelected(featureId, item);
	}
    /**
     * Same sliding animation as the read screen: opposite directions, 1000 ms each, reversing
     * forever.
     */
    private void topAnimation() {
        ImageView sumahoIv = (ImageView) findViewById(R.id.sumaho_iv);
        ImageView tagIv = (ImageView) findViewById(R.id.tag_iv);
        TranslateAnimation moveRight = new TranslateAnimation(-50, 120, 0, 0);
        moveRight.setRepeatCount(Animation.INFINITE);
        moveRight.setDuration(1000);
        moveRight.setRepeatMode(Animation.REVERSE);
        TranslateAnimation moveLeft = new TranslateAnimation(50, -120,0,0);
        moveLeft.setRepeatCount(Animation.INFINITE);
        moveLeft.setDuration(1000);
        moveLeft.setRepeatMode(Animation.REVERSE);
        tagIv.startAnimation(moveLeft);
        sumahoIv.startAnimation(moveRight);
    }
	 /**
	  * Parses each URI or text record and returns the string of the last URI record found; when
	  * there is none, it returns a fixed string resource.
	  */
	 private String getWriteDataText() {
		 	NdefRecord record[] = ndefData.getRecords();
		 	List<Object> records = new ArrayList<Object>();
		 	UriRecord uriRecord = null;
		 	for (NdefRecord nRecord : record) {
		 		if (UriRecord.isUri(nRecord)) {
		 			records.add(UriRecord.parse(nRecord));
		 			uriRecord = UriRecord.parse(nRecord);
		 		}else if (TextRecord.isText(nRecord)) {
		 			records.add(TextRecord.parse(nRecord));
		 		}
		 	}
		 	String text = "";
		 	if(uriRecord != null){
		 		text = uriRecord.getUri().toString() ;
		 	}else{
		 		text = getString(R.string.t350);
		 	}
		    return text;
	}
}
