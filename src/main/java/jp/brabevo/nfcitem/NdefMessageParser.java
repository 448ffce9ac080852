package jp.brabevo.nfcitem;

import java.util.ArrayList;
import java.util.List;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

/**
 * Reads the URI and text records of a message. Records of any other kind are skipped.
 */
public class NdefMessageParser {

	private NdefMessageParser() {
	}

	public static List<ParsedNdefRecord> parse(NdefMessage message) {
		List<ParsedNdefRecord> records = new ArrayList<ParsedNdefRecord>();
		for (NdefRecord record : message.getRecords()) {
			UriRecord uri = UriRecord.parse(record);
			if (uri != null) {
				records.add(uri);
				continue;
			}
			TextRecord text = TextRecord.parse(record);
			if (text != null) {
				records.add(text);
			}
		}
		return records;
	}
}
