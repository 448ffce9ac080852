/*
 * Writes an NDEF message built from the launching intent's extras to any tag brought near while
 * this screen is in front. onCreate reads the extras, prepares foreground dispatch and stores a
 * history entry; onResume turns dispatch on and onPause turns it off, so tags arrive through
 * onNewIntent only while the screen is visible. For each tag, kind 0 builds a URI, vCard,
 * vCalendar or application record, and any other kind builds a Bluetooth out-of-band record.
 * writeTag then writes the message through Ndef, or by formatting the tag. Results go to
 * showResult, and an open dialog in dlg makes onNewIntent ignore further tags.
 */
package jp.brabevo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;

import jp.brabevo.db.HistoryForm;
import jp.brabevo.db.HistoryUtil;

/**
 * データをNFCタグに書き込むアクティビティ
 */
public class BasicTagWriteActivity extends Activity{
	
    /** NFCリーダ機能 */
    NfcAdapter mNfcAdapter;
    /**
     * Built in setNfc. It targets this activity with SINGLE_TOP, so each tag reaches onNewIntent
     * on the existing instance instead of starting a new one.
     */
    PendingIntent mNfcPendingIntent;

    /** IntentFilters For NFC */
    IntentFilter[] mWriteTagFilters;
    IntentFilter[] mNdefExchangeFilters;

    /** タグ検知用変数 */
    private Tag detectedTag;
    /**
     * Tag ID bytes from the last discovered tag, taken from EXTRA_ID in onNewIntent and passed on
     * to writeTag.
     */
    private byte[] idm;

    /** 書き込むためのmyQRデータ */
    private String ndefText;
    /**
     * Selects the record in makeNdefMessage: 12 gives vCard, 13 gives vCalendar and any other
     * value gives a URI. The value 10 also makes registHistory store the package name.
     */
    private int basicId;

    /** リードオンリーチェック */
    private CheckBox readonlyCb;

    /** 成功ダイアログ非表示チェック */
    private CheckBox noDlgCb;
    /**
     * Holds the last dialog shown, either the read-only warning or a result. While it is showing,
     * onNewIntent drops tags and showResult adds nothing.
     */
    private AlertDialog dlg;

    /** 種別 */
    private int kind;
    /**
     * Read once from TempData in getWriteMessage. When it or its class is null, the Bluetooth
     * payload leaves out the class-of-device bytes.
     */
    private BluetoothDevice device;

    /** AAR書き込みフラグ */
    private boolean aarFlg = false;

    /** 対象パッケージ */
    private String packageName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

        //アクションバー表示
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

	    // setContentView comes after requestFeature, which is only accepted before content is set;
	    // the action bar it enables is configured right after.
	    setContentView(R.layout.basic_tag_write);
		getActionBar().setHomeButtonEnabled(true);//アクションバーの戻るボタン
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Binds the checkboxes that onNewIntent and showResult read later, and restores the
		// no-dialog choice from preferences.
		findViews();
		
        // NFC リーダー/ライタ設定取得
        setNfc();

        // myqr情報取得
        getWriteMessage();

        topAnimation();

