/*
 * Writes an encoded pattern onto an NFC tag that the user touches while this screen is in front.
 * onCreate reads the launch extras, sets up foreground dispatch and builds the text to write;
 * onResume and onPause turn dispatch on and off, so discovered tags arrive in onNewIntent.
 * onNewIntent keeps the database's per-tag-ID pattern row in step with privateMode, then builds an
 * NDEF message and hands it to writeTag. writeTag tries an Ndef write first and falls back to
 * NdefFormatable, and every outcome goes through showResult, which shows a dialog or only plays a
 * sound. writeNfcF writes raw 16-byte blocks to an NfcF tag and checks each reply with
 * isValidResponse_felicaLite.
 */
package jp.brabevo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcF;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;

import jp.brabevo.db.Dao;
import jp.brabevo.db.DataBaseHelper;

public class TagWriteActivity extends Activity {

	/**
	 * Stays null when the device has no NFC adapter, so every use of it is null-checked.
	 */
	NfcAdapter mNfcAdapter;
	PendingIntent mNfcPendingIntent;
	/**
	 * Holds only ACTION_TAG_DISCOVERED, so foreground dispatch catches any tag, whatever its
	 * technology.
	 */
	IntentFilter[] mWriteTagFilters;
	IntentFilter[] mNdefExchangeFilters;
	/**
	 * Holds the last dialog shown (read-only confirm or result); while it is showing, new tags and
	 * new result dialogs are ignored.
	 */
	private AlertDialog dlg;
	public Dao dao;
	public SQLiteDatabase db;
	/**
	 * Holds the text written to the tag: the encoded pattern when privateMode is 0, otherwise an
	 * empty string.
	 */
	private String ndefText;
	private int patternId;
	private int privateMode;
	private int presetMode;
	private CheckBox readonlyCb;
	private CheckBox noDlgCb;
	/**
	 * Holds the encoded pattern whatever the mode; in private mode it goes to the database instead
	 * of onto the tag.
	 */
	private String patternEncoded;
	private TagMessageDecEnc tagMessageEncDec;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// getPreInfo must run before getWriteData, because the encoding needs patternId and
		// presetMode from the extras.
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.write);
		findViews();
		getPreInfo();
		setNfc();
		getWriteData();
		topAnimation();
	}

	private void setNfc(){
		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// SINGLE_TOP makes the tag intent reach onNewIntent of this running instance instead of
		// starting a new copy of the activity.
		mNfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
				getClass())
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		mWriteTagFilters = new IntentFilter[] { new IntentFilter(
				NfcAdapter.ACTION_TAG_DISCOVERED) };
	}

	private void getWriteData(){
		tagMessageEncDec = new TagMessageDecEnc();
		// presetMode is turned into a boolean: any value other than 0 selects preset encoding.
		patternEncoded = tagMessageEncDec.encodeTagMessage(patternId, this, presetMode != 0);
		if(privateMode==0){
			ndefText = patternEncoded;
		}else{
			ndefText = "";
		}
	}

	private void getDataBase() {
		// A fresh database is opened on each tag touch; onNewIntent closes it once the DAO work is
		// done.
		db = new DataBaseHelper(this).getWritableDatabase();
		dao = new Dao(db);
	}

	private void getPreInfo() {
		// Bundle.getInt returns 0 for a missing key, so an absent PRIVATE_MODE or pre_mode acts as
		// mode 0.
		Bundle bundle = this.getIntent().getExtras();
		patternId = bundle.getInt("PATTERN_ID");
		privateMode = bundle.getInt("PRIVATE_MODE");
		presetMode = bundle.getInt("pre_mode");
	}

	private void findViews() {
		readonlyCb = (CheckBox) findViewById(R.id.readonly_cb);
		// Each time the box becomes checked, the user is asked to confirm, because a tag made
		// read-only cannot be written again.
		readonlyCb
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if(readonlyCb.isChecked()){
							showReadOnlyDialog();
						}
					}
				});
		noDlgCb = (CheckBox) findViewById(R.id.no_dlg_cb);
		// The listener is set before the stored value is restored below, so restoring it writes
		// the same value back to preferences.
		noDlgCb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Util.setPreferenceBoolean(TagWriteActivity.this, "NO_SUCCESS_DLG", isChecked);
			}
		});
		boolean noSuccessDlg = Util.getPreferenceBoolean(this, "NO_SUCCESS_DLG", false);
		noDlgCb.setChecked(noSuccessDlg);
	}

	private void showReadOnlyDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(TagWriteActivity.this.getString(R.string.t121));
        builder.setMessage(TagWriteActivity.this.getString(R.string.t122));
        // Not cancelable, so the box ends up set by one of the two buttons; setChecked(true) on
        // the already checked box does not fire the listener again.
        builder.setCancelable(false);
        builder.setNegativeButton(TagWriteActivity.this.getString(R.string.t8), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				readonlyCb.setChecked(false);
			}});
        builder.setPositiveButton(TagWriteActivity.this.getString(R.string.t12), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				readonlyCb.setChecked(true);
			}});
        // Stored in dlg, so onNewIntent ignores tags until the user answers.
        dlg = builder.create();
        dlg.show();
	}


	private boolean fromHistoryCheck() {
		// When the activity is relaunched from recents, MainActivity is started in a cleared task
		// and this one finishes; true tells onResume to skip enabling dispatch.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
			Intent intent = new Intent(this,
					MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			this.finish();
			overridePendingTransition(R.anim.activity_open_enter_alpha , R.anim.activity_open_exit_alpha);
            return true;
		}else{
            return false;
        }
	}

	@Override
	public void onUserLeaveHint() {
		// Finishing when the user leaves (for example with Home) means the screen is never resumed
		// later with old state.
		if (!isFinishing()) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(fromHistoryCheck())return;
		// The user is sent to wireless settings, but dispatch is still enabled below;
		// enableTagWriteMode guards against a null adapter.
		if (mNfcAdapter == null || !mNfcAdapter.isEnabled()) {
			Toast.makeText(getApplicationContext(), getString(R.string.tag_info24), Toast.LENGTH_LONG).show();
			startActivity(new Intent( android.provider.Settings.ACTION_WIRELESS_SETTINGS));
		}
		enableTagWriteMode();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dispatch must be turned off before the activity leaves the foreground, so it is paired
		// with enableTagWriteMode in onResume.
		disableTagWriteMode();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// While a dialog is up, the touched tag is ignored and nothing is written or stored.
		if (dlg != null && dlg.isShowing()) {
			return;
		}
		if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
			Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			byte[] idData = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
			StringBuilder idString = new StringBuilder();
			// Each ID byte is masked to 0..255 and printed as two lowercase hex digits; for
			// example bytes {0x01, 0xAB} become "01ab", the key used for the database row.
			for (int i = 0; i < idData.length; i++) {
				idString.append(String.format("%02x", idData[i] & 0xff));
			}
			if (ndefText != null) {
				getDataBase();
				// In private mode the tag's row is inserted or updated with the pattern; in any
				// other mode an old row for this tag is deleted, so reading the tag no longer maps
				// to a stored pattern.
				if(privateMode==1){
					if(dao.checkPrivateModeDataExist(idString.toString())){
						dao.updatePrivateModePattern(idString.toString(), patternEncoded);
					}else{
						dao.insertPrivateModePattern(idString.toString(), patternEncoded);
					}
				}else{
					if(dao.checkPrivateModeDataExist(idString.toString())){
						dao.deletePrivateModePattern(idString.toString());
					}
				}
				db.close();
				// The read-only choice is taken from the checkbox at the moment the tag is
				// touched.
				writeTag(makeNdefMessage(ndefText, tag), tag, idData, readonlyCb.isChecked());
			}
		}
	}

	private void enableTagWriteMode() {
		if (mNfcAdapter != null) {
			mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent,
					mWriteTagFilters, null);
		}
	}

	private void disableTagWriteMode() {
		if (mNfcAdapter != null) {
			mNfcAdapter.disableForegroundDispatch(this);
		}
	}

	private NdefMessage makeNdefMessage(String text, Tag tag) {
		if(text == null){
			return null;
		}else{
			NdefMessage textMessage;
			String mimeType = "x/tgm";
			// The UTF-8 bytes are passed through tagMessageEncDec.encryption and copied into an
			// array one byte longer than the plain text, so any bytes past temp.length stay zero.
			byte[] textData = text.getBytes(Charset.forName("UTF-8"));
			byte[] enText = new byte[textData.length + 1];
			byte[] temp = tagMessageEncDec.encryption(textData, 1);
		    System.arraycopy(temp, 0, enText, 0, temp.length);
			// The MIME type "x/tgm" marks the record, and the encrypted bytes are its payload.
			NdefRecord mimeRecord = new NdefRecord(NdefRecord.TNF_MIME_MEDIA, mimeType.getBytes(Charset.forName("US-ASCII")), new byte[0], enText);
			// Outside private mode an Android Application Record (external type "android.com:pkg"
			// with this package name) is added, so Android opens this app when the tag is read.
			if(privateMode==0){
		        byte[] idBytes = null;
				try {
					idBytes = "android.com:pkg".getBytes("US-ASCII");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
		        NdefRecord aarRecord = null;
				try {
					aarRecord = new NdefRecord(NdefRecord.TNF_EXTERNAL_TYPE, idBytes, new byte[0], getPackageName().getBytes("US-ASCII"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				NdefRecord[] record = new NdefRecord[]{mimeRecord, aarRecord};
				textMessage = new NdefMessage(record);
			}else{
				NdefRecord[] record2 = new NdefRecord[]{mimeRecord};
				textMessage = new NdefMessage(record2);
			}
			return textMessage;
		}
	}

    /**
     * Builds one MIME record of zero bytes sized so that the whole message just fits the tag, or
     * returns null when the tag has no Ndef or no size fits.
     */
    private NdefMessage make0fillMessage(Tag tag){
        NdefMessage message = null;
        Ndef ndef = Ndef.get(tag);
        if(ndef != null){
            int maxSize = ndef.getMaxSize();
            // A short record costs 4 bytes when the type is empty: header, type length, 1-byte
            // payload length and, here, no type bytes. For maxSize 137 the payload is 133, so the
            // message is 136 bytes and fits.
            byte[] dummyData = new byte[maxSize - 4];
            Arrays.fill(dummyData, (byte)0x00);
            NdefRecord ndefRecord = new NdefRecord(NdefRecord.TNF_MIME_MEDIA, new byte[0], new byte[0], dummyData);
            message = new NdefMessage(new NdefRecord[]{ndefRecord});
            Log.e("tag write","message length1 :"+message.toByteArray().length);

            // A payload of 256 bytes or more needs a 4-byte length, which makes the overhead 6
            // bytes. For maxSize 500 the first try is 496+6 = 502, too big, so the retry gives
            // 493+6 = 499.
            if(message.toByteArray().length > maxSize){
                dummyData = new byte[maxSize - 7];
                Arrays.fill(dummyData, (byte)0x00);
                ndefRecord = new NdefRecord(NdefRecord.TNF_MIME_MEDIA, new byte[0], new byte[0], dummyData);
                message = new NdefMessage(new NdefRecord[]{ndefRecord});
                Log.e("tag write","message length2 :"+message.toByteArray().length);
                if(message.toByteArray().length > maxSize){
                    message = null;
                }
            }
        }
        return message;
    }

	boolean writeTag(NdefMessage message, Tag tag, byte idData[], boolean isReadOnlyChecked) {
		// The size is taken from the full serialized message and compared with the tag's capacity
		// below.
		int size = message.toByteArray().length;
		Ndef ndef = Ndef.get(tag);
		if (ndef != null) {
			try {
				ndef.connect();
				// A non-writable tag and one too small for the message are reported and rejected
				// before anything is written.
				if (!ndef.isWritable()) {
					showResult(getString(R.string.tag_info1), false);
					return false;
				}
				if (ndef.getMaxSize() < size) {
					showResult(getString(R.string.tag_info2)+ ndef.getMaxSize() + getString(R.string.tag_info3) + size + getString(R.string.tag_info4),false);
					return false;
				}
				// The zero fill is written first, so the old content is cleared before the real
				// message is written below.
				NdefMessage fillMessage = make0fillMessage(tag);
				if(fillMessage == null){
					ndef.writeNdefMessage(message);
				}else{
					ndef.writeNdefMessage(fillMessage);
				}
			} catch (Exception e) {
				showResult(getString(R.string.tag_info11),false);
				return false;
			}
			try{
				// The real message is written in its own try block, so a failure here reports
				// tag_info11 after the zero fill has already changed the tag.
				ndef.writeNdefMessage(message);
				showResult(getString(R.string.tag_info5), true);
				// The tag is made read-only only after a successful write, and only when the tag
				// supports it; otherwise tag_info6 is reported.
				if (isReadOnlyChecked) {
					if (ndef.canMakeReadOnly()) {
						ndef.makeReadOnly();
					} else {
						showResult(getString(R.string.tag_info6),false);
					}
				}
				return true;
			} catch (Exception e) {
				showResult(getString(R.string.tag_info11),false);
				return false;
			}
		}
		// This path is reached only when the tag has no Ndef technology; formatting writes the
		// message in the same step.
		NdefFormatable nDefFormat = NdefFormatable.get(tag);
		if (nDefFormat != null) {
			try {
				nDefFormat.connect();
				if (isReadOnlyChecked) {
					// formatReadOnly formats, writes and locks the tag in one call.
					nDefFormat.formatReadOnly(message);
					showResult(getString(R.string.tag_info7), true);
				} else {
					nDefFormat.format(message);
					showResult(getString(R.string.tag_info8), true);
				}
				return true;
			} catch (Exception e) {
				// When the format fails, a plain Ndef write is tried and its result is returned.
				try{
					Ndef ndef2 = Ndef.get(tag);
					if (ndef2 != null) {
						ndef2.writeNdefMessage(message);
						showResult(getString(R.string.tag_info5), true);
						if (isReadOnlyChecked) {
							if (ndef2.canMakeReadOnly()) {
								ndef2.makeReadOnly();
							} else {
								showResult(getString(R.string.tag_info6),false);
							}
						}
						return true;
					} else {
						showResult(getString(R.string.tag_info9),false);
						return false;
					}
				} catch (Exception ee) {
					showResult(getString(R.string.tag_info11),false);
					return false;
				}
			}
		}
		// Reached when the tag supports neither Ndef nor NdefFormatable.
		showResult(getString(R.string.tag_info10),false);
		return false;
	}

	private void showResult(String text, boolean isSuccess){
		int resource = R.raw.check;
		// A success with the no-dialog box checked only plays the check sound; failures always get
		// a dialog.
		if(isSuccess && noDlgCb.isChecked()){
			new BrabevoMedia(this, isSuccess ? resource : R.raw.lose);
		}else{
			// Only one result dialog is shown at a time; a later result, such as the read-only
			// failure after a successful write, is dropped with its sound while the first dialog
			// is up.
			if(dlg != null && dlg.isShowing()){
				return;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(this.getString(R.string.t173));
			LayoutInflater inflater = LayoutInflater.from(this);
			View dialogView = inflater.inflate(R.layout.custom_dialog_lay, null);
			builder.setView(dialogView);
			TextView messageTv = (TextView)dialogView.findViewById(R.id.d_title_tv);
			messageTv.setText(text);
			builder.setCancelable(false);
			builder.setPositiveButton(this.getString(isSuccess?R.string.t145:R.string.t195), new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			// The negative button closes the dialog and leaves the screen through goMain.
			builder.setNegativeButton(this.getString(R.string.t146), new OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which){
					dialog.dismiss();
					goMain();
				}
			});
			dlg = builder.create();
			dlg.show();
			new BrabevoMedia(this, isSuccess ? resource : R.raw.lose);
		}
	}

	private boolean writeNfcF(NfcF nfcF, NdefMessage message, byte idData[] ) {
		byte [] ndefmessage = message.toByteArray();
		boolean isSuccess = false;
		try{
			nfcF.connect();
            byte [] systemCode = nfcF.getSystemCode();
            // The two system code bytes are read as one big-endian number, for example {0x12,
            // 0xFC} gives 0x12FC; only the two values shown are accepted.
            if(((systemCode[0]&0xff)<<8) + (systemCode[1]&0xff) != 0x12FC && ((systemCode[0]&0xff)<<8) + (systemCode[1]&0xff) != 0x88B4) {
                showResult("Write faild. Unspported typeF format", false);
                isSuccess = false;
            } else {

                int dataSize = ndefmessage.length;
                int blockSize = 16;
                // Rounds up to whole 16-byte blocks: a 40-byte message needs (40+15)/16 = 3
                // blocks, and the last block holds 8 data bytes and 8 zeros.
                int blockNum = (dataSize + blockSize - 1) / blockSize;
                // With at most 14 blocks of 16 bytes, the message may be up to 224 bytes.
                int blockNum_max = 14;
                if(blockNum > blockNum_max){
                    showResult("Write failed. Tag capacity is "+blockSize*blockNum_max+" bytes, message is "+dataSize+" bytes.", false);
                    isSuccess = false;
                } else {
                    // Layout used by every command: byte 0 length, byte 1 command, bytes 2-9 tag
                    // ID, 10 service count, 11-12 service code, 13 block count, 14-15 block
                    // element, 16-31 block data.
                    byte [] writeCmd = new byte[32] ;

                    //IDm
                    writeCmd[0] = (byte)( 32 );	//Length
                    writeCmd[1] = (byte)( 0x08 );	//cmd
                    for (int i=0; i < idData.length; i++)
                    {
                        writeCmd[ i + 2 ] = idData[i];
                    }
                    writeCmd[10] = (byte)(1);	//Service num
                    writeCmd[11] = (byte)(0x09);	//Service code (little)
                    writeCmd[12] = (byte)(0);	//Service code (big)
                    writeCmd[13] = (byte)(1);	//block num
                    writeCmd[14] = (byte)(0x80);	//block element (high byte)
                    writeCmd[15] = (byte)(0); //block element (low byte) - Block 0

                    int restSize = dataSize;

                    // Block i carries message bytes i*16 through i*16+15; the loop stops at the
                    // first reply that fails validation, and that check has already reported the
                    // failure.
                    for(int i=0;i<blockNum;i++){

                        int subsize = restSize > blockSize ? blockSize : restSize;
                        restSize -= subsize;

                        //Write Block 0 ~ 13
                        writeCmd[15] = (byte)(i);
                        for(int j=0;j<subsize;j++){
                            writeCmd[16+j] = ndefmessage[i*blockSize+j];
                        }
                        //0fill
                        if(subsize < blockSize){
                            // The tail of the last block is cleared because writeCmd is reused,
                            // and it would otherwise still hold bytes from the previous block.
                            for(int j=subsize;j<blockSize;j++){
                                writeCmd[16+j] = (byte)0;
                            }
                        }

                        byte [] ret = nfcF.transceive( writeCmd );
                        if (!isValidResponse_felicaLite(ret, idData)) {
                            break;
                        }
                    }

                    // write status call
                    writeCmd[0] = (byte)( 16 );	// Length
                    writeCmd[1] = (byte)( 0x06 ); // cmd
                    for( int i=0; i < idData.length; i++ ) {
                        writeCmd[ i + 2 ] = idData[i];
                    }
                    writeCmd[10] = (byte)( 1 ); // Service num
                    writeCmd[11] = (byte)( 0x0b ); //Service code(low byte)
                    writeCmd[12] = (byte)( 0x00 ); //Service code(high byte)
                    writeCmd[13] = (byte)( 1 ); // block num
                    writeCmd[14] = (byte)( 0x80 ); //	block Element (High byte)
                    writeCmd[15] = (byte)( 0x83 ); //block Element (Low byte)

                    // The reply to this 16-byte command is read at offsets 16-23 to get eight
                    // bytes that are written back below.
                    byte [] ret = nfcF.transceive( writeCmd );

                    // WCNT
                    byte [] wcntData = new byte[8];
                    for( int i = 0; i < 8; i++ ) {
                        wcntData[i] = ret[16+i];
                    }

                    // The eight bytes just read go into block 0x82, followed by eight zero bytes;
                    // isSuccess then depends on this reply.
                    writeCmd[0] = (byte)( 32 );
                    writeCmd[1] = (byte)( 0x08 ); // cmd
                    for( int i=0; i < idData.length; i++ ) {
                        writeCmd[ i + 2 ] = idData[i];
                    }
                    writeCmd[10] = (byte)( 1 ); // Service num
                    writeCmd[11] = (byte)( 0x09 ); //Service code(low byte)
                    writeCmd[12] = (byte)( 0x00 ); //Service code(high byte)
                    writeCmd[13] = (byte)( 1 ); // block num
                    writeCmd[14] = (byte)( 0x80 ); //	block Element (High byte)
                    writeCmd[15] = (byte)( 0x82 ); //block Element (Low byte)
                    // ++ WCNT 0fill
                    for ( int i=0; i<8; i++ ) {
                        writeCmd[16+i] = wcntData[i] ;
                    }
                    for ( int i=0; i<8; i++ ) {
                        writeCmd[16+8+i] = (byte)0 ;
                    }

                    ret = nfcF.transceive( writeCmd );
                    isSuccess = isValidResponse_felicaLite(ret, idData);

                    // The configuration block is written only when the previous write was
                    // accepted, and its reply decides the final result.
                    if (isSuccess) {
                        // write block 0x88 with the configuration bytes
                        writeCmd[0] = (byte)( 32 );	// Length
                        writeCmd[1] = (byte)( 0x08 ); // cmd
                        for( int i=0; i < idData.length; i++ ) {
                            writeCmd[ i + 2 ] = idData[i];
                        }
                        writeCmd[10] = (byte)( 1 ); // Service num
                        writeCmd[11] = (byte)( 0x09 ); //Service code(little)
                        writeCmd[12] = (byte)( 0x00 ); //Service code(high byte)
                        writeCmd[13] = (byte)( 1 ); // block num
                        writeCmd[14] = (byte)( 0x80 ); //	block element (High byte)
                        writeCmd[15] = (byte)( 0x88 ); //block element (Low byte)
                        writeCmd[16] = (byte)(0xff);
                        writeCmd[17] = (byte)(0xff);
                        writeCmd[18] = (byte)(0xff);
                        writeCmd[19] = (byte)(0x01);
                        writeCmd[20] = (byte)(0x07);

                        ret = nfcF.transceive( writeCmd );
                        isSuccess = isValidResponse_felicaLite(ret, idData);

                    }
                }
            }
			nfcF.close();
		} catch ( Exception e ){
			showResult("Write faild. Unknown reason.",false);
			isSuccess = false;
		}
		// The success dialog is shown once at the end, only when the last checked reply was valid.
		if (isSuccess) {
			showResult("Write success.", true);
		}
		return isSuccess;
	}

    /**
     * Accepts a reply only if its length byte is at least 12, its second byte is 0x09, bytes 2-9
     * repeat the tag ID and both status flags at 10 and 11 are zero; each failed check reports its
     * own message.
     */
    private boolean isValidResponse_felicaLite( byte [] ret, byte [] idData ) {
        if( ret[0] < 12) {
            showResult("Write faild. response length is wrong", false);
            return false;
        }

        if( ret[1] != 0x09 ) {
            showResult("Write faild. response command code is wrong:"+ret[1], false);
            return false;
        }

        for( int i=0; i < idData.length; i++ ){
            if( ret[ i + 2] != idData[i] ){
                showResult("Write faild. response idm is wrong", false);
                return false;
            }
        }

        if( ret[10] != 0 || ret[11] != 0 ) {
            showResult("Write faild. status flag1:"+ret[10]+", status flag2:"+ret[11], false);
            return false;
        }
        return true;
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back goes through goMain so the closing animation matches; returning false does not pass
		// the key on.
		case KeyEvent.KEYCODE_BACK:
			goMain();
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	private void goMain(){
		this.finish();
		overridePendingTransition(R.anim.activity_open_enter_alpha , R.anim.activity_open_exit_alpha);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		 switch ( item.getItemId()  ){
		 // The home (up) item leaves through goMain, and the event is still passed to super
		 // afterwards.
		 case android.R.id.home:
			 goMain();
	     }
		return super.onMenuItemSelected(featureId, item);
	}


	/**
	 * The phone image slides from -50 to 120 px and the tag image from 50 to -120 px, each
	 * reversing every second without end, so the two images meet and part.
	 */
	private void topAnimation(){
		ImageView sumahoIv = (ImageView) findViewById(R.id.sumaho_iv);
		ImageView tagIv = (ImageView) findViewById(R.id.tag_iv);
		float offset = 50;
		float amount = 120;
        TranslateAnimation moveRight = new TranslateAnimation(-offset,amount, 0, 0);
        moveRight.setRepeatCount(Animation.INFINITE);
        moveRight.setDuration(1000);
        moveRight.setRepeatMode(Animation.REVERSE);
        TranslateAnimation moveLeft = new TranslateAnimation(offset, -amount, 0, 0);
        moveLeft.setRepeatCount(Animation.INFINITE);
        moveLeft.setDuration(1000);
        moveLeft.setRepeatMode(Animation.REVERSE);
        tagIv.startAnimation(moveLeft);
        sumahoIv.startAnimation(moveRight);
	}

}
