/*
 * Edits a URI, with buttons that prefix http or https, an optional byte counter and a shorten
 * button backed by ServerRequest. Pre-fill comes once from the history entry under
 * Define.BASIC_ID_URI, which is then nulled. The shorten button reads the state flags to decide
 * between requesting a short URL and restoring the original. The reply arrives in callback, which
 * replaces the text, sets the flags and closes the spinner. Dismissing the dialog cancels a
 * running request through clearTask.
 */
package jp.brabevo.dl;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import jp.brabevo.Define;
import jp.brabevo.R;
import jp.brabevo.TempData;
import jp.brabevo.Util;
import jp.brabevo.api.ServerRequest;
import jp.brabevo.api.ServerRequestCallback;
import jp.brabevo.db.HistoryForm;

public class UriDialog extends Dialog implements ServerRequestCallback {
    private EditText uriEt;
    private Button bitlyBt;
    private Button googlBt; 
    private LinearLayout byteLay;
    private TextView byteTv;
    /**
     * Kept for the toasts, the progress dialog, the network check and the request, all of which
     * happen after construction.
     */
    private Context con;
    private boolean basicFlg = false;
    private String byteCnt = "0";
    private ProgressDialog progressDialog;
    /**
     * Latest request; clearTask cancels it only while it is RUNNING.
     */
    private ServerRequest requestShortUrlTask;
    /**
     * The URL before shortening: it is sent to the server and put back into the field when the
     * user taps the shorten button while the short form is shown.
     */
    private String defUrl = "";
    /**
     * At most one flag is ever true, because callback sets one and clears the other and the
     * restore branch clears state[1]; both false means the field holds unshortened text.
     */
    private boolean[] state = {false, false}; // index0 googl index1 bitly
    
    public String getByteCnt() {
        return byteCnt;
    }

    public String getUriStr() {
        return uriEt.getText().toString().trim().replace("　", "");
    }

    public UriDialog(final Context con, boolean basicFlg) {
        super(con, R.style.Theme_CustomDialog2);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dl_uri);
        this.con = con;
        this.basicFlg = basicFlg;
        setWindowSize(con);
        findViews();
        // Runs after findViews, so the byte watcher, if attached, also counts the pre-filled text.
        setDefaultParamater();
    }
    
    private void setDefaultParamater() {
        HashMap<Integer, HistoryForm> hm = TempData.histHm;
        Integer i = Define.BASIC_ID_URI; // URI
        HistoryForm hf = hm.get(i);
        if (null != hf) {
            String str = hf.getWriteData();
            uriEt.setText(str);
            // Nulling the entry makes the history pre-fill happen only once.
            hm.put(i, null);
        }
    }

    private void findViews() {
        View closeBt = findViewById(R.id.uri_close_bt);
        closeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        
        uriEt = (EditText) findViewById(R.id.uri_et);
        View httpBt = findViewById(R.id.http_bt);
        httpBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = uriEt.getText().toString();
                url = Util.triming(url);
                // The result is written back into the field, which also refreshes the byte count
                // when basicFlg is set.
                url = Util.complementUrlHttp(url);
                uriEt.setText(url);
            }
        });
        View httpsBt = findViewById(R.id.https_bt);
        httpsBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = uriEt.getText().toString();
                url = Util.triming(url);
                url = Util.complementUrlHttps(url);
                uriEt.setText(url);
            }
        });
        
        byteLay = (LinearLayout) findViewById(R.id.byte_lay);
        if (basicFlg) {
            byteLay.setVisibility(View.VISIBLE);
            byteTv = (TextView) findViewById(R.id.byte_tv);
            uriEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    byteCnt = Util.getNdefTextByteCnt(s.toString(), Define.BASIC_ID_URI);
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
        
        bitlyBt = (Button) findViewById(R.id.bitly_create_bt);
        bitlyBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With both flags false, the current text is captured as defUrl and a request is
                // sent; this is the only place defUrl changes.
                if (!state[0] && !state[1]) {
                    defUrl = uriEt.getText().toString();
                    defUrl = Util.triming(defUrl);
                    getShortUrl(Define.REQ_CD_BIT_LY, 1);    
                } else if (!state[0] && state[1]) {
                    state[1] = false;
                    bitlyBt.setBackgroundResource(R.drawable.http_selector);
                    uriEt.setText(defUrl);
                } else if (state[0] && !state[1]) {
                    getShortUrl(Define.REQ_CD_BIT_LY, 1);    
                }
            }
        });
        
        // Cancelling on dismiss stops a running request from calling back into a closed dialog.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                clearTask();
            }
        });
    }
    
    private void clearTask() {
        // A pending or finished task is left alone, and the field keeps its reference.
        if (null != requestShortUrlTask && requestShortUrlTask.getStatus() == AsyncTask.Status.RUNNING ) {
            requestShortUrlTask.cancel(true);
            requestShortUrlTask = null;
        }        
    }
    
    private void getShortUrl(int requestCode, int control) {
        // Both early returns show a toast and skip the spinner, so no progress dialog is left
        // open.
        if ("".equals(defUrl)) {
            Toast.makeText(con, con.getString(R.string.err15), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!Util.networkCheck(con)) {
            Toast.makeText(con, con.getString(R.string.t227), Toast.LENGTH_SHORT).show();
            return;
        }
        showProgressDialog();
        // control is handed to ServerRequest and comes back in callback, where this class does not
        // read it.
        requestShortUrlTask = new ServerRequest(con, control, this, requestCode);
        requestShortUrlTask.execute(defUrl);
    }
    
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(con);
        progressDialog.setMessage(con.getString(R.string.info19));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the spinner stays until callback calls dismissProgressDialog.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        // Guards against a callback that arrives before any spinner was created.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void callback(int control, int requestCode, HashMap<String, String> data) {
        // Request 10 success sets state[1] and lights the button; request 20 success sets state[0]
        // and resets the button.
        if (requestCode == Define.REQ_CD_BIT_LY) {
        	// Null data and an ERROR value other than "" both show the same toast and leave the
        	// text and flags untouched; a missing ERROR key counts as an error, since
        	// "".equals(null) is false.
        	if (null != data) {
                String error = data.get("ERROR");
                if ("".equals(error)) {
                    String shortUrl = data.get("URL");
                    // setText fires the byte watcher, so the count switches to the short URL.
                    uriEt.setText(shortUrl);
                    state[0] = false; state[1] = true;
                    bitlyBt.setBackgroundResource(R.drawable.http_on);
                } else {
                    showToast(con.getString(R.string.err23));
                }
        	} else {
        		showToast(con.getString(R.string.err23));
        	}
        } else if (requestCode == Define.REQ_CD_GOO_GL) {
        	if (null != data) {
                String error = data.get("ERROR");
                if ("".equals(error)) {
                    String shortUrl = data.get("URL");
                    uriEt.setText(shortUrl);
                    state[0] = true; state[1] = false;
                    bitlyBt.setBackgroundResource(R.drawable.http_selector);
                } else {
                    showToast(con.getString(R.string.err23));
                }
        	} else {
        		showToast(con.getString(R.string.err23));
        	}
        }
        // Runs for every request code, so the spinner never outlives a reply.
        dismissProgressDialog();
    }

    private void showToast(String msg) {
        Toast.makeText(con, msg, Toast.LENGTH_SHORT).show();        
    }

    private void setWindowSize(Context con) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        WindowManager wm = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();

        Point size = new Point();
        disp.getSize(size);
        double width = size.x;
        // The width is 90% of the display width; a 1440-pixel display gives 1296.
        params.width = (int) (width * 0.9);
        getWindow().setAttributes(params);
    }
}