        // Replaces the shared TempData.histHm with an empty map before the history entry is
        // stored.
        TempData.histHm = new HashMap<>();
        // Must follow getWriteMessage, since the entry uses ndefText, basicId and packageName read
        // from the extras there.
        registHistory();
	}

    /** 履歴経由チェック */
    private boolean fromHistoryCheck(){
        // When the task was relaunched from recent apps, this screen is replaced by MainActivity
        // in a cleared task instead of waiting for a tag.
        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0){//履歴から
            Intent intent = new Intent(BasicTagWriteActivity.this,MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK); //古いActivityは破棄
            startActivity(intent);
            finish();

            overridePendingTransition(R.anim.activity_open_enter_alpha, R.anim.activity_open_exit_alpha);

            // true tells onResume to stop before it enables tag dispatch.
            return true;
        }else{
            return false;
        }
    }

	/** 部品定義 */
	private void findViews(){
		readonlyCb = (CheckBox)findViewById(R.id.readonly_cb);
		readonlyCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only checking the box asks for confirmation. Cancel unchecks it, which calls
				// this listener again with nothing to show; OK sets true on a box that is already
				// checked, so no further callback follows.
				if(readonlyCb.isChecked()){
					showReadOnlyDialog();
				}
			}
		});

		noDlgCb = (CheckBox)findViewById(R.id.no_dlg_cb);
		noDlgCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Stored at once under NO_SUCCESS_DLG, so the choice carries over to the next time
				// this screen opens.
				Util.setPreferenceBoolean(BasicTagWriteActivity.this, "NO_SUCCESS_DLG", isChecked);
			}
		});

		// 成功ダイアログを表示するかの選択肢を取得
		boolean noSuccessDlg = Util.getPreferenceBoolean(BasicTagWriteActivity.this, "NO_SUCCESS_DLG", false);
		// When the stored value is true, this fires the listener above, which writes the same
		// value back.
		noDlgCb.setChecked(noSuccessDlg);
	}
	
	@Override
	public void onUserLeaveHint() {
		// Leaving by Home or by switching apps ends this screen rather than leaving it in the back
		// stack.
		if(!isFinishing()){
			finish();
		}
	}

	/** リードオンリー実行警告ダイアログ */
	private void showReadOnlyDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.t121));
		builder.setMessage(getString(R.string.t122));
		builder.setCancelable(false);
		builder.setNegativeButton(getString(R.string.t8), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				readonlyCb.setChecked(false);
			}
		});
		builder.setPositiveButton(getString(R.string.t12), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				readonlyCb.setChecked(true);
			}
		});
		dlg = builder.create();
		dlg.show();
	}
	
    private void setNfc(){
        // NFC リーダー/ライタ設定
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // The only filter is ACTION_TAG_DISCOVERED, which matches any tag whatever its content
        // while dispatch is on.
        mNfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
                getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        // Intent filters for writing to a tag
        mWriteTagFilters = new IntentFilter[] { new IntentFilter(
                NfcAdapter.ACTION_TAG_DISCOVERED) };
    }

	/** メイン画面からbundleに施されたMyQr情報から各種設定を行う */
	private void getWriteMessage(){
		Bundle bundle = getIntent().getExtras();
		// BASIC_TXT holds the URI, vCard or vCalendar text, or for Bluetooth a device name
		// followed by a 17-character address.
		ndefText = bundle.getString("BASIC_TXT");
		basicId  = bundle.getInt("BASIC_ID");
		kind = bundle.getInt("BASIC_KIND",0);
		// Empty text marks an application-record write. ndefText becomes one space so
		// makeNdefMessage gets non-null input, and the package name comes from the AAR extra.
		if("".equals(ndefText)){
			aarFlg = true;
			ndefText = " ";//書き込み対象の最小値

			packageName = bundle.getString("AAR");
		}

        device = TempData.btDevice;
	}

    @Override
    protected void onResume() {
        super.onResume();
        
		// Returns before enabling dispatch when the screen has handed over to MainActivity.
		if(fromHistoryCheck()){
			return;
		}

        /** NFC機能のステータスを取得 */
        if (mNfcAdapter == null || !mNfcAdapter.isEnabled()) {
            // With no adapter or with NFC off, the user is sent to wireless settings.
            // enableTagWriteMode still runs and does nothing when the adapter is null.
            Toast.makeText(getApplicationContext(), getString(R.string.tag_info24), Toast.LENGTH_LONG).show();
    		startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
        }

        enableTagWriteMode();
    }

    @Override
    protected void onPause() {
    	super.onPause();

        // Releases foreground dispatch while paused; onResume turns it back on.
        disableTagWriteMode();
    }

    @Override
    protected void onNewIntent(Intent intent) {
		// Tags are ignored while any dialog from this screen is open, so a warning or result is
		// answered before the next write.
		if(dlg != null && dlg.isShowing()) return;//ダイアログ抑制
        String action = intent.getAction();
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
            detectedTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            idm = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
            StringBuilder buffer = new StringBuilder();
            for(int i=0; i<idm.length; i++){
                buffer.append(String.format("%02x", idm[i] & 0xff));
            }
            //NFC書き込み
            if(kind == 0){
            	// kind 0 writes the URI, vCard, vCalendar or application message. Any other kind
            	// writes the Bluetooth record built from the same text.
            	writeTag(makeNdefMessage(ndefText,detectedTag), detectedTag, idm,readonlyCb.isChecked());
            }else{
            	writeTag(makeNdefMessageBluetoothHandover2(ndefText), detectedTag, idm,readonlyCb.isChecked());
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

    
    //テキストNDEF型式
    protected NdefMessage makeNdefMessage(String text , Tag tag) {
        if (text == null) {
            return null;
        }

        // The UTF-8 bytes get a leading 0x00 in textPayload. Only the vCalendar record uses that
        // prefixed payload; vCard uses text.getBytes() unprefixed.
        byte[] textBytes = text.getBytes(Charset.forName("UTF-8"));
        //NDEFテキスト型式扱い用
        byte[] textPayload = new byte[textBytes.length + 1];
        textPayload[0] = 0x00;//先頭に0x00を付加
        System.arraycopy(textBytes, 0, textPayload, 1, textBytes.length);

        //Myqr種類分岐
        NdefRecord rec = null;
        if(basicId == 12)rec = new NdefRecord(NdefRecord.TNF_MIME_MEDIA, "text/x-vCard".getBytes(Charset.forName("US-ASCII")),new byte[0], text.getBytes());
        else if(basicId == 13)rec = new NdefRecord(NdefRecord.TNF_MIME_MEDIA, "text/x-vCalendar".getBytes(Charset.forName("US-ASCII")),new byte[0], textPayload);
        else rec = NdefRecord.createUri(text);

		// With aarFlg set, only the application record is returned and rec is dropped. Its
		// external type is android.com:pkg and its payload is the package name in ASCII.
		if(aarFlg){
	        //AAR
	        byte[] TYPE_APP_PACKGE = null;
			try {
				TYPE_APP_PACKGE = "android.com:pkg".getBytes("US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
	        NdefRecord aarRecord = null;
			try {
				aarRecord = new NdefRecord(NdefRecord.TNF_EXTERNAL_TYPE, TYPE_APP_PACKGE, new byte[0]
				        , packageName.getBytes("US-ASCII"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
		    return new NdefMessage(new NdefRecord[] { aarRecord });
		}else{
			return new NdefMessage(new NdefRecord[] { rec });
		}
    }
	
    //bluetooth用NDEF型式(byte配列入力)
    private NdefMessage makeNdefMessageBluetoothHandover(String text) {
        if (text == null) return null;
        
        String btAdr = text.substring(text.length() - 17);
        text.substring(0, text.length() - 17).trim();

        byte[] bt1 = addressToReverseBytes(btAdr);
        // The 8-byte payload is 0x00, then the length 8, then the six address bytes in reverse
        // order, all in one MIME record with ID "0".
        byte[] bt2 = new byte[8];
        bt2[0] = (byte) 0x00;
        bt2[1] = (byte) bt2.length;
        System.arraycopy(bt1, 0, bt2, 2, 6);

        NdefRecord record1 = new NdefRecord(NdefRecord.TNF_MIME_MEDIA, "application/vnd.bluetooth.ep.oob".getBytes(),
                new byte[] { '0' }, bt2);
        return new NdefMessage(new NdefRecord[] { record1 });
    }
    
    //bluetooth用BTアドレス変換
    static byte[] addressToReverseBytes(String address) {
        // Example: "AA:BB:CC:DD:EE:FF" gives {0xFF,0xEE,0xDD,0xCC,0xBB,0xAA}. A part that is not
        // hex throws NumberFormatException.
        String[] split = address.split(":");
        byte[] result = new byte[split.length];
        for (int i = 0; i < split.length; i++) {
            result[split.length - 1 - i] = (byte) Integer.parseInt(split[i],16);
        }
        return result;
    }
    
	//サービス1バイト分
	private int getServiesVal(){
		//オーディオ
		int serviceMask = BluetoothClass.Service.AUDIO;
		String res = "\nServices:";
		// Each service the device reports adds its constant to the mask. AUDIO starts as its own
		// value and is reset to 0 when absent. The constants are distinct single bits, so the sum
		// equals a bitwise OR.
		if(device.getBluetoothClass().hasService(serviceMask)){
			res += "\nAUDIO";
		}else{
			serviceMask = 0;
		}
		//キャプチャ
		if(device.getBluetoothClass().hasService(BluetoothClass.Service.CAPTURE)){
			res += "\nCAPTURE";
			serviceMask += BluetoothClass.Service.CAPTURE;
		}
		//インフォメーション
		if(device.getBluetoothClass().hasService(BluetoothClass.Service.INFORMATION)){
			res += "\nINFORMATION";
			serviceMask += BluetoothClass.Service.INFORMATION;
		}
		//LIMITED_DISCOVERABILITY
		if(device.getBluetoothClass().hasService(BluetoothClass.Service.LIMITED_DISCOVERABILITY)){
			res += "\nLIMITED_DISCOVERABILITY";
			serviceMask += BluetoothClass.Service.LIMITED_DISCOVERABILITY;
		}
		//ネットワーキング
		if(device.getBluetoothClass().hasService(BluetoothClass.Service.NETWORKING)){
			res += "\nNETWORKING";
			serviceMask += BluetoothClass.Service.NETWORKING;
		}
		//オブジェクト転送
		if(device.getBluetoothClass().hasService(BluetoothClass.Service.OBJECT_TRANSFER)){
			res += "\nOBJECT_TRANSFER";
			serviceMask += BluetoothClass.Service.OBJECT_TRANSFER;
		}
		//ポジショニング
		if(device.getBluetoothClass().hasService(BluetoothClass.Service.POSITIONING)){
			res += "\nPOSITIONING";
			serviceMask += BluetoothClass.Service.POSITIONING;
		}
		//レンダー
		if(device.getBluetoothClass().hasService(BluetoothClass.Service.RENDER)){
			res += "\nRENDER";
			serviceMask += BluetoothClass.Service.RENDER;
		}
		//テレフォニー
		if(device.getBluetoothClass().hasService(BluetoothClass.Service.TELEPHONY)){
			res += "\nTELEPHONY";
			serviceMask += BluetoothClass.Service.TELEPHONY;
		}
        return serviceMask;
	}

	//bluetooth用NDEF型式(本来の型式)
    private NdefMessage makeNdefMessageBluetoothHandover2(String text) {
        if (text == null) return null;
        
        // text must end in a 17-character colon-separated address, and shorter text throws
        // StringIndexOutOfBoundsException. Example: "Speaker AA:BB:CC:DD:EE:FF" gives the name
        // "Speaker".
        String btAdr = text.substring(text.length() - 17);//bluetoothアドレス
        String name = text.substring(0, text.length() - 17).trim();//デバイス名

		String[] parts = btAdr.split(":");//逆順に変換
		ByteBuffer adrBuffer = ByteBuffer.allocate(6);
		// Puts the six parts in reverse order, so the address is stored least significant byte
		// first, the same order addressToReverseBytes produces.
		for(int i=5;i>=0;i--)adrBuffer.put((byte)Integer.parseInt(parts[i], 16));
		byte[] adr1 = adrBuffer.array();

        byte[] bts = new byte[1];
        bts[0] = 0x09;
        byte[] snbuf = name.getBytes();

        // Counts the following type byte plus the name bytes, so "Speaker" (7 bytes) gives 8.
        byte[] nameLength = new byte[]{(byte)(snbuf.length+1)};

        // The initial bytes are overwritten below with the buffer capacity, low byte first.
        byte[] totalLength = new byte[]{0x21,0x00};//全体長(2バイト)

		NdefMessage ndf = null;
		if(device != null && device.getBluetoothClass() != null){
	        int sv = getServiesVal();
		    // Clears the low 16 bits and shifts right, leaving bits 16 to 23 of the summed mask as
		    // the single service byte.
		    sv = (sv & ~0x0000FFFF)>>16;//下位2バイトを除きサービス部分を取り出す

		    int Major = device.getBluetoothClass().getMajorDeviceClass();//2バイト
	        // Low byte of the device class. With Major>>8 and sv it forms three class bytes, low
	        // byte first.
	        int MDC = device.getBluetoothClass().getDeviceClass() & 0xFF;

	        byte[] opt1 = new byte[]{0x04};//バイトセクション長
	        byte[] opt2 = new byte[]{0x0D};//Read/Write,Simple Pairing
	        byte[] opt3 = new byte[]{(byte)MDC,(byte)(Major>>8),(byte)sv};//3バイト Writes CoD(24Bits)

	        ByteBuffer buffer = ByteBuffer.allocate(
	        		totalLength.length + adr1.length + nameLength.length + bts.length + snbuf.length +opt1.length + opt2.length + opt3.length);

	        // Example: with "Speaker" the capacity is 2+6+1+1+7+1+1+3 = 22, so totalLength becomes
	        // {0x16,0x00}. toBytes returns big-endian order, hence index 3 is taken before index
	        // 2.
	        byte[] rawLength = toBytes(buffer.capacity());
	        totalLength[0] = rawLength[3];
	        totalLength[1] = rawLength[2];
	        // The puts follow the capacity sum term by term, so the buffer ends exactly full and
	        // array() is the whole payload.
	        buffer.put(totalLength);
	        buffer.put(adr1);
	        buffer.put(nameLength);
	        buffer.put(bts);
	        buffer.put(snbuf);
	        buffer.put(opt1);
	        buffer.put(opt2);
	        buffer.put(opt3);
	        // The record carries no ID.
	        NdefRecord record1 = new NdefRecord(NdefRecord.TNF_MIME_MEDIA, "application/vnd.bluetooth.ep.oob".getBytes(),
	                new byte[] {}, buffer.array());
            ndf = new NdefMessage(new NdefRecord[] { record1 });
		}else{
			// Without a device class the payload stops after the name. For "Speaker" the length is
			// 2+6+1+1+7 = 17, written as {0x11,0x00}.
			ByteBuffer buffer = ByteBuffer.allocate(totalLength.length + adr1.length + nameLength.length + bts.length + snbuf.length);
			byte[] rawLength = toBytes(buffer.capacity());
			totalLength[0] = rawLength[3];
			totalLength[1] = rawLength[2];
			buffer.put(totalLength);
			buffer.put(adr1);
			buffer.put(nameLength);
			buffer.put(bts);
			buffer.put(snbuf);

            NdefRecord record1 = new NdefRecord(NdefRecord.TNF_MIME_MEDIA, "application/vnd.bluetooth.ep.oob".getBytes(),
                    new byte[] {}, buffer.array());
            ndf = new NdefMessage(new NdefRecord[] { record1 });
		}

		return ndf;
	}
    

    boolean writeTag(NdefMessage message, Tag tag, byte[] idm) {
        // Overload that always passes false, so the tag is never made read-only.
        return writeTag(message, tag, idm,false);
    }

    /** NfcA用空NDEF文生成 */
    private NdefMessage make0fillMessage(Tag detectedTag){
        // Builds one MIME record of zero bytes sized to fill the tag, or returns null when the tag
        // has no Ndef or neither size fits. It first tries size-4 payload bytes, then size-7,
        // which leaves room for a longer record header.
        Ndef nd = Ndef.get(detectedTag);
        if (nd!=null) {
            int size = nd.getMaxSize();//MAX容量に
            byte[] fillBuf = new byte[size-4];//4byteのNDEFヘッダー調整
            Arrays.fill(fillBuf,(byte)0x00);

            NdefRecord rec = new NdefRecord(NdefRecord.TNF_MIME_MEDIA, new byte[0],new byte[0], fillBuf);
            NdefMessage msg = new NdefMessage(new NdefRecord[] { rec });

            Log.e("tag write","message length1 :"+msg.toByteArray().length);

            if(msg.toByteArray().length <= size)//上限を超える場合は使用しない
                return msg;

            fillBuf = new byte[size-7];//NDEF調整かなり多めにとる。
            Arrays.fill(fillBuf,(byte)0x00);

            rec = new NdefRecord(NdefRecord.TNF_MIME_MEDIA, new byte[0],new byte[0], fillBuf);
            msg = new NdefMessage(new NdefRecord[] { rec });

            Log.e("tag write","message length2 :"+msg.toByteArray().length);

            if(msg.toByteArray().length <= size)//上限を超える場合は使用しない
                return msg;
            else
                return null;
        }
        return null;
    }

	boolean writeTag(NdefMessage message, Tag tag, byte[] idm,boolean readOnlyFlg) {
		// Length of the full serialized message, checked against the tag capacity before any
		// write.
		int size = message.toByteArray().length;
		String text = "";
		/** NDEF対応形式 */
		Ndef nd = Ndef.get(tag);
        if (nd!=null) {
            try {
				nd.connect();
				//対応チェック
				if(!nd.isWritable()){
					text = getString(R.string.tag_info1);
					showResult(text,false);
					return false;
				}else if(nd.getMaxSize() < size){
					text = getString(R.string.tag_info2)+nd.getMaxSize()+getString(R.string.tag_info3)+size+getString(R.string.tag_info4);
					showResult(text,false);
					return false;
				}

                //NfcA/NfcV用0サイズ馴染ませ
                NdefMessage msg = make0fillMessage(tag);
                if(msg != null){
                    nd.writeNdefMessage(msg);
                }else{
                    nd.writeNdefMessage(message);
                }

			} catch (Exception e) {
				text = getString(R.string.tag_info11);
				showResult(text,false);
				return false;
			}
			try{
				// The success result is shown before the read-only step. If the tag cannot be
				// locked, a failure result is requested after it.
				nd.writeNdefMessage(message);
				text = getString(R.string.tag_info5);
				showResult(text,true);
				if(readOnlyFlg){
					if(nd.canMakeReadOnly()){
						nd.makeReadOnly();
					}else{
						text = getString(R.string.tag_info6);
						showResult(text,false);
					}
				}
				return true;
			}catch(Exception ee){
				text = getString(R.string.tag_info11);
				showResult(text,false);
				return false;
			}
        }else {
            /** フォーマット用 NdefFormatable */
            NdefFormatable format = NdefFormatable.get(tag);
            // Tags that have no Ndef but are NdefFormatable are formatted and written in one step,
            // and made read-only in that step when requested.
            if (format != null) {
                try { 
                    format.connect();
                    if(readOnlyFlg){
                        format.formatReadOnly(message);
                        text = getString(R.string.tag_info7);
                        showResult(text,true);
                    }else{
                        format.format(message);
                        text = getString(R.string.tag_info8);
                        showResult(text,true);
                    }
                    return true;
                } catch (Exception e) {
                    // When the format fails, a plain Ndef write is tried and its result is returned.
                    try{
                		//対応チェック
                		nd = Ndef.get(tag);
                		// Ndef.get is retried on the same tag. When it returns null, the
                		// unsupported result is shown and false is returned.
                		if(nd != null){
                			nd.writeNdefMessage(message);
                			text = getString(R.string.tag_info5);
            				showResult(text,true);
                            if(readOnlyFlg){
                                if(nd.canMakeReadOnly()){
                                    nd.makeReadOnly();
                                }else{
                                    text = getString(R.string.tag_info6);
                                    showResult(text,false);
                                }
                            }
                            return true;
                		}else{
                			text = getString(R.string.tag_info9);
            				showResult(text,false);
                			return false;
                		}
                    }catch(Exception ee){
						text = getString(R.string.tag_info11);
						showResult(text,false);
                    	return false;
                    }
                }

            } else {
				// The tag has neither Ndef nor NdefFormatable, so it cannot take this message.
				text = getString(R.string.tag_info10);
				showResult(text,false);
            	return false;
            }
        }
    }    
	
	/**
	 * A success with the no-dialog box checked only plays a sound. Failures always show a dialog.
	 */
	private void showResult(String str,boolean isSuccess){
		// Failures, and successes with the box unchecked, go on to the dialog below.
		if(isSuccess&& noDlgCb.isChecked()){
			int sound = R.raw.check;
			if(!isSuccess)sound = R.raw.lose;
			new BrabevoMedia(this,sound);
			return;
		}

		// A dialog that is already open suppresses this result, including its sound.
		if(dlg != null && dlg.isShowing()) return;//ダイアログ抑制
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.t173));

        View view = LayoutInflater.from(this).inflate(R.layout.custom_dialog_lay, null);
        builder.setView(view);
		TextView txt = (TextView)view.findViewById(R.id.d_title_tv);
		txt.setText(str);
		
		builder.setCancelable(false);
		
		// The positive label is t145 on success and t195 on failure. The negative button always
		// dismisses the dialog and closes the screen.
		int title = R.string.t195;
		if(isSuccess){
			title = R.string.t145;//OK
		}
		
		builder.setPositiveButton(getString(title), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(getString(R.string.t146), new DialogInterface.OnClickListener() {//画面を閉じる
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		
		dlg = builder.create();
		dlg.show();

		// check plays on success and lose on failure, after the dialog is shown.
		int sound = R.raw.check;
		if(!isSuccess)sound = R.raw.lose;

		new BrabevoMedia(this,sound);
	}
	
	protected void registHistory(){
		HistoryForm form = new HistoryForm();
		form.setCategory(1);
		// For basicId 10 the entry stores packageName instead of the text. This also overwrites
		// ndefText, which the later tag writes use.
		if(basicId == 10){//アプリの場合パッケージ名を登録する
        	ndefText = packageName;
		}
		form.setWriteData(ndefText);
		// basicId goes into the first free field as a decimal string, so 12 becomes "12".
		form.setFreeData1(Integer.toString(basicId));
		// The form is handed to a new HistoryUtil, and the created object is not kept.
		new HistoryUtil(BasicTagWriteActivity.this,form);
	}

	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    switch(keyCode){
		    case KeyEvent.KEYCODE_BACK:// 本体バックボタン処理
		    	// Back goes through goMain, so the fade transition is applied. false is returned
		    	// without calling the default handler.
		    	goMain();
			    return false;
		    default:
		    	return super.onKeyDown(keyCode, event);
	    }
	}

	private void goMain(){
		finish();
		overridePendingTransition(R.anim.activity_open_enter_alpha, R.anim.activity_open_exit_alpha);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int itemId = item.getItemId();
		// The action bar's up/home button closes the screen the same way as Back, then the default
		// handling still runs.
		if (android.R.id.home == itemId) {// アクションバーのホームボタン
			goMain();
		}

		return super.onMenuItemSelected(featureId, item);
	}
	
	private void topAnimation(){
		ImageView sumaho_iv = (ImageView)this.findViewById(R.id.sumaho_iv);
		ImageView tag_iv    = (ImageView)this.findViewById(R.id.tag_iv);
		// The phone image moves from -50 to 120 px and the tag image from 50 to -120 px. Each
		// reverses every second and repeats forever, so the two images meet and part.
		TranslateAnimation moveRight = new TranslateAnimation(-50, 120, 0, 0 );
		moveRight.setRepeatCount(Animation.INFINITE);
		moveRight.setDuration(1000);
		moveRight.setRepeatMode(Animation.REVERSE);
		TranslateAnimation moveLeft = new TranslateAnimation( 50,-120, 0, 0 );
		moveLeft.setRepeatCount(Animation.INFINITE);
		moveLeft.setDuration(1000);
		moveLeft.setRepeatMode(Animation.REVERSE);

		tag_iv.startAnimation(moveLeft);
		sumaho_iv.startAnimation(moveRight);
	}
	
	 byte[] toBytes(int i)
	  {
	    // Big-endian order: 22 gives {0,0,0,0x16}. Callers take [3] and then [2] to get the two
	    // low bytes, low byte first.
	    byte[] result = new byte[4];

	    result[3] = (byte) (i & 0xFF);
	    result[2] = (byte) ((i >>> 8) & 0xFF);
	    result[1] = (byte) ((i >>> 16) & 0xFF);
	    result[0] = (byte) ((i >>> 24) & 0xFF);

	    return result;
	  }

}
