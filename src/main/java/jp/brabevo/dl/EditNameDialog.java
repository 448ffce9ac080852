package jp.brabevo.dl;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import jp.brabevo.R;

/**
 * Dialog for renaming a history entry. The caller sets the en_settei_bt listener and reads the
 * name through getNameStr() after dismissing.
 */
public class EditNameDialog extends Dialog {

	private EditText nameEt;

	public String getNameStr() {
		return nameEt.getText().toString().trim();
	}

	public EditNameDialog(Context context, String initText) {
		super(context, R.style.Theme_CustomDialog2);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dl_edit_name);
		setWindowSize(context);
		findViewById(R.id.en_close_bt).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
		nameEt = (EditText) findViewById(R.id.en_name_et);
		// initText is often null (no name yet); setText(null) leaves the field empty.
		nameEt.setText(initText);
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
