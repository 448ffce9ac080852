/*
 * Shows a title-less dialog, 90% of the display width, with a single ID field and a close button.
 * The constructor sizes the window, binds the views, then prefills the field. The prefill comes
 * from the pattern stored in TempData.tempHm under FUNC_ID_FACEBOOK; if there is none, it comes
 * from the history entry under BASIC_ID_FACEBOOK, which is then set to null so it fills only one
 * dialog. When basicFlg is true, each edit recomputes an NDEF byte count for the converted text
 * and shows it. Callers read that count with getByteCnt and the cleaned ID with getFbidStr.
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

public class FacebookDialog extends Dialog {

    /**
     * Must be assigned before findViews runs, because findViews reads it to decide whether the
     * byte row is shown and the watcher attached.
     */
    private boolean basicFlg = false;

    private TextView byteTv;

    private LinearLayout byteLay;

    /**
     * Last computed byte count, kept as display text. It stays "0" until the field first changes
     * in basic mode, and never changes when basicFlg is false.
     */
    private String byteCnt = "0";

    private EditText fbidEt;

    public FacebookDialog(Context context, boolean basicFlg) {
        super(context, R.style.Theme_CustomDialog2);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dl_facebook);
        this.basicFlg = basicFlg;
        setWindowSize(context);
        findViews();
        // findViews runs before the prefill, so the fields exist and, in basic mode, the watcher
        // already sees the prefilled text and updates the count.
        setDefaultParamater();
    }
    
    public String getByteCnt() {
        return byteCnt;
    }

    public String getFbidStr() {
    		return fbidEt.getText().toString().trim().replace("　", "");
    }

    
    private void setDefaultParamater(){
    		// A stored pattern takes priority; its parameter is used verbatim as the ID, and the
    		// history entry is not consulted or cleared.
    		PatternForm pattern=TempData.tempHm.get(Define.FUNC_ID_FACEBOOK);
    		if(pattern!=null){
    			String param=pattern.getPatternDetailParam();
    			fbidEt.setText(param);
    		}else{
    			HistoryForm history=TempData.histHm.get(Define.BASIC_ID_FACEBOOK);
    			if(history!=null){
    				//historyオブジェクトから個別パラメータを設定
    				String[] readArray=BasicTagConverter.readConvertFb(history.getWriteData());
    				// Only the first entry returned by readConvertFb is used.
    				fbidEt.setText(readArray[0]);
    				// The key is kept but mapped to null, so a later get returns null and the next
    				// dialog skips the history branch.
    				TempData.histHm.put(Define.BASIC_ID_FACEBOOK, null);
    			}
    		}
    }
    
    private void findViews() {

        findViewById(R.id.fb_close_bt).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        fbidEt = (EditText) findViewById(R.id.fbid_et);
        byteLay = (LinearLayout) findViewById(R.id.byte_lay);

        if (basicFlg == true) {
            byteLay.setVisibility(View.VISIBLE);
            byteTv = (TextView) findViewById(R.id.byte_tv);
            
            ///テキスト変更時の処理///////////////////////////////////////
            fbidEt.addTextChangedListener(new TextWatcher() {
                
                public void afterTextChanged(Editable s) {

                }
                
                public void beforeTextChanged(CharSequence s, int start, int count,
                        int after) {

                }
                
                public void onTextChanged(CharSequence s, int start, int before,
                        int count) {

                    // s is the field's full new text, untrimmed. It is converted for writing and
                    // then counted, and the result replaces byteCnt before it is displayed.
                    byteCnt = Util.getNdefTextByteCnt(BasicTagConverter.writeConvertFb(s.toString()), Define.BASIC_ID_FACEBOOK);
                    byteTv.setText(byteCnt);
                    
                }
            });

        } else {
            byteLay.setVisibility(View.GONE);
        }

    }


    /**
     * ウインドウサイズの設定
     * 
     * @param context
     */
    @SuppressWarnings("deprecation")
    private void setWindowSize(Context context) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();      
        
        Point point = new Point();
        disp.getSize(point);
        // The width is 90% of the display width, truncated by the cast, so a 1080 px display gives
        // 972 px. Only the width is changed; the height stays as the theme sets it.
        lp.width = (int) (point.x * 0.9);
        
        getWindow().setAttributes(lp);
    }

}
