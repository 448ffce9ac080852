package jp.brabevo.dl;

import android.content.Context;
import android.widget.EditText;

import jp.brabevo.R;

/**
 * Dialog for renaming a history entry. The caller sets the en_settei_bt listener and reads the
 * name through getNameStr() after dismissing.
 */
public class EditNameDialog extends PlainDialog {

	private EditText nameEt;

	public String getNameStr() {
		return nameEt.getText().toString().trim();
	}

	public EditNameDialog(Context context, String initText) {
		super(context, R.layout.dl_edit_name, R.id.en_close_bt);
		nameEt = (EditText) findViewById(R.id.en_name_et);
		// initText is often null (no name yet); setText(null) leaves the field empty.
		nameEt.setText(initText);
	}
}
