/*
 * Collects a start and a destination latitude/longitude pair plus a route mode, turns them into a
 * Google Maps directions URL and shows a live byte count for it. Each of the four text watchers
 * and the spinner listener passes the current values of all five inputs to getParams. getParams
 * stores the URL in writeData, and the listener writes the result of Util.getNdefTextByteCnt to
 * byteCnt and the byte label. On construction the dialog restores values saved in TempData.histHm
 * under the map-navigation id, then removes that entry. Callers read the trimmed fields,
 * inputCheck, getWriteData and getByteCnt.
 */
package jp.brabevo.dl;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;

import jp.brabevo.BasicTagConverter;
import jp.brabevo.Define;
import jp.brabevo.R;
import jp.brabevo.TempData;
import jp.brabevo.Util;
import jp.brabevo.db.HistoryForm;

public class MapNaviDialog extends Dialog{

	private EditText startLatiEt;
	private EditText startLongEt;
	private EditText destLatiEt;
	private EditText destLongEt;
	private Spinner spinner;
	/**
	 * Spinner labels, filled from string resources in the constructor; positions 0, 1 and 2 map to
	 * route codes "", "r" and "w".
	 */
	private String[] routeArray = {"", "",""};
	/**
	 * Route code last chosen in the spinner, passed as the fifth value to getParams.
	 */
	private String selectedRoute = "";
	private Context context;
	private LinearLayout byteLay;
	private TextView byteTv;
	/**
	 * Count shown in the byte label; stays "0" until an input or the spinner changes.
	 */
	private String byteCnt = "0";
	/**
	 * Last URL built by getParams.
	 */
	private String writeData = "";


	//--- コンストラクタ　ここから---//
	public MapNaviDialog(Context context) {
		super(context,R.style.Theme_CustomDialog2);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dl_map_navi);

		// The labels must be in place before findViews, which hands this array to the spinner's
		// adapter.
		routeArray[0] = context.getString(R.string.t322);
		routeArray[1] = context.getString(R.string.t323);
		routeArray[2] = context.getString(R.string.t324);

		// context is stored before findViews because the adapter created there reads this field.
		this.context = context;
		setWindowSize(context);
		findViews();

