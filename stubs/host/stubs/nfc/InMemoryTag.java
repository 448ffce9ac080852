package stubs.nfc;

import android.content.Intent;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * A stand-in for the physical NFC tag (an NFC-A / Type 2 tag such as an NTAG), written from the
 * app's use of android.nfc.tech.Ndef, NdefFormatable and NfcA. The tag lives in memory; the
 * shadows in this package route the app's tech calls to it, so a message the app writes is the
 * message a later read (or a later tap's intent) delivers.
 *
 * tag() and intent() are a snapshot taken at "tap" time, as on a device: Ndef.get and
 * NdefFormatable.get decide from that Tag's tech list, so after a format the app needs a new tap
 * (a new tag()/intent()) to see the tag as Ndef. Tags are found again by id, so ids must differ.
 */
public class InMemoryTag {

	private static final Map<String, InMemoryTag> TAGS = new HashMap<String, InMemoryTag>();

	private final byte[] id;
	private int maxSize = 137;
	private boolean formatted = true;
	private boolean formatable = true;
	private boolean writable = true;
	private boolean canMakeReadOnly = true;
	private byte[] message; // the NDEF message bytes on the tag, null when empty
	private byte[] pages = new byte[0]; // raw NfcA writes, from page 4 on

	private InMemoryTag(byte[] id) {
		this.id = id.clone();
	}

	/** A blank, writable, NDEF-formatted tag of 137 bytes. */
	public static InMemoryTag create(byte[] id) {
		InMemoryTag t = new InMemoryTag(id);
		TAGS.put(Arrays.toString(id), t);
		return t;
	}

	public InMemoryTag setMaxSize(int maxSize) { this.maxSize = maxSize; return this; }
	/** false: not NDEF yet (offered as NdefFormatable if formatable, else NfcA only). */
	public InMemoryTag setFormatted(boolean formatted) { this.formatted = formatted; return this; }
	public InMemoryTag setFormatable(boolean formatable) { this.formatable = formatable; return this; }
	public InMemoryTag setWritable(boolean writable) { this.writable = writable; return this; }
	public InMemoryTag setCanMakeReadOnly(boolean can) { this.canMakeReadOnly = can; return this; }
	public InMemoryTag setMessage(NdefMessage m) { this.message = m == null ? null : m.toByteArray(); return this; }

	public boolean isFormatted() { return formatted; }
	public boolean isWritable() { return writable; }

	/** What the tag holds now (null when it holds no message). */
	public NdefMessage message() {
		try {
			return message == null ? null : new NdefMessage(message);
		} catch (FormatException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The Tag Android would hand out for the tag in its current state. */
	public Tag tag() {
		Bundle nfcA = new Bundle();
		nfcA.putShort(NfcA.EXTRA_SAK, (short) 0x00);
		nfcA.putByteArray(NfcA.EXTRA_ATQA, new byte[] { 0x44, 0x00 });
		if (formatted) {
			Bundle ndef = new Bundle();
			ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, maxSize);
			ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, writable ? Ndef.NDEF_MODE_READ_WRITE : Ndef.NDEF_MODE_READ_ONLY);
			ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
			ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, message());
			return Tag.createMockTag(id, new int[] { TagTechnology.NFC_A, TagTechnology.NDEF },
					new Bundle[] { nfcA, ndef }, 0);
		}
		if (formatable) {
			return Tag.createMockTag(id, new int[] { TagTechnology.NFC_A, TagTechnology.NDEF_FORMATABLE },
					new Bundle[] { nfcA, new Bundle() }, 0);
		}
		return Tag.createMockTag(id, new int[] { TagTechnology.NFC_A }, new Bundle[] { nfcA }, 0);
	}

	/** The intent Android delivers on a tap: EXTRA_TAG, EXTRA_ID and, if the tag holds one, EXTRA_NDEF_MESSAGES. */
	public Intent intent(String action) {
		Intent intent = new Intent(action);
		intent.putExtra(NfcAdapter.EXTRA_TAG, tag());
		intent.putExtra(NfcAdapter.EXTRA_ID, id.clone());
		NdefMessage m = formatted ? message() : null;
		if (m != null) {
			intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { m });
		}
		return intent;
	}

	// ---- used by the shadows ----

	static InMemoryTag of(Tag tag) {
		InMemoryTag t = TAGS.get(Arrays.toString(tag.getId()));
		if (t == null) {
			throw new IllegalStateException("not an InMemoryTag: " + tag);
		}
		return t;
	}

	/** BasicTagTechnology.connect without the NFC service: one technology at a time per Tag. */
	static void connect(Tag tag, int tech) throws IOException {
		of(tag);
		if (!tag.setConnectedTechnology(tech)) {
			throw new IOException("Only one TagTechnology can be connected at a time.");
		}
	}

	static void close(Tag tag) {
		tag.setTechnologyDisconnected();
	}

	static InMemoryTag connected(Tag tag, int tech) {
		if (tag.getConnectedTechnology() != tech) {
			throw new IllegalStateException("Call connect() first!");
		}
		return of(tag);
	}

	NdefMessage read() throws IOException {
		if (!formatted) {
			throw new IOException("Tag is not ndef");
		}
		return message();
	}

	void write(NdefMessage m) throws IOException {
		if (!formatted) {
			throw new IOException("Tag is not ndef");
		}
		byte[] bytes = m.toByteArray();
		if (!writable || bytes.length > maxSize) {
			throw new IOException();
		}
		message = bytes;
	}

	boolean canMakeReadOnly() {
		return formatted && canMakeReadOnly;
	}

	boolean makeReadOnly() throws IOException {
		if (!formatted) {
			throw new IOException("Tag is not ndef");
		}
		if (!canMakeReadOnly) {
			return false;
		}
		writable = false;
		return true;
	}

	/** NdefFormatable.format: fails on a tag that is already NDEF; with readOnly the lock comes last. */
	void format(NdefMessage first, boolean readOnly) throws IOException {
		if (formatted || !formatable || !writable) {
			throw new IOException();
		}
		formatted = true;
		message = null;
		if (first != null) {
			write(first);
		}
		if (readOnly && !makeReadOnly()) {
			throw new IOException();
		}
	}

	/**
	 * NfcA.transceive, only the Type 2 WRITE command (A2, page, 4 bytes) to the data area from
	 * page 4. Once the area holds an NDEF TLV (03, length, message) the tag reads as NDEF.
	 */
	byte[] transceive(byte[] cmd) throws IOException {
		if (cmd.length != 6 || cmd[0] != (byte) 0xA2 || cmd[1] < 4 || !writable) {
			throw new IOException("Transceive failed");
		}
		int at = (cmd[1] - 4) * 4;
		if (pages.length < at + 4) {
			pages = Arrays.copyOf(pages, at + 4);
		}
		System.arraycopy(cmd, 2, pages, at, 4);
		if (pages[0] == 0x03 && pages.length >= 2 + (pages[1] & 0xff)) {
			try {
				NdefMessage m = new NdefMessage(Arrays.copyOfRange(pages, 2, 2 + (pages[1] & 0xff)));
				formatted = true;
				message = m.toByteArray();
			} catch (FormatException e) {
				// not a complete message yet
			}
		}
		return new byte[] { 0x0A };
	}
}
