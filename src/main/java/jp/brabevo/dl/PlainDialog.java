package jp.brabevo.dl;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import jp.brabevo.R;
import jp.brabevo.Util;

/**
 * The frame of the small dialogs: no title, 90% of the screen wide (Util.getWindowLp), and the
 * given close button only dismisses.
 */
class PlainDialog extends Dialog {

	PlainDialog(Context context, int layoutId, int closeBtId) {
		super(context, R.style.Theme_CustomDialog2);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutId);
		getWindow().setAttributes(Util.getWindowLp(context, getWindow()));
		findViewById(closeBtId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
