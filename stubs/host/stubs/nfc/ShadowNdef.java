package stubs.nfc;

import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;

/**
 * Part of the stand-in for the physical NFC tag: Ndef I/O goes to the InMemoryTag instead of the
 * NFC service. get(Tag), getMaxSize() and isWritable() stay real; they read the Tag's NDEF extras
 * that InMemoryTag.tag() fills in, as the NFC service does on a tap. Extends Robolectric's
 * ShadowBasicTagTechnology because Ndef.connect()/close() are bridges into BasicTagTechnology,
 * which Robolectric dispatches to that shadow type (same for the other two shadows here).
 */
@Implements(Ndef.class)
public class ShadowNdef extends ShadowBasicTagTechnology {

	@RealObject
	private Ndef realNdef;

	@Implementation
	protected void connect() throws IOException {
		InMemoryTag.connect(realNdef.getTag(), TagTechnology.NDEF);
		super.connect();
	}

	@Implementation
	protected void close() {
		InMemoryTag.close(realNdef.getTag());
		super.close();
	}

	@Implementation
	protected NdefMessage getNdefMessage() throws IOException, FormatException {
		return InMemoryTag.connected(realNdef.getTag(), TagTechnology.NDEF).read();
	}

	@Implementation
	protected void writeNdefMessage(NdefMessage msg) throws IOException, FormatException {
		InMemoryTag.connected(realNdef.getTag(), TagTechnology.NDEF).write(msg);
	}

	@Implementation
	protected boolean canMakeReadOnly() {
		return InMemoryTag.of(realNdef.getTag()).canMakeReadOnly();
	}

	@Implementation
	protected boolean makeReadOnly() throws IOException {
		return InMemoryTag.connected(realNdef.getTag(), TagTechnology.NDEF).makeReadOnly();
	}
}
