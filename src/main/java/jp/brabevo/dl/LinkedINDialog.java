package jp.brabevo.dl;

import android.content.Context;

import jp.brabevo.R;

/**
 * Dialog for entering a LinkedIn ID. The caller looks up liid_et and li_settei_bt,
 * sets the set button's listener and refills the field from the saved tag.
 */
public class LinkedINDialog extends PlainDialog {

	public LinkedINDialog(Context context) {
		super(context, R.layout.dl_linkedin, R.id.li_close_bt);
	}
}
