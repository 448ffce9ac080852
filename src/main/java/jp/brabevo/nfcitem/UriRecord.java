package jp.brabevo.nfcitem;

import java.nio.charset.Charset;
import java.util.Arrays;

import android.net.Uri;
import android.nfc.NdefRecord;

/**
 * A URI record: either NFC Forum well-known type "U" (RTD-URI), whose payload is one prefix
 * code byte followed by the rest of the URI in UTF-8, or a TNF_ABSOLUTE_URI record, whose type
 * field is the URI itself.
 */
public class UriRecord implements ParsedNdefRecord {

	/** RTD-URI prefix codes 0x00-0x23. Higher codes are reserved, so such records are not read. */
	private static final String[] PREFIXES = {
		"",
		"http://www.",
		"https://www.",
		"http://",
		"https://",
		"tel:",
		"mailto:",
		"ftp://anonymous:anonymous@",
		"ftp://ftp.",
		"ftps://",
		"sftp://",
		"smb://",
		"nfs://",
		"ftp://",
		"dav://",
		"news:",
		"telnet://",
		"imap:",
		"rtsp://",
		"urn:",
		"pop:",
		"sip:",
		"sips:",
		"tftp:",
		"btspp://",
		"btl2cap://",
		"btgoep://",
		"tcpobex://",
		"irdaobex://",
		"file://",
		"urn:epc:id:",
		"urn:epc:tag:",
		"urn:epc:pat:",
		"urn:epc:raw:",
		"urn:epc:",
		"urn:nfc:",
	};

	private final Uri uri;

	private UriRecord(Uri uri) {
		this.uri = uri;
	}

	public Uri getUri() {
		return uri;
	}

	@Override
	public String toString() {
		return uri.toString();
	}

	/**
	 * Returns null when the record is not a URI record, or its prefix code is reserved.
	 */
	public static UriRecord parse(NdefRecord record) {
		Charset utf8 = Charset.forName("UTF-8");
		if (record.getTnf() == NdefRecord.TNF_ABSOLUTE_URI) {
			return new UriRecord(Uri.parse(new String(record.getType(), utf8)));
		}
		if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN
				&& Arrays.equals(record.getType(), NdefRecord.RTD_URI)) {
			byte[] payload = record.getPayload();
			if (payload.length > 0 && (payload[0] & 0xff) < PREFIXES.length) {
				String rest = new String(payload, 1, payload.length - 1, utf8);
				return new UriRecord(Uri.parse(PREFIXES[payload[0] & 0xff] + rest));
			}
		}
		return null;
	}

	public static boolean isUri(NdefRecord record) {
		return parse(record) != null;
	}
}
