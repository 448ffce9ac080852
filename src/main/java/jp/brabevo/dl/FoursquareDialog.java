package jp.brabevo.dl;

import android.content.Context;

import jp.brabevo.R;

/**
 * Dialog for entering a Foursquare venue ID. The caller looks up fsid_et and fs_settei_bt,
 * sets the set button's listener and refills the field from the saved tag.
 */
public class FoursquareDialog extends PlainDialog {

	public FoursquareDialog(Context context) {
		super(context, R.layout.dl_foursquare, R.id.fs_close_bt);
	}
}
