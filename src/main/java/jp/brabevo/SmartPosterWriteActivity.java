package jp.brabevo;

import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.os.Bundle;

import jp.brabevo.db.HistoryForm;
import jp.brabevo.db.HistoryUtil;

/**
 * Writes a smart poster (extras sp_title, sp_uri, sp_type) to the tag that touches it. The screen,
 * dispatch, checks and result dialog are BasicTagWriteActivity's; only the message and the history
 * entry differ.
 */
public class SmartPosterWriteActivity extends BasicTagWriteActivity {

	@Override
	protected NdefMessage makeNdefMessage(String text, Tag tag) {
		Bundle b = getIntent().getExtras();
		return Util.createSmartPoster(b.getString(Define.INTENT_KEY_SP_TITLE),
				b.getString(Define.INTENT_KEY_SP_URI), b.getInt(Define.INTENT_KEY_SP_TYPE));
	}

	/** Stored the way BasicTagHistoryActivity reads a smart-poster row back. */
	@Override
	protected void registHistory() {
		Bundle b = getIntent().getExtras();
		HistoryForm form = new HistoryForm();
		form.setCategory(1);
		form.setWriteData(b.getString(Define.INTENT_KEY_SP_URI));
		form.setFreeData1("8");
		form.setFreeData2(b.getString(Define.INTENT_KEY_SP_TITLE));
		form.setFreeData3(String.valueOf(b.getInt(Define.INTENT_KEY_SP_TYPE)));
		// This constructor also matches title and action, so each poster gets its own row. It
		// does not read the mode argument.
		new HistoryUtil(this, form, 0);
	}
}
