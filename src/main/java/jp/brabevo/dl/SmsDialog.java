/*
 * Edits an SMS number and message, prefilled from a stored pattern or else from a history entry.
 * When basicFlg is true, watchers on both fields encode them with
 * BasicTagConverter.writeConvertSms and show Util.getNdefTextByteCnt's result in the byte label
 * and byteCnt. Otherwise the byte area is hidden and byteCnt stays "0". The constructor sets
 * basicFlg before findViews, which depends on it, and restores values last so the watchers see the
 * restored text.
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

public class SmsDialog extends Dialog{

	private EditText numberEt;
	private EditText msgEt;
	/**
	 * Decides whether the byte counter and its watchers are set up; fixed at construction.
	 */
	private boolean basicFlg = false;
	private LinearLayout byteLay;
	private TextView byteTv;
	private String byteCnt = "0";

	//--- アクセスメソッド ここから---//
	public String getByteCnt(){
		return byteCnt;
	}
	//--- アクセスメソッド ここまで---//


	public SmsDialog(Context context, boolean basicFlg) {
		super(context,R.style.Theme_CustomDialog2);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dl_sms);
		this.basicFlg = basicFlg;
		setWindowSize(context);
		findViews();
		setDefaultParamater();
	}

	private String checkBytes(){

		return "";
	}

	//--- その他　ここから ---//
	public String getMsgStr(){
		// Trims the message, removes every full-width space, then passes it through
		// Util.kaigyoConverter, the same conversion the watchers apply before counting.
		return Util.kaigyoConverter(msgEt.getText().toString().trim().replace("　", ""));

	}
	private void setDefaultParamater(){

		HashMap<Integer,PatternForm> pDtaMap = TempData.tempHm;
		// A pattern entry takes priority; history is read only when no pattern is stored.
		PatternForm form = pDtaMap.get(Define.FUNC_ID_SMS);
		if(form != null){
			String str = form.getPatternDetailParam();

			// The number, then everything after the first "-" is the message: "0901234-a-b" gives
			// "0901234" and "a-b".
			String[] strs = str.split("-", 2);
			numberEt.setText(strs[0]);
			if(strs.length == 2){
				msgEt.setText(Util.kaigyoConverter2(strs[1]));
			}

		}else{
			HashMap<Integer, HistoryForm> hDtaMap = TempData.histHm;
			HistoryForm hForm = hDtaMap.get(Define.BASIC_ID_SMS);
			if(hForm != null){
				// Expects two parts, number then message; this history entry, unlike the pattern
				// entry, is cleared after use, so it is restored once.
				String[] strs = BasicTagConverter.readConvertSms(hForm.getWriteData());
				numberEt.setText(strs[0]);
				msgEt.setText(Util.kaigyoConverter2(strs[1]));
				TempData.histHm.put(Define.BASIC_ID_SMS, null);
			}

		}

	}

	private void findViews(){
		findViewById(R.id.sms_close_bt).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dismiss();
			}

		});

		numberEt = (EditText)findViewById(R.id.sms_num_et);
		msgEt = (EditText)findViewById(R.id.sms_msg_et);

		byteLay = (LinearLayout) findViewById(R.id.byte_lay);
		// byteTv is looked up only here, so the watchers that use it exist only in this branch.
		if(basicFlg){
			byteLay.setVisibility(View.VISIBLE);
			byteTv = (TextView) findViewById(R.id.byte_tv);
			numberEt.addTextChangedListener(new TextWatcher(){

				@Override
				public void onTextChanged(CharSequence et, int a, int b, int c) {
					// Counts the encoded form of the new number plus the current message; the
					// message watcher does the same with the two roles swapped.
					byteCnt = Util.getNdefTextByteCnt(BasicTagConverter.writeConvertSms(et.toString(),Util.kaigyoConverter(msgEt.getText().toString())),Define.BASIC_ID_SMS);
					byteTv.setText(byteCnt);
				}
				@Override
				public void afterTextChanged(Editable arg0) {
				}
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

				}});

			msgEt.addTextChangedListener(new TextWatcher(){

				@Override
				public void onTextChanged(CharSequence et, int a, int b, int c) {
					byteCnt = Util.getNdefTextByteCnt(BasicTagConverter.writeConvertSms(numberEt.getText().toString(),Util.kaigyoConverter(et.toString())),Define.BASIC_ID_SMS);
					byteTv.setText(byteCnt);
				}
				@Override
				public void afterTextChanged(Editable arg0) {
				}
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

				}});
		}else{
			byteLay.setVisibility(View.GONE);
		}
	}

	private void setWindowSize(Context context) {
		WindowManager.LayoutParams lp=this.getWindow().getAttributes();
		WindowManager wm=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display=wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Dialog width is 90% of the display width, as in the other dialogs.
		lp.width = (int)(size.x * 0.9);
		this.getWindow().setAttributes(lp);
	}
	//--- その他 ここまで ---//
}
