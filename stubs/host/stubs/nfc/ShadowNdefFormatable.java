package stubs.nfc;

import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.TagTechnology;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;

/**
 * Part of the stand-in for the physical NFC tag: formatting goes to the InMemoryTag. get(Tag)
 * stays real (non-null only when the Tag lists NdefFormatable).
 */
@Implements(NdefFormatable.class)
public class ShadowNdefFormatable extends ShadowBasicTagTechnology {

	@RealObject
	private NdefFormatable realFormatable;

	@Implementation
	protected void connect() throws IOException {
		// Unlike Android, which connects through the NFC service, this works only for a Tag from
		// InMemoryTag.tag(); others throw IllegalStateException.
		InMemoryTag.connect(realFormatable.getTag(), TagTechnology.NDEF_FORMATABLE);
		super.connect();
	}

	@Implementation
	protected void close() {
		InMemoryTag.close(realFormatable.getTag());
		super.close();
	}

	@Implementation
	protected void format(NdefMessage firstMessage) throws IOException, FormatException {
		InMemoryTag.connected(realFormatable.getTag(), TagTechnology.NDEF_FORMATABLE).format(firstMessage, false);
	}

	@Implementation
	protected void formatReadOnly(NdefMessage firstMessage) throws IOException, FormatException {
		InMemoryTag.connected(realFormatable.getTag(), TagTechnology.NDEF_FORMATABLE).format(firstMessage, true);
	}
}
