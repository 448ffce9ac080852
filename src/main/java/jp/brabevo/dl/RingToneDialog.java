/*
 * Edits a single URL for the ringtone function. The constructor sizes the window, wires the close
 * and scheme buttons, clears the field and then prefills it from the pattern stored in
 * TempData.tempHm, so that order decides the starting text. Callers read the result, trimmed,
 * through getRingtoneUrlStr.
 */
package jp.brabevo.dl;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import jp.brabevo.Define;
import jp.brabevo.R;
import jp.brabevo.TempData;
import jp.brabevo.Util;
import jp.brabevo.db.PatternForm;

public class RingToneDialog extends Dialog{

	private EditText urlEt;

	//--- アクセスメソッド　ここから　---//
	public String getRingtoneUrlStr(){
		return Util.triming(urlEt.getText().toString());
	}
	//--- アクセスメソッド　ここまで　---//

	//--- コンストラクタ　ここから　---//
	public RingToneDialog(Context context){
		super(context,R.style.Theme_CustomDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dl_ringtone);
		setWindowSize(context);
		findViews();
		setDefaultParamater();
	}
	//--- コンストラクタ　ここまで　---//

	//--- その他　ここから　  --//
	private void setDefaultParamater(){
		// The pattern entry is read but, unlike the history entries the other dialogs restore,
		// left in the map.
		PatternForm form = TempData.tempHm.get(Define.FUNC_ID_RINGTONE);
		if(form != null){
			String paramater = form.getPatternDetailParam();
			urlEt.setText(paramater);
		}

	}
	private void findViews(){
		findViewById(R.id.ringtone_close_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		urlEt = (EditText) findViewById(R.id.ringtone_url_et);
		urlEt.setText("");

        findViewById(R.id.http_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
				// Trims the current text before Util.complementUrlHttp adjusts it, then writes the
				// result back; the https button does the same with the https variant.
				String str = urlEt.getText().toString();
				str = Util.triming(str);
				str = Util.complementUrlHttp(str);
				urlEt.setText(str);
            }
        });

        findViewById(R.id.https_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {	
				String str = urlEt.getText().toString();
				str = Util.triming(str);
				str = Util.complementUrlHttps(str);
				urlEt.setText(str);
				
            }
        });
	}
	private void setWindowSize(Context context) {
		WindowManager.LayoutParams lp=this.getWindow().getAttributes();
		WindowManager wm=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display=wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Width is 90% of the display width, truncated: a 1080-pixel display gives 972.
		lp.width = (int)(size.x * 0.9);
		this.getWindow().setAttributes(lp);
	}
	//--- その他　ここまで　  --//
}
