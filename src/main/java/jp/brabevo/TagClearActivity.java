package jp.brabevo;

import android.nfc.NdefMessage;
import android.nfc.Tag;

/**
 * Erases a tapped tag. Same screen and confirm flow as TagNdefFormatActivity, but the confirmed
 * message goes to clearTag, which writes the zero-filled message and then an empty record, or
 * formats an NdefFormatable tag.
 */
public class TagClearActivity extends TagNdefFormatActivity {

	@Override
	boolean writeTag(NdefMessage message, Tag tag, byte[] idm) {
		// The confirm dialog is still showing while its button handler runs; without this the
		// result dialog would be suppressed (as in TagNdefFormatActivity.writeTag).
		dlg = null;
		return clearTag(message, tag, idm);
	}
}
