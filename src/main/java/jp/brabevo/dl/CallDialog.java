/*
 * A dialog for entering a phone number. The constructor inflates the layout, sets the width, wires
 * the views and then pre-fills the number. The number comes from a saved pattern's parameter as
 * is, or else from the first element returned by BasicTagConverter.readConvertCall on a history
 * entry, which is then cleared. When basicFlg is true, each edit converts the number with
 * writeConvertCall and shows the resulting NDEF byte count.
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

import jp.brabevo.BasicTagConverter;
import jp.brabevo.Define;
import jp.brabevo.R;
import jp.brabevo.TempData;
import jp.brabevo.Util;
import jp.brabevo.db.HistoryForm;
import jp.brabevo.db.PatternForm;

public class CallDialog extends Dialog {
	
	private LinearLayout byteLay ; //ベーシックフラグが立ってた場合だけ表示
	private TextView byteTv; //ベーシックフラグが立ってた場合だけ表示
	private EditText numberEt;
	private boolean basicFlg = false ;
	private String byteCnt="0";
	
	/**
	 * findViews runs before setDefaultParamater so that the pre-filled number passes through the
	 * watcher and the byte count matches it.
	 */
	public CallDialog(Context con , boolean basicFlg) {
		super(con, R.style.Theme_CustomDialog2);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dl_call);
		this.basicFlg = basicFlg ;
		this.setWindowSize(con);
		this.findViews();
		this.setDefaultParamater();
	}
	
	/**
	 * Returns the count from the most recent edit, or "0" when basicFlg is false or nothing has
	 * been typed.
	 */
	public String getByteCnt(){
		return byteCnt ;
	}
	
	
	/**
	 * The pattern takes precedence. The history entry is used only when no pattern exists and is
	 * set to null afterwards, so it pre-fills once.
	 */
	private void setDefaultParamater(){
		
		PatternForm pf =TempData.tempHm.get(Define.FUNC_ID_CALL) ;
		if (pf != null){
			String param = pf.getPatternDetailParam() ;
			numberEt.setText(param);
		}else{
			HistoryForm hf = TempData.histHm.get(Define.BASIC_ID_CALL) ;
			if(hf != null){
				String data = hf.getWriteData();
				String[] ret = BasicTagConverter.readConvertCall(data) ;
				numberEt.setText(ret[0]) ;
				TempData.histHm.put(Define.BASIC_ID_CALL, null);
			}
		}
	}
	
	
	
	private void findViews(){
		View closeBt = findViewById(R.id.call_close_bt);
		closeBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CallDialog.this.dismiss();
			}
		});
		numberEt 		 = (EditText) findViewById(R.id.call_num_et);
		
		byteLay    = (LinearLayout)findViewById(R.id.byte_lay) ;
		if(this.basicFlg){
			byteLay.setVisibility(View.VISIBLE) ;
			byteTv    = (TextView)findViewById(R.id.byte_tv) ;
			
			numberEt.addTextChangedListener(new TextWatcher() {
				
				@Override public void onTextChanged(CharSequence str, int start, int before, int count) {
					// The byte count is taken from the converted tag text, not from the raw
					// number.
					byteCnt = Util.getNdefTextByteCnt(BasicTagConverter.writeConvertCall(str.toString()), Define.BASIC_ID_CALL);
				    byteTv.setText(byteCnt);
				}

				@Override public void beforeTextChanged(CharSequence s, int start,int count, int after) {  }
				@Override public void afterTextChanged(Editable s) {   
					 
				}
			});
			
		}else{
			byteLay.setVisibility(View.GONE) ;
		}
		
		
		
	}
	
	
	
	
	/**
	 * Sets the dialog width to 90% of the display width, truncated, leaving the height as it was.
	 */
	private void setWindowSize(Context con){
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		WindowManager wm = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		
		Point size = new Point();
		d.getSize(size);
		lp.width = (int)(size.x*0.90);
		this.getWindow().setAttributes(lp);
		
		
	}

}
