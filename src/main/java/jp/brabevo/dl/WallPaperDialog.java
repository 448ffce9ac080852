/*
 * Shows a dialog for entering a wallpaper URL. The constructor builds a titleless window at 90% of
 * the screen width, wires the close and http/https buttons in findViews, then prefills the field
 * from the saved wallpaper PatternForm. getWallpaperUrlStr returns the entered text after
 * Util.triming.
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

public class WallPaperDialog extends Dialog {

    private EditText urlEt;
    
    /**
     * Reads the field on every call, so the result includes edits made with the http/https
     * buttons.
     */
    public String getWallpaperUrlStr() {
        return Util.triming(urlEt.getText().toString());
    }

	public  WallPaperDialog(Context con) {
		super(con, R.style.Theme_CustomDialog2);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dl_wallpaper);
		setWindowSize(con);
		findViews();
		
		// Must come after findViews, because urlEt is null until findViews assigns it.
		setDefaultParamater();
	}
	
	private void setDefaultParamater() {
        PatternForm form = TempData.tempHm.get(Define.FUNC_ID_WALL_PAPER);
        
        // Without a saved entry, the field keeps whatever text the layout gave it.
        if (form != null) {
            // 배경 그림 기능에서 form의 리소스는 배경 그림의 주소이다.
            String patternDetailParam = form.getPatternDetailParam();
            urlEt.setText(patternDetailParam);
        }
    }
	

	private void findViews() {
		findViewById(R.id.wallpaper_close_bt)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
		
		urlEt = (EditText)findViewById(R.id.wallpaper_url_et);
		
		findViewById(R.id.http_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replaces the field with Util.complementUrlHttp applied to the Util.triming
				// result; the https button does the same with complementUrlHttps.
				urlEt.setText(Util.complementUrlHttp(Util.triming(urlEt.getText().toString())));
			}
		});
		
		findViewById(R.id.https_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				urlEt.setText(Util.complementUrlHttps(Util.triming(urlEt.getText().toString())));
			}
		});
	}

	private void setWindowSize(Context con) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		Display disp = ((WindowManager) con.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		disp.getSize(size);
		lp.width = (int) (size.x * 0.9); // 縦は合わさる
		getWindow().setAttributes(lp);
	}

}
