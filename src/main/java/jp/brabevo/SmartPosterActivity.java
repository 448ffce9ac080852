/*
 * Edits a smart poster's title, URI and action type, keeps a live byte count of them, and hands
 * the values to SmartPosterWriteActivity after a confirmation dialog. The URI field can be filled
 * from a picked contact (as tel: or mailto:), from browser history on older API levels, or from a
 * shortened URL that ServerRequest delivers back through callback. The text watchers and the radio
 * listener all recompute byteCnt from the three inputs, and the confirmation dialog reads that
 * stored value rather than recomputing it. onClick and callback share the shortening state in
 * state and defUrl. Both the back key and the action bar home button go through goBack.
 */
package jp.brabevo;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.brabevo.api.ServerRequest;
import jp.brabevo.api.ServerRequestCallback;
import jp.brabevo.dl.HelpDialog;

/**
 * Acts as its own click listener for the history icon and the shorten button, and as its own
 * ServerRequestCallback, so shortening results come back into callback on this instance.
 */
public class SmartPosterActivity extends BaseActivity 
								implements OnClickListener, ServerRequestCallback{

	private EditText spUriEt;
	private EditText spTitleEt;
	private LinearLayout byteLay;
	private TextView byteTv;
	private RadioGroup spActionRadio;
	private List<String> spSelectionRows;
	private AlertDialog m_Dlg;
	private Button bitlyBt;
	private Button googlBt;

	NdefMessage ndefData = null;

	/**　メニュー　*/
	private final int MENU_ID_SP_WRITE = 1;
	private final int MENU_ID_HELP = 0;
	
	private ProgressDialog progressDialog;
	/**
	 * Replaced by a new ServerRequest for every shortening request; the result arrives through
	 * callback, not through this reference.
	 */
	private ServerRequest requestShortUrlTask;

	/**
	 * Kept as the text shown in byteTv and reused by getByteCnt for the confirmation message; it
	 * stays "0" until findViews computes it.
	 */
	private String byteCnt = "0";
	/**
	 * The URL as it was before shortening: captured on the first shorten tap, restored on the next
	 * one, and sent to the server by getShortUrl, which refuses it when it is empty.
	 */
	private String defUrl = "";
	/**
	 * Index 0 is set by goo.gl results and index 1 by bit.ly results in callback; both start
	 * false, which means the URL is unshortened.
	 */
	private boolean[] state = {false, false};

	public String getByteCnt() {
		return byteCnt;
	}

   // Codes BaseActivity does not use: its onActivityResult runs first and handles 111 and 222.
   private final int PICK_CONTACT_FROM_CALL = 777;
   private final int PICK_CONTACT_FROM_MAIL = 888;
   
   /** 取得した電話番号の一覧 */
   private String[] _phoneNumbers;
   /** 取得したメールアドレスの一覧 */
   private String[] _Addsesses;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // requestFeature must run before setContentView or the platform throws; it also makes the
        // action bar exist for the getActionBar calls below.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.smart_poster);
		
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		findViews();
		
		prepareNfcDispatch();
		
		setBroadcast();
				
	}

	
	/**
	 * The watchers registered here read spUriEt, spActionRadio and byteTv, which are assigned
	 * further down. This works only because no text or check changes before setDefaultParameter,
	 * which runs last.
	 */
	private void findViews(){
		spTitleEt = (EditText)this.findViewById(R.id.sp_title_et);
		spTitleEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The title arrives untrimmed as typed, while the URI is passed through
				// Util.triming; the checked radio id selects the action part of the count.
				byteCnt = Util.getNdefTextByteCntSP(s.toString(),
						Util.triming(spUriEt.getText().toString()), spActionRadio.getCheckedRadioButtonId());
				byteTv.setText(byteCnt);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		spUriEt = (EditText)this.findViewById(R.id.sp_uri_et);
		spUriEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				byteCnt = Util.getNdefTextByteCntSP(Util.triming(spTitleEt.getText().toString()),
						s.toString(), spActionRadio.getCheckedRadioButtonId());
				byteTv.setText(byteCnt);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		View httpBt = findViewById(R.id.http_bt);
		httpBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Rewrites the trimmed URI through Util.complementUrlHttp; the setText fires the
				// URI watcher, so the byte count follows.
				spUriEt.setText(Util.complementUrlHttp(Util.triming(spUriEt.getText().toString())));
			}
		});
		
		View httpsBt = findViewById(R.id.https_bt);
		httpsBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same as the http button but through Util.complementUrlHttps.
				spUriEt.setText(Util.complementUrlHttps(Util.triming(spUriEt.getText().toString())));
			}
		});
		
		spActionRadio = (RadioGroup)findViewById(R.id.action_type_radio);
		spActionRadio.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Uses the new checkedId from the event, which is the same id
				// getCheckedRadioButtonId would now return.
				byteCnt = Util.getNdefTextByteCntSP(Util.triming(spTitleEt.getText().toString()),
						Util.triming(spUriEt.getText().toString()), checkedId);
				byteTv.setText(byteCnt);
			}
			
		});
		
		byteLay = (LinearLayout)findViewById(R.id.byte_lay);
		byteTv = (TextView)findViewById(R.id.byte_tv);
		// Computed once all three inputs exist, so byteTv shows a count before the user edits
		// anything.
		byteCnt = Util.getNdefTextByteCntSP(Util.triming(spTitleEt.getText().toString()),
				Util.triming(spUriEt.getText().toString()), spActionRadio.getCheckedRadioButtonId());
		byteTv.setText(byteCnt);
		
		View historyImgv = findViewById(R.id.history_search_iv);
		historyImgv.setOnClickListener(this);
		
		bitlyBt = (Button)this.findViewById(R.id.bitly_create_bt);
		bitlyBt.setOnClickListener(this);
		
		View bgLay = this.findViewById(R.id.bg_lay);
		bgLay.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the background hides the keyboard; returning false leaves the touch
				// unconsumed so it is still handled normally.
				closeKeyboard(spUriEt);
				
				return false;
			}
		});
		
		setDefaultParameter();
		
	}
	
	/**
	 * Reads the same sp_title, sp_uri and sp_type keys that callBasicTagWriteActivity puts on its
	 * intent. Each setText and check fires the listeners above, so byteCnt matches the preset
	 * values.
	 */
	private void setDefaultParameter(){
		Bundle bundle = getIntent().getExtras();
		
		if(bundle != null){
			String title = bundle.getString("sp_title"); 
			String uri = bundle.getString("sp_uri");
			// Bundle.getInt gives 0 when sp_type is absent.
			int type = bundle.getInt("sp_type");
			
			spTitleEt.setText(title);
			spUriEt.setText(uri);
			spActionRadio.check(type);
			
		}
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.history_search_iv:
			showSpSearchDialog();
			break;
		case R.id.bitly_create_bt:
			// The two flags track the shortening toggle: both false means the URL is unshortened,
			// only state[1] means a bit.ly result is shown and a tap restores defUrl, and only
			// state[0] means a goo.gl result is shown and a tap re-requests bit.ly. No branch
			// handles both flags being true.
			if(!state[0] && !state[1]){
				defUrl = Util.triming(spUriEt.getText().toString());
				getShortUrl(Define.REQ_CD_BIT_LY, 1);
			}else if(!state[0] && state[1]){
				state[1] = false;
				bitlyBt.setBackgroundResource(R.drawable.http_selector);
				spUriEt.setText(defUrl);
			}else if(state[0] && !state[1]){
				// Reuses the defUrl saved earlier, not the field's current shortened text.
				getShortUrl(Define.REQ_CD_BIT_LY, 1);
			}
			break;
		}
	}
	
	/**
	 * control is passed to ServerRequest unchanged and comes back in callback; it is not read
	 * there. The spinner is shown before execute, and only callback dismisses it.
	 */
	private void getShortUrl(int requestCode, int control){

		if("".equals(defUrl)){
			Toast.makeText(this, getString(R.string.err15), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// With no network, only toast t227 appears: no dialog is shown and no request starts.
		if(Util.networkCheck(this)){
			showProgressDialog();
			
			requestShortUrlTask = new ServerRequest(this, control, this, requestCode);
			requestShortUrlTask.execute(defUrl);
		}else{
			Toast.makeText(this, getString(R.string.t227), Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * 遷移元のURLの空チェック
	 */
	public void checkUrl(){
		
		// An ACTION_SEND intent supplies the URI through EXTRA_TEXT, and any other intent through
		// the "SHARE_URL" extra; if the extras or the value are missing, the activity finishes.
		String action = getIntent().getAction();
		
		if(Intent.ACTION_SEND.equals(action)){
			Bundle extras = getIntent().getExtras();
			if(extras != null){
				CharSequence text = extras.getCharSequence(Intent.EXTRA_TEXT);	
				if(text != null){
					spUriEt.setText(text.toString());
				}else{
					finish();
				}
			}else{
				finish();
			}
			
		}else{
			Bundle extras = getIntent().getExtras();
			
			if(extras != null){
				String shareUrl = extras.getString("SHARE_URL");
				if(shareUrl != null){
					spUriEt.setText(shareUrl);
				}else{
					finish();
				}
			}else{
				finish();
			}
			
		}

		
	}

	private void showProgressDialog(){

		// A new dialog replaces the field each time; because it cannot be canceled, the user
		// cannot close it, and only dismissProgressDialog does.
		progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.info19));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();        

	}
	
	private void dismissProgressDialog(){
		
		if(progressDialog != null){
			progressDialog.dismiss();
		}
		
	}
	
	@Override
	public void callback(int control, int requestCode, HashMap<String, String> details) {
		
		if(requestCode == Define.REQ_CD_BIT_LY){
			
			if(details != null){
				// Success needs details to be non-null and ERROR to be exactly the empty string; a
				// missing ERROR key gives null, which counts as failure and shows err23.
				if("".equals(details.get("ERROR"))){
					spUriEt.setText(details.get("URL"));
					state[0] = false;
					state[1] = true;
					bitlyBt.setBackgroundResource(R.drawable.http_on);
				}else{
					showToast(getString(R.string.err23));
				}
			}else{
				showToast(getString(R.string.err23));
			}
		
		}else if(requestCode == Define.REQ_CD_GOO_GL){
			
			if(details != null){
				if("".equals(details.get("ERROR"))){
					spUriEt.setText(details.get("URL"));
					// A goo.gl result marks state[0] and sets the bit.ly button back to its
					// unselected background, so the next tap requests bit.ly again.
					state[0] = true;
					state[1] = false;
					bitlyBt.setBackgroundResource(R.drawable.http_selector);
				}else{
					showToast(getString(R.string.err23));
				}
			}else{
				showToast(getString(R.string.err23));
			}
			
		}

		// Runs for every request code, not only these two, so the non-cancelable spinner
		// never stays up after a callback.
		dismissProgressDialog();
		
	}

	/**
	 * Kept so that a second write request made while the confirmation is still showing is ignored.
	 */
	private AlertDialog confirmDialog;
	
	private void callBasicTagWriteActivity(final String title, final String uri, final int actionType){
		
		if(confirmDialog != null && confirmDialog.isShowing()){
			return;
		}
		
		String actionStr = "";
		// Maps the four action radio ids to their labels; any other id, including -1 when nothing
		// is checked, gives an empty label.
		switch(actionType){
			case R.id.at_1: actionStr = getString(R.string.t38);break;
			case R.id.at_2: actionStr = getString(R.string.t39);break;
			case R.id.at_3: actionStr = getString(R.string.t40);break;
			case R.id.at_4: actionStr = getString(R.string.t41);break;
			default:actionStr = "";break;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.t191));
		// The byte count in the message is the last value the listeners stored, not one recomputed
		// from the title and uri passed in.
		builder.setMessage(getString(R.string.t247) + "\n"
					+ getString(R.string.t30) + "\n"
					+ title + "\n\n"
					+ getString(R.string.t31) + "\n"
					+ uri + "\n\n"
					+ getString(R.string.t32) + "\n"
					+ actionStr + "\n\n"
					+ getString(R.string.t312) + getByteCnt() + getString(R.string.t313)
				);

		builder.setNegativeButton(getString(R.string.t8),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 無処理
				}
		});

		builder.setPositiveButton(getString(R.string.t10), 
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Sends the same three extra keys that setDefaultParameter reads, so the write
					// screen gets exactly what was confirmed.
					Intent intent = new Intent(SmartPosterActivity.this, SmartPosterWriteActivity.class);
					intent.putExtra("sp_title", title);
					intent.putExtra("sp_uri", uri);
					intent.putExtra("sp_type", actionType);
					startActivity(intent);
				}
		});

		confirmDialog = builder.create();
		confirmDialog.show();

	}
	
	/**
	 * SP書き込み
	 */
	private void spWrite(){
		
		/* コントロール値を取得 */
		String uri = spUriEt.getText().toString().trim().replace("\u3000", "");
		if(spCheck(uri)){
			
			callBasicTagWriteActivity(
					spTitleEt.getText().toString().trim().replace("\u3000", ""),
				    uri,
					spActionRadio.getCheckedRadioButtonId());
			
		}else{
			Toast.makeText(this, getText(R.string.t42),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Each Define.SP_PROTOCOLS entry is compiled as a regular expression and must match the whole
	 * URI, because matches is used and not find; the first match ends the loop, and an empty array
	 * gives false.
	 */
	private boolean spCheck(String uri){

		boolean findFlg = false;

		for(int i = 0; i < Define.SP_PROTOCOLS.length; i++){
			Pattern pattern = Pattern.compile(Define.SP_PROTOCOLS[i]);
			Matcher matcher = pattern.matcher(uri);
			if(matcher.matches()){
				findFlg = true;
				break;
			}
		}

		return findFlg;

	}
	
	/**
	 * 選択された検索方法の実行
	 * @param position
	 */
	private void runSelectedSearch(int position){
		
		// The positions follow the row order in showSpSearchDialog: 0 is phone, 1 is mail, and 2
		// is browser history, which exists only below ICE_CREAM_SANDWICH_MR1. Any other position
		// does nothing.
		switch(position){
		case 0:
			callSearch(PICK_CONTACT_FROM_CALL);
			break;
		case 1:
			callSearch(PICK_CONTACT_FROM_MAIL);
			break;
		case 2:
			showBrowsHistoryDialog();
			break;
		}
	}
	
    private void callSearch(int requestCode){
    	// With the permission granted, the picker opens at once. On M and above, the pick code is
    	// also passed as the permission request code. Below M, without the permission, nothing
    	// happens.
    	if(RuntimePermissionUtils.hasSelfPermissions(this, Manifest.permission.READ_CONTACTS)){
    		contactIntent(requestCode);
    	}
    	else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
    		// パーミッションが許可されていない場合、許可ダイアログ表示
    		String[] permission = { Manifest.permission.READ_CONTACTS };
    		requestPermissions(permission, requestCode);
    	}
    }
	
    private void contactIntent(int requestCode){
    	Uri uri = ContactsContract.Contacts.CONTENT_URI;

		// コンタクトピッカーを呼び出す
		Intent intent = new Intent(Intent.ACTION_PICK, uri);
		// The request code comes back in onActivityResult and chooses between the phone branch and
		// the mail branch.
		startActivityForResult(intent, requestCode);

    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == PICK_CONTACT_FROM_CALL) {
			// 戻るキーなどを押して選択しなかった場合
			if(resultCode != RESULT_OK || data == null){
				return;
			}

			// コンタクトから電話を呼び出す
			String contactName = _getDisplayName(data.getData());
			// Phone numbers are looked up by display name, so every contact with exactly that name
			// adds rows.
			_phoneNumbers = _getPhoneNumbers(contactName);
			/* 電話番号の取り込み */
			try {
				// More than one number opens a chooser, exactly one is set as tel:, and none
				// changes nothing. The catch also covers a null array from _getPhoneNumbers, whose
				// length check throws.
				if (_phoneNumbers.length > 1) {
					// 複数存在する場合
					_createNumberSelectAlertDialogFromCall(contactName, _phoneNumbers);
				} else if (_phoneNumbers.length == 1) {
					// 1件の場合
					spUriEt.setText(
							"tel:" + Util.repPhoneNum(_phoneNumbers[0]));
				}
			} catch (Exception e) {}

		} else
		if (requestCode == PICK_CONTACT_FROM_MAIL) {
			// 戻るキーなどを押して選択しなかった場合
			if(resultCode != RESULT_OK || data == null){
				return;
			}

			// コンタクトからメールアドレスを呼び出す
			String contactName = _getDisplayName(data.getData());
			_Addsesses = _getAddress(contactName);
			// No try is needed here, because _getAddress returns an empty array rather than null
			// when nothing is found.
			if (_Addsesses.length > 1) {
				// 複数存在する場合
				_createAdderssSelectAlertDialog(contactName, _Addsesses);
			} else if (_Addsesses.length == 1) {
				// 1件の場合
				System.out.println(_Addsesses[0]);
				 spUriEt.setText(
						 "mailto:" + _Addsesses[0]);
			}
		}
	}
	
	/** コンタクトからメールアドレスを取得 */
	private String[] _getAddress(String name){
		ContentResolver cr = getContentResolver();
		// Matches email rows whose contact DISPLAY_NAME equals name exactly.
		Cursor cur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.Contacts.DISPLAY_NAME + "=?", new String[]{name}, null);
		// メールアドレスが登録されていない場合
		if(!cur.moveToFirst()){
			cur.close();
			return new String[0];
		}
		String[] address = new String[cur.getCount()];
		do{
			String temp = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
			// The cursor position is used as the index, so the array is filled from 0 to count
			// minus 1 in query order.
			address[cur.getPosition()] = temp;
		}while(cur.moveToNext());
		cur.close();
		return address;
	}
	
	/** メールアドレス選択ダイアログ */
	private void _createAdderssSelectAlertDialog(String title , String[] address){
		AlertDialog.Builder AlertBuilder = new AlertDialog.Builder(this);
		AlertBuilder.setTitle(title);
		// The listener indexes the _Addsesses field and not the address parameter;
		// onActivityResult passes that same array, so the indexes line up.
		AlertBuilder.setItems(address, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				spUriEt.setText(
						"mailto:" + _Addsesses[which]);
			}
		});
		AlertDialog dialog = AlertBuilder.create();
		dialog.show();
	}
	
	/** 電話番号選択ダイアログ*/
	private void _createNumberSelectAlertDialogFromCall(String title, String[] phones ){
		
		AlertDialog.Builder AlertBuilder = new AlertDialog.Builder(this);
		AlertBuilder.setTitle(title);
		AlertBuilder.setItems(phones,new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				String phoneNumber = _phoneNumbers[which];
				spUriEt.setText("tel:" + Util.repPhoneNum(phoneNumber));
			}
		} );
		AlertDialog alertDialog = AlertBuilder.create();
		alertDialog.show();
		
	}
	
	/** コンタクトから電話番号を取得 */
	private String[] _getPhoneNumbers(String name){
		
		Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + "=?", new String[]{name}, null);
		
		// The result of moveToFirst is not checked. With zero rows the array has length 0, and
		// getString throws the exception caught below.
		cursor.moveToFirst();
		String[] phoneNumbers = new String[cursor.getCount()];
		int columnIndex = 0; 
		do{
			columnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			String temp = null;
			try {
				temp = cursor.getString(columnIndex);
				phoneNumbers[cursor.getPosition()]= temp;
			} catch (CursorIndexOutOfBoundsException e) {
				// Turns the whole result into null; the caller's try absorbs this when it reads
				// length.
				phoneNumbers = null;
			}
		}while (cursor.moveToNext());
		cursor.close();
		return phoneNumbers;
	}

	private String _getDisplayName(Uri uri) {
        String displayName = null;
        if (uri != null) {

            // Reads DISPLAY_NAME from the first row of the picked contact URI; a null uri skips
            // the query and returns null.
            Cursor cursor = this.getContentResolver().query(uri, null, null,
                null, null);
            cursor.moveToFirst();
            displayName = cursor.getString(cursor
                .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            cursor.close();
        }

        return displayName;
    }
	
	private void showBrowsHistoryDialog(){
		
		spSelectionRows = new ArrayList<String>();
		
		String title = getString(R.string.t181);
		
		// When the history is empty, toast t184 appears and no dialog is built.
		spSelectionRows = Util.getBrowsHistory(this);
		
		if(spSelectionRows.size() == 0){
			Toast.makeText(this, getString(R.string.t184), Toast.LENGTH_SHORT).show();
			return;
		}
		
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this , R.layout.simple_text_row, spSelectionRows));
		list.setScrollingCacheEnabled(false);
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				spUriEt.setText(spSelectionRows.get(position));
				
				// m_Dlg is shared by both list dialogs; it is cleared after an item is picked.
				m_Dlg.dismiss();
				m_Dlg = null;				
			}
		});
		
		m_Dlg = new AlertDialog.Builder(this)
			.setTitle(title)
			.setPositiveButton(getString(R.string.t69), null)
			.setView(list)
			.create();
		
		m_Dlg.show();
				
	}

	private void showSpSearchDialog(){
		
		final List<String> selectionRows = new ArrayList<String>();
		
		selectionRows.add(getString(R.string.t182));
		selectionRows.add(getString(R.string.t183));
		/* ブラウザ履歴はAPI15未満のみ */
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			selectionRows.add(getString(R.string.t181));
		}
		
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this , R.layout.simple_text_row, selectionRows));
		list.setScrollingCacheEnabled(false);
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Dismissing before runSelectedSearch matters: the history choice assigns a new
				// m_Dlg, and dismissing afterwards would close and null that new dialog.
				m_Dlg.dismiss();
				m_Dlg = null;

				runSelectedSearch(position);
			}
		});

		m_Dlg = new AlertDialog.Builder(this)
			.setTitle(getString(R.string.t180))
			.setPositiveButton(getString(R.string.t69), null)
			.setView(list)
			.create();
		
		m_Dlg.show();
		
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

    	// The ids 1 and 0 given here are the values onOptionsItemSelected switches on.
    	MenuItem writeItem = menu.add(0, MENU_ID_SP_WRITE, 0, getString(R.string.t178));
    	writeItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		writeItem.setIcon(R.drawable.collections_labels);

    	MenuItem helpItem = menu.add(0, MENU_ID_HELP, 0, getString(R.string.menu_help));
    	helpItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		helpItem.setIcon(android.R.drawable.ic_menu_help);
    	
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

    	boolean ret = true;

        switch (item.getItemId()) {

        	case MENU_ID_SP_WRITE:
        		writeCheck();
        		break;
        	case MENU_ID_HELP:
        		showHelpDialog();
        		break;
        	default:
        		// Other ids, including android.R.id.home, fall through to the superclass.
        		ret = super.onOptionsItemSelected(item);	
        		break;
        		
        }
    	
    	return ret;
    	
    }
	
	
	/*
	 * SP書き込み
	 */
	private void writeCheck(){
		
		spWrite();
		
	}

	private void showHelpDialog(){
		//ヘルプダイアログ
		HelpDialog helpDialog = new HelpDialog(this, HelpDialog.SMART_POSTER_HELP);
		helpDialog.setCanceledOnTouchOutside(true);
		helpDialog.show();
	}


	/**
	 *　Hardwareバッククリックイベント
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if(keyCode == KeyEvent.KEYCODE_BACK){
			
			// goBack finishes this activity itself.
			goBack();
			
			return false;
		}else{
			/* その以外のキー操作は親クラスへ引き渡し */
			return super.onKeyDown(keyCode, event);
		}

	} 
	
	/**
	 * 基本タグ作成画面に遷移
	 */
	private void goBack(){
		
		Intent intent = new Intent(this, BasicTagGridActivity.class);
		// NEW_TASK with CLEAR_TASK empties the current task, so BasicTagGridActivity becomes its
		// root instead of stacking on this screen.
		intent.addFlags(
			  Intent.FLAG_ACTIVITY_NEW_TASK
			  | Intent.FLAG_ACTIVITY_CLEAR_TOP
			  | Intent.FLAG_ACTIVITY_CLEAR_TASK
			  );
		startActivity(intent);
		finish();
		// Runs straight after startActivity and finish so the fade animations replace the default
		// transition.
		overridePendingTransition(R.anim.activity_open_enter_alpha, R.anim.activity_open_exit_alpha);
		
	}
	
	/**
	 *　ActionBarバッククリックイベント
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		
		switch (item.getItemId()) {
			case android.R.id.home:
				// After goBack, the home item still passes to the superclass handler.
				goBack();
				break;
			default:
				break;
		}
		
		return super.onMenuItemSelected(featureId, item);
		
		
	}
}
