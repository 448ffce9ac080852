/*
 * Shows a URL-entry dialog that is prefilled from a saved pattern or a one-time history entry,
 * with buttons that prepend http or https, an optional NDEF byte counter, and a history picker on
 * older platforms. The bitly button toggles between the typed URL and its shortened form.
 * Shortening runs a ServerRequest task on defUrl, and the result comes back through callback. That
 * callback replaces the field text, sets the state flags and clears the progress spinner.
 * Dismissing the dialog cancels a request that is still running.
 */
package jp.brabevo.dl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.brabevo.Define;
import jp.brabevo.R;
import jp.brabevo.TempData;
import jp.brabevo.Util;
import jp.brabevo.api.ServerRequest;
import jp.brabevo.api.ServerRequestCallback;
import jp.brabevo.db.HistoryForm;
import jp.brabevo.db.PatternForm;

/**
 * Implementing ServerRequestCallback lets each ServerRequest started here report its result to
 * callback on this instance.
 */
public class BrowserDialog extends Dialog implements ServerRequestCallback {

	private boolean	basicFlg = false;
	private EditText 	urlEt;
	private TextView	byteTv;
	private LinearLayout byteLay;
	/**
	 * Only the text watcher updates this, and only when basicFlg is true, so otherwise getByteCnt
	 * keeps returning "0".
	 */
	private String byteCnt = "0";
	/**
	 * Holds the trimmed URL captured before shortening; it is restored when shortening is toggled
	 * off, and getShortUrl refuses to run while it is empty.
	 */
	private String defUrl = "";
	/**
	 * callback sets state[1] after a successful REQ_CD_BIT_LY result and state[0] after a
	 * successful REQ_CD_GOO_GL result; the bitly click handler reads the pair to choose between
	 * shortening and restoring.
	 */
	private boolean[] state = {false,false};

	private Button	bitlyBt;
	private Button	googlBt;

	private ProgressDialog progressDialog;
	private ServerRequest requestShortUrlTask;
	private Context con;

	public BrowserDialog(Context context,boolean basicFlg) {
		super(context,R.style.Theme_CustomDialog2);
		// requestWindowFeature has to come before setContentView, and findViews needs the inflated
		// layout, so setDefaultParamater runs last, once urlEt is bound.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dl_browser);
		this.basicFlg = basicFlg;
		// Receives the context as a parameter because the con field is still unset at this point.
		setWindowSize(context);
		con = context;
		findViews();
		setDefaultParamater();
	}

	public String getByteCnt() {
		return byteCnt;
	}



	private void setDefaultParamater() {
		// A saved pattern for the web function takes precedence over the URL history entry.
		PatternForm pf = TempData.tempHm.get(Define.FUNC_ID_WEB);
		if (pf != null) {
			String urlStr = pf.getPatternDetailParam();
			urlEt.setText(urlStr);

		} else {
			HistoryForm hf = TempData.histHm.get(Define.BASIC_ID_URL);
			if (hf != null) {
				String datSetText = hf.getWriteData();
				urlEt.setText(datSetText);

				// The key is set to null rather than removed, so the next get returns null and the
				// history text prefills only once.
				TempData.histHm.put(Define.BASIC_ID_URL, null);
			}
		}
	}

	private void findViews() {
		findViewById(R.id.browser_close_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});


		urlEt = (EditText) findViewById(R.id.browser_url_et);

