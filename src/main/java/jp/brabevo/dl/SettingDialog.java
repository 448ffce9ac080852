/*
 * Shows a sound on/off checkbox backed by the private shared preferences file "pref". findViwes
 * loads SOUND_SETTING into the checkbox. The OK button writes the checkbox back as "1" or "0" and
 * closes, while the close button dismisses without saving.
 */
package jp.brabevo.dl;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import jp.brabevo.R;

public class SettingDialog extends Dialog{

	private Context con;

	private CheckBox soundCb;

	//--- コンストラクタ ここから ---//
	public SettingDialog(Context context){
		super(context, R.style.Theme_CustomDialog2);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_setting);
		setWindowSize(context);
		con = context;
		findViwes();
		setLayoutItems();
	}

	//--- コンストラクタ ここまで ---//
	/**
	 * 各ビューを取得し、保存済みの設定を反映
	 */
	private void findViwes(){
		soundCb = (CheckBox)findViewById(R.id.sound_cb);
		// A missing key reads as "0", so sound starts unchecked; any stored value other than "0"
		// checks the box.
		if("0".equals(getPreferenceStr("SOUND_SETTING","0"))){
			soundCb.setChecked(false);
		}else{
			soundCb.setChecked(true);
		}

		findViewById(R.id.d_close_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		findViewById(R.id.d_ok_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(soundCb.isChecked()){
					setPreferenceStr("SOUND_SETTING","1");
				}else{
					setPreferenceStr("SOUND_SETTING","0");
				}
				dismiss();
			}
		});


	}
	private void setLayoutItems(){

	}


	private void setPreferenceStr(String key,String val){
		// commit writes synchronously, so the value is stored before the OK handler calls dismiss.
		SharedPreferences pref = con.getSharedPreferences("pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(key, val);
		edit.commit();
	}
	private String getPreferenceStr(String key,String defaltVal){
		SharedPreferences pref = con.getSharedPreferences("pref", Context.MODE_PRIVATE);
		return pref.getString(key, defaltVal);
	}


	private void setWindowSize(Context context) {
		WindowManager.LayoutParams lp=this.getWindow().getAttributes();
		WindowManager wm=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display=wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Same 90% width rule as the other dialogs: an 800-pixel wide display yields 720.
		lp.width = (int)(size.x * 0.9);
		this.getWindow().setAttributes(lp);
	}


}
