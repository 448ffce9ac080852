package jp.brabevo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.speech.tts.UtteranceProgressListener;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Locale;

/**
 * Speaks the SPEACH_TEXT extra (the text-to-speech function of a tag) and closes when the
 * speech is done. It shows no screen of its own.
 */
public class SpeechTextActivity extends Activity implements OnInitListener {
	private TextToSpeech mTts;
	private String text;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int flg = getIntent().getFlags();
		// On a relaunch from recents, go to MainActivity instead of speaking the old text again.
		if ((flg & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
			System.out.println("flg:" + flg);
			System.out.println("FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY:"
					+ (flg & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY));
			callMain();
			return;
		}
		// The text was stored with kaigyoConverter, so its line breaks are restored first.
		text = Util.kaigyoConverter2(getIntent().getExtras().getString("SPEACH_TEXT"));
		// TTS initialises asynchronously; onInit speaks.
		mTts = new TextToSpeech(this, this);
	}

	@Override
	public void onInit(int status) {
		if (TextToSpeech.SUCCESS == status) {
			int result = mTts.setLanguage(Locale.US);
			if ((TextToSpeech.LANG_MISSING_DATA == result) || (TextToSpeech.LANG_NOT_SUPPORTED == result)) {
				// 言語データが存在しないか、サポート対象外です
				showToast(getString(R.string.t169));
				finish();
				return;
			}
			mTts.setPitch((float) 1.2);
			mTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
				@Override
				public void onStart(String utteranceId) {
				}

				@Override
				public void onDone(String utteranceId) {
					finish();
				}

				@Override
				public void onError(String utteranceId) {
					finish();
				}
			});
			// An utterance id is needed for the listener callbacks to fire.
			HashMap<String, String> param = new HashMap<String, String>();
			param.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "777");
			mTts.speak(text, TextToSpeech.QUEUE_FLUSH, param);
		} else {
			// 何らかの理由でエラー
			showToast(getString(R.string.t170));
			finish();
		}
	}

	private void callMain() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	private void showToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDestroy() {
		// mTts is null when onCreate took the recents redirect.
		if (mTts != null) {
			mTts.stop();
			mTts.shutdown();
		}
		super.onDestroy();
	}
}
