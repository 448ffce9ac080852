package jp.brabevo.nfcitem;

import java.nio.charset.Charset;
import java.util.Arrays;

import android.nfc.NdefRecord;

/**
 * An NFC Forum well-known text record (type "T"). The payload starts with a status byte: bit 7
 * is the encoding (0 UTF-8, 1 UTF-16) and bits 5-0 the length of the language code that
 * follows. The rest of the payload is the text.
 */
public class TextRecord implements ParsedNdefRecord {

	private final String text;

	private TextRecord(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}

	/**
	 * Returns null when the record is not a text record or its payload is too short.
	 */
	public static TextRecord parse(NdefRecord record) {
		if (record.getTnf() != NdefRecord.TNF_WELL_KNOWN
				|| !Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
			return null;
		}
		byte[] payload = record.getPayload();
		if (payload.length == 0) {
			return null;
		}
		int status = payload[0] & 0xff;
		int start = 1 + (status & 0x3f);
		if (start > payload.length) {
			return null;
		}
		Charset charset = Charset.forName((status & 0x80) == 0 ? "UTF-8" : "UTF-16");
		return new TextRecord(new String(payload, start, payload.length - start, charset));
	}

	public static boolean isText(NdefRecord record) {
		return parse(record) != null;
	}
}
