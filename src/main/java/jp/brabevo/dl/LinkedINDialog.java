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
 * Dialog for entering a LinkedIn ID. The caller looks up liid_et and li_settei_bt,
 * sets the set button's listener and refills the field from the saved tag. The close button
 * only dismisses.
 */
public class LinkedINDialog extends Dialog {

	public LinkedINDialog(Context context) {
		super(context, R.style.Theme_CustomDialog2);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dl_linkedin);
		setWindowSize(context);
		findViewById(R.id.li_close_bt).setOnClickListener(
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
