/*
 * Plays a one-second completion splash: the logo fades out while growing to three times its size.
 * As the animation starts, the app may speak a short English phrase through text-to-speech, or
 * starts a repeating vibration when the ringer is not in normal mode. The screen closes when the
 * animation ends, when the phrase finishes, or when the user leaves. onCreate must run findViews,
 * getVibe and initTts before startAnimation, because the animation listener uses the logo view,
 * the vibrator and the speech engine. A relaunch from history goes to the main screen instead.
 */
package jp.brabevo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.speech.tts.UtteranceProgressListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Locale;

/**
 * タグ設定完了画面
 *
 *
 */

public class CompleteActivity extends Activity implements
        OnInitListener {

    private ImageView spLogoIv;

    /**
     * Vibration pattern in milliseconds: a 500 ms pause, then 100 ms of vibration; it is started
     * with repeat index 1, so it loops until cancel is called.
     */
    private long[] pattern = {500, 100};
    private boolean isNextAction = false;
    private TextToSpeech mTts;
    private Vibrator vib;

    /**
     * Speech parameters that carry only an utterance id, so the progress listener gets onDone for
     * the spoken phrase.
     */
    private HashMap<String, String> param;

    private String nextParam = "";
    /**
     * Function id that nextAction switches on, and the argument it passes to the chosen action.
     */
    private int nextId = 0;

    @SuppressWarnings("unused")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //履歴から起動した場合のみメイン画面を起動する
        int intentFlag = getIntent().getFlags();
        int cmpFlg = intentFlag & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY;
        // A relaunch from the recent-apps history goes straight to the main screen, and none of
        // the views, vibrator or speech engine are set up.
        if (cmpFlg != 0) {
            System.out.println("flg:" + intentFlag);
            System.out.println("FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY:" + cmpFlg);
            callMain();
            return;
        }
        // Must come before setContentView, because window features can only be requested before
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);
        findViews();
        getNextItems();
        getVibe();
        initTts();
        startAnimation();
    }

    private void getNextItems() {
    }

    /**
     * Vibrationを取得する
     */
    private void getVibe() {
        vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    }

    /**
     * Audioの状態をチェックする
     *
     * @return
     */
    private boolean audioCheck() {
        // True only for RINGER_MODE_NORMAL; silent and vibrate modes both give false, which
        // selects vibration over speech.
        boolean b = false;

        AudioManager audiMana = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audiMana.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            b = true;
        }
        return b;
    }

    /**
     * Text-To-Speechを初期化する
     */
    private void initTts() {
        // Binding to the engine is asynchronous; onInit reports later whether the engine is ready
        // and sets the language.
        mTts = new TextToSpeech(this, this);
        param = new HashMap<String, String>();
        param.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "777");
    }

    /**
     * メイン画面を起動する
     */
    private void callMain() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * レイアウトを設定
     */
    private void findViews() {
        spLogoIv = (ImageView) findViewById(R.id.sp_logo_iv);
    }

    /**
     * アニメーションを開始する
     */
    private void startAnimation() {

        // alpha
        final AlphaAnimation alpha = new AlphaAnimation(1, 0);
        alpha.setDuration(1000);
        alpha.setFillEnabled(true);
        alpha.setFillAfter(true);
        alpha.setRepeatCount(0);

        // scale
        final ScaleAnimation scale = new ScaleAnimation(1, 3, 1, 3,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        scale.setDuration(1000);

        alpha.setFillEnabled(true);
        alpha.setFillAfter(true);

        scale.setRepeatCount(0);

        // AnimationSet(false) lets each child keep its own interpolator. Both parts run for 1000
        // ms at once, and fill-after on the set keeps the end state (invisible, three times the
        // size, centred on the view's middle) in place until the activity closes.
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(alpha);
        set.addAnimation(scale);
        set.setRepeatCount(0);
        set.setFillEnabled(true);
        set.setFillAfter(true);
        set.setAnimationListener(new AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                // The activity may already be finishing because the speech onDone or
                // onUserLeaveHint called finish first; this check avoids a second finish.
                if (!CompleteActivity.this.isFinishing()) {
                    finish();
                }
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
                // Runs once as the animation begins: a normal ringer leads to speech; otherwise
                // the vibration loop starts and runs until onStop or onUserLeaveHint cancels it.
                if (audioCheck()) {
                    speech();
                } else {
                    vib.vibrate(pattern, 1);
                }
            }
        });
        spLogoIv.startAnimation(set);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // vib is null only when onCreate returned early for a history launch.
        if (vib != null) {
            vib.cancel();
        }
    }

    @Override
    public void onUserLeaveHint() {
        if (vib != null) {
            vib.cancel();
        }
        finish();
    }

    @Override
    public void onInit(int status) {
        if (TextToSpeech.SUCCESS == status) {
            // The spoken phrase is English, so the US locale is requested; missing or unsupported
            // language data only shows a toast, and speech() does not check this result.
            Locale locale = Locale.US;
            int result = mTts.setLanguage(locale);
            if ((TextToSpeech.LANG_MISSING_DATA == result) || (TextToSpeech.LANG_NOT_SUPPORTED == result)) {
                // 言語データが存在しないか、サポート対象外です
                showToast(getString(R.string.t169));
            }
        } else {
            // 何らかの理由でエラー
            showToast(getString(R.string.t170));
        }
    }

    /**
     * SharedPreferenceを取得
     *
     * @return
     */
    private String getPreferenceStr(String key, String def) {
        // Reads the private "pref" preferences file; def is returned when the key is absent.
        SharedPreferences sRefs = getSharedPreferences("pref",
                MODE_PRIVATE);
        return sRefs.getString(key, def);
    }

    /**
     * TTSを実行
     */
    private void speech() {
        // Queues the phrase only when nothing is already speaking and SOUND_SETTING is "0"; a
        // missing setting defaults to "0", so speech is on unless another value is stored.
        if (!mTts.isSpeaking()) {
            if ("0".equals(getPreferenceStr("SOUND_SETTING", "0"))) {
                String text = "setting completed";
                int qmode = TextToSpeech.QUEUE_ADD;
                mTts.speak(text, qmode, param);
            }
        }

        // When the phrase finishes the screen closes, possibly before the animation ends;
        // onAnimationEnd then sees isFinishing and does nothing.
        mTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {

            }

            @Override
            public void onError(String utteranceId) {

            }

            @Override
            public void onDone(String utteranceId) {
                finish();
            }
        });
    }

    /**
     * 設定完了後の処理
     */
    private void nextAction() {
        // Picks the follow-up action for nextId and passes nextParam to it; an id not listed just
        // finishes. Each case hands off to a new BrabevoAction, except the call case, which goes
        // through the confirmation screen.
        switch (nextId) {
            case Define.FUNC_ID_TWITTER:
                twitterUserPage(nextParam);
                break;
            case Define.FUNC_ID_CALENDER:
                calenderSetting(nextParam);
                break;
            case Define.FUNC_ID_SMS:
                sendSms(nextParam);
                break;
            case Define.FUNC_ID_CALL:
                preCall(nextParam);
                break;
            case Define.FUNC_ID_WALL_PAPER:
                wpSet(nextParam);
                break;
            case Define.FUNC_ID_ALARM:
                setAlarm(nextParam);
                break;
            case Define.FUNC_ID_CALL_APPS:
                callAppSet(nextParam);
                break;
            case Define.FUNC_ID_FACEBOOK:
                fbPage(nextParam);
                break;
            case Define.FUNC_ID_WEB:
                brows(nextParam);
                break;
            case Define.FUNC_ID_YOUTUBE:
                youtubePage(nextParam);
                break;
            default:
                break;
        }
        finish();
    }

    /**
     * Smsを送信する
     *
     * @param res
     */
    private void sendSms(String res) {
        new BrabevoAction(this).callSms(res);
    }

    /**
     * Call画面へ移動
     *
     * @param res
     */
    private void preCall(String res) {
        // PHONE_NUMBER is the key CallConfirmActivity reads; that screen dials only the part
        // before the first hyphen.
        Intent intent = new Intent(this, CallConfirmActivity.class);
        intent.putExtra("PHONE_NUMBER", res);
        startActivity(intent);
    }

    /**
     * Twitterを開く
     *
     * @param id
     */
    private void twitterUserPage(String id) {
        new BrabevoAction(this).goTwitter(id);
    }

    /**
     * Facebookページを開く
     *
     * @param id
     */
    private void fbPage(String id) {
        new BrabevoAction(this).goFaceBook(id);
    }

    /**
     * Youtubeのチャンネルを表示
     *
     * @param id
     */
    private void youtubePage(String id) {
        new BrabevoAction(this).goYoutube(id);
    }

    /**
     * カレンダーを開く
     *
     * @param id
     */
    private void calenderSetting(String id) {
        new BrabevoAction(this).calenderSetting(id);
    }

    /**
     * 壁紙設定画面
     */
    private void wpSet(String id) {
        new BrabevoAction(this).setWallPaper(id);
    }

    /**
     * アプリを起動する
     */
    private void callAppSet(String id) {
        new BrabevoAction(this).callApp(id);
    }

    /**
     * アラームを設定する
     */
    private void setAlarm(String id) {
        new BrabevoAction(this).setAlarmApp(id);
    }

    /**
     * Browsを起動する
     *
     * @param id
     */
    private void brows(String id) {
        new BrabevoAction(this).goBrowser(id);
    }

    /**
     * トーストを表示する
     *
     * @param str
     */
    private void showToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        // mTts is null only after a history launch; stop and then shutdown release the engine
        // binding.
        if (mTts != null) {
            mTts.stop();
            mTts.shutdown();
        }
        super.onDestroy();
    }

}
