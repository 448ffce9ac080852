package jp.brabevo.dl;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import jp.brabevo.R;

/**
 * Action menu for a saved tag or history row: delete, edit, write, cancel, try and rename
 * buttons. The callers set every listener; the try button starts hidden (GONE in the layout).
 */
public class CustomButtonDialog extends Dialog {

	public CustomButtonDialog(Context context) {
		super(context, R.style.Theme_CustomDialog2);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dl_custom_button);
		setWindowSize(context);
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
