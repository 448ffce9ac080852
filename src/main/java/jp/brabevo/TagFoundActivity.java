/*
 * Takes the tag read that opened the screen and turns either a private pattern stored for that tag
 * ID or the decrypted payload of the first NDEF record into a list of PatternForm actions, with a
 * preview panel for each setting or download action. Applying the actions happens in
 * createActionList, which puts each setting (ids 2, 3, 7, 13, 14, 28) into threadDataList and
 * everything else into intentList. Each setting gets its own BrabevoActionTask, and callback then
 * collects one BrabevoActionResult per task before handing over to runIntentActions. The wallpaper
 * and ringtone actions depend on the inner download tasks, which leave the saved path and a
 * success flag in fields that wpSet and rtSet read later. The shared lists mean createActionLayout
 * must run before createActionList, and createActionList must run before any callback arrives.
 */
package jp.brabevo;

import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentFilter.MalformedMimeTypeException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import jp.brabevo.db.Dao;
import jp.brabevo.db.DataBaseHelper;
import jp.brabevo.db.PatternForm;
import jp.brabevo.nfcitem.NdefMessageParser;
import jp.brabevo.nfcitem.ParsedNdefRecord;

/**
 * Screen shown after a tag read. It decodes the tag payload into PatternForm actions and previews
 * each setting. It applies them when the settings button is pressed or when the device is held
 * face down for ten accelerometer readings. Settings run as background tasks; other actions are
 * launched by runIntentActions.
 */
public class TagFoundActivity extends Activity implements OnClickListener ,OnInitListener , BrabevoActionCallBack, SensorEventListener{

    private LinearLayout lay;

    private LinearLayout textLay;
    private TextView textParamTv;

    private LinearLayout volumeLay;
    private TextView volumeParamTv;

    private LinearLayout wpLay;
    private ImageView wpSumbIv;
    private LinearLayout wpDownLoadLay;
    private LinearLayout wpSumbLay;
    private ProgressBar downLoadPbar;
    private TextView downLoadTv;
    private TextView wpDlTv;
    private Button wpDlBt;
    /**
     * The wallpaper download currently running; wpDownLoad replaces it with a new task on each
     * press of the download button.
     */
    private DownLoadTask wpTask;

    private LinearLayout rtLay;
    private LinearLayout rtDownLoadLay;
    private ProgressBar downLoadRtPbar;
    private TextView downLoadRtTv;
    private LinearLayout rtPlayLay;
    private TextView rtDlTv;
    private Button rtDlBt;
    private Button rtPlayBt;
    private Button rtStopBt;

    private LinearLayout wifiLay;
    private TextView wifiParamTv;

    private LinearLayout airplainLay;
    private TextView apParamTv;

    private LinearLayout tetheringLay;
    private TextView tethParamTv;

    private LinearLayout timerLay;
    private TextView timerParamTv;

    private LinearLayout ttsLay;
    private TextView ttsParamTv;

    private LinearLayout bluetoothLay;
    private TextView bluetoothParamTv;

    /**
     * NFC foreground dispatch setup. setNfc builds these four fields and onResume passes them to
     * enableForegroundDispatch, so later tag reads go to GetUri while this screen is in front.
     */
    private NfcAdapter mAdapter;
    private PendingIntent mPendingIntent;
    private IntentFilter[] mFilters;
    private String[][] mTechLists;

    /**
     * Tag ID as lowercase hex with two digits per byte, for example bytes 0x04 0xA1 give "04a1".
     * loadTagActions uses it as the key for stored private patterns.
     */
    private StringBuilder tagId;
    private boolean settingResult = false;
    private String url;
    private MediaPlayer mp;

    public SQLiteDatabase db;
    public Dao dao;

    /**
     * Every decoded action in tag order. createActionLayout builds its previews from this list,
     * and createActionList splits it.
     */
    private List<PatternForm> actionList;
    /**
     * One map per settings action, with keys func_id and func_param. callback compares its size
     * with settingsResultList to know when every task has reported.
     */
    private List<HashMap<String,String>> threadDataList;
    /**
     * The non-settings actions in their original order, rebuilt on each createActionList call and
     * consumed by runIntentActions.
     */
    private List<PatternForm> intentList;
    private String infoTextStr;
    private TextToSpeech tts;
    /**
     * createTTS and finalAction only build a TextToSpeech engine when this string is non-empty.
     */
    private String ttsStr = "";
    private String savedNdefData;
    /**
     * Set once a ringtone panel is shown. From then on downLoadCheck refuses to apply the actions
     * while rtPath is still empty.
     */
    private boolean ringtoneExist = false;
    /**
     * Download outcome flags. onPreExecute clears them, the background copy sets them only after
     * the whole body is written, and wpSet, rtSet and onPostExecute read them.
     */
    private boolean wpDownLoadResult = false;
    private boolean rtDownLoadResult = false;
    /**
     * Name and full path of the saved file as chosen by fileExistCheck. onPostExecute writes them
     * into MediaStore, and wpSet and registRingtone use the paths.
     */
    private String wpFileName;
    private String wpPath;
    private String rtFileName;
    private String rtPath;
    /**
     * Raw Content-Type response headers. They are stored as the MediaStore MIME type, and for
     * ringtones they are checked by checkRingtoneMime.
     */
    private String wpContentType;
    private String rtContentType;
    private SensorManager sensorManager;

    private TagMessageDecEnc tagMessageEncDec;

    /**
     * Player for the ringtone preview, kept apart from mp, which plays the beep sound.
     */
    private MediaPlayer ringtoneMedia;

    private DownLoadRtTask rtTask;

    /**
     * Results gathered by callback. createActionList clears the list before it starts any task.
     */
    private List<BrabevoActionResult> settingsResultList = new ArrayList<BrabevoActionResult>();

    private int settingsCnt = 0;

    /**
     * Failure messages joined with newlines by setResultText. An empty value after the loop in
     * callback means no failure message was added.
     */
    private String resultText;

    /**
     * The order of the calls matters: findViews creates tagMessageEncDec, which resolveIntent
     * needs inside initAction, and setNfc must be done before onResume enables foreground
     * dispatch.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.found_to_set);
        findViews();
        setNfc();
        initAction();
    }

    /**
     * Replaces this screen with MainActivity. overridePendingTransition comes right after
     * startActivity and finish so the fade animations apply to this switch.
     */
    private void callMain(){
        Intent intent = new Intent(this,MainActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.activity_open_enter_alpha, R.anim.activity_open_exit_alpha);
    }

    private void initAction(){
        // sensorManager is assigned before any early return because onResume and onStop use it.
        sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);

        int flg = getIntent().getFlags();
        // Reopening from recents hands back the intent of the tag read that first started this
        // screen, so the flag sends the user to MainActivity instead of applying that old tag
        // again.
        int historyFlg = flg & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY;

        if(historyFlg == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY){
            System.out.println("flg:" + flg);
            System.out.println("FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY" + ":" + historyFlg);
            callMain();
            return;
        }
        // Keeps the read data that the launching code put in TempData. onUserLeaveHint and
        // onDestroy clear that shared value.
        url = TempData.readData;
        //init
        infoTextStr = "";
        // The confirmation sound plays only when SOUND_SETTING is "0", which is also the default
        // when the key has never been saved.
        String sound_setting = getPreferenceStr("SOUND_SETTING","0");
        if(("0").equals(sound_setting)){
            new BrabevoMedia(this,R.raw.decide1);
        }
        Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern waits 100 ms and then vibrates for 100 ms; a repeat index of -1 plays it
        // once.
        long[] pattern = {100, 100};
        vibrator.vibrate(pattern, -1);