		// Runs after findViews so the views exist; its setText calls fire the watchers, which
		// refresh the byte count for the restored values.
		setDefaultParamater();

	}
	//--- コンストラクタ　ここまで---//

	//--- アクセスメソッド ここから---//
	public String getByteCnt(){
		return byteCnt;
	}

	public String getStartLati(){
		return Util.triming(startLatiEt.getText().toString());
	}
	public String getStartLong(){
		return Util.triming(startLongEt.getText().toString());
	}
	public String getDestLati(){
		return Util.triming(destLatiEt.getText().toString());
	}
	public String getDestLong(){
		return Util.triming(destLongEt.getText().toString());
	}

	//--- アクセスメソッド ここまで---//

	//---バリデーションチェック　ここから ---//
	public boolean inputCheck(){

		// All four trimmed coordinates must be non-empty; the route may stay empty.
		String sla = this.getStartLati();
		String slo = this.getStartLong();
		String dla = this.getDestLati();
		String dlo = this.getDestLong();

		if("".equals(sla) || "".equals(slo) || "".equals(dla) || "".equals(dlo)){
			return false;
		}else{
			return true;
		}

	}
	//---バリデーションチェック　ここまで ---//

	//---URI取得処理 ここから---//
	public String getParams(String ... strs){

		// The URL is built if any value, even the route code alone, is non-empty; only when all
		// are "" does it return "" and leave writeData as it was.
		boolean validFlg = false;
		for(int i=0;i < strs.length ;i++){
			if(!"".equals(strs[i])){
				validFlg = true;
				break;
			}
		}
		if(!validFlg){
			return "";
		}
		// Expects five values in the order start lat, start long, dest lat, dest long, route; for
		// ("35.6", "139.7", "34.7", "135.5", "r") the query is
		// saddr=35.6,139.7&daddr=34.7,135.5&dirflg=r, and an empty route drops the dirflg part.
		writeData = "http://maps.google.co.jp/maps?saddr="+strs[0]+","+strs[1]+"&daddr="+strs[2]+","+strs[3]+("".equals(strs[4])? "" : "&dirflg="+strs[4]);

		return writeData;
	}
	//---URI取得処理 ここまで---//

	//---URI取得メソッド ここから---//
	public String getWriteData(){
		return writeData;
	}
	//---URI取得メソッド ここまで---//

	//--- その他 ここから ---//
	private void setDefaultParamater(){
		//戻ってきた際のパラメータを設定
		HashMap<Integer, HistoryForm> hDtaMap = TempData.histHm;
		// Entry saved under the map-navigation id; when absent, the fields stay empty and the
		// spinner stays at its first item.
		HistoryForm form = hDtaMap.get(Define.BASIC_ID_MAP_NAVI);
		if(form != null){
			// The saved data is split into the same five parts that getParams takes.
			String[] strs = BasicTagConverter.readConvertMapNavi(form.getWriteData());
			startLatiEt.setText(strs[0]);
			startLongEt.setText(strs[1]);
			destLatiEt.setText(strs[2]);
			destLongEt.setText(strs[3]);
			// Maps the stored route code back to the spinner position that onItemSelected turns
			// into the same code.
			if("r".equals(strs[4])){
				spinner.setSelection(1);
			}else if("w".equals(strs[4])){
				spinner.setSelection(2);
			}else{
				spinner.setSelection(0);
			}
			// Storing null means each saved entry is restored once.
			TempData.histHm.put(Define.BASIC_ID_MAP_NAVI, null);
		}

	}
	private void findViews(){

		findViewById(R.id.map_navi_close_bt).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dismiss();
			}

		});

		byteLay = (LinearLayout) findViewById(R.id.byte_lay);
		// Unlike the SMS dialog, this dialog always shows the byte counter.
		byteLay.setVisibility(View.VISIBLE);
		byteTv = (TextView) findViewById(R.id.byte_tv);

		startLatiEt = (EditText) findViewById(R.id.s_lati_et);
		startLatiEt.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence et, int a, int b, int c) {
				// Rebuilds the URL from this field's new text and the other three fields' current
				// text, then shows the count. Watchers read fields assigned later in findViews,
				// which works because text changes only arrive after findViews has finished.
				byteCnt = Util.getNdefTextByteCnt(getParams(Util.triming(et.toString()), Util.triming(startLongEt.getText().toString()), Util.triming(destLatiEt.getText().toString()), Util.triming(destLongEt.getText().toString()), selectedRoute),Define.BASIC_ID_MAP_NAVI);
				byteTv.setText(byteCnt);
			}
			@Override
			public void afterTextChanged(Editable arg0) {
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}});

		startLongEt = (EditText) findViewById(R.id.s_long_et);
		startLongEt.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence et, int a, int b, int c) {
				byteCnt = Util.getNdefTextByteCnt(getParams(Util.triming(startLatiEt.getText().toString()), Util.triming(et.toString()), Util.triming(destLatiEt.getText().toString()), Util.triming(destLongEt.getText().toString()), selectedRoute),Define.BASIC_ID_MAP_NAVI);
				byteTv.setText(byteCnt);
			}
			@Override
			public void afterTextChanged(Editable arg0) {
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}});

		destLatiEt = (EditText) findViewById(R.id.d_lati_et);
		destLatiEt.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence et, int a, int b, int c) {
				byteCnt = Util.getNdefTextByteCnt(getParams(Util.triming(startLatiEt.getText().toString()), Util.triming(startLongEt.getText().toString()), Util.triming(et.toString()), Util.triming(destLongEt.getText().toString()), selectedRoute),Define.BASIC_ID_MAP_NAVI);
				byteTv.setText(byteCnt);
			}
			@Override
			public void afterTextChanged(Editable arg0) {
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}});

		destLongEt = (EditText) findViewById(R.id.d_long_et);
		destLongEt.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence et, int a, int b, int c) {
				byteCnt = Util.getNdefTextByteCnt(getParams(Util.triming(startLatiEt.getText().toString()), Util.triming(startLongEt.getText().toString()), Util.triming(destLatiEt.getText().toString()), Util.triming(et.toString()), selectedRoute),Define.BASIC_ID_MAP_NAVI);
				byteTv.setText(byteCnt);
			}
			@Override
			public void afterTextChanged(Editable arg0) {
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}});




		spinner = (Spinner)findViewById(R.id.route_sp);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item, routeArray);
		spinner.setAdapter(adapter);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setPrompt(context.getString(R.string.t343));
		// Sets selectedRoute from the chosen position, then recomputes the URL and the count, so a
		// route change alone updates the label.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					selectedRoute="";
					break;
				case 1:
					selectedRoute="r";
					break;
				case 2:
					selectedRoute="w";
					break;
				}
				byteCnt = Util.getNdefTextByteCnt(getParams(Util.triming(startLatiEt.getText().toString()), Util.triming(startLongEt.getText().toString()), Util.triming(destLatiEt.getText().toString()), Util.triming(destLongEt.getText().toString()), selectedRoute),Define.BASIC_ID_MAP_NAVI);
				byteTv.setText(byteCnt);

			}

			public void onNothingSelected(AdapterView<?> arg0) {
				// Clears the route without recomputing the count or the label.
				selectedRoute = "";
			}
		});
	}



	private void setWindowSize(Context context) {
		// Window layout parameters come from Util.getWindowLp for this context.
		this.getWindow().setAttributes(Util.getWindowLp(context, getWindow()));
	}

	//--- その他 ここまで ---//
}
