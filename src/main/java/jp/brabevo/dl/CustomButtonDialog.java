package jp.brabevo.dl;

import android.content.Context;

import jp.brabevo.R;

/**
 * Action menu for a saved tag or history row: delete, edit, write, cancel, try and rename
 * buttons. The callers set every listener; the try button starts hidden (GONE in the layout).
 */
public class CustomButtonDialog extends PlainDialog {

	public CustomButtonDialog(Context context) {
		super(context, R.layout.dl_custom_button, R.id.cb_cancel_bt);
	}
}
