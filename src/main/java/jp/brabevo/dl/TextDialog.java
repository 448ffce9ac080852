package jp.brabevo.dl;

import android.content.Context;

import jp.brabevo.R;

/**
 * Free-text editor opened from the mail dialog. It reuses the text dialog layout
 * (free_txt_et, txt_settei_bt, txt_close_bt); the caller fills the text and sets the set
 * button. Unlike TextConfirmDialog it does not pre-fill from the saved pattern.
 */
public class TextDialog extends PlainDialog {

	public TextDialog(Context context) {
		super(context, R.layout.dl_text_confirm, R.id.txt_close_bt);
	}
}
