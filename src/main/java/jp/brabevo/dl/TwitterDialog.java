/*
 * Edits a Twitter user id. The field is pre-filled from the pattern under Define.FUNC_ID_TWITTER.
 * If there is none, it falls back once to the history entry under Define.BASIC_ID_TWITTER, parsed
 * by BasicTagConverter.readConvertTwt, and that entry is then nulled. When basicFlg is true, a
 * byte counter is shown and updated on every edit, and its latest value is exposed through
 * getByteCnt.
 */
package jp.brabevo.dl;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import jp.brabevo.BasicTagConverter;
import jp.brabevo.Define;
import jp.brabevo.R;
import jp.brabevo.TempData;
import jp.brabevo.Util;
import jp.brabevo.db.HistoryForm;
import jp.brabevo.db.PatternForm;

public class TwitterDialog extends Dialog {
    private EditText twitterUidEt;
	private LinearLayout byteLay;
	private boolean basicFlg = false;
	/**
	 * Last computed count as text; it stays "0" while basicFlg is false, because no watcher is
	 * attached.
	 */
	private String byteCnt = "0";
	private TextView byteTv;
	
    public String getByteCnt() {
		return byteCnt;
	}

	public String getTwtidStr() {
        // Trims the ends and strips every full-width space.
        return twitterUidEt.getText().toString().trim().replace("　", "");
    }

    public TwitterDialog(final Context con, boolean basicFlg) {
        super(con, R.style.Theme_CustomDialog2);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dl_twitter);
        // Assigned before findViews, which reads it to decide the counter's visibility and whether
        // to attach the watcher.
        this.basicFlg = basicFlg;
        setWindowSize(con);
        findViews();
        // Runs after findViews, so with basicFlg set, the setText here fires the watcher and the
        // counter reflects the pre-filled id.
        setDefaultParamater();
    }
    
    private void setDefaultParamater() {
        HashMap<Integer, PatternForm> patternHm = TempData.tempHm;
        PatternForm pk = patternHm.get(Define.FUNC_ID_TWITTER);
        // A saved pattern takes precedence, and history is consulted only when no pattern exists.
        if (null != pk) {
            String uid = pk.getPatternDetailParam();
            twitterUidEt.setText(uid);
        } else {
            HashMap<Integer, HistoryForm> hm = TempData.histHm;
            Integer i = Define.BASIC_ID_TWITTER; //ツイッター
            HistoryForm hf = hm.get(i);
            if (null != hf) {
            	String url = hf.getWriteData();
                // Only the first element of the parsed array is shown.
                String[] strAry = BasicTagConverter.readConvertTwt(url);
                twitterUidEt.setText(strAry[0]);
                // Storing null rather than removing the key means get returns null next time, so
                // the history entry pre-fills only once.
                hm.put(i, null);
            }
        }
    }

    private void findViews() {
        View closeBt = findViewById(R.id.twitter_close_bt);
        closeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        twitterUidEt = (EditText) findViewById(R.id.twitter_uid_et);
        byteLay = (LinearLayout) findViewById(R.id.byte_lay);
        if (basicFlg) {
        	byteLay.setVisibility(View.VISIBLE);
        	byteTv = (TextView) findViewById(R.id.byte_tv);
        	twitterUidEt.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Counts the bytes of the text as it would be written, after
					// BasicTagConverter.writeConvertTwt, not of the raw input.
					String convertedData = BasicTagConverter.writeConvertTwt(s.toString());
					byteCnt = Util.getNdefTextByteCnt(convertedData, Define.BASIC_ID_TWITTER);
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
    }

    private void setWindowSize(Context con) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        WindowManager wm = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();

        Point size = new Point();
        disp.getSize(size);
        double width = size.x;
        params.width = (int) (width * 0.9);
        getWindow().setAttributes(params);
    }
}
