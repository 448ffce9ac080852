package jp.brabevo.dl;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import jp.brabevo.R;

/**
 * Free-text editor opened from the mail dialog. It reuses the text dialog layout
 * (free_txt_et, txt_settei_bt, txt_close_bt); the caller fills the text and sets the set
 * button. Unlike TextConfirmDialog it does not pre-fill from the saved pattern.
 */
public class TextDialog extends Dialog {

	public TextDialog(Context context) {
		super(context, R.style.Theme_CustomDialog2);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dl_text_confirm);
		setWindowSize(context);
		findViewById(R.id.txt_close_bt).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
	}

	/********************************************
	 * method：setWindowSize <br>
	 * ダイアログの横幅を画面の横幅の9割に設定
	 ********************************************/
	private void setWindowSize(Context context) {
		WindowManager.LayoutParams attr = this.getWindow().getAttributes();
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point dispSize = new Point();
		display.getSize(dispSize);
		attr.width = (int) (dispSize.x * 0.9);
		this.getWindow().setAttributes(attr);
	}

}