        // NDEF-discovered and tag-discovered intents both parse the payload and build previews. A
        // tech-discovered intent only records the tag ID, so no action list is built for it.
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction())) {
            resolveIntent(getIntent());
        }
        else if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(getIntent().getAction())) {
            resolveIntent(getIntent());
        }
        else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(getIntent().getAction())) {
            readTagId(getIntent());
        }
    }



    /**
     * Reads from the private preferences file "pref" and returns the default when the key is
     * absent.
     */
    private String getPreferenceStr(String strKey,String strDefaultStr) {
        SharedPreferences prefs = getSharedPreferences( "pref" , MODE_PRIVATE );
        String strReturn = prefs.getString( strKey , strDefaultStr );
        return strReturn;
    }

    /**
     * Hex-encodes the tag ID, takes the first record of the first NDEF message, decrypts its
     * payload with tagMessageEncDec and passes the text to createActionLayout. createActionLayout
     * then chooses between this text and a stored private pattern.
     */
    void resolveIntent(Intent intent) {
        Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        byte[] tag = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
        tagId = new StringBuilder();
        // Masking with 0xff keeps each byte in 0..255, so a negative byte such as (byte)0xF0
        // prints as "f0" instead of a sign-extended value.
        for (int i = 0; i < tag.length; i++) {
            tagId.append(String.format("%02x", tag[i]&0xff));
        }
        NdefMessage[] msgs;
        if (rawMsgs != null) {
            msgs = new NdefMessage[rawMsgs.length];
            for (int i = 0; i < rawMsgs.length; i++) {
                msgs[i] = (NdefMessage) rawMsgs[i];
                // The parsed records are only printed; the actions come from the decrypted payload
                // below.
                List<ParsedNdefRecord> records = NdefMessageParser.parse((NdefMessage) rawMsgs[i]);
                System.out.println(records);
            }
        } else {
            // With no NDEF messages in the intent, one message with an empty TNF_UNKNOWN record is
            // built, so the decrypted payload starts from zero bytes.
            byte[] empty = new byte[0];
            NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN, empty, empty, empty);
            NdefMessage msg = new NdefMessage(new NdefRecord[] { record });
            msgs = new NdefMessage[] { msg };
        }

        // Both guards return without building any preview, leaving the screen as it is.
        if(msgs.length <= 0){
            return;
        }
        NdefMessage p = msgs[0];

        NdefRecord[] r = p.getRecords();
        if(r.length <= 0){
            return;
        }
        byte[] bytePayload = r[0].getPayload();
        // A null result from decryption becomes an empty string, so createActionLayout always
        // receives a non-null value.
        byte[] data = tagMessageEncDec.decryption(bytePayload);
        String result = "";
        if(data != null){
            result = new String(data);
        }
        createActionLayout(result);
    }

    /**
     * Uses the same two-digit hex encoding as resolveIntent, without reading any payload.
     */
    void readTagId(Intent intent) {
        byte[] tag = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
        tagId = new StringBuilder();
        for (int i = 0; i < tag.length; i++) {
            tagId.append(String.format("%02x", tag[i]&0xff));
        }
    }

    private void setNfc(){
        // FLAG_ACTIVITY_SINGLE_TOP lets a tag read reuse a GetUri instance already on top instead
        // of stacking a new one.
        mAdapter = NfcAdapter.getDefaultAdapter(this);
        mPendingIntent = PendingIntent.getActivity(
                this,
                0,
                new Intent(this, GetUri.class).addFlags(
                        Intent.FLAG_ACTIVITY_SINGLE_TOP),
                0);
        // Three filters: NDEF with any MIME type, any tag, and tech-discovered. The tech list
        // limits the last filter to NfcF tags.
        IntentFilter ndef = new IntentFilter(
                NfcAdapter.ACTION_NDEF_DISCOVERED);
        IntentFilter tag = new IntentFilter(
                NfcAdapter.ACTION_TAG_DISCOVERED);
        IntentFilter techFilter = new IntentFilter(
                NfcAdapter.ACTION_TECH_DISCOVERED);
        // A MalformedMimeTypeException is rethrown unchecked, because no dispatch can work without
        // the filter.
        try {
            ndef.addDataType("*/*");
        } catch (MalformedMimeTypeException e) {
            throw new RuntimeException("fail", e);
        }
        mFilters = new IntentFilter[] {
                ndef, tag,techFilter
        };
        mTechLists = new String[][] { new String[] { NfcF.class.getName() } };
    }



    /**
     * Opens the database, prefers a private pattern stored under this tag ID over the tag's own
     * payload, and closes the database again before returning. The savedNdefData parameter hides
     * the field of the same name.
     */
    private List<PatternForm> loadTagActions(StringBuilder tagId, String savedNdefData){
        openDb();
        String baseData = "";
        List<PatternForm> resultList = new ArrayList<PatternForm>();
        // When a private pattern exists, the tag payload is ignored entirely and the stored string
        // is decoded in its place.
        if(dao.checkPrivateModeDataExist(tagId.toString())){
            baseData = dao.getPrivatePattern(tagId.toString());
            resultList = tagMessageEncDec.decodeTagMessage(baseData);

        } else {
            resultList = tagMessageEncDec.decodeTagMessage(savedNdefData);
        }
        closeDb();

        return resultList;
    }

    //==========================================================================================
    private void initialize(){
        // Resets the state of the previous tag so a panel left over from an earlier read does not
        // trigger downLoadCheck.
        ringtoneExist = false;
        infoTextStr = "";
    }

    /**
     * Shows one preview panel per setting or download action; a text action (id 1) opens
     * ShowTextActivity at once. isInit stays false when no action has a panel. Example: actions
     * [1, 27] show the text, then createActionList(false) puts both into intentList, and because
     * the first one is neither 10 nor 12, runIntentActions starts the browser at once without
     * waiting for a button.
     */
    private void createActionLayout(String savedNdefData) {
        initialize();
        this.savedNdefData = savedNdefData;
        actionList = loadTagActions(tagId,savedNdefData);
        boolean isError = false;
        // An empty decode shows toast info14 and returns to MainActivity.
        if(actionList.size()==0){
            showToast(getString(R.string.info14));
            isError = true;
        }
        if(isError){
            callMain();
            return;
        }

        // Set for every id that has a preview panel, so the screen then waits for the settings
        // button, the close button or the face-down gesture.
        boolean isInit = false;
        for(PatternForm pf : actionList){
            switch (pf.getPatternDetailId()) {
                case 1:
                    showText(pf.getPatternDetailTag());
                    break;
                case 2:
                    createVolumeLay(pf.getPatternDetailTag().trim());
                    isInit = true;
                    break;
                case 3:
                    createWifiLay(pf.getPatternDetailTag().trim());
                    isInit = true;
                    break;
                case 7:
                    createAirplainLay(pf.getPatternDetailTag().trim());
                    isInit = true;
                    break;
                case 10:
                    createWallpaperLay(pf.getPatternDetailTag());
                    isInit = true;
                    break;
                case 12:
                    createRingtoneLay(pf.getPatternDetailTag());
                    isInit = true;
                    break;
                case 13:
                    createtetheringLay(pf.getPatternDetailTag().trim());
                    isInit = true;
                    break;
                case 14:
                    createTimerLay(pf.getPatternDetailTag().trim());
                    isInit = true;
                    break;
                case 28:
                    createBluetoothLay(pf.getPatternDetailTag().trim());
                    isInit = true;
                    break;

                default:
                    break;
            }
        }
        if(!isInit){
            createActionList(false);
        }

    }

    private void createTextLay(String paramEx){
        textLay.setVisibility(View.VISIBLE);
        String showText = Util.kaigyoConverter2(paramEx);
        textParamTv.setText(showText);
    }

    /**
     * The parameter is split on "-". A first field of "0" selects the mode display: the second
     * field picks fts2, fts3 or fts4 plus the current ringer mode, and the third field adds fts6
     * or fts5. Any other first field selects the volume display. Example: "1-1-5-x-3-x" shows
     * fts7, then fts9 followed by 5, then fts11 followed by 3, and the "x" fields are skipped.
     */
    private void createVolumeLay(String param){
        volumeLay.setVisibility(View.VISIBLE);
        String[] paramArray = param.split("-");
        String showText = "";

        // The mode branch reads three fields and the per-stream branch reads six; with fewer
        // fields the indexing throws ArrayIndexOutOfBoundsException.
        if(("0").equals(paramArray[0])){
            showText = showText + getString(R.string.fts1);
            if(("0").equals(paramArray[1])){
                showText = showText + getString(R.string.fts2);
            } else if(("1").equals(paramArray[1])){
                showText = showText + getString(R.string.fts3);
            } else if(("2").equals(paramArray[1])){
                showText = showText + getString(R.string.fts4) + " " + getNowRingerMode();
            }
            if(("0").equals(paramArray[2])){
                showText = showText + "\n" + getString(R.string.fts6);
            } else if(("1").equals(paramArray[2])){
                showText = showText + "\n" + getString(R.string.fts5);
            }
        } else {
            // A second field of "0" shows a single value from the third field; otherwise fields
            // three to six each get a line unless they are "x".
            showText = showText + getString(R.string.fts7);
            if(("0").equals(paramArray[1])){
                showText = showText + "\n" + getString(R.string.fts8) + paramArray[2];
            } else {
                if(!"x".equals(paramArray[2]))showText = showText + "\n" + getString(R.string.fts9) + paramArray[2];
                if(!"x".equals(paramArray[3]))showText = showText + "\n" + getString(R.string.fts10) + paramArray[3];
                if(!"x".equals(paramArray[4]))showText = showText + "\n" + getString(R.string.fts11) + paramArray[4];
                if(!"x".equals(paramArray[5]))showText = showText + "\n" + getString(R.string.fts12) + paramArray[5];
            }
        }


        volumeParamTv.setText(showText);
    }

    //現在のサイレントモードを取得
    private String getNowRingerMode(){
        // Vibrate and silent both map to info11, and only normal ringer mode maps to info10.
        String showText = "";
        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        //マナーモード判定
        if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE ||
                audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            showText = getString(R.string.info11);

        } else {
            showText = getString(R.string.info10);

        }
        return showText;
    }

    //現在の機内モードを取得
    private String getNowAirplainMode(){
        String showText = "";
        // AIRPLANE_MODE_ON is read with a default of 0 for an absent setting; 0 maps to info10 and
        // any other value to info11.
        int state = Settings.System.getInt(getContentResolver() , Settings.System.AIRPLANE_MODE_ON , 0 );

        if( state == 0 ) {
            showText = getString(R.string.info10);
        } else{
            showText = getString(R.string.info11);
        }
        return showText;
    }
    //現在のwifiモードを取得
    private String getNowWifiMode(){
        // An enabled Wi-Fi radio maps to info11 and a disabled one to info10, the same pairing as
        // the other status helpers.
        String showText = "";
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        boolean wifiAvailable = wifiManager.isWifiEnabled();
        if(wifiAvailable){
            showText = getString(R.string.info11);
        } else {
            showText = getString(R.string.info10);
        }
        return showText;
    }
    //現在のテザリングモードを取得
    private String getNowTetheringMode(){
        // A third outcome besides on and off: any status other than "ON" or "OFF" shows info12.
        String showText = "";
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        String teisatuState = getTetheringStatus(wifiManager);
        if(("ON").equals(teisatuState)){
            showText = getString(R.string.info11);
        } else if(("OFF").equals(teisatuState)){
            showText = getString(R.string.info10);
        } else {
            showText = getString(R.string.info12);
        }
        return showText;
    }
    //テスタリングステータス取得
    private String getTetheringStatus(WifiManager wifiManager) {
        // isWifiApEnabled is not part of the public SDK, so it is looked up and called through
        // reflection. Any exception, including a missing method or a null return value, gives
        // "UNSUPPORTED".
        String result;
        try {
            // The boxed Boolean result is compared through toString, so only a true value gives
            // "ON".
            Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
            if ("true".equals(method.invoke(wifiManager).toString())) {
                result = "ON";
            } else {
                result = "OFF";
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "UNSUPPORTED";
        }
        return result;
    }

    //現在のBluetoothモードを取得
    private String getNowBluetoothMode(){
        String showText = "";
        // getDefaultAdapter returns null on a device without Bluetooth, and this helper calls
        // isEnabled without checking for that.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(bluetoothAdapter.isEnabled()){
            showText = getString(R.string.info11);
        } else {
            showText = getString(R.string.info10);
        }
        return showText;
    }




    /**
     * The parameter is split on double quotes. The first field is the mode ("0" to "3"); for "3",
     * the second field is shown after fts13. Example: the text 3"net"pw splits into three fields,
     * so fts14 is followed by seven asterisks, and the third field's text is never shown.
     */
    private void createWifiLay(String param){
        wifiLay.setVisibility(View.VISIBLE);
        // For modes "2" and "3" the text is assigned instead of appended, which gives the same
        // result because showText is still empty at that point.
        String[] paramArray = param.split("\"");
        String showText = "";
        if(("0").equals(paramArray[0])){
            showText = showText + getString(R.string.fts2);
        } else if(("1").equals(paramArray[0])){
            showText = showText + getString(R.string.fts3);
        } else if(("2").equals(paramArray[0])){
            showText = getString(R.string.fts4) + " " + getNowWifiMode();
        } else if(("3").equals(paramArray[0])){
            showText = getString(R.string.fts13) + paramArray[1];
            if(paramArray.length == 3){
                showText = showText + "\n" + getString(R.string.fts14)  + "*******";
            }
        }

        wifiParamTv.setText(showText);
    }

    /**
     * Takes "0", "1" or "2" like the Wi-Fi and tethering panels; any other value leaves the panel
     * visible with empty text.
     */
    private void createAirplainLay(String param){
        airplainLay.setVisibility(View.VISIBLE);
        String showText = "";
        if(("0").equals(param)){
            showText = showText + getString(R.string.fts2);
        } else if(("1").equals(param)){
            showText = showText + getString(R.string.fts3);
        } else if(("2").equals(param)){
            showText = getString(R.string.fts4) + " " + getNowAirplainMode();
        }
        apParamTv.setText(showText);
    }

    private void createtetheringLay(String param){
        tetheringLay.setVisibility(View.VISIBLE);
        String showText = "";
        if(("0").equals(param)){
            showText = showText + getString(R.string.fts2);
        } else if(("1").equals(param)){
            showText = showText + getString(R.string.fts3);
        } else if(("2").equals(param)){
            showText = getString(R.string.fts4) + " " + getNowTetheringMode();
        }
        tethParamTv.setText(showText);
    }


    private void createTimerLay(String param){
        timerLay.setVisibility(View.VISIBLE);
        // The raw parameter goes unchanged to Util.secondsToConvertTime2, which produces the
        // displayed text.
        String timerText = Util.secondsToConvertTime2(this, param);
        timerParamTv.setText(timerText);
    }

    private void createBluetoothLay(String paramEx){
        String param = paramEx.trim();
        bluetoothLay.setVisibility(View.VISIBLE);
        String showText = "";
        if(("0").equals(param)){
            showText = showText + getString(R.string.fts2);
        } else if(("1").equals(param)){
            showText = showText + getString(R.string.fts3);
        } else if(("2").equals(param)){
            showText = getString(R.string.fts4) + " " + getNowBluetoothMode();
        }
        bluetoothParamTv.setText(showText);
    }

    /**
     * The download views are looked up only here, so wpDlBt and the related fields stay null
     * unless a wallpaper action was previewed. The click listener captures the tag parameter, so
     * every press downloads from the same address.
     */
    private void createWallpaperLay(final String param){
        wpLay.setVisibility(View.VISIBLE);
        wpSumbIv = (ImageView)findViewById(R.id.wp_sumb_iv);
        wpDownLoadLay = (LinearLayout)findViewById(R.id.download_lay);
        wpSumbLay = (LinearLayout)findViewById(R.id.wp_sumb_lay);
        downLoadTv = (TextView)findViewById(R.id.download_tv);
        downLoadPbar = (ProgressBar)findViewById(R.id.download_pbar);
        wpDlTv = (TextView)findViewById(R.id.wp_dl_tv);
        wpDlBt = (Button)findViewById(R.id.wp_dl_bt);
        wpDlBt.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                wpDownLoad(param);
            }
        });

    }

    /**
     * When Util.networkCheck fails, toast t227 is shown and the button stays visible for another
     * try. Otherwise the button is hidden and a new DownLoadTask fetches the parameter as a URL.
     */
    private void wpDownLoad(String param){
        if(!Util.networkCheck(this)){
            showToast(getString(R.string.t227));
            return;
        }

        // Hiding the button while the task runs keeps a second download from starting over the
        // first one's UI.
        wpDlBt.setVisibility(View.GONE);
        wpDlTv.setVisibility(View.GONE);
        wpDownLoadLay.setVisibility(View.VISIBLE);
        wpTask = new DownLoadTask(this);
        wpTask.execute(new String[]{param});
    }

    private void createRingtoneLay(final String param){
        // Starts rtPath empty so that downLoadCheck blocks applying the actions until
        // DownLoadRtTask assigns a saved path.
        rtPath = "";
        ringtoneExist = true;
        rtLay.setVisibility(View.VISIBLE);
        rtDownLoadLay = (LinearLayout)findViewById(R.id.download_rt_lay);
        rtPlayLay = (LinearLayout)findViewById(R.id.rt_play_lay);
        downLoadRtTv = (TextView)findViewById(R.id.download_rt_tv);
        downLoadRtPbar = (ProgressBar)findViewById(R.id.download_rt_pbar);
        rtDlTv = (TextView)findViewById(R.id.rt_dl_tv);
        rtDlBt = (Button)findViewById(R.id.rt_dl_bt);
        rtDlBt.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                rtDownLoad(param);
            }
        });

        rtPlayBt = (Button)findViewById(R.id.rt_play_bt);
        rtPlayBt.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                playRingtone(rtPath);
            }
        });

        rtStopBt = (Button)findViewById(R.id.rt_stop_bt);
        rtStopBt.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                ringtoneStop();
            }
        });


    }

    private void rtDownLoad(String param){
        if(!Util.networkCheck(this)){
            showToast(getString(R.string.t227));
            return;
        }

        rtDlBt.setVisibility(View.GONE);
        rtDlTv.setVisibility(View.GONE);
        rtDownLoadLay.setVisibility(View.VISIBLE);
        rtTask = new DownLoadRtTask(this);
        rtTask.execute(new String[]{param});
    }


    /**
     * Runs on the DownLoadRtTask background thread. The header must equal one of the four types
     * exactly, so a value with parameters such as "audio/mpeg; charset=x" is rejected, and a
     * missing header gives false.
     */
    private boolean checkRingtoneMime(){
        boolean result = false;
        if(rtContentType == null)return false;
        String[] audiofile = {
                "audio/mp3",
                "audio/mpeg",
                "audio/wav",
                "audio/x-wav"
        };
        for(int i=0;i<audiofile.length;i++){
            // The match is case-sensitive because equals is used, so "Audio/MPEG" also fails.
            if(rtContentType.equals(audiofile[i])){
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Plays the downloaded file as a preview. A press while it is playing is ignored; any other
     * press releases the old player and prepares a new one. Any failure, including an empty path
     * before a download, shows toast tag_info11.
     */
    private void playRingtone(String path){
        if(this.ringtoneMedia != null){
            if(this.ringtoneMedia.isPlaying()){
                return;
            }
            this.ringtoneMedia.release();
        }
        this.ringtoneMedia = new MediaPlayer();
        try{
            ringtoneMedia.setDataSource(path);
            ringtoneMedia.setOnPreparedListener(new OnPreparedListener(){
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    rtPlayBt.setVisibility(View.GONE);
                    rtStopBt.setVisibility(View.VISIBLE);
                    mediaPlayer.start();
                }
            });
            ringtoneMedia.setOnCompletionListener(new OnCompletionListener(){
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    ringtoneStop();
                }
            });
            ringtoneMedia.prepare();
        } catch(Exception e){
            e.printStackTrace();
            showToast(getString(R.string.tag_info11));
        }
    }

    private void ringtoneStop(){
        if(this.ringtoneMedia != null){
            // The player is stopped and released only while playing. After natural completion it
            // is kept until the next play releases it, and just the buttons are reset.
            if(this.ringtoneMedia.isPlaying()){
                this.ringtoneMedia.stop();
                this.ringtoneMedia.release();
                this.ringtoneMedia = null;
            }
        }
        rtPlayBt.setVisibility(View.VISIBLE);
        rtStopBt.setVisibility(View.GONE);
    }

    /**
     * Looks up the MediaStore audio row whose DATA column equals rtPath, which
     * DownLoadRtTask.onPostExecute inserted, builds a content URI from its _ID and sets it as the
     * default ringtone. A null cursor shows toast tag_info28 and leaves the ringtone unchanged.
     */
    private void registRingtone(){

        ContentResolver cr = getContentResolver();
        String []projection = new String[] {
                MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA
        };
        String where = MediaStore.Audio.Media.DATA + " = ? ";
        // The path is passed as a selection argument, so characters in the file name are not read
        // as SQL.
        Cursor c = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, where, new String[] { rtPath }, null);
        if (c == null) {
            showToast(getString(R.string.tag_info28));
            return;
        }
        c.moveToFirst();

        // The URI is the external audio base path plus the row ID, for example ID 42 gives
        // .../audio/media/42.
        String uriStr = "content://media/external/audio/media/" + c.getString(c.getColumnIndex(MediaStore.Audio.Media._ID));
        c.close();

        new RingtoneManager(this).setType(RingtoneManager.TYPE_RINGTONE);
        // The static setActualDefaultRingtoneUri call is the step that changes the system
        // ringtone; the RingtoneManager instance on the line before is not kept.
        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, Uri.parse(uriStr));
        showToast(getString(R.string.tag_info27));

        return;
    }

    /**
     * Logs the ID and path of every row and closes the cursor in both branches, so the caller must
     * not use it afterwards.
     */
    private void getAudioInfoFromCursor(Cursor cursor) {
        if (!cursor.moveToFirst()) {
            cursor.close();
            return;
        }
        int idIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);    //ID
        int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);  //パス

        do {
            // ID
            Log.d("mediaSample01", "id = " + cursor.getString(idIndex));
            Log.d("mediaSample01", "path = " + cursor.getString(dataIndex));
        } while (cursor.moveToNext());
        cursor.close();
        return;
    }

    private void createTtsLay(String param){
        ttsLay.setVisibility(View.VISIBLE);
        String showText = Util.kaigyoConverter2(param);
        ttsParamTv.setText(showText);
    }

    /**
     * applySettings is true when the settings are applied, and false for close or when no preview was
     * shown.
     */
    private void createActionList(boolean applySettings){
        // The lists are rebuilt on every call, so pressing close and then settings does not
        // duplicate entries.
        intentList = new ArrayList<PatternForm>();
        threadDataList = new ArrayList<HashMap<String ,String>>();
        settingsResultList.clear();
        HashMap<String,String> map;
        // Ids 2, 3, 7, 13, 14 and 28 are settings and go into threadDataList with their trimmed
        // parameter; every other id, including 1, 10 and 12, goes into intentList. Example: [2,
        // 10, 27] with applySettings true starts one task and leaves intentList as [10, 27] for
        // callback.
        for(PatternForm pf : actionList){

            switch (pf.getPatternDetailId()) {
                case 2:
                    //add action list
                    map = new HashMap<String,String>();
                    map.put("func_id", Integer.toString(2));
                    map.put("func_param", pf.getPatternDetailTag().trim());
                    threadDataList.add(map);
                    break;
                case 3:
                    //add action list
                    map = new HashMap<String,String>();
                    map.put("func_id", Integer.toString(3));
                    map.put("func_param", pf.getPatternDetailTag().trim());
                    threadDataList.add(map);
                    break;
                case 7:
                    //add action list
                    map = new HashMap<String,String>();
                    map.put("func_id", Integer.toString(7));
                    map.put("func_param", pf.getPatternDetailTag().trim());
                    threadDataList.add(map);
                    break;
                case 28:
                    //add action list
                    map = new HashMap<String,String>();
                    map.put("func_id", Integer.toString(28));
                    map.put("func_param", pf.getPatternDetailTag().trim());
                    threadDataList.add(map);
                    break;
                case 13:
                    //add action list
                    map = new HashMap<String,String>();
                    map.put("func_id", Integer.toString(13));
                    map.put("func_param", pf.getPatternDetailTag().trim());
                    threadDataList.add(map);
                    break;
                case 14:
                    //add action list
                    map = new HashMap<String,String>();
                    map.put("func_id", Integer.toString(14));
                    map.put("func_param", pf.getPatternDetailTag().trim());
                    threadDataList.add(map);
                    break;

                default:
                    intentList.add(pf);
                    break;
            }
        }
        // With applySettings false no settings task runs. When the first non-settings action is a wallpaper
        // (10) or ringtone (12) one, the screen just closes, because nothing has been downloaded
        // for it.
        if(applySettings == false && intentList.size() !=0){
            PatternForm firstAction = intentList.get(0);
            if(firstAction.getPatternDetailId() == 10 || firstAction.getPatternDetailId() == 12){
                finish();
            } else {
                runIntentActions();
            }
            return;
        }
        if(applySettings){

            // One BrabevoActionTask per setting. Their results arrive through callback, which
            // runs the runIntentActions-or-finish step once all have reported.
            for(int i=0;i<threadDataList.size();i++){
                map = threadDataList.get(i);
                BrabevoActionTask ta = new BrabevoActionTask(this,this);
                ta.execute(new String[] {map.get("func_id"),map.get("func_param")});
            }
            // With no settings no callback will arrive, so the code falls through and runs the
            // intent actions or finishes directly.
            if(threadDataList.size() != 0) return;

        }
        // Also reached when applySettings is false and intentList is empty, which simply closes
        // the screen.
        if(intentList.size() != 0){
            runIntentActions();
        } else {
            finish();
        }
    }

    /**
     * Runs once per settings task. A zero error code keeps the task's own result; any other code
     * records a failed result with text tag_info11, so the count still goes up. Only the six
     * settings ids are recorded; any other id adds nothing.
     */
    @Override
    public void callback(int errorCode, int id, BrabevoActionResult result) {
        switch(id){
        case 2:
            if(errorCode == 0){
                settingsResultList.add(result);
            } else{
                BrabevoActionResult r = new BrabevoActionResult();
                r.setId(2);
                r.setActionResult(false);
                r.setResultText(getString(R.string.tag_info11));
                settingsResultList.add(r);
            }
            break;
        case 3:
            if(errorCode == 0){
                settingsResultList.add(result);
            } else{
                BrabevoActionResult r = new BrabevoActionResult();
                r.setId(3);
                r.setActionResult(false);
                r.setResultText(getString(R.string.tag_info11));
                settingsResultList.add(r);
            }
            break;
        case 7:
            if(errorCode == 0){
                settingsResultList.add(result);
            } else{
                BrabevoActionResult r = new BrabevoActionResult();
                r.setId(7);
                r.setActionResult(false);
                r.setResultText(getString(R.string.tag_info11));
                settingsResultList.add(r);
            }
            break;
        case 28:
            if(errorCode == 0){
                settingsResultList.add(result);
            } else{
                BrabevoActionResult r = new BrabevoActionResult();
                r.setId(28);
                r.setActionResult(false);
                r.setResultText(getString(R.string.tag_info11));
                settingsResultList.add(r);
            }
            break;
        case 13:
            if(errorCode == 0){
                settingsResultList.add(result);
            } else{
                BrabevoActionResult r = new BrabevoActionResult();
                r.setId(13);
                r.setActionResult(false);
                r.setResultText(getString(R.string.tag_info11));
                settingsResultList.add(r);
            }
            break;
        case 14:
            if(errorCode == 0){
                settingsResultList.add(result);
            } else{
                BrabevoActionResult r = new BrabevoActionResult();
                r.setId(14);
                r.setActionResult(false);
                r.setResultText(getString(R.string.tag_info11));
                settingsResultList.add(r);
            }
            break;
        }

        // Every settings task calls back exactly once, with a failure turned into a result above,
        // so equal counts means all tasks have reported. createActionList clears
        // settingsResultList before the tasks start.
        if(settingsResultList.size() == threadDataList.size()){
            // Builds the message only from failed results, one err string per id in arrival order.
            // Id 14 has no case here, so a failed timer adds no text, and if it is the only
            // failure CompleteActivity is still shown.
            resultText = "";
            for(int i=0;i<settingsResultList.size();i++){
                BrabevoActionResult rs = settingsResultList.get(i);
                if(rs.isActionResult() == false){
                    switch(rs.getId()){
                    case 2:
                        setResultText(getString(R.string.err17));
                        break;
                    case 3:
                        setResultText(getString(R.string.err18));
                        break;
                    case 7:
                        setResultText(getString(R.string.err19));
                        break;
                    case 13:
                        setResultText(getString(R.string.err20));
                        break;
                    case 28:
                        setResultText(getString(R.string.err21));
                        break;
                    }
                }
            }
        // Shows either a toast listing the failures or CompleteActivity, then in both cases
        // continues with the intent actions or finishes.
        if(resultText.equals("") == false){
            showToast(resultText);
        } else {
            startActivity(new Intent(this,CompleteActivity.class));
        }
        if(intentList.size() != 0){
            runIntentActions();
        } else {
            finish();
        }
        }
    }

    /**
     * Launches every non-settings action in list order. Text (id 1) was already shown by
     * createActionLayout.
     */
    private void runIntentActions(){

        // Each launcher receives its trimmed tag parameter, except wallpaper (10) and ringtone
        // (12), which use the downloaded paths. Ids without a case, such as 1, are skipped.
        boolean wpResult = true;
        boolean rtResult = true;
        for(PatternForm pf : intentList){
            switch (pf.getPatternDetailId()) {
                case 4:
                    twitterUserPage(pf.getPatternDetailTag().trim());
                    break;
                case 5:
                    calenderSetting(pf.getPatternDetailTag().trim());
                    break;
                case 6:
                    sendSms(pf.getPatternDetailTag().trim());
                    break;
                case 8:
                    preCall(pf.getPatternDetailTag().trim());
                    break;
                case 10:
                    // If several wallpaper or ringtone actions are present, only the last one's
                    // result decides whether the screen closes.
                    wpResult = wpSet(wpPath);
                    break;
                case 11:
                    setAlarm(pf.getPatternDetailTag().trim());
                    break;
                case 12:
                    rtResult = rtSet(rtPath);
                    break;
                case 15:
                    callMailer(pf.getPatternDetailTag().trim());
                    break;
                case 16:
                    fbPage(pf.getPatternDetailTag().trim());
                    break;
                case 22:
                    callAppSet(pf.getPatternDetailTag().trim());
                    break;
                case 25:
                    youtubePage(pf.getPatternDetailTag().trim());
                    break;
                case 27:
                    brows(pf.getPatternDetailTag().trim());
                    break;
                case 24:
                    speachText(pf.getPatternDetailTag().trim());
                    break;
                case 29:
                    map(pf.getPatternDetailTag().trim());
                    break;
            }
        }
        // The screen stays open when a wallpaper or ringtone step failed, keeping its panel so the
        // user can download and apply again. Example: [10] without a finished download shows toast
        // t319 and does not finish.
        if(wpResult && rtResult){
            finish();
        }
    }

    /**
     * Ignores null and empty messages and puts a newline only between entries. Example: err17 then
     * err19 gives the two texts joined by "\n". The return value is only the argument and no
     * caller uses it.
     */
    private String setResultText(String result){
        if(result == null)return result;
        if(result.equals(""))return result;
        if(resultText.equals("")){
            resultText = resultText + result;
        } else{
            resultText = resultText + "\n" + result;
        }
        return result;
    }

    private void callMailer(String param){
        new BrabevoAction(this).callMailer(param);
    }

    /**
     * Needs a completed download; otherwise it shows toast t319 and returns false so
     * runIntentActions keeps the screen open.
     */
    private boolean wpSet(String param){
        if(wpDownLoadResult == false){
            Toast.makeText(this, getString(R.string.t319), Toast.LENGTH_SHORT).show();
            return false;
        }
        new BrabevoAction(this).setWallPaperDirect(param);
        return true;
    }

    /**
     * The preview is stopped before registering, so a playing preview player is released before
     * the file becomes the ringtone.
     */
    private boolean rtSet(String param){
        if(rtDownLoadResult == false){
            Toast.makeText(this, getString(R.string.t321), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            // Only reached when the whole file was written, so registRingtone finds the MediaStore
            // row that onPostExecute inserted for rtPath.
            ringtoneStop();
            registRingtone();
        }
        return true;
    }

    private void callAppSet(String param){
        new BrabevoAction(this).callApp(param);
    }

    //初期化
    private void createTTS(){
        // Shuts down any earlier engine before creating a new one. The new engine reports through
        // onInit on this activity.
        if(!("").equals(ttsStr)){
            if(tts!=null){
                tts.shutdown();
                tts = null;
            }
            this.tts = new TextToSpeech(this,this);
        }
    }
    //最後に確定
    private void finalAction(){
        if(!("").equals(ttsStr)){
            createTTS();
        }
    }

    /**
     * The text is spoken by SpeechTextActivity, which receives it under SPEACH_TEXT; this
     * activity's own tts is not involved.
     */
    private void speachText(String param){
        Intent intent = new Intent(this,SpeechTextActivity.class);
        intent.putExtra("SPEACH_TEXT",param);
        startActivity(intent);
    }

    private void setAlarm(String param){
        new BrabevoAction(this).setAlarmApp(param);
    }


    private void map(String param){
        new BrabevoAction(this).goMap(param);
    }

    private void brows(String param){
        new BrabevoAction(this).goBrowser(param);
    }

    private void showText(String param){
        Intent intent = new Intent(this,ShowTextActivity.class);
        intent.putExtra("SHOW_TEXT",param);
        startActivity(intent);
    }

    private void twitterUserPage(String param){
        new BrabevoAction(this).goTwitter(param);
    }

    private void fbPage(String param){
        new BrabevoAction(this).goFaceBook(param);
    }

    private void youtubePage(String param){
        new BrabevoAction(this).goYoutube(param);
    }

    private void calenderSetting(String param){
        new BrabevoAction(this).calenderSetting(param);
    }

    private void wallpaperSetting(String param){
      new BrabevoAction(this).setWallPaper(param);
    }

    private void sendSms(String param){
        new BrabevoAction(this).callSms(param);
    }

    private void preCall(String param){
        // The number is passed under PHONE_NUMBER to CallConfirmActivity instead of being dialed
        // here.
        Intent intent = new Intent(this,CallConfirmActivity.class);
        intent.putExtra("PHONE_NUMBER",param);
        startActivity(intent);
    }

    /*
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v) {
        // Close runs only the non-settings actions without applying settings. The settings button
        // applies everything, but only after downLoadCheck passes.
        switch(v.getId()){
            case R.id.fts_close_bt:
                createActionList(false);
                break;
            case R.id.fts_settei_bt:
                // A failed check keeps the screen open with its toast, so the button can be
                // pressed again after downloading.
                if(downLoadCheck()){
                    createActionList(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only a previewed ringtone can block here. A wallpaper that was never downloaded passes this
     * check and is caught later by wpSet. Example: a ringtone panel with rtPath still "" shows
     * toast t321 and returns false.
     */
    private boolean downLoadCheck(){
        boolean requestResult = true;
        if(ringtoneExist){
            if(rtPath.equals("")){
                requestResult = false;
                showToast(getString(R.string.t321));
            }
        }
        return requestResult;
    }

    private void findViews(){
        // The views for text, volume, Wi-Fi, airplane, tethering, timer, TTS and Bluetooth are
        // looked up once here; the download views are looked up later by the two panel builders.
        lay = (LinearLayout)findViewById(R.id.lay);

        textLay = (LinearLayout)findViewById(R.id.text_lay);
        textParamTv = (TextView)findViewById(R.id.info_text_body_tv);

        volumeLay = (LinearLayout)findViewById(R.id.volume_lay);
        volumeParamTv = (TextView)findViewById(R.id.info_vol_body_tv);

        wpLay = (LinearLayout)findViewById(R.id.info_wp_lay);
        rtLay = (LinearLayout)findViewById(R.id.info_rt_lay);

        wifiLay = (LinearLayout)findViewById(R.id.wifi_lay);
        wifiParamTv = (TextView)findViewById(R.id.info_wifi_body_tv);

        airplainLay = (LinearLayout)findViewById(R.id.airplain_lay);
        apParamTv = (TextView)findViewById(R.id.info_ap_body_tv);

        tetheringLay = (LinearLayout)findViewById(R.id.tethering_lay);
        tethParamTv = (TextView)findViewById(R.id.info_teth_body_tv);

        timerLay = (LinearLayout)findViewById(R.id.timer_lay);
        timerParamTv = (TextView)findViewById(R.id.info_timer_body_tv);

        ttsLay = (LinearLayout)findViewById(R.id.tts_lay);
        ttsParamTv = (TextView)findViewById(R.id.info_tts_body_tv);

        bluetoothLay = (LinearLayout)findViewById(R.id.bluetooth_lay);
        bluetoothParamTv = (TextView)findViewById(R.id.info_bluetooth_body_tv);

        findViewById(R.id.fts_close_bt).setOnClickListener(this);
        findViewById(R.id.fts_settei_bt).setOnClickListener(this);
        // The beep player is created here and released in onDestroy.
        mp = MediaPlayer.create(this, R.raw.beep);
        this.tagMessageEncDec = new TagMessageDecEnc();
}

/**
 * Leaving through Home or a similar action clears TempData.readData, stops BrabevoMedia and closes
 * the screen, so a later return does not show this tag again.
 */
@Override
public void onUserLeaveHint() {
    TempData.readData = "";
    BrabevoMedia.stopMedia();
    finish();
}



    @Override
    public void onPause() {
        // Foreground dispatch is turned off only when the activity is finishing; a plain pause
        // leaves it registered.
        if (isFinishing()) {
            mAdapter.disableForegroundDispatch(this);
        }
        super.onPause();

    }



    /* (非 Javadoc)
     * @see android.speech.tts.TextToSpeech.OnInitListener#onInit(int)
     */
    public void onInit(int status) {
        // On success the engine uses US English at pitch 1.2. It speaks ttsStr and opens
        // CompleteActivity only when settingResult is true; the progress listener methods do
        // nothing.
        if (status == TextToSpeech.SUCCESS) {
            // TextToSpeechのパラメータを設定する。
            // 言語を設定する。
            tts.setLanguage(Locale.US);
            // ピッチを設定する。
            // 1より大きい値を指定すると声が高くなり、
            // 1より小さい値を指定すると声が低くなる。
            tts.setPitch ((float) 1.2);
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String s) {
                }

                @Override
                public void onDone(String s) {
                }

                @Override
                public void onError(String s) {
                }
        });
            // QUEUE_FLUSH drops anything already queued, so only ttsStr is spoken.
            if(settingResult){
                tts.speak(ttsStr, TextToSpeech.QUEUE_FLUSH, null);
                startActivity(new Intent(this,CompleteActivity.class));
                finish();
            }

        } else {
            System.out.println("status:TextToSpeechの初期化に失敗しました");
        }

    }


    /*
     * (非 Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Shuts down the TTS engine and releases the beep player, then clears TempData.readData so
        // the next screen does not see this read.
        super.onDestroy();

        //解放処理
        if(tts!=null){
            tts.shutdown();
        }
        if(mp != null){
            mp.release();
        }
        TempData.readData = "";
    }


    /**
     * Opens a new writable database on each call. loadTagActions pairs each open with closeDb.
     */
    public void openDb(){
        db = new DataBaseHelper(this).getWritableDatabase();
        dao = new Dao(db);
    }
    /**
     * Setting db to null makes a second close do nothing.
     */
    public void closeDb(){
        if (db != null) {
            db.close();
            db = null;
        }
    }

    @Override
    protected void onResume() {
        // Registered again on every resume; onStop unregisters the sensor, and onSensorChanged
        // also unregisters it once the gesture fires.
        super.onResume();
        // Tags read while this screen is in front are dispatched through mPendingIntent instead of
        // starting a new instance of this activity.
        mAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);
        startSensor();
    }

    /**
     * Listens to the first accelerometer only; on a device without one the face-down gesture never
     * fires and only the buttons apply.
     */
    private void startSensor(){
        //加速度センサーの一覧を取得します。
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);

        // SENSOR_DELAY_UI sets how often readings arrive, and so how long the ten face-down
        // readings take.
        if (sensors.size() > 0) {

            Sensor s = sensors.get(0);
            //TYPE_ACCELEROMETERを指定しているので加速度センサーを取得します。
            sensorManager.registerListener(this, s, SensorManager.SENSOR_DELAY_UI);

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        sensorManager.unregisterListener(this);
        // The sensor is released before finishing so that no reading arrives after the screen has
        // gone.
        finish();
    }

    private void showToast(String str){
        Toast.makeText(this, str, Toast.LENGTH_LONG).show();
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Count of consecutive face-down readings. Any reading that is not face down resets it; firing
     * does not.
     */
    private int zCount = 0;
    /**
     * Ignores non-accelerometer events. When zCheck fires, the listener is removed first so the
     * readings that follow do not apply the actions again while the tasks run.
     */
    public void onSensorChanged(SensorEvent event) {
        if(event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) return;
        boolean result = zCheck(event);
        if(result){
            // Unregistering here also means a pending ringtone download stops the gesture until
            // startSensor re-registers it below.
            sensorManager.unregisterListener(this);
            //振動準備
            Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
            long[] pattern = {100, 100};
            vibrator.vibrate(pattern, -1);

            // When downLoadCheck fails the listener is restored. zCount is still at least ten
            // then, so the next face-down reading fires again straight away.
            if(downLoadCheck()){
                createActionList(true);
            } else {
                startSensor();
            }
        }
    }

    // 端末が裏向きの状態が10回続いたらtrue
    private boolean zCheck(SensorEvent event){
        // A z value below -5 m/s² means gravity points mostly out of the screen, so the device is
        // face down. Example: ten readings near -9.7 raise zCount to 10 and return true on the
        // tenth, and one reading of -3 in between starts the count again from 0.
        System.out.println(event.values[2]);
        System.out.println(zCount);
        if(event.values[2]<-5 ){
            zCount++;
        } else {
            zCount = 0;
        }
        if(zCount<10){
            return false;
        } else {
            return true;
        }

    }


    /**
     * Downloads params[0] into Define.SD_PATH_WALLPAPER under a free file name, reporting percent
     * progress. onPostExecute then registers the image in MediaStore and shows a thumbnail, or
     * restores the download button. The constructor creates the folder on the calling thread
     * before the task starts.
     */
    public class DownLoadTask extends AsyncTask<String, Integer, Long> implements DialogInterface.OnCancelListener{
        Bitmap bm = null;
        Context context;
        public DownLoadTask(Context context){
            this.context = context;
            // The folder must exist before fileExistCheck and FileOutputStream use it in the
            // background.
            dirCheck();
        }

        private void dirCheck(){
            File wpDir = new File(Define.SD_PATH_WALLPAPER);
            if(!wpDir.exists()){
                wpDir.mkdirs();
            }
        }

        protected void onPreExecute(){
            // Clears the flag on the UI thread before the background work starts, so a stale
            // success from an earlier download is not reused.
            wpDownLoadResult = false;
            downLoadPbar.setProgress(0);
        }

        @Override
        protected Long doInBackground(String... params) {
            try {
            // HTTP で接続
                URL url = new URL(params[0]);
                // This first connection only supplies the length and type headers.
                URLConnection conn = url.openConnection();
                conn.connect();
                // getContentLength returns -1 when the server sends no length, and the progress
                // value is then negative.
                int downloadFileSize = conn.getContentLength();
                wpContentType = conn.getHeaderField("Content-Type");
                // The file name is everything after the last '/' in the URL, for example
                // .../img/b.jpg gives b.jpg; a query string would stay part of the name.
                String fileName = params[0].substring(params[0].lastIndexOf("/") + 1, params[0].length() );
                // A null path, returned when reserving a numbered file fails, makes the
                // FileOutputStream constructor throw, which ends in the catch as a failed
                // download.
                wpPath = fileExistCheck(fileName);

                // openStream opens a second connection, which is the one that delivers the body.
                InputStream in = new BufferedInputStream(url.openStream());
                OutputStream out = new FileOutputStream(wpPath);
                byte[] buf = new byte[1024];
                int len;
                long total = 0;
                while ((len = in.read(buf)) != -1) {
                    total += len;
                    // The total is a long, so total * 100 cannot overflow for large files.
                    // Example: 524288 bytes report 0 after the first 1024 bytes and 100 after the
                    // last chunk.
                    publishProgress((int)(total * 100 / downloadFileSize));
                    out.write(buf, 0, len);
                }
                out.flush();

                out.close();
                in.close();
                // The flag is set only after both streams are closed, so an exception in the
                // middle of the copy leaves it false.
                wpDownLoadResult = true;

            } catch ( Exception e ) {
                // Any failure, including a network error or a bad URL, ends here, and
                // onPostExecute shows the retry button.
                bm = null;
            }
            return 0L;
        }

        /**
         * Returns the original name when it is free, without creating the file. Otherwise it tries
         * name-1.ext up to name-999.ext and creates the first free one so that it stays reserved.
         * Example: b.jpg and b-1.jpg exist, so b-2.jpg is created.
         */
        private String fileExistCheck(String fileName){
            File file = new File(Define.SD_PATH_WALLPAPER + fileName);
            int blankNum = 1;
            String[] fileNameArray;
            // Only the first two dot-separated parts are used, so a.b.jpg becomes a-1.b.
            if(file.exists()){
                fileNameArray = fileName.split(Pattern.quote("."));
                while(true){
                    // After 999 taken names the loop ends and the original name is returned, so
                    // that existing file is written over.
                    if(blankNum >= 1000)break;
                    file = new File(Define.SD_PATH_WALLPAPER + fileNameArray[0] + "-" + Integer.toString(blankNum) + (fileNameArray.length > 1 ? "." + fileNameArray[1] : ""));
                    if(!file.exists()){
                        try {
                            file.createNewFile();
                            fileName = file.getName();
                            wpFileName = file.getName();
                        } catch (IOException e) {
                            return null;
                        }
                        break;
                    }
                    blankNum++;
                }
            }
            // Also reached after a numbered name was picked, since fileName was updated to it.
            wpFileName = fileName;
            return Define.SD_PATH_WALLPAPER + fileName;
        }

        /**
         * Runs on the UI thread, where it is safe to touch the progress bar.
         */
        protected void onProgressUpdate(Integer... progress) {
            downLoadPbar.setProgress( progress[0] );
        }

        protected void onCancelled(){
            wpDownLoadResult = false;
            bm = null;
        }

        /**
         * Runs on the UI thread after the background work ends. Success depends on
         * wpDownLoadResult and not on the returned value, which is always 0.
         */
        protected void onPostExecute ( Long result ) {
            if(wpDownLoadResult){
                showToast(getString(R.string.t229));
                // The MediaStore row records the path and the header MIME type; the 7 only sets
                // the initial capacity of the map.
                ContentValues values = new ContentValues(7);
                values.put(MediaStore.Images.Media.TITLE, wpFileName);
                values.put(MediaStore.Images.Media.DISPLAY_NAME, wpFileName);
                values.put("datetaken", System.currentTimeMillis());
                values.put(MediaStore.Images.Media.MIME_TYPE, wpContentType);
                values.put(MediaStore.Images.Media.DATA, wpPath);

                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                wpDownLoadLay.setVisibility(View.GONE);
                wpSumbLay.setVisibility(View.VISIBLE);
                // The thumbnail is decoded from the saved file at wpPath by Util.getResizeBitmap.
                wpSumbIv.setImageBitmap(Util.getResizeBitmap(TagFoundActivity.this, wpPath));
            }else{
                wpDownLoadLay.setVisibility(View.GONE);
                wpDlBt.setVisibility(View.VISIBLE);
                wpDlTv.setVisibility(View.VISIBLE);
                showToast(getString(R.string.t228));
            }
        }

        /**
         * cancel(true) interrupts the background thread, and onCancelled then runs in place of
         * onPostExecute.
         */
        public void onCancel(DialogInterface dialog) {
            bm = null;
            wpDownLoadResult = false;
            cancel(true);
        }
    }

    /**
     * Works like DownLoadTask, but saves into Util.getRingtoneSdPath() and rejects any response
     * whose Content-Type is not an accepted audio type before writing. onPostExecute inserts the
     * audio row that registRingtone later looks up by path.
     */
    public class DownLoadRtTask extends AsyncTask<String, Integer, Long> implements DialogInterface.OnCancelListener{
        Bitmap bm = null;
        Context context;
        public DownLoadRtTask(Context context){
            this.context = context;
            dirCheck();
        }

        private void dirCheck(){
            File rtDir = new File(Util.getRingtoneSdPath());
            if(!rtDir.exists()){
                rtDir.mkdirs();
            }
        }

        protected void onPreExecute(){
            // Clearing the flag up front means a rejected MIME type reaches onPostExecute as a
            // failure.
            rtDownLoadResult = false;
            downLoadRtPbar.setProgress(0);
        }

        @Override
        protected Long doInBackground(String... params) {
            try {
            // HTTP で接続
                URL url = new URL(params[0]);
                URLConnection conn = url.openConnection();
                conn.connect();
                int downloadFileSize = conn.getContentLength();
                // This header is written from the background thread and read by checkRingtoneMime
                // on the next line.
                rtContentType = conn.getHeaderField("Content-Type");
                // A rejected type returns before rtPath is assigned, so rtPath stays "" and
                // downLoadCheck keeps blocking.
                if(!checkRingtoneMime()){
                    return (long) 0;
                }
                String fileName = params[0].substring(params[0].lastIndexOf("/") + 1, params[0].length() );
                // rtPath is assigned before the copy, so a copy that fails later still leaves
                // downLoadCheck passing, and rtSet then stops the apply with toast t321.
                rtPath = fileExistCheck(fileName);

                InputStream in = new BufferedInputStream(url.openStream());
                OutputStream out = new FileOutputStream(rtPath);
                byte[] buf = new byte[1024];
                int len;
                long total = 0;
                while ((len = in.read(buf)) != -1) {
                    total += len;
                    publishProgress((int)(total * 100 / downloadFileSize));
                    out.write(buf, 0, len);
                }
                out.flush();

                out.close();
                in.close();
                // Only a complete write marks success, and only then does rtSet register the
                // ringtone.
                rtDownLoadResult = true;

            } catch ( Exception e ) {
                bm = null;
            }
            return 0L;
        }

        /**
         * Uses the same numbering rule as the wallpaper version, but under the ringtone folder,
         * for example tone.mp3 taken gives tone-1.mp3.
         */
        private String fileExistCheck(String fileName){
            File file = new File(Util.getRingtoneSdPath() + fileName);
            int blankNum = 1;
            String[] fileNameArray;
            if(file.exists()){
                fileNameArray = fileName.split(Pattern.quote("."));
                while(true){
                    if(blankNum >= 1000)break;
                    file = new File(Util.getRingtoneSdPath() + fileNameArray[0] + "-" + Integer.toString(blankNum) + (fileNameArray.length > 1 ? "." + fileNameArray[1] : ""));
                    if(!file.exists()){
                        try {
                            file.createNewFile();
                            fileName = file.getName();
                            rtFileName = file.getName();
                        } catch (IOException e) {
                            return null;
                        }
                        break;
                    }
                    blankNum++;
                }
            }
            rtFileName = fileName;
            return Util.getRingtoneSdPath() + fileName;
        }

        protected void onProgressUpdate(Integer... progress) {
            downLoadRtPbar.setProgress( progress[0] );
        }

        protected void onCancelled(){
            rtDownLoadResult = false;
        }

        /**
         * On success the play and stop controls replace the progress view. On failure the download
         * button comes back with toast t228.
         */
        protected void onPostExecute ( Long result ) {
            if(rtDownLoadResult){
                showToast(getString(R.string.t229));
                ContentValues values = new ContentValues(7);
                values.put(MediaStore.Audio.Media.TITLE, rtFileName);
                values.put(MediaStore.Audio.Media.DISPLAY_NAME, rtFileName);
                values.put("datetaken", System.currentTimeMillis());
                values.put(MediaStore.Audio.Media.MIME_TYPE, rtContentType);
                values.put(MediaStore.Audio.Media.DATA, rtPath);

                // The DATA column holds rtPath, which is exactly what registRingtone queries for.
                getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

                rtDownLoadLay.setVisibility(View.GONE);
                rtPlayLay.setVisibility(View.VISIBLE);
            }else{
                rtDownLoadLay.setVisibility(View.GONE);
                rtDlBt.setVisibility(View.VISIBLE);
                rtDlTv.setVisibility(View.VISIBLE);
                showToast(getString(R.string.t228));
            }
        }

        /**
         * cancel(true) makes onCancelled run instead of onPostExecute, so the panel is not
         * restored by onPostExecute.
         */
        public void onCancel(DialogInterface dialog) {
            rtDownLoadResult = false;
            cancel(true);
        }
    }

}