		findViewById(R.id.http_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trims the field first so the scheme is added to the bare text.
				urlEt.setText(Util.complementUrlHttp(Util.triming(urlEt.getText().toString())));
			}
		});

		findViewById(R.id.https_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				urlEt.setText(Util.complementUrlHttps(Util.triming(urlEt.getText().toString())));
			}
		});

		byteLay = (LinearLayout) findViewById(R.id.byte_lay);
		// The byte counter is shown and recalculated on every text change only in basic mode; in
		// other modes the whole row is hidden.
		if(basicFlg) {
			byteLay.setVisibility(View.VISIBLE);
			byteTv = (TextView) findViewById(R.id.byte_tv);
			urlEt.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					//Byte数を表示
					byteCnt = Util.getNdefTextByteCnt(s.toString(), Define.BASIC_ID_URL);//NDEFﾌｫｰﾏｯﾄを考慮した計算
					byteTv.setText(byteCnt);
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override
				public void afterTextChanged(Editable s) {}
			});
		} else {
			byteLay.setVisibility(View.GONE);
		}

		// The history picker is wired only below API level 15; on newer versions the search row
		// and its spacer views are hidden.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ) {
			findViewById(R.id.browser_search_iv).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSpSelectDialog();
				}
			});
		} else {
			findViewById(R.id.url_dmy_tv).setVisibility(View.GONE);
			findViewById(R.id.browser_search_lay).setVisibility(View.GONE);

			findViewById(R.id.shorten_dmy_tv).setVisibility(View.GONE);
		}

		//短縮ﾛｽﾞ(bitly)
		bitlyBt = (Button)findViewById(R.id.bitly_create_bt);
		bitlyBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With both flags off, the current text is captured and shortened. With state[1]
				// on, defUrl is restored with no request. With state[0] on, the earlier defUrl is
				// shortened again without recapturing the field.
				if (!state[0] && !state[1]) {
					defUrl = Util.triming(urlEt.getText().toString());
					getShortUrl(Define.REQ_CD_BIT_LY, 1);
				}else if (!state[0] && state[1]) {//短縮ON->非短縮
					state[1] = false;
					bitlyBt.setBackgroundResource(R.drawable.http_selector);
					urlEt.setText(defUrl);
				}else if (state[0] && !state[1]) {
					getShortUrl(Define.REQ_CD_BIT_LY, 1);
				}
			}
		});

		// Dismissing for any reason goes through clearTask, so a pending response cannot write
		// into a closed dialog.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				clearTask();
			}
		});

	}

	private void clearTask() {
		// Only a RUNNING task is cancelled and released; any other status leaves the reference in
		// place.
		if(requestShortUrlTask != null && requestShortUrlTask.getStatus() == AsyncTask.Status.RUNNING) {
			requestShortUrlTask.cancel(true);
			requestShortUrlTask = null;
		}
	}

	private void getShortUrl(int requestCode,int control) {
		if ("".equals(defUrl)) {
			Toast.makeText(con, con.getString(R.string.err13), Toast.LENGTH_SHORT).show();
			return;
		}
		if (!Util.networkCheck(con)) {
			Toast.makeText(con, con.getString(R.string.t227), Toast.LENGTH_SHORT).show();
			return;
		}
		// The progress spinner is shown before the task starts and is dismissed only in callback.
		showProgressDialog();
		requestShortUrlTask = new ServerRequest(con,control,this,requestCode);
		requestShortUrlTask.execute(defUrl);
	}


    private void showProgressDialog(){
        progressDialog = new ProgressDialog(con);
        progressDialog.setMessage(con.getString(R.string.info19));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Making it non-cancelable blocks input until the request returns.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void dismissProgressDialog(){
        if(progressDialog != null){
            progressDialog.dismiss();
        }
    }

	@Override
	public void callback(int control, int requestCode, HashMap<String, String> body) {
		// Success means an ERROR value equal to "". A missing ERROR key gives null and, like a
		// null body, shows err23.
		if(requestCode == Define.REQ_CD_BIT_LY){
			if(body != null){
				String error = body.get("ERROR");
				if("".equals(error)){
					urlEt.setText(body.get("URL"));
					state[0] = false;
					state[1] = true;
					bitlyBt.setBackgroundResource(R.drawable.http_on);
				}else{
					showToast(con.getString(R.string.err23));
				}
			}else{
				showToast(con.getString(R.string.err23));
			}
		} else if(requestCode == Define.REQ_CD_GOO_GL){
			if(body != null){
				String error = body.get("ERROR");
				if("".equals(error)){
					urlEt.setText(body.get("URL"));
					state[0] = true;
					state[1] = false;
					bitlyBt.setBackgroundResource(R.drawable.http_selector);
				}else{
					showToast(con.getString(R.string.err23));
				}
			}else{
				showToast(con.getString(R.string.err23));
			}
		}
		// Runs for every outcome, including an unknown request code, so the spinner never stays
		// up.
		dismissProgressDialog();
	}

	//表示
	private void showToast(String msg){
		Toast.makeText(con, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * URL履歴ﾘｽﾄを取得してアラートを出す
	 */
	private AlertDialog m_Dlg;
	private List<String> spSelectionRows;
	private void showSpSelectDialog() {
		// Guards against stacking a second picker when the icon is tapped again.
		if (m_Dlg != null && m_Dlg.isShowing()) {
			return;
		}
		spSelectionRows = new ArrayList<String>();
		String str = con.getString(R.string.t181);
		spSelectionRows = Util.getBrowsHistory(con);
		//履歴がなければ出さない
		if(spSelectionRows.size() == 0) {
			Toast.makeText(con, con.getString(R.string.t184), Toast.LENGTH_SHORT).show();
			return;
		}
		//アラートの表示
		ListView listView = new ListView(con);
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(con, R.layout.simple_text_row, spSelectionRows);
		listView.setAdapter(arrayAdapter);
		listView.setScrollingCacheEnabled(false);//スクロール時のちらつきを防ぐ
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The position indexes the same list the adapter displays.
				String selectedItem = spSelectionRows.get(position);
				urlEt.setText(selectedItem);

				m_Dlg.dismiss();
				m_Dlg = null;
			}
		});

		// The positive button has no listener, so it only closes the picker.
		m_Dlg = new AlertDialog.Builder(con)
				.setTitle(str)
				.setPositiveButton(con.getString(R.string.t69), null)
				.setView(listView)
				.create();
		m_Dlg.show();
	}

	private void setWindowSize(Context con) {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		Display display = ((WindowManager)con.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		double dWidth = size.x;
		// For example, a screen 1080 px wide gives a dialog width of (int)(1080 × 0.90) = 972 px.
		params.width = (int) (dWidth * 0.90d);//画面幅の90%

		getWindow().setAttributes(params);

	}

}
