/*
 * Lets the user review a URL received from a share intent or from a "SHARE_URL" extra, optionally
 * shorten it through a ServerRequest, and pass it on to be written as a URI record. checkUrl fills
 * the edit field at creation. A text watcher keeps byteCnt and the byte label in step with every
 * change, including changes made by setText. The shorten button and callback share the two-flag
 * state array and defUrl, which holds the text to send and to restore. A relaunch from history is
 * redirected to MainActivity on resume.
 */
package jp.brabevo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.brabevo.api.ServerRequest;
import jp.brabevo.api.ServerRequestCallback;

public class ShareUrlActivity extends BaseActivity implements View.OnClickListener,ServerRequestCallback{

	private ProgressDialog progressDialog;

	private EditText shareUrlEt;
	private TextView byteTv;
	private ServerRequest requestShortUrlTask;
	private String defUrl = "";
	/**
	 * state[1] is true while the field holds a shortened URL. state[0] is set only by a goo.gl
	 * result. No shown path sets both to true.
	 */
	private boolean[]  state = {false,false};
	private Button bitlyBt,googlBt;
	private String byteCnt = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
		        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.share_url);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		findViews();
		//from Share
		checkUrl();
		prepareNfcDispatch();
		finishBroadcast();
	}

    /**
     * Returns true when the activity was reopened from the recent-apps list. In that case it has
     * already started MainActivity in a cleared new task and finished itself, so the caller must
     * stop.
     */
    private boolean fromHistoryCheck() {
        boolean flg = false;
        int intentFlags = getIntent().getFlags();
        int launchedFromHistory = Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY & intentFlags;
        if (launchedFromHistory != 0) { //flg:1048576
            flg = true;
            Intent it = new Intent(this,MainActivity.class);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(it);
            finish();
            overridePendingTransition(R.anim.activity_open_enter_alpha,R.anim.activity_open_exit_alpha);
        }
        return flg;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fromHistoryCheck()) return;
    }


	private void findViews(){
		//ボタンのリスナー設定
		findViewById(R.id.share_url_write_bt).setOnClickListener(this);
		bitlyBt = (Button)findViewById(R.id.bitly_create_bt);
		bitlyBt.setOnClickListener(this);
		byteTv = (TextView)findViewById(R.id.byte_tv);
		shareUrlEt = (EditText)findViewById(R.id.share_url_et);
		shareUrlEt.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
	        	// Stored as well as shown, because write() passes this same string on along with
	        	// the URL.
	        	byteCnt = Util.getNdefTextByteCnt(s.toString(), Define.BASIC_ID_URI);
	        	byteTv.setText(byteCnt);
			}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		findViewById(R.id.bg_lay).setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Returning false leaves the touch unconsumed, so the background still gets normal
				// handling after the keyboard closes.
				closeKeyboard(shareUrlEt);
				return false;
			}
		});



	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.share_url_write_bt:
			write();
			break;
		case R.id.bitly_create_bt:
			// With neither flag set, the current trimmed text is saved in defUrl first, so it is
			// both what gets shortened and what can be restored later.
			if(state[0] == false && state[1] == false){
				defUrl = Util.triming(shareUrlEt.getText().toString());
				//Bit.ly
				getShortUrl(Define.REQ_CD_BIT_LY, 1);
			}else{
				// Pressing again after a Bit.ly result undoes it: the flag clears and the saved
				// original text returns. After a goo.gl result, the else-if instead shortens again
				// from the earlier defUrl, not from the shortened text now in the field.
				if(state[0] == false && state[1] == true){
					state[1] = false;
					bitlyBt.setBackgroundResource(R.drawable.http_selector);
					shareUrlEt.setText(defUrl);
				}else if(state[0] == true && state[1] == false){
					//Bit.ly
					getShortUrl(Define.REQ_CD_BIT_LY, 1);
				}
			}
			break;
		}
	}

	private void getShortUrl(int requestCode,int control){
		// The guards run before the dialog is shown, so an empty URL or no network only shows a
		// toast and never leaves a spinner up.
		if("".equals(defUrl)){
			Toast.makeText(this, getString(R.string.err13), Toast.LENGTH_SHORT).show();
			return;
		}
		if (!Util.networkCheck(this)) {
			Toast.makeText(this, getString(R.string.t227), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		showProgressDialog();
		requestShortUrlTask = new ServerRequest(this, control, this, requestCode);
		requestShortUrlTask.execute(defUrl);
	}

	/******************************
	 * 呼び出しmodeのチェック
	 ******************************/
	public void checkUrl(){
		if (Intent.ACTION_SEND.equals(getIntent().getAction())) {
			Bundle extras = getIntent().getExtras();
	        if (extras != null) {
	        	CharSequence text = extras.getCharSequence(Intent.EXTRA_TEXT);
	        	if (text != null) {
	                String sourceText = text.toString();
	                Pattern pattern = Pattern.compile("(http://|https://){1}[\\w\\.\\-/:\\#\\?\\=\\&\\;\\%\\~\\+]+",
					        Pattern.CASE_INSENSITIVE);
					Matcher matcher = pattern.matcher(sourceText);
					String str = sourceText;
					while (matcher.find()){
						str = matcher.group();
					 }
					shareUrlEt.setText(str);
	        	}else{
	        		finish();
	        	}
	        }else{
	        	finish();
	        }
		}else{
			Bundle extras = getIntent().getExtras();
	        if (extras != null) {
	    		String shareUrl = extras.getString("SHARE_URL");
	    		if(shareUrl != null){
	    			shareUrlEt.setText(shareUrl);
	    		}else{
	    			finish();
	    		}
	        }else{
	        	finish();
	        }
		}
	}

	private void showProgressDialog(){
		progressDialog = new ProgressDialog(ShareUrlActivity.this);
		progressDialog.setMessage(getString(R.string.info19));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	private void dismissProgressDialog(){
		if (progressDialog != null){
			progressDialog.dismiss();
		}
	}
    /**
     * Empty and without a super call, so any inherited leave-hint handling is skipped for this
     * screen.
     */
    @Override
	public void onUserLeaveHint(){
    }

    private void write() {
    	String txt = Util.triming(shareUrlEt.getText().toString());
    	// A blank field after trimming shows the same error as an empty shorten request and writes
    	// nothing.
    	if ("".equals(txt)) {
    		showToast(getString(R.string.err13));
    		return;
    	}
    	callBasicTagWriteActivity(txt,Define.BASIC_ID_URI,byteCnt);
    }
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
            if (android.R.id.home == item.getItemId()) {
                    finish();
            }
            return super.onMenuItemSelected(featureId, item);
    }

	@Override
	public void callback(int control, int requestCode,HashMap<String, String> data) {
		if(requestCode == Define.REQ_CD_BIT_LY){
				if (data != null) {
					if("".equals(data.get("ERROR"))){
						shareUrlEt.setText(data.get("URL"));
						state[0] = false;
						// Always ends as {false, true}, which marks the field as a Bit.ly result
						// so the next press restores defUrl.
						state[1] = !state[0];
						bitlyBt.setBackgroundResource(R.drawable.http_on);
					}else{
						showToast(getString(R.string.err23));
					}
				} else {
						showToast(getString(R.string.err23));
				}
		}else if(requestCode == Define.REQ_CD_GOO_GL){
			if (data != null) {
				if("".equals(data.get("ERROR"))){
					shareUrlEt.setText(data.get("URL"));
					// A goo.gl result sets only state[0] and resets the button look, so the next
					// Bit.ly press shortens defUrl again.
					state[0] = true;
					state[1] = false;
					bitlyBt.setBackgroundResource(R.drawable.http_selector);
				}else{
					showToast(getString(R.string.err23));
				}
			} else {
					showToast(getString(R.string.err23));
			}
		}
		// Runs for every request code and outcome, so the dialog never outlives the request.
		dismissProgressDialog();
	}

}
