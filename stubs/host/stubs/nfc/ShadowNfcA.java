package stubs.nfc;

import android.nfc.tech.NfcA;
import android.nfc.tech.TagTechnology;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;

/**
 * Part of the stand-in for the physical NFC tag: raw NfcA commands go to the InMemoryTag (only the
 * page WRITE the app sends). get(Tag) stays real.
 */
@Implements(NfcA.class)
public class ShadowNfcA extends ShadowBasicTagTechnology {

	@RealObject
	private NfcA realNfcA;

	@Implementation
	protected void connect() throws IOException {
		InMemoryTag.connect(realNfcA.getTag(), TagTechnology.NFC_A);
		super.connect();
	}

	@Implementation
	protected void close() {
		InMemoryTag.close(realNfcA.getTag());
		super.close();
	}

	@Implementation
	protected byte[] transceive(byte[] data) throws IOException {
		return InMemoryTag.connected(realNfcA.getTag(), TagTechnology.NFC_A).transceive(data);
	}
}
