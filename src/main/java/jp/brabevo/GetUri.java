package jp.brabevo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;

import jp.brabevo.nfcitem.UriRecord;

/**
 * Receives the tags read while a tag screen's foreground dispatch is on, stores what the tag holds
 * in TempData.readData and hands the tag on to the screen that shows it.
 */
public class GetUri extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		routeTag(getIntent());
	}

	// The dispatch intent is SINGLE_TOP, so a tag read while this is on top arrives here.
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		routeTag(intent);
	}

	/**
	 * readData is the URI of a URI record, else the first record's payload as text. A first
	 * record of MIME x/tgm goes to TagFoundActivity with the original action and extras; a
	 * "brabevo" scheme URI goes to TagFoundBySchemeActivity as its data.
	 */
	private void routeTag(Intent intent) {
		Uri uri = intent.getData();
		NdefRecord record = null;
		Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
		if (rawMsgs != null && rawMsgs.length > 0) {
			// An NdefMessage always holds at least one record.
			record = ((NdefMessage) rawMsgs[0]).getRecords()[0];
		}

		TempData.readData = uri == null ? "" : uri.toString();
		if (record != null) {
			if (UriRecord.isUri(record)) {
				uri = UriRecord.parse(record).getUri();
				TempData.readData = uri.toString();
			} else {
				TempData.readData = new String(record.getPayload());
			}
		}

		if (record != null && record.getTnf() == NdefRecord.TNF_MIME_MEDIA
				&& Define.MIME_NAME.equals(new String(record.getType()))) {
			Intent next = new Intent(intent.getAction());
			next.setClass(this, TagFoundActivity.class);
			next.putExtras(intent);
			startActivity(next);
		} else if (uri != null && "brabevo".equals(uri.getScheme())) {
			startActivity(new Intent(Intent.ACTION_VIEW, uri, this, TagFoundBySchemeActivity.class));
		}
		finish();
	}
}
