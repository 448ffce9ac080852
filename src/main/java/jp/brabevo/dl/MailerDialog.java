/*
 * Shows a mail form dialog, 90% of the display width, with To, Cc, Bcc, Subject and Body fields.
 * The constructor binds the views, then prefills them from the FUNC_ID_MAIL_SEND pattern, whose
 * parameter is split on double quotes. If there is no pattern, it prefills from the BASIC_ID_MAIL
 * history entry, which is then set to null. Clicking the body opens a TextDialog editor whose text
 * is copied back when its set button is pressed. When basicFlg is true, a change in any of the
 * five fields rebuilds the whole mail through BasicTagConverter.writeConvertMail, and the NDEF
 * byte count of the result is stored in byteCnt and shown.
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
import android.widget.Button;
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

public class MailerDialog extends Dialog {

    private boolean basicFlg = false;

    private TextView byteTv;

    private LinearLayout byteLay;

    /**
     * Last computed byte count as display text. It starts at "0" and is only updated in basic
     * mode.
     */
    private String byteCnt = "0";

    /**
     * Kept so showTextDialog can build a TextDialog later, after the constructor has returned.
     */
    private Context con;

    /**
     * The last editor opened. Holding it lets a repeat click be ignored while that editor is still
     * showing.
     */
    private TextDialog tDialog;

    private EditText bodyEt;

    private EditText mailToEt;

    private EditText mailCcEt;

    private EditText mailBccEt;

    private EditText mailSubjectEt;

    public MailerDialog(Context context, boolean basicFlg) {
        super(context, R.style.Theme_CustomDialog2);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dl_mailer);
        this.basicFlg = basicFlg;
        setWindowSize(context);
        // con is assigned before findViews, but it is only read later, when the body is clicked.
        this.con = context;
        findViews();
        // The prefill runs after the watchers are attached, so in basic mode each setText below
        // also recomputes the byte count.
        setDefaultParamater();
    }
    
    public String getByteCnt() {
        return byteCnt;
    }
    
    private void setDefaultParamater(){
    		PatternForm pattern=TempData.tempHm.get(Define.FUNC_ID_MAIL_SEND);
    		if(pattern!=null){
    			// Positions are 0 To, 1 Cc, 2 Bcc, 3 Subject and 4 Body. For example, a@x"0"0"Hi
    			// splits into four parts, giving To a@x, Bcc and Cc empty, and Subject Hi. split
    			// drops trailing empty parts, so an empty final field shortens the array.
    			String[] paramArray=pattern.getPatternDetailParam().split("\"");//patternオブジェクトから個別パラメータを取得
    			mailToEt.setText(paramArray[0]);
    			// 要素数に応じて後ろの項目から順に設定（フォールスルー）
    			switch(paramArray.length){
    			case 5:
    				// The body is passed through Util.kaigyoConverter2. Unlike the other fields,
    				// it is neither trimmed nor checked for "0".
    				bodyEt.setText(Util.kaigyoConverter2(paramArray[4]));
    			case 4:
    				// A trimmed value of "0" stands for an empty field, so " 0 " shows as blank.
    				// Any other value is shown trimmed.
    				mailSubjectEt.setText(("0".equals(paramArray[3].trim()))?"":paramArray[3].trim());
    			case 3:
    				mailBccEt.setText(("0".equals(paramArray[2].trim()))?"":paramArray[2].trim());
    			case 2:
    				mailCcEt.setText(("0".equals(paramArray[1].trim()))?"":paramArray[1].trim());	
    			}
    		}else{
    			HistoryForm history=TempData.histHm.get(Define.BASIC_ID_MAIL);
    			if(history!=null){
    				// All five entries returned by readConvertMail are set verbatim, with no "0"
    				// mapping and no trimming, so the array must have at least five elements.
    				String[] readArray=BasicTagConverter.readConvertMail(history.getWriteData());
    				mailToEt.setText(readArray[0]);
    				mailCcEt.setText(readArray[1]);
    				mailBccEt.setText(readArray[2]);
    				mailSubjectEt.setText(readArray[3]);
    				bodyEt.setText(readArray[4]);
    				// Mapping the key to null makes the history usable only once: the next dialog
    				// finds null and leaves the fields empty.
    				TempData.histHm.put(Define.BASIC_ID_MAIL, null);
    			}    			
    		}
    }
    
    private void findViews() {

        findViewById(R.id.mailer_close_bt).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        bodyEt = (EditText) findViewById(R.id.mail_body_et);
        // The body is edited through a larger TextDialog rather than typed in place. Clicking the
        // field opens that editor.
        bodyEt.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showTextDialog();

            }
        });
        mailToEt = (EditText) findViewById(R.id.mail_to_et);
        mailCcEt = (EditText) findViewById(R.id.mail_cc_et);
        mailBccEt = (EditText) findViewById(R.id.mail_bcc_et);
        mailSubjectEt = (EditText) findViewById(R.id.mail_subject_et);

        byteLay = (LinearLayout) findViewById(R.id.byte_lay);

        if (basicFlg == true) {
            byteLay.setVisibility(View.VISIBLE);
            byteTv = (TextView) findViewById(R.id.byte_tv);
            
            ///テキスト変更時の処理///////////////////////////////////////
            mailToEt.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {

                }

                public void beforeTextChanged(CharSequence s, int start, int count,
                        int after) {

                }

                public void onTextChanged(CharSequence s, int start, int before,
                        int count) {

                    // Arguments follow the order To, Cc, Bcc, Subject, Body. The edited field
                    // passes its raw new text s, while the other four are passed through
                    // Util.triming, so the count always reflects all five fields together.
                    byteCnt = Util.getNdefTextByteCnt(
                            BasicTagConverter.writeConvertMail(s.toString(),
                                    Util.triming(mailCcEt.getText().toString()),
                                    Util.triming(mailBccEt.getText().toString()),
                                    Util.triming(mailSubjectEt.getText().toString()),
                                    Util.triming(bodyEt.getText().toString())),Define.BASIC_ID_MAIL);
                    byteTv.setText(byteCnt);

                }
            });

            mailCcEt.addTextChangedListener(new TextWatcher() {
                
                public void afterTextChanged(Editable s) {

                }
                
                public void beforeTextChanged(CharSequence s, int start, int count,
                        int after) {

                }
                
                public void onTextChanged(CharSequence s, int start, int before,
                        int count) {

                    // s fills the Cc slot, and the other fields are read live from their views.
                    byteCnt = Util.getNdefTextByteCnt(
                            BasicTagConverter.writeConvertMail(
                                    Util.triming(mailToEt.getText().toString()), s.toString(),
                                    Util.triming(mailBccEt.getText().toString()),
                                    Util.triming(mailSubjectEt.getText().toString()),
                                    Util.triming(bodyEt.getText().toString())),Define.BASIC_ID_MAIL);
                    byteTv.setText(byteCnt);

                }
            });

            mailBccEt.addTextChangedListener(new TextWatcher() {
                
                public void afterTextChanged(Editable s) {

                }
                
                public void beforeTextChanged(CharSequence s, int start, int count,
                        int after) {
                
                }
                
                public void onTextChanged(CharSequence s, int start, int before,
                        int count) {

                    // s fills the Bcc slot, which is the third argument.
                    byteCnt = Util.getNdefTextByteCnt(
                            BasicTagConverter.writeConvertMail(
                                    Util.triming(mailToEt.getText().toString()),
                                    Util.triming(mailCcEt.getText().toString()),s.toString(),
                                    Util.triming(mailSubjectEt.getText().toString()),
                                    Util.triming(bodyEt.getText().toString())),Define.BASIC_ID_MAIL);
                    byteTv.setText(byteCnt);

                }
            });

            mailSubjectEt.addTextChangedListener(new TextWatcher() {
                
                public void afterTextChanged(Editable s) {

                }
               
                public void beforeTextChanged(CharSequence s, int start, int count,
                        int after) {

                }
                
                public void onTextChanged(CharSequence s, int start, int before,
                        int count) {

                    // s fills the Subject slot, which is the fourth argument.
                    byteCnt = Util.getNdefTextByteCnt(
                            BasicTagConverter.writeConvertMail(
                                    Util.triming(mailToEt.getText().toString()),
                                    Util.triming(mailCcEt.getText().toString()),
                                    Util.triming(mailBccEt.getText().toString()),
                                    s.toString(),
                                    Util.triming(bodyEt.getText().toString())),Define.BASIC_ID_MAIL);
                    byteTv.setText(byteCnt);

                }
            });

            bodyEt.addTextChangedListener(new TextWatcher() {
                
                public void afterTextChanged(Editable s) {

                }

                public void beforeTextChanged(CharSequence s, int start, int count,
                        int after) {

                }

                public void onTextChanged(CharSequence s, int start, int before,
                        int count) {

                    // s fills the Body slot. This watcher also fires when the TextDialog writes
                    // its text back, so the count stays current after editing in the editor.
                    byteCnt = Util.getNdefTextByteCnt(
                            BasicTagConverter.writeConvertMail(
                                    Util.triming(mailToEt.getText().toString()),
                                    Util.triming(mailCcEt.getText().toString()),
                                    Util.triming(mailBccEt.getText().toString()),
                                    Util.triming(mailSubjectEt.getText().toString()),
                                    s.toString()),Define.BASIC_ID_MAIL);
                    byteTv.setText(byteCnt);

                }
            });

        } else {
            byteLay.setVisibility(View.GONE);
        }

    }
    
    
    private void showTextDialog() {
        // If an editor is already showing, the click does nothing, so two editors never stack.
        if (tDialog != null && tDialog.isShowing()) {
            // 一重起動防止
        } else {
            // A new TextDialog is built for each open, and its text field is seeded with the
            // current body.
            tDialog = new TextDialog(con);

            // 設置ボタンの処理
            final EditText freeTxt = (EditText) tDialog.findViewById(R.id.free_txt_et);
            freeTxt.setText(bodyEt.getText().toString());
            Button bt = (Button) tDialog.findViewById(R.id.txt_settei_bt);
            bt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 本文のEditText設置
                    bodyEt.setText(freeTxt.getText().toString());
                    tDialog.dismiss();
                }
            });
            tDialog.show();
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
        // The width is 90% of the display width, truncated, so 1080 px gives 972 px.
        lp.width = (int) (point.x * 0.9);
        
        getWindow().setAttributes(lp);
    }

}
