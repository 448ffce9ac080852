/*
 * Shows a map dialog, 90% of the display width, with keyword, latitude and longitude fields. The
 * constructor binds the views, then prefills them from the FUNC_ID_MAP pattern, decoding each
 * dash-separated part. If there is no pattern, it prefills from the BASIC_ID_MAP history entry and
 * then clears it to null. The getters return each field with outer whitespace and all full-width
 * spaces removed, and inputCheck uses them to require either a keyword or both coordinates. In
 * basic mode, each edit rebuilds the map data from the three fields and shows its NDEF byte count.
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

public class MapDialog extends Dialog {

    private boolean basicFlg = false;

    private TextView byteTv;

    private LinearLayout byteLay;

    /**
     * Last computed byte count. It stays "0" unless a field changes in basic mode.
     */
    private String byteCnt = "0";

    private EditText keywordEt;

    private EditText latiEt;

    private EditText longEt;

    public MapDialog(Context context, boolean basicFlg) {
        super(context, R.style.Theme_CustomDialog2);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dl_map);
        this.basicFlg = basicFlg;
        setWindowSize(context);
        findViews();
        // The prefill runs after the watchers are attached, so in basic mode the prefilled values
        // already update the count.
        setDefaultParamater();
    }
    
    public String getByteCnt() {
        return byteCnt;
    }
    
    /**
     * Passes when the keyword is non-empty, or when both latitude and longitude are non-empty. For
     * example, an empty keyword with latitude 35.6 and an empty longitude fails. A keyword alone
     * passes even if both coordinates are empty.
     */
    public boolean inputCheck(){
    		String keyword=getKeyword();
    		String lati=getLatitudeStr();
    		String _long=getLongitudeStr();
    		boolean result=true;
    		// Because the getters strip whitespace and full-width spaces, a field holding only
    		// spaces counts as empty here.
    		if("".equals(keyword)){
    			if("".equals(lati) || "".equals(_long)){
    				result=false;
    			}
    		}
    		return result;
    }
    
    public String getKeyword(){
		return keywordEt.getText().toString().trim().replace("　", "");
    }
    
    public String getLatitudeStr(){
    		return latiEt.getText().toString().trim().replace("　", "");
    }
    
    public String getLongitudeStr(){
		return longEt.getText().toString().trim().replace("　", "");
    }

    
    private void setDefaultParamater(){
    		PatternForm pattern=TempData.tempHm.get(Define.FUNC_ID_MAP);
    		if(pattern!=null){
    			// The stored parameter is split on '-' into keyword, latitude and longitude, each
    			// passed through Util.decodeField. It must yield at least three parts. Because split
    			// drops trailing empty strings, the last part must not be empty.
    			String[] paramArray=pattern.getPatternDetailParam().split("-");//patternオブジェクトから個別パラメータを取得
    			// Each part is passed through Util.decodeField before display, while history
    			// values below are set as returned.
    			keywordEt.setText(Util.decodeField(paramArray[0]));
    			latiEt.setText(Util.decodeField(paramArray[1]));
    			longEt.setText(Util.decodeField(paramArray[2]));
    		}else{
    			HistoryForm history=TempData.histHm.get(Define.BASIC_ID_MAP);
    			if(history!=null){
    				//historyオブジェクトから個別パラメータを設定
    				String[] readArray=BasicTagConverter.readConvertMap(history.getWriteData());
    				// readConvertMap must return at least three entries, in keyword, latitude,
    				// longitude order.
    				keywordEt.setText(readArray[0]);
    				latiEt.setText(readArray[1]);
    				longEt.setText(readArray[2]);
    				TempData.histHm.put(Define.BASIC_ID_MAP, null);//設定後、削除
    			}    			
    		}
    }
    
    private void findViews() {

        findViewById(R.id.map_close_bt).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        keywordEt = (EditText) findViewById(R.id.keyword_et);
        latiEt = (EditText) findViewById(R.id.lati_et);
        longEt = (EditText) findViewById(R.id.long_et);

        byteLay = (LinearLayout) findViewById(R.id.byte_lay);

        if (basicFlg == true) {
            byteLay.setVisibility(View.VISIBLE);
            byteTv = (TextView) findViewById(R.id.byte_tv);
            
            ///テキスト変更時の処理///////////////////////////////////////
            keywordEt.addTextChangedListener(new TextWatcher() {
                
                /**
                 * テキスト変更時の処理
                 */
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Argument order is keyword, latitude, longitude. The edited field passes its
                    // raw text s, and the other two go through Util.triming.
                    byteCnt = Util.getNdefTextByteCnt(BasicTagConverter.writeConvertMap(s.toString(), Util.triming(latiEt.getText().toString()), Util.triming(longEt.getText().toString())),
                            Define.BASIC_ID_MAP);
                    byteTv.setText(byteCnt);
                }
                
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }
                
                public void afterTextChanged(Editable s) {

                }
            });
            
        latiEt.addTextChangedListener(new TextWatcher() {
                
                public void afterTextChanged(Editable s) {
    
                }
        
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }
                
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // s fills the latitude slot, the second argument.
                    byteCnt = Util.getNdefTextByteCnt(BasicTagConverter.writeConvertMap(Util.triming(keywordEt.getText().toString()), s.toString(),Util.triming(longEt.getText().toString())),
                            Define.BASIC_ID_MAP);
                    byteTv.setText(byteCnt);
                }
            });
            
            longEt.addTextChangedListener(new TextWatcher() {
                
                public void afterTextChanged(Editable s) {
     
                }
                
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }
                
                /**
                 * テキスト変更時の処理
                 */
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    
                    // s fills the longitude slot, the third argument.
                    byteCnt = Util.getNdefTextByteCnt(BasicTagConverter.writeConvertMap(Util.triming(keywordEt.getText().toString()), Util.triming(latiEt.getText().toString()), s.toString()),
                            Define.BASIC_ID_MAP);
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
        // The width is 90% of the display width, truncated, so 720 px gives 648 px.
        lp.width = (int) (point.x * 0.9);
        
        getWindow().setAttributes(lp);
    }

}
