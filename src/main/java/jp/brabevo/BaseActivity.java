package jp.brabevo;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import jp.brabevo.db.Dao;
import jp.brabevo.db.DataBaseHelper;
import jp.brabevo.db.HistoryForm;
import jp.brabevo.db.HistoryUtil;
import jp.brabevo.db.PatternForm;
import jp.brabevo.dl.AddressDialog;
import jp.brabevo.dl.AirplainDialog;
import jp.brabevo.dl.AlarmDialog;
import jp.brabevo.dl.AppsDialog;
import jp.brabevo.dl.BlueToothDialog;
import jp.brabevo.dl.BrowserDialog;
import jp.brabevo.dl.CalendarDialog;
import jp.brabevo.dl.CallDialog;
import jp.brabevo.dl.FacebookDialog;
import jp.brabevo.dl.FoursquareDialog;
import jp.brabevo.dl.LinkedINDialog;
import jp.brabevo.dl.MailerDialog;
import jp.brabevo.dl.MapDialog;
import jp.brabevo.dl.MapNaviDialog;
import jp.brabevo.dl.PhoneDirectoryDialog;
import jp.brabevo.dl.RingToneDialog;
import jp.brabevo.dl.SmsDialog;
import jp.brabevo.dl.TTSDialog;
import jp.brabevo.dl.TetheringDialog;
import jp.brabevo.dl.TextConfirmDialog;
import jp.brabevo.dl.TimerDialog;
import jp.brabevo.dl.TwitterDialog;
import jp.brabevo.dl.UriDialog;
import jp.brabevo.dl.VolumeDialog;
import jp.brabevo.dl.WallPaperDialog;
import jp.brabevo.dl.WifiDialog;
import jp.brabevo.dl.YoutubeDialog;
import jp.brabevo.maps.EventsDemoActivity;

/**
 * Implements LocationListener so getMyLocation can register this activity for updates, and
 * OnInitListener so the TextToSpeech engine created in onResume reports back to onInit. Its public
 * helpers and inner adapter classes read fields such as size, funcDataList and byteInfoTv, so
 * those must be set before the helpers that use them are called.
 */
public class BaseActivity extends FragmentActivity implements LocationListener,
		OnInitListener {

	/**
	 * Created once in onResume with this activity as its init listener. speechText uses it and
	 * onDestroy shuts it down; it stays null until the first onResume.
	 */
	public TextToSpeech	tts;
	/**
	 * Non-null only between an openDb call and the matching closeDb. Every database helper below
	 * opens the database, makes one or two Dao calls and closes it again, so no connection is held
	 * between user actions.
	 */
	public SQLiteDatabase db;
	/**
	 * Set to true by both buttons of writeTagConfirm just before TagWriteActivity is started.
	 */
	public boolean stopFlg	= false;
	/**
	 * Rebuilt by each openDb around the fresh database handle. After closeDb it still points at
	 * the closed handle, so it may only be used between the two calls.
	 */
	public Dao dao;

	// 連絡先・ギャラリー・位置情報の要求コード
	private final int PICK_CONTACT_FROM_CALL = 111;
	/**
	 * startActivityForResult and requestPermissions share these request codes, and
	 * onActivityResult and onRequestPermissionsResult branch on their exact values, so each code
	 * must stay distinct. After a permission grant, the same code is passed on to contactIntent,
	 * and that is how the picked contact later reaches the right dialog field.
	 */
	private final int PICK_CONTACT_FROM_SMS = 222;
	private final int PICK_GALLERY = 333;
	private final int PICK_CONTACT_FROM_MAIL = 444;
	private final int PICK_CONTACT_FROM_ADDRESS = 555;
	private final int PICK_MAP = 666;

	/**
	 * Null until prepareNfcDispatch runs, and also null when NfcAdapter.getDefaultAdapter finds no
	 * adapter; enableTagWriteMode and disableTagWriteMode skip their work in that case.
	 */
	NfcAdapter mNfcAdapter;
	/**
	 * Fired by the system when a tag is seen while this activity is in front. It targets the
	 * running class with FLAG_ACTIVITY_SINGLE_TOP, so the tag is delivered through onNewIntent
	 * instead of starting a new instance.
	 */
	PendingIntent mNfcPendingIntent;
	IntentFilter[] mWriteTagFilters;
	IntentFilter[] mNdefExchangeFilters;
	/**
	 * Pattern id of the tag being saved. saveTag assigns either the id being edited or a new one
	 * from getNewTagId, and getNewTag also refreshes it.
	 */
	public int tagId;
	/**
	 * Rows of the function list. checkBolls marks each row as set or unset from TempData.tempHm
	 * and recomputes its byte count, so this list must be assigned before checkBolls can fill in
	 * per-row data.
	 */
	public List<FunctionForm> funcDataList;
	/**
	 * Label that checkBolls writes the total and per-function byte counts into. checkBolls writes
	 * to it in both of its branches, so it must be set before any checkBolls call.
	 */
	public TextView byteInfoTv;
	/**
	 * Kept so that callBasicTagWriteActivity can return early while its previous confirmation is
	 * still on screen, which stops repeated taps from stacking confirmations.
	 */
	private AlertDialog confirmDialog;
	public boolean	presetFlg;
	/**
	 * saveTag takes its own editFlg argument. This field only records that a save has succeeded,
	 * and saveTag also keeps the saved id in editNo so a caller can pass it back as the id to
	 * update.
	 */
	public boolean	editFlg	= false;
	public int		editNo;

	/**
	 * Package currently chosen in the apps dialog. It is null after the delete icon is tapped, and
	 * an empty string after a basic-mode opening or a pattern-mode confirm.
	 * callBasicTagWriteActivity reads it for the AAR extra when the basic id is the app id, and
	 * AppsListTask compares it with each installed package to find the icon and label to show
	 * first.
	 */
	public String	packageName;
	/**
	 * Last package confirmed in pattern mode. createAppsDialog uses it to show that app's icon and
	 * label again the next time the dialog opens in pattern mode.
	 */
	public String selectedPackageName;
	/**
	 * Volume parameter string built by getVolParam. It is cleared at the start of
	 * createVolumeDialog, even when that call returns early because a dialog is already showing.
	 */
	private String			selectedVolParam	= "";
	private String			selectedVolTag		= "";
	/**
	 * Every create...Dialog method assigns this one reference and returns early while it is
	 * showing, so only one settings dialog is open at a time. Button handlers cast it back to the
	 * concrete dialog type their builder created.
	 */
	public Dialog	editDl;// タグ編集時ポップアップ用ダイアログ

	/**
	 * Guards that keep showGpsConfirmDialog and showSpSelectDialogPermitted from opening a second
	 * copy while one is showing.
	 */
	private AlertDialog		gpsCheckDlg;
	private AlertDialog		gpsSearchDlg;

	// 電話帳
	private int				mailSearchFieldId	= 0;
	/**
	 * Filled in onActivityResult from the picked contact. The number-select and change-number list
	 * dialogs look up the tapped index in this field rather than in the array they were built
	 * from, so the field must not be replaced while such a list is open.
	 */
	private String[]		_phoneNumbers;
	/**
	 * E-mail counterpart of _phoneNumbers. setAddress callers and the address dialog's mail change
	 * button read entries from it by tapped index.
	 */
	private String[]		_Addsesses;
	/**
	 * Receiver created by setBroadcast. It unregisters itself when the finish broadcast arrives,
	 * and onDestroy unregisters it when it is still set.
	 */
	private BroadcastReceiver mReceiver;
	/**
	 * Chooses which coordinate fields a location result fills. A value of 10 selects the
	 * navigation start fields and 20 the navigation destination fields; any other value, such as
	 * the 0 set by the map dialog, selects the plain latitude and longitude fields. getMyLocation
	 * and onResume both branch on it.
	 */
	private int				mapSearchState		= 0;
	/**
	 * Display rows for installed launcher apps. AppsListTask fills it once, in the same sorted
	 * order as appNameList, so one list position indexes both lists; later openings of the apps
	 * dialog reuse it.
	 */
	public List<AppsData>	listData			= new ArrayList<AppsData>();
	/**
	 * Used only with LocalBroadcastManager, so the finish message never leaves this app's process.
	 * setBroadcast listens for it and finishBroadcast sends it.
	 */
	private final String	FINISH_BROADCAST_ACTION	= "jp.brabevo.FINISH_BROADCAST_ACTION";

	/**
	 * Must run before onResume for foreground dispatch to be set up, because enableTagWriteMode
	 * acts only when mNfcAdapter is non-null. The only filter is ACTION_TAG_DISCOVERED, and no
	 * tech lists are passed when dispatch is enabled.
	 */
	public void prepareNfcDispatch() {

		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
		mNfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(
				this,
				getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		IntentFilter mIntentFilter = new IntentFilter(
				NfcAdapter.ACTION_TAG_DISCOVERED);
		mWriteTagFilters = new IntentFilter[] { mIntentFilter };
	}

	// ウィンドウサイズ取得
	public Point size;

	/**
	 * Stores the default display size in the size field. FuncGridAdapter and BasicGridAdapter read
	 * size.x in their constructors, so this must run before either adapter is built, or size is
	 * still null at that point.
	 */
	public void getWindowsSize() {

		Display display = ((WindowManager) this
				.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

		size = new Point();
		display.getSize(size);

	}

	/**
	 * Foreground dispatch may only be active while the activity is resumed, so it is switched off
	 * here and switched back on in onResume.
	 */
	@Override
	protected void onPause() {

		super.onPause();
		disableTagWriteMode();
	}

	private void enableTagWriteMode() {

		if (mNfcAdapter != null) {
			mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent,
					mWriteTagFilters, null);
		}
	}

	private void disableTagWriteMode() {

		if (mNfcAdapter != null) {
			mNfcAdapter.disableForegroundDispatch(this);
		}

	}

	/**
	 * Reads the saved view mode through Util.getPreferenceString and falls back to
	 * Define.VIEW_MODE_GRID when nothing has been stored yet.
	 */
	public String getViewMode() {

		return Util.getPreferenceString(BaseActivity.this,
				Define.VIEW_MODE, Define.VIEW_MODE_GRID);
	}

	/**
	 * Writes into the private "pref" preference file. commit is synchronous and returns only after
	 * the value is stored; getPreferenceInt reads the same file and returns its second argument
	 * when the key is absent.
	 */
	public void setPreferenceInt(String k, int b) {

		SharedPreferences sp = this.getSharedPreferences("pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt(k, b);
		ed.commit();
	}

	public int getPreferenceInt(String k, int bb) {

		SharedPreferences sp = this.getSharedPreferences("pref", Context.MODE_PRIVATE);
		return sp.getInt(k, bb);
	}

	/**
	 * DB接続
	 */
	public void openDb() {

		// Each call builds a new helper, opens a writable database and wraps it in a new Dao.
		// Callers in this class bracket a single operation with this and closeDb, so two such
		// operations must not overlap, or the inner closeDb would close the handle the outer one
		// is still using.
		DataBaseHelper helper = new DataBaseHelper(this);
		db = helper.getWritableDatabase();
		dao = new Dao(db);
	}

	/**
	 * DB接続切断
	 */
	public void closeDb() {

		// Nulling the field makes a second closeDb call do nothing.
		if (null != db) {
			db.close();
			db = null;
		}
	}

	/**
	 * タグ一覧取得
	 */
	public List<PatternForm> getPatternList() {

		List<PatternForm> list = new ArrayList<PatternForm>();
		// Like the other read helpers here, this opens the database, runs one Dao query and closes
		// it before returning. The empty list created above is always replaced by the Dao result.
		openDb();
		list = dao.selectPatternList();
		closeDb();
		return list;
	}

	/**
	 * タグ詳細一覧取得
	 */
	public List<PatternForm> getPatternDetailList(int patternId) {

		List<PatternForm> listDetail = new ArrayList<PatternForm>();
		openDb();
		listDetail = dao.selectPatternDetailList(patternId);
		closeDb();

		return listDetail;
	}

	/**
	 * プリセット詳細一覧取得
	 */
	public List<PatternForm> getPatternDetailListPs(int presetId) {

		List<PatternForm> listDetail = new ArrayList<PatternForm>();
		openDb();
		listDetail = dao.selectPatternDetailListPs(presetId);
		closeDb();

		return listDetail;
	}

	/**
	 * Opens the given text as a URI with ACTION_VIEW; startActivity throws
	 * ActivityNotFoundException when no installed app handles it.
	 */
	public void callBrowser(String url) {
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}

	/**
	 * 新パターンID取得
	 */
	public int getNewTagId() {

		// Asks the Dao for the next pattern id; saveTag uses this for a new tag before inserting
		// its header row.
		openDb();
		int patternId = dao.selectNewTagId();
		closeDb();
		return patternId;
	}

	/**
	 * 音設定詳細設定画面文字列生成
	 *
	 * @return 設定パラメータ
	 */
	private String getVolParam() {

		// Builds the volume parameter from the dialog's controls as hyphen-separated parts. With
		// the manner checkbox on, the result is "0" plus "-0", "-1" or "-2" for the on, off or
		// toggle radio, followed directly by getVibeState(), with no volume part. Otherwise it
		// starts with "1": the all radio adds "-0-" and the all-volume seek bar, and the remaining
		// case adds "-1" and then four fields for alarm, media, ring and call, each being its seek
		// bar value or "x" when its checkbox is clear. Example: alarm 5, media off, ring 3, call
		// off gives "1-1-5-x-3-x".
		String mannerStr = "";
		String volStr = "";
		if (((VolumeDialog) editDl).getMannerCb().isChecked()) {
			mannerStr = "0";
			switch (((VolumeDialog) editDl).getMannerRg()
					.getCheckedRadioButtonId()) {
			case R.id.manner_on_rb:
				mannerStr += "-0" + ((VolumeDialog) editDl).getVibeState();
				break;

			case R.id.manner_off_rb:
				mannerStr += "-1" + ((VolumeDialog) editDl).getVibeState();
				break;

			case R.id.manner_tgl_rb:
				mannerStr += "-2" + ((VolumeDialog) editDl).getVibeState();
				break;

			// With no manner radio checked, the result is just "0".
			default:
				break;
			}
			return mannerStr;

		} else if (((VolumeDialog) editDl).getAllRb().isChecked()) {
			// Example: an all-volume progress of 7 gives "1-0-7".
			mannerStr = "1";
			volStr += "-0-" + ((VolumeDialog) editDl).getAllSbPrgrs();
		} else {
			mannerStr = "1";
			volStr += "-1";
			if (((VolumeDialog) editDl).getAlarmCb().isChecked()) {
				volStr += "-" + ((VolumeDialog) editDl).getAlarmSbPrgrs();
			} else {
				volStr += "-x";
			}
			if (((VolumeDialog) editDl).getMediaCb().isChecked()) {
				volStr += "-" + ((VolumeDialog) editDl).getMediaSbPrgrs();
			} else {
				volStr += "-x";
			}

			if (((VolumeDialog) editDl).getRingCb().isChecked()) {
				volStr += "-" + ((VolumeDialog) editDl).getRingSbPrgrs();
			} else {
				volStr += "-x";
			}

			if (((VolumeDialog) editDl).getCallCb().isChecked()) {
				volStr += "-" + ((VolumeDialog) editDl).getCallSbPrgrs();
			} else {
				volStr += "-x";
			}
		}

		return mannerStr + volStr;
	}


	/**
	 * テキスト確認設定ダイアログ生成
	 */
	public void createTextCnfirmDialog(final int patternId) {

		// Uses the same showing check as isDialogExist, so a second tap while the dialog is open
		// does nothing.
		if (null != editDl && editDl.isShowing()) {
			return;
		}
		editDl = new TextConfirmDialog(BaseActivity.this);

		final EditText freeTextEt = (EditText) editDl.findViewById(R.id.free_txt_et);

		((Button) editDl.findViewById(R.id.txt_settei_bt))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String freeText = ((TextConfirmDialog) editDl).getFreeText();
						// Empty text is refused with a toast and the dialog stays open. Accepted
						// text goes through Util.kaigyoConverter, and the converted result is
						// stored as both parameter and tag under FUNC_ID_TEXT.
						if ("".equals(freeText)) {
							showToast(getString(R.string.err14));//入力してね
							return;
						}
						freeText = Util.kaigyoConverter(freeText);
						setPatterDetailForm(patternId, Define.FUNC_ID_TEXT, freeText, freeText);
						editDl.dismiss();
					}
				});

		// Touching the dialog background hides the soft keyboard. Returning false lets the touch
		// continue to normal handling.
		editDl.findViewById(R.id.bg_lay).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeKeyboard(freeTextEt);
				return false;
			}
		});
		// Outside taps do not close the dialog, so it closes only through its own buttons or the
		// back key; every dialog builder here uses the same setting.
		editDl.setCanceledOnTouchOutside(false);
		editDl.show();
	}
	/**
	 * ボリューム設定ダイアログ生成
	 */
	public void createVolumeDialog(final int patternId) {

		// The reset happens before the showing check, so even a rejected second call clears the
		// last built parameter.
		selectedVolParam = "";
		if (isDialogExist()) {
			return;
		}
		editDl = new VolumeDialog(BaseActivity.this);

		//ボリューム
		((Button) editDl.findViewById(R.id.oto_settei_bt))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The same string goes into both volume fields and is staged as parameter
						// and tag. No validation runs here, so any control state produces an
						// entry.
						String volParam = getVolParam();
						selectedVolParam = volParam;
						selectedVolTag = volParam;
						System.out.println(volParam);
						setPatterDetailForm(patternId,
								Define.FUNC_ID_VOL, selectedVolParam,
								selectedVolTag);
						editDl.dismiss();
					}
				});
		editDl.setCanceledOnTouchOutside(false);
		editDl.show();
	}

	/**
	 * wifi設定ダイアログ生成
	 */
	public void createWifiDialog(final int patternId) {

		if (isDialogExist()) {
			return;
		}
		editDl = new WifiDialog(BaseActivity.this);

		final EditText ssidEt = (EditText) editDl.findViewById(R.id.wifi_ssid_et);

		((Button) editDl.findViewById(R.id.wifi_settei_bt))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Both branches below overwrite these starting values.
						String param = "0";
						String tag = "2";
						if (((WifiDialog) editDl).getWifiRg()
								.getCheckedRadioButtonId() == R.id.connect_radio) {//Wifi 接続
							String ssid = ((WifiDialog) editDl).getSsid();
							String pass = ((WifiDialog) editDl).getPass();
							// An empty SSID is refused; an empty password is accepted.
							if ("".equals(ssid)) {
								showToast(getString(R.string.err1));//SSID 入力してね
								return;
							}
							// Connect mode stores "3", the SSID in double quotes, and then the
							// password. The tag uses the same layout but passes the password
							// through DecEnc.encString, so the tag differs from the parameter only
							// in that last part. Example: SSID Home with password abc gives the
							// parameter 3"Home"abc.
							param = "3" + "\"" + ssid + "\"" + pass;
							tag = "3" + "\"" + ssid + "\"" + DecEnc.encString( pass);
						} else {
							switch (((WifiDialog) editDl).getWifiRg()
									.getCheckedRadioButtonId()) {
							case R.id.on_radio:
								param = "0";
								tag = param;
								break;
							case R.id.off_radio:
								param = "1";
								tag = param;
								break;
							case R.id.toggle_radio:
								param = "2";
								tag = param;
								break;
							default:
								// With no radio checked, both strings are empty, and that empty
								// entry is still staged.
								param = "";
								tag = param;
								break;
							}
						}

						setPatterDetailForm(patternId,
								Define.FUNC_ID_WIFI, param, tag);
						((WifiDialog) editDl).unregister();
						editDl.dismiss();
					}
				});

		editDl.findViewById(R.id.bg_lay).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeKeyboard(ssidEt);
				return false;
			}
		});
		editDl.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				((WifiDialog) editDl).unregister();
			}
		});
		editDl.setCanceledOnTouchOutside(false);
		editDl.show();
	}

	/**
	 * Twiter設定ダイアログ生成
	 */
	public void createTwitterDialog(final int patternId,
			final boolean basicFlg) {

		if (isDialogExist()) {
			return;
		}
		// basicFlg chooses between writing a basic tag directly and staging a pattern entry. The
		// Facebook, calendar, SMS, mailer, call and browser dialogs follow the same split.
		editDl = new TwitterDialog(BaseActivity.this, basicFlg);

		final EditText uidEt = (EditText) editDl.findViewById(R.id.twitter_uid_et);

		((Button) editDl.findViewById(R.id.twitter_settei_bt))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						String twtidStr = ((TwitterDialog) editDl).getTwtidStr();
						if ("".equals(twtidStr)) {
							showToast(getString(R.string.err7));//Twitter アカウント　入力してね
							return;
						}

						// In basic mode the converted account goes to the write confirmation with
						// the dialog's byte count, and the dialog stays open underneath. Only
						// pattern mode stages the entry and dismisses the dialog.
						if (basicFlg) {
							String byteCntStr = ((TwitterDialog) editDl)
									.getByteCnt();
							callBasicTagWriteActivity(BasicTagConverter
									.writeConvertTwt(twtidStr),
									Define.BASIC_ID_TWITTER, byteCntStr);
						} else {
							setPatterDetailForm(patternId, Define.FUNC_ID_TWITTER,
									twtidStr, twtidStr);
							editDl.dismiss();
						}

					}
				});

		editDl.findViewById(R.id.bg_lay).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeKeyboard(uidEt);
				return false;
			}
		});
		editDl.setCanceledOnTouchOutside(false);
		editDl.show();
	}

	/**
	 * Facebook設定ダイアログ生成
	 */
	public void createFacebookDialog(final int patternId,
			final boolean basicFlg) {

		if (isDialogExist()) {
			return;
		}
		editDl = new FacebookDialog(BaseActivity.this, basicFlg);
		final EditText fbidEt = (EditText) editDl.findViewById(R.id.fbid_et);

		editDl.findViewById(R.id.fb_settei_bt).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						String fbidStr = ((FacebookDialog) editDl)
								.getFbidStr();
						if ("".equals(fbidStr)) {
							showToast(getString(R.string.err6));//Facebook アカウント　入力してね
							return;
						}
						// Same split as the Twitter dialog, with BasicTagConverter.writeConvertFb
						// building the basic text.
						if (basicFlg) {
							String byteCntStr = ((FacebookDialog) editDl)
									.getByteCnt();
							callBasicTagWriteActivity(BasicTagConverter
									.writeConvertFb(fbidStr),
									Define.BASIC_ID_FACEBOOK, byteCntStr);
						} else {
							setPatterDetailForm(patternId, Define.FUNC_ID_FACEBOOK,
									fbidStr, fbidStr);
							editDl.dismiss();
						}

					}
				});

		editDl.findViewById(R.id.bg_lay).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeKeyboard(fbidEt);
				return false;
			}
		});
		editDl.setCanceledOnTouchOutside(false);
		editDl.show();
	}

	/**
	 * Youtube設定ダイアログ生成
	 */
	public void createYoutubeDialog(final int patternId) {

		if (isDialogExist()) {
			return;
		}
		editDl = new YoutubeDialog(BaseActivity.this);
		final EditText vdoIdEt = (EditText) editDl.findViewById(R.id.vdoid_et);

		editDl.findViewById(R.id.yt_settei_bt).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						String videoId = ((YoutubeDialog) editDl)
								.getVideoIdStr();
						if ("".equals(videoId)) {
							showToast(getString(R.string.err8));//Youtubeビデオタグ入力してね
							return;
						}

						// The video id is stored unchanged as both parameter and tag.
						setPatterDetailForm(patternId, Define.FUNC_ID_YOUTUBE,
								videoId, videoId);
						editDl.dismiss();
					}
				});

		editDl.findViewById(R.id.bg_lay).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeKeyboard(vdoIdEt);
				return false;
			}
		});
		editDl.setCanceledOnTouchOutside(false);
		editDl.show();
	}

	/**
	 * Foursquare設定ダイアログ生成
	 */
	public void createFoursquareDialog(final int patternId) {

		if (isDialogExist()) {
			return;
		}
		editDl = new FoursquareDialog(BaseActivity.this);
		final EditText vid = (EditText) editDl.findViewById(R.id.fsid_et);

		((Button) editDl.findViewById(R.id.fs_settei_bt))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// The value is trimmed and full-width spaces are removed before the empty
						// check. An empty result shows an English toast built in code instead of a
						// string resource.
						String vidStr = vid.getText().toString().trim()
								.replace("　", "");
						String exception = "";
						if ("".equals(vidStr)) {
							exception = "Venue ID ";
						}
						if (!"".equals(exception)) {
							Toast.makeText(BaseActivity.this,
									"Please input " + exception,
									Toast.LENGTH_SHORT).show();
						} else {

							// The parameter holds the "Venue ID:" label plus the id, while the tag
							// holds the bare id. The prefill below puts the tag back into the
							// field when the dialog is reopened with a staged entry.
							String tag = "Venue ID:" + vidStr;
							setPatterDetailForm(patternId,
									Define.FUNC_ID_FOURSQUARE, tag, vidStr);

							editDl.dismiss();
						}
					}
				});

		// Prefill for editing: when a Foursquare entry is already staged, its tag is shown in the
		// field.
		PatternForm patternForm = TempData.tempHm.get(Define.FUNC_ID_FOURSQUARE);
		if (patternForm != null) {

			vid.setText(patternForm.getPatternDetailTag());
		}

		editDl.setCanceledOnTouchOutside(false);
		editDl.show();
	}

	/**
	 * Linked設定ダイアログ生成
	 */
	public void createLinkedInDialog(final int patternId) {

		if (isDialogExist()) {
			return;
		}
		editDl = new LinkedINDialog(BaseActivity.this);
		final EditText linkedInIdEt = (EditText) editDl.findViewById(R.id.liid_et);

		((Button) editDl.findViewById(R.id.li_settei_bt))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						String linkedInId = linkedInIdEt.getText().toString().trim()
								.replace("　", "");
						String exception = "";
						if ("".equals(linkedInId)) {
							exception = "LinkedIN ID ";
						}
						if (!"".equals(exception)) {
							Toast.makeText(BaseActivity.this,
									"Please input " + exception,
									Toast.LENGTH_SHORT).show();
						} else {
							// As in the Foursquare dialog, the labelled text is the parameter and
							// the bare id is the tag, and the prefill below reads the tag.
							String tag = "LinkedIN ID:" + linkedInId;
							setPatterDetailForm(patternId,
									Define.FUNC_ID_LINKEDIN, tag, linkedInId);

							editDl.dismiss();
						}
					}
				});

		PatternForm patternForm = TempData.tempHm.get(Define.FUNC_ID_LINKEDIN);
		if (patternForm != null) {
			linkedInIdEt.setText(patternForm.getPatternDetailTag());
		}

		editDl.setCanceledOnTouchOutside(false);
		editDl.show();
	}

	/**
	 * カレンダー設定ダイアログ生成
	 */
	public void createCalendarDialog(final int patternId,
			final boolean basicFlg) {

		if (isDialogExist()) {
			return;
		}
		editDl = new CalendarDialog(BaseActivity.this, basicFlg);

		final EditText titleEt = (EditText) editDl.findViewById(R.id.title_et);

		editDl.findViewById(R.id.cal_settei_bt).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						// CalendarDialog.inputCheck decides whether the input is valid. Basic mode
						// writes the dialog's vCalendar text, and pattern mode stages getCalData
						// as both parameter and tag.
						if (!((CalendarDialog) editDl).inputCheck()) {
							// 入力してね
							showToast(getString(R.string.err16));
							return;
						}

						if (basicFlg) {
							String writeStr = ((CalendarDialog) editDl)
									.getVcalendarText();
							String byteCntStr = ((CalendarDialog) editDl)
									.getByteCnt();
							callBasicTagWriteActivity(writeStr,
									Define.BASIC_ID_CALENDER, byteCntStr);

						} else {
							String calData = ((CalendarDialog) editDl)
									.getCalData();
							setPatterDetailForm(patternId, Define.FUNC_ID_CALENDER,
									calData, calData);
							editDl.dismiss();
						}

					}
				});

		editDl.findViewById(R.id.bg_lay).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeKeyboard(titleEt);
				return false;
			}
		});
		editDl.setCanceledOnTouchOutside(false);
		editDl.show();

	}

	/**
	 * SMS投稿設定ダイアログ生成
	 */
	public void createSmsDialog(final int patternId, final boolean basicFlg) {

		if (isDialogExist()) {
			return;
		}
		editDl = new SmsDialog(BaseActivity.this, basicFlg);

		// Kept in a field because a contact picked later, through onActivityResult or the
		// number-select list, is written into this same view.
		smsNumberEt = (EditText) editDl.findViewById(R.id.sms_num_et);

		editDl.findViewById(R.id.sms_settei_bt).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						String phoneNumber = smsNumberEt
								.getText().toString().trim().replace("　", "");
						String msgStr = ((SmsDialog) editDl).getMsgStr();
						if ("".equals(phoneNumber)) {
							showToast(getString(R.string.err2));//電話番号入力してね
							return;
						}

						if (basicFlg) {
							String byteCntStr = ((SmsDialog) editDl)
									.getByteCnt();
							callBasicTagWriteActivity(BasicTagConverter
									.writeConvertSms(phoneNumber, msgStr),
									Define.BASIC_ID_SMS, byteCntStr);
						} else {
							// The stored text is the number, a hyphen, and then the message after
							// Util.kaigyoConverter. The message may be empty, but the number may
							// not.
							String tag = phoneNumber + "-"
									+ Util.kaigyoConverter(msgStr);
							setPatterDetailForm(patternId, Define.FUNC_ID_SMS,
									tag, tag);

							editDl.dismiss();
						}
					}
				});

		editDl.findViewById(R.id.call_search_iv).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						callSearch(PICK_CONTACT_FROM_SMS);
					}
				});

		editDl.findViewById(R.id.bg_lay).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeKeyboard(smsNumberEt);
				return false;
			}
		});
		editDl.setCanceledOnTouchOutside(false);
		editDl.show();
	}

	/**
	 * Kept as fields so that setAddress can write a picked contact's address into the To, Cc or
	 * Bcc box after onActivityResult returns.
	 */
	private EditText	mailToEt;
	private EditText	mailCcEt;
	private EditText	mailBccEt;

	/**
	 * パラメータ区切り
	 *
	 * @param params
	 * @return メール用パラメータ
	 */
	private String getMailerParams(String... params) {
		// Expects at least five values. The first is used as is, and each of the next four is
		// added after a double quote, with an empty value replaced by "0". Example: to a, empty
		// cc, empty bcc, subject Hi and body B give a"0"0"Hi"B. Fewer than five arguments throw
		// ArrayIndexOutOfBoundsException.
		String p = "";
		p = params[0];

		p += (!"".equals(params[1]) ? "\"" + params[1] : "\"0");
		p += (!"".equals(params[2]) ? "\"" + params[2] : "\"0");
		p += (!"".equals(params[3]) ? "\"" + params[3] : "\"0");
		p += (!"".equals(params[4]) ? "\"" + params[4] : "\"0");

		return p;
	}

	/**
	 * メール設定ダイアログ生成
	 */
	public void createMailerDialog(final int patternId, final boolean basicFlg) {

		if (isDialogExist()) {
			return;
		}
		editDl = new MailerDialog(BaseActivity.this, basicFlg);

		EditText subjectEt;
		EditText bodyEt;

		mailToEt = (EditText) editDl.findViewById(R.id.mail_to_et);
		mailCcEt = (EditText) editDl.findViewById(R.id.mail_cc_et);
		mailBccEt = (EditText) editDl.findViewById(R.id.mail_bcc_et);

		subjectEt = (EditText) editDl.findViewById(R.id.mail_subject_et);
		bodyEt = (EditText) editDl.findViewById(R.id.mail_body_et);

		editDl.findViewById(R.id.mailer_settei_bt).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {


						// All five inputs are trimmed and stripped of full-width spaces; only the
						// To address is required.
						String address = mailToEt.getText().toString().trim()
								.replace("　", "");
						String ccAddress = mailCcEt.getText().toString().trim()
								.replace("　", "");
						String bccAddress = mailBccEt.getText().toString().trim()
								.replace("　", "");
						String subject = subjectEt.getText().toString().trim()
								.replace("　", "");
						String body = bodyEt.getText().toString().trim()
								.replace("　", "");

						if ("".equals(address)) {
							showToast(getString(R.string.err3));//メールアドレス入力してね
							return;
						}

						if (basicFlg) {
							String byteCntStr = ((MailerDialog) editDl)
									.getByteCnt();
							callBasicTagWriteActivity(BasicTagConverter
									.writeConvertMail(address, ccAddress,
											bccAddress, subject, body),
									Define.BASIC_ID_MAIL, byteCntStr);
						} else {
							String params = "";

							// Only the body goes through Util.kaigyoConverter before the fields
							// are joined.
							params = getMailerParams(address, ccAddress,
									bccAddress, subject,
									Util.kaigyoConverter(body));

							setPatterDetailForm(patternId, Define.FUNC_ID_MAIL_SEND,
									params, params);

							editDl.dismiss();
						}
					}
				});

		editDl.findViewById(R.id.address_search_iv).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The target field id is recorded before the picker starts. setAddress
						// reads it when the result arrives, so each search icon fills its own box.
						mailSearchFieldId = R.id.mail_to_et;
						callSearch(PICK_CONTACT_FROM_MAIL);
					}
				});

		editDl.findViewById(R.id.address_search2_iv).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						mailSearchFieldId = R.id.mail_cc_et;
						callSearch(PICK_CONTACT_FROM_MAIL);
					}
				});

		editDl.findViewById(R.id.address_search3_iv).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						mailSearchFieldId = R.id.mail_bcc_et;
						callSearch(PICK_CONTACT_FROM_MAIL);
					}
				});

		editDl.findViewById(R.id.bg_lay).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeKeyboard(mailToEt);
				return false;
			}
		});

		editDl.setCanceledOnTouchOutside(false);
		editDl.show();

	}

	/**
	 * 機内モード設定ダイアログ生成
	 */
	public void createAirplainDialog(final int patternId) {

		if (isDialogExist()) {
			return;
		}
		editDl = new AirplainDialog(BaseActivity.this);

		editDl.findViewById(R.id.airplain_settei_bt).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						// getAirplainParam's value is staged unchanged as both parameter and tag.
						String airplainRg = ((AirplainDialog) editDl)
								.getAirplainParam();

						setPatterDetailForm(patternId, Define.FUNC_ID_AIRPLAIN,
								airplainRg, airplainRg);
						editDl.dismiss();
					}
				});
		editDl.setCanceledOnTouchOutside(false);
		editDl.show();

	}

	/**
	 * Bluetooth設定ダイアログ生成
	 */
	public void createBlueToothDialog(final int patternId) {

		if (isDialogExist()) {
			return;
		}
		editDl = new BlueToothDialog(BaseActivity.this);

		editDl.findViewById(R.id.bluetooth_settei_bt).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						String bluetoothParam = ((BlueToothDialog) editDl)
								.getBluetoothParam();
						setPatterDetailForm(patternId, Define.FUNC_ID_BLUETOOTH,
								bluetoothParam, bluetoothParam);
						editDl.dismiss();
					}
				});
		editDl.setCanceledOnTouchOutside(false);
		editDl.show();

	}

	/**
	 * テザリング設定ダイアログ生成
	 */
	public void createTetheringDialog(final int patternId) {

		if (isDialogExist()) {
			return;
		}
		editDl = new TetheringDialog(BaseActivity.this);

		((Button) editDl.findViewById(R.id.tethering_settei_bt))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// On, off and toggle map to "0", "1" and "2", as in the Wi-Fi dialog. With
						// no radio checked, both strings stay empty and that entry is still
						// staged.
						String tetheringStr = "";
						String tag = "";
						switch (((TetheringDialog) editDl).getTetheringRg()
								.getCheckedRadioButtonId()) {
						case R.id.on_radio:
							tetheringStr = "0";
							tag = tetheringStr;
							break;
						case R.id.off_radio:
							tetheringStr = "1";
							tag = tetheringStr;
							break;
						case R.id.toggle_radio:
							tetheringStr = "2";
							tag = tetheringStr;
							break;
						default:
							break;
						}
						setPatterDetailForm(patternId, Define.FUNC_ID_TETHERING,
								tetheringStr, tag);
						editDl.dismiss();
					}
				});
		editDl.setCanceledOnTouchOutside(false);
		editDl.show();

	}

	private EditText	smsNumberEt;
	private EditText	phoneNumberEt;

	/**
	 * 電話設定ダイアログ生成
	 */
	public void createCallDialog(final int patternId, final boolean basicFlg) {

		if (isDialogExist()) {
			return;
		}
		editDl = new CallDialog(BaseActivity.this, basicFlg);

		// Both variables refer to the same view. The local one is captured by the touch listener,
		// and contact results write into the field.
		final EditText inputNumberEt = (EditText) editDl
				.findViewById(R.id.call_num_et);
		phoneNumberEt = (EditText) editDl.findViewById(R.id.call_num_et);

		editDl.findViewById(R.id.call_settei_bt).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						String phoneNumber = phoneNumberEt.getText().toString()
								.trim().replace("　", "");
						if ("".equals(phoneNumber)) {
							showToast(getString(R.string.err2));//電話番号入力してね
							return;
						}

						if (basicFlg) {
							String byteCntStr = ((CallDialog) editDl)
									.getByteCnt();
							callBasicTagWriteActivity(BasicTagConverter
									.writeConvertCall(phoneNumber),
									Define.BASIC_ID_CALL, byteCntStr);
						} else {

							setPatterDetailForm(patternId, Define.FUNC_ID_CALL,
									phoneNumber, phoneNumber);
							editDl.dismiss();
						}
					}
				});

		editDl.findViewById(R.id.call_search_iv).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						callSearch(PICK_CONTACT_FROM_CALL);
					}
				});

		editDl.findViewById(R.id.bg_lay).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeKeyboard(inputNumberEt);
				return false;
			}
		});

		editDl.setCanceledOnTouchOutside(false);
		editDl.show();

	}

	private EditText				adNameEt;
	private EditText				adName2Et;
	private EditText				adPhoneNumberEt;
	private EditText				adMailAddressEt;
	private TextView				adPhoneNumberInfoTv;
	private TextView				adMailAddressInfoTv;
	private ImageButton				adPhoneNumberChangeIb;
	private ImageButton				adMailAddressChangeIb;

	/**
	 * アドレス電話帳登録設定ダイアログ生成
	 */
	public void createAddressDialog(final int patternId, final boolean basicFlg) {

		if (isDialogExist()) {
			return;
		}
		// Whatever basicFlg is, the confirm button below sends the address data to
		// callBasicTagWriteActivity, and nothing is staged in TempData.tempHm.
		editDl = new AddressDialog(BaseActivity.this, basicFlg);

		final EditText nameEt = (EditText) editDl.findViewById(R.id.name_et);
		adNameEt = (EditText) editDl.findViewById(R.id.name_et);
		adName2Et = (EditText) editDl.findViewById(R.id.name2_et);
		adPhoneNumberEt = (EditText) editDl.findViewById(R.id.phone_number_et);
		adMailAddressEt = (EditText) editDl.findViewById(R.id.mail_address_et);

		adPhoneNumberInfoTv = (TextView) editDl
				.findViewById(R.id.phone_number_info_tv);
		adMailAddressInfoTv = (TextView) editDl
				.findViewById(R.id.mail_address_info_tv);

		editDl.findViewById(R.id.address_settei_bt).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						// AddressDialog.checkParams validates the input, and getParams builds the
						// text to write.
						if (!((AddressDialog) editDl).checkParams()) {
							showToast(getString(R.string.t218_hint));
							return;
						}

						String capStr = ((AddressDialog) editDl).getParams();
						String byteCntStr = ((AddressDialog) editDl)
								.getByteCnt();

						callBasicTagWriteActivity(capStr,
								Define.BASIC_ID_ADDRESS, byteCntStr);

					}
				});

		editDl.findViewById(R.id.name_search_iv).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						callSearch(PICK_CONTACT_FROM_ADDRESS);
					}
				});
		adPhoneNumberChangeIb = ((ImageButton) editDl.findViewById(R.id.phone_number_change_iv));
		// Both change buttons start disabled. onActivityResult enables each one only when the
		// picked contact has more than one phone number or address.
		adPhoneNumberChangeIb.setEnabled(false);
		adPhoneNumberChangeIb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Builder builder = new Builder(BaseActivity.this);
				builder.setTitle(R.string.t221);
				// The list is built from whatever _phoneNumbers holds when the button is tapped.
				// The tapped entry is formatted through Util.repPhoneNum before it fills the
				// field.
				builder.setItems(_phoneNumbers,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								adPhoneNumberEt.setText(Util.repPhoneNum(_phoneNumbers[which]));
							}
						});
				builder.create().show();
			}
		});

		adMailAddressChangeIb = ((ImageButton) editDl.findViewById(R.id.mail_address_change_iv));
		adMailAddressChangeIb.setEnabled(false);
		adMailAddressChangeIb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Builder builder = new Builder(BaseActivity.this);
				builder.setTitle(R.string.t222);
				builder.setItems(_Addsesses,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								adMailAddressEt.setText(_Addsesses[which]);
							}
						});
				builder.create().show();
			}
		});

		editDl.findViewById(R.id.bg_lay).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeKeyboard(nameEt);
				return false;
			}
		});

		editDl.setCanceledOnTouchOutside(false);
		editDl.show();

	}

	/**
	 * TTS設定ダイアログ生成
	 */
	public void createTTSDialog(final int patternId, final boolean basicFlg) {

		if (isDialogExist()) {
			return;
		}
		editDl = new TTSDialog(BaseActivity.this);

		final EditText ttsEt = (EditText) editDl.findViewById(R.id.tts_et);

		editDl.findViewById(R.id.tts_settei_bt).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						String ttsStr = ((TTSDialog) editDl).getTtsStr();
						if ("".equals(ttsStr)) {
							showToast(getString(R.string.err14));//入力してね
							return;
						}

						// Only when basicFlg is false is the converted text staged under
						// FUNC_ID_TTS and the dialog closed.
						if (!basicFlg) {
							ttsStr = Util.kaigyoConverter(ttsStr);

							setPatterDetailForm(patternId, Define.FUNC_ID_TTS,
									ttsStr, ttsStr);
							editDl.dismiss();
						}
					}
				});

		editDl.findViewById(R.id.bg_lay).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeKeyboard(ttsEt);
				return false;
			}
		});

		// Preview button: speaks the field's text immediately through speechText without staging
		// anything, so it relies on tts having been created by onResume.
		editDl.findViewById(R.id.tts_confirm_bt).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						String text = ttsEt.getText().toString().trim()
								.replace("　", "");
						if ("".equals(text)) {
							showToast(getString(R.string.err14));//メッセージ入力してね
							return;
						}
						speechText(text);
					}
				});

		editDl.setCanceledOnTouchOutside(false);
		editDl.show();

	}

	private EditText	browserUrlEt;

	/**
	 * ブラウザ設定ダイアログ生成
	 */
	public void createBrowserDialog(final int patternId, final boolean basicFlg) {

		if (isDialogExist()) {
			return;
		}
		editDl = new BrowserDialog(BaseActivity.this, basicFlg);
		browserUrlEt = (EditText) editDl.findViewById(R.id.browser_url_et);

		((Button) editDl.findViewById(R.id.browser_settei_bt))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						String url = browserUrlEt.getText().toString()
								.trim().replace("　", "");
						if ("".equals(url)) {
							showToast(getString(R.string.err13));//URL入力してね
							return;
						}

						// In basic mode the URL is written exactly as typed. Pattern mode stores
						// it as both parameter and tag under FUNC_ID_WEB.
						if (basicFlg) {
							String byteCntStr = ((BrowserDialog) editDl)
									.getByteCnt();
							callBasicTagWriteActivity(url,
									Define.BASIC_ID_URL, byteCntStr);
						} else {
							setPatterDetailForm(patternId, Define.FUNC_ID_WEB,
									url, url);
							editDl.dismiss();
						}

					}
				});

		editDl.findViewById(R.id.bg_lay).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeKeyboard(browserUrlEt);
				return false;
			}
		});

		editDl.setCanceledOnTouchOutside(false);
		editDl.show();

	}

	/**
	 * URI設定ダイアログ生成
	 */
	public void createUriDialog(final int patternId, final boolean basicFlg) {

		if (isDialogExist()) {
			return;
		}
		// As with the address dialog, the confirm button always goes to the basic write
		// confirmation, whatever basicFlg is.
		editDl = new UriDialog(BaseActivity.this, basicFlg);
		final EditText uriEt = (EditText) editDl.findViewById(R.id.uri_et);

		editDl.findViewById(R.id.uri_settei_bt).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						String uriStr = ((UriDialog) editDl).getUriStr();
						if ("".equals(uriStr)) {
							showToast(getString(R.string.err15));//URI入力してね
							return;
						}

						String byteCntStr = ((UriDialog) editDl).getByteCnt();
						callBasicTagWriteActivity(uriStr,
								Define.BASIC_ID_URI, byteCntStr);

					}
				});

		editDl.findViewById(R.id.bg_lay).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeKeyboard(uriEt);
				return false;
			}
		});
		editDl.setCanceledOnTouchOutside(false);
		editDl.show();

	}

	/**
	 * Filled by the user; by getMyLocation when mapSearchState is neither 10 nor 20; and by
	 * onResume when new coordinates are waiting in TempData.
	 */
	private EditText latitudeEt;
	private EditText longitudeEt;

	/**
	 * 地図設定ダイアログ生成
	 */
	public void createMapDialog(final int patternId, final boolean basicFlg) {

		if (isDialogExist()) {
			return;
		}
		editDl = new MapDialog(BaseActivity.this, basicFlg);
		latitudeEt = (EditText) editDl.findViewById(R.id.lati_et);
		longitudeEt = (EditText) editDl.findViewById(R.id.long_et);

		editDl.findViewById(R.id.map_settei_bt).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						if (!((MapDialog) editDl).inputCheck()) {
							// 入力してね
							showToast(getString(R.string.err16));
							return;
						}

						// Basic mode converts the keyword, latitude and longitude with
						// BasicTagConverter.writeConvertMap.
						if (basicFlg) {

							String byteCntStr = ((MapDialog) editDl)
									.getByteCnt();
							String writeStr = BasicTagConverter.writeConvertMap(
									((MapDialog) editDl).getKeyword(),
									((MapDialog) editDl).getLatitudeStr(),
									((MapDialog) editDl).getLongitudeStr());

							callBasicTagWriteActivity(writeStr,
									Define.BASIC_ID_MAP, byteCntStr);

						} else {
							// Keyword, latitude and longitude are each passed through
							// Util.encodeField and joined with hyphens, in that order.
							String mapData = Util
									.encodeField(((MapDialog) editDl).getKeyword())
									+ "-"
									+ Util.encodeField(((MapDialog) editDl)
											.getLatitudeStr())
									+ "-"
									+ Util.encodeField(((MapDialog) editDl)
											.getLongitudeStr());

							setPatterDetailForm(patternId, Define.FUNC_ID_MAP,
									mapData, mapData);
							editDl.dismiss();
						}
					}
				});

		editDl.findViewById(R.id.map_search_bt).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						// Set to 0 so a location result fills this dialog's latitude and
						// longitude. With location on, the source list is shown; otherwise the
						// prompt to open location settings appears.
						mapSearchState = 0;

						if (Util.checkGps(BaseActivity.this)) {
							showSpSelectDialog();
						} else {
							showGpsConfirmDialog();
						}

					}
				});

		editDl.findViewById(R.id.bg_lay).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeKeyboard(latitudeEt);
				return false;
			}
		});

		editDl.setCanceledOnTouchOutside(false);
		editDl.show();

	}

	// ナビ設定
	private EditText	slatitudeEt;
	private EditText	slongitudeEt;
	private EditText	dlatitudeEt;
	private EditText	dlongitudeEt;

	/**
	 * ナビ設定ダイアログ生成
	 */
	public void createMapNaviDialog(final int patternId, final boolean basicFlg) {
		if (isDialogExist()) {
			return;
		}
		// Shares the location flow with the map dialog. Its two location buttons set
		// mapSearchState to 10 or 20 so the result lands in the start or the destination fields.
		editDl = new MapNaviDialog(BaseActivity.this);
		slatitudeEt = (EditText) editDl.findViewById(R.id.s_lati_et);
		slongitudeEt = (EditText) editDl.findViewById(R.id.s_long_et);
		dlatitudeEt = (EditText) editDl.findViewById(R.id.d_lati_et);
		dlongitudeEt = (EditText) editDl.findViewById(R.id.d_long_et);

		editDl.findViewById(R.id.map_navi_settei_bt).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						if (!((MapNaviDialog) editDl).inputCheck()) {
							// 入力してね
							showToast(getString(R.string.err16));
							return;
						}

						if (basicFlg) {

							String writeStr = ((MapNaviDialog) editDl)
									.getWriteData();
							callBasicTagWriteActivity(writeStr,
									Define.BASIC_ID_MAP_NAVI,
									((MapNaviDialog) editDl).getByteCnt());

						} else {
							editDl.dismiss();
						}
					}
				});

		editDl.findViewById(R.id.s_here_set_bt).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						mapSearchState = 10;

						if (Util.checkGps(BaseActivity.this)) {
							showSpSelectDialog();
						} else {
							showGpsConfirmDialog();
						}

					}
				});

		editDl.findViewById(R.id.d_here_set_bt).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						mapSearchState = 20;

						if (Util.checkGps(BaseActivity.this)) {
							showSpSelectDialog();
						} else {
							showGpsConfirmDialog();
						}

					}
				});

		editDl.findViewById(R.id.bg_lay).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeKeyboard(slatitudeEt);
				return false;
			}
		});

		editDl.setCanceledOnTouchOutside(false);
		editDl.show();
	}

	/**
	 * Asks the user to turn location on. It cannot be cancelled by back or outside taps, so one of
	 * its two buttons must be chosen. The positive button opens the system location settings, and
	 * onResume runs again when the user returns.
	 */
	private void showGpsConfirmDialog() {

		if (null != gpsCheckDlg && gpsCheckDlg.isShowing()) {
			return;
		}

		Builder builder = new Builder(BaseActivity.this);
		builder.setCancelable(false);
		builder.setTitle(getText(R.string.t191));
		builder.setMessage(getText(R.string.t214));

		builder.setNegativeButton(getText(R.string.t8),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.setPositiveButton(getText(R.string.t215),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent gpsOptionsIntent = new Intent(
								android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(gpsOptionsIntent);
					}
				});

		gpsCheckDlg = builder.create();
		gpsCheckDlg.show();

	}

	/**
	 * Also runs on return from the map picker, the contact picker or the settings screen. New
	 * coordinates waiting in TempData are copied into fields and the flag is cleared, so they are
	 * applied once. The speech engine is created only the first time, and tag dispatch is
	 * re-enabled to pair with onPause.
	 */
	@Override
	protected void onResume() {

		super.onResume();

		if (TempData.latLonChanged) {
			if (latitudeEt != null && longitudeEt != null) {
				latitudeEt.setText("" + TempData.latitude);
				longitudeEt.setText("" + TempData.longitude);
			}
			// The navigation states 10 and 20 write their own pair of fields; any other state
			// writes the plain map fields.
			if (mapSearchState == 10) {
				slatitudeEt.setText("" + TempData.latitude);
				slongitudeEt.setText("" + TempData.longitude);
			} else if (mapSearchState == 20) {
				dlatitudeEt.setText("" + TempData.latitude);
				dlongitudeEt.setText("" + TempData.longitude);
			} else {
				latitudeEt.setText("" + TempData.latitude);
				longitudeEt.setText("" + TempData.longitude);
			}
			TempData.latLonChanged = false;
		}

		// Created only once per activity; onInit receives the engine's status later through the
		// listener passed here.
		if (tts == null) {
			tts = new TextToSpeech(this, this);
		}
		enableTagWriteMode();
	}

	/**
	 * Releases what this activity acquired: the speech engine, the location updates requested by
	 * getMyLocation, and the local finish receiver when setBroadcast registered one.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != tts) {
			tts.shutdown();
		}
		((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
		if (mReceiver != null) {
			LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
		}
	}

	/**
	 * Looks up the best enabled provider and asks it for updates every 10000 ms (10 s) with no
	 * minimum distance, until onDestroy removes them. Those updates reach only the empty
	 * LocationListener methods below. The
	 * fields are filled from the last known fix of the chosen provider, and any value other than
	 * GPS_PROVIDER uses the network provider. If there is no fix, only a toast is shown.
	 */
	private Location getMyLocation(String prv) {

		LocationManager locationManager = (LocationManager) this
				.getSystemService(LOCATION_SERVICE);

		String provider = locationManager.getBestProvider(new Criteria(), true);

		locationManager.requestLocationUpdates(provider, 10000, 0, this);
		Location myLocation = locationManager.getLastKnownLocation(provider);

		// current position
		if (prv.equals(LocationManager.GPS_PROVIDER)) {
			myLocation = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (myLocation != null) {
				if (mapSearchState == 10) {
					slatitudeEt.setText("" + myLocation.getLatitude());
					slongitudeEt.setText("" + myLocation.getLongitude());
				} else if (mapSearchState == 20) {
					dlatitudeEt.setText("" + myLocation.getLatitude());
					dlongitudeEt.setText("" + myLocation.getLongitude());
				} else {
					latitudeEt.setText("" + myLocation.getLatitude());
					longitudeEt.setText("" + myLocation.getLongitude());
				}
			} else {
				showToast(getString(R.string.t216));//現在地取得に失敗しました
			}
		} else {
			myLocation = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (myLocation != null) {
				if (mapSearchState == 10) {
					slatitudeEt.setText("" + myLocation.getLatitude());
					slongitudeEt.setText("" + myLocation.getLongitude());
				} else if (mapSearchState == 20) {
					dlatitudeEt.setText("" + myLocation.getLatitude());
					dlongitudeEt.setText("" + myLocation.getLongitude());
				} else {
					latitudeEt.setText("" + myLocation.getLatitude());
					longitudeEt.setText("" + myLocation.getLongitude());
				}
			} else {
				showToast(getString(R.string.t216));//現在地取得に失敗しました
			}
		}

		return myLocation;
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	private List<String>	gpsSearchRows;

	/**
	 * Checks fine location permission first. When the permission is missing on API 23 or later, it
	 * requests it with PICK_MAP, and onRequestPermissionsResult reopens the list after a grant.
	 * Below API 23 a failed check does nothing.
	 */
	private void showSpSelectDialog() {

		if (RuntimePermissionUtils.hasSelfPermissions(this,
				"android.permission.ACCESS_FINE_LOCATION")) {
			// パーミッション許可済の場合、ダイアログを表示
			showSpSelectDialogPermitted();
		} else {
		// パーミッション未許可の場合、パーミッション許可を依頼
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				requestPermissions(
						new String[] { "android.permission.ACCESS_FINE_LOCATION" }
						,PICK_MAP);
			}

		}

	}

	/**
	 * 位置情報取得方法選択ダイアログ表示
	 */
	private void showSpSelectDialogPermitted() {

		if (null != gpsSearchDlg && gpsSearchDlg.isShowing()) {
			return;
		}

		// The row order must match the switch in the click listener: position 0 uses GPS, 1 the
		// network provider, and 2 opens EventsDemoActivity.
		gpsSearchRows = new ArrayList<String>();
		gpsSearchRows.add(getString(R.string.t210));
		gpsSearchRows.add(getString(R.string.t211));
		gpsSearchRows.add(getString(R.string.t212));

		ListView listView = new ListView(this);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.simple_text_row, gpsSearchRows);

		listView.setAdapter(adapter);
		listView.setScrollingCacheEnabled(false);

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				switch (position) {
				case 0:
					getMyLocation(LocationManager.GPS_PROVIDER);
					break;
				case 1:
					getMyLocation(LocationManager.NETWORK_PROVIDER);
					break;

				case 2:
					// TempData.openToWrite is set before leaving for the map screen, just as it is
					// before the contact picker and the basic write screen.
					TempData.openToWrite = true;
					Intent intent = new Intent(BaseActivity.this,
							EventsDemoActivity.class);
					startActivity(intent);
					break;

				}

				// Any row tap closes the list and clears the field, so the next request builds a
				// fresh dialog. The positive button has no listener and simply closes it.
				gpsSearchDlg.dismiss();
				gpsSearchDlg = null;

			}

		});

		gpsSearchDlg = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.t213))
				.setPositiveButton(getString(R.string.t69), null)
				.setView(listView).create();

		gpsSearchDlg.show();

	}

	// アプリ用追加
	private LinearLayout		appsPbLay;
	private AppsCustomAdapter	appsCustomAdapter;
	private ListView			appslistView;
	private ImageView			appIconIv;
	private TextView			appNameTv;
	private List<ResolveInfo>	appNameList;

	/**
	 * アプリ設定ダイアログ生成
	 */
	public void createAppsDialog(final int patternId, final boolean basicFlg) {

		if (isDialogExist()) {
			return;
		}
		// On the first opening appsCustomAdapter is still null; AppsListTask creates it and
		// attaches it in onPostExecute.
		editDl = new AppsDialog(BaseActivity.this);
		appsPbLay = (LinearLayout) editDl.findViewById(R.id.apps_dl_lay);
		appslistView = (ListView) editDl.findViewById(R.id.apps_lv);
		appslistView.setAdapter(appsCustomAdapter);
		appIconIv = (ImageView) editDl.findViewById(R.id.set_icon_iv);
		appNameTv = (TextView) editDl.findViewById(R.id.app_name_tv);

		editDl.findViewById(R.id.app_delete_iv).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						appNameTv.setText(getString(R.string.t104));
						appIconIv.setImageResource(R.drawable.droid);
						packageName = null;
					}
				});

		// The starting selection comes from a staged pattern entry if there is one. Otherwise it
		// comes from a history entry under the app basic id, which is consumed by storing null
		// under that key.
		PatternForm patternForm = TempData.tempHm.get(Define.FUNC_ID_CALL_APPS);
		if (patternForm != null) {
			packageName = patternForm.getPatternDetailTag();
		} else {
			// 履歴選択アプリ用
			HistoryForm histForm = TempData.histHm
					.get(Define.BASIC_ID_APP);
			if (histForm != null) {
				packageName = histForm.getWriteData();
				TempData.histHm.put(Define.BASIC_ID_APP, null);
			}
		}

		// The installed-app list is loaded in the background the first time, and later openings
		// show the cached list at once. The "1" argument makes the task also look up the icon and
		// label of packageName.
		if (appNameList == null || appNameList.size() == 0) {
			AppsListTask appsListTask = new AppsListTask();
			appsListTask.execute("1");
		} else {
			appsPbLay.setVisibility(View.GONE);
			appslistView.setVisibility(View.VISIBLE);
			appslistView.setAdapter(appsCustomAdapter);
			appsCustomAdapter.notifyDataSetChanged();
		}

		appslistView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The list view position indexes appNameList, which works because the listData
				// rows were added in appNameList's order.
				ResolveInfo info = appNameList.get(position);

				// If the package cannot be opened as a context, the tap is ignored. Otherwise the
				// app's icon is loaded from its own resources and its label from the package
				// manager.
				Context cont = null;
				try {
					cont = createPackageContext(info.activityInfo.packageName,
							Context.CONTEXT_RESTRICTED);
				} catch (NameNotFoundException e) {
					e.printStackTrace();
					return;
				}
				Drawable drbl = cont.getResources().getDrawable(
						info.activityInfo.getIconResource());
				appIconIv.setImageDrawable(drbl);

				// アプリ名表示
				PackageManager pm = getPackageManager();
				appNameTv.setText(info.loadLabel(pm).toString());
				packageName = info.activityInfo.packageName;
			}
		});

		editDl.findViewById(R.id.apps_settei_bt).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						// Refuses a null or empty selection, which covers both the delete icon and
						// a fresh basic-mode opening.
						if (packageName == null || "".equals(packageName)) {
							showToast(getString(R.string.err10));//アプリ選択してね
							return;
						}

						if (basicFlg) {
							String byteCntStr = Util.getNdefTextByteCnt(
									packageName,
									Define.BASIC_ID_APP);
							callBasicTagWriteActivity(packageName,
									Define.BASIC_ID_APP, byteCntStr);
						} else {
							// In pattern mode the choice is remembered for the next opening, and
							// packageName is cleared before the entry is staged.
							selectedPackageName = packageName;
							packageName = "";
							setPatterDetailForm(patternId,
									Define.FUNC_ID_CALL_APPS, selectedPackageName,
									selectedPackageName);
							editDl.dismiss();
						}

					}
				});


		// Basic mode starts with no selection, even if a history entry set one above. Pattern mode
		// shows the last confirmed app when it is found in the already loaded appNameList.
		if (basicFlg) {
			packageName = "";
		} else {
			if (selectedPackageName != null && !"".equals(selectedPackageName)) {
				if (appNameList.size() != 0) {
					ResolveInfo resolveInfo = null;
					for (int i = 0; i < appNameList.size(); i++) {
						if (selectedPackageName
								.equals(appNameList.get(i).activityInfo.packageName)) {
							resolveInfo = appNameList.get(i);
							break;
						}
					}

					if (resolveInfo != null) {
						Context cont = null;
						try {
							cont = createPackageContext(
									resolveInfo.activityInfo.packageName,
									Context.CONTEXT_RESTRICTED);
						} catch (NameNotFoundException e) {
							e.printStackTrace();
						}
						if (cont != null) {
							Drawable drbl = cont.getResources().getDrawable(
									resolveInfo.activityInfo.getIconResource());
							appIconIv.setImageDrawable(drbl);
						}

						// アプリ名表示
						PackageManager pm = getPackageManager();


						appNameTv.setText(resolveInfo.loadLabel(pm).toString());
					}
				}
			}
		}

		editDl.setCanceledOnTouchOutside(false);
		editDl.show();

	}
	/**
	 * Opens the contact picker at once when READ_CONTACTS is already granted. Otherwise, on API 23
	 * or later, it asks for the permission with the same request code, so a grant can resume the
	 * same lookup.
	 */
	private void callSearch(int requestCode){
		// パーミッションの許可チェックとアプリからの許可ダイアログを表示
		if (RuntimePermissionUtils.hasSelfPermissions(this,
				"android.permission.READ_CONTACTS")) {
			// パーミッション許可済の場合、連絡先アプリ起動
			contactIntent(requestCode);
		}else{
				// パーミッション未許可の場合、パーミッション許可を依頼
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
					requestPermissions(
							new String[] { "android.permission.READ_CONTACTS" }
							, requestCode);
			}
		}
	}

	/**
	 * Maps a request code to the label shown in the denial alert. All four contact codes use one
	 * label, PICK_MAP uses the location title, and any other code gives an empty string.
	 */
	private String requestCodetopermissiomName(int requestCode){
		// 要求コードから権限名を取得
		String permissionName="";
		if(requestCode == PICK_CONTACT_FROM_CALL){//連絡先(電話)
			permissionName = getString(R.string.txt2);
		}else if(requestCode == PICK_CONTACT_FROM_SMS){//連絡先(SMS)
			permissionName = getString(R.string.txt2);
		}else if(requestCode == PICK_CONTACT_FROM_MAIL){//連絡先(mail)
			permissionName = getString(R.string.txt2);
		}else if(requestCode == PICK_CONTACT_FROM_ADDRESS){//連絡先(アドレス帳)
			permissionName = getString(R.string.txt2);
		}else if(requestCode == PICK_MAP){//gps
			permissionName = getString(R.string.t213);
		}
		return permissionName;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions,
				grantResults);

		// An empty result array is ignored. On denial, only the first permission decides the path:
		// if a rationale may still be shown, a toast appears; otherwise the alert is posted to a
		// handler so it is shown after this callback returns. A grant resumes the interrupted
		// action, which is the location list for PICK_MAP or the contact picker with the same
		// code.
		if (grantResults.length > 0){
			// 結果が壱つ以上返ってきた場合のみ処理を実施
			if (!RuntimePermissionUtils.checkGrantResults(grantResults)) {
				//操作に必要な権限を警告ダイアログにて示す
				//次回表示しないのチェックにより処理変更
				if (RuntimePermissionUtils.shouldShowRequestPermissionRationale(this,
						permissions[0])) {
					Toast.makeText(BaseActivity.this
							, getString(R.string.t26)
							, Toast.LENGTH_SHORT).show();
				} else {
					// ユーザーが次回表示しないを選択したため
					// 警告ダイアログを表示
					final int pRequestCode = requestCode;
					(new Handler()).post(new Runnable() {
						@Override
						public void run() {
							RuntimePermissionUtils.showAlertDialog(
									getSupportFragmentManager(),
									requestCodetopermissiomName(pRequestCode));
						}
					});
				}
			} else {
				// 許可された場合、requestCodeによって処理を分ける
				if(requestCode == PICK_MAP){//gps
					showSpSelectDialogPermitted();
				} else {
					contactIntent(requestCode);
				}
			}
		}
	}

	/**
	 * Marks TempData.openToWrite and starts the contacts picker. The request code is passed
	 * through unchanged, so onActivityResult knows which dialog asked.
	 */
	private void contactIntent(int requestCode){
		TempData.openToWrite = true;
		Intent intent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);

		startActivityForResult(intent, requestCode);
	}

	/**
	 * Routes picker results by request code; a cancelled pick or missing data leaves every field
	 * as it is. Call and SMS picks fill the number directly when the contact has one number and
	 * show a choice list when it has several, and mail picks do the same through setAddress.
	 */
	@Override
	protected void onActivityResult(int rC, int rsC, Intent data) {

		super.onActivityResult(rC, rsC, data);

		if (rC == PICK_CONTACT_FROM_CALL) {
			if (RESULT_OK == rsC && data != null) {
				// 選択された連絡先の表示名を取得
				String name = _getDisplayName(data.getData());
				// 連絡先が持つ電話番号をすべて取得
				_phoneNumbers = _getPhoneNumbers(name);
				try {
					if (_phoneNumbers.length > 1) {
						// 連絡先の氏名と電話番号を表示するアラートダイアログを生成
						_createNumberSelectAlertDialogFromCall(name, _phoneNumbers);
					} else if (_phoneNumbers.length == 1) {
						// 連絡先に電話番号が一つしかない場合にはそれを表示させる
						phoneNumberEt.setText(Util
								.repPhoneNum(_phoneNumbers[0]));
					}
				} catch (Exception e) {
					// 電話番号が取得できなかった場合は何も処理しない
				}
			}
		} else if (rC == PICK_CONTACT_FROM_SMS) {
			if (RESULT_OK == rsC && data != null) {
				// 選択された連絡先の表示名を取得
				String name = _getDisplayName(data.getData());
				// 連絡先が持つ電話番号をすべて取得
				_phoneNumbers = _getPhoneNumbers(name);
				try {
					if (_phoneNumbers.length > 1) {
						// 連絡先の氏名と電話番号を表示するアラートダイアログを生成
						_createNumberSelectAlertDialogFromSms(name, _phoneNumbers);
					} else if (_phoneNumbers.length == 1) {
						// 連絡先に電話番号が一つしかない場合にはそれを表示させる
						smsNumberEt.setText(Util
								.repPhoneNum(_phoneNumbers[0]));
					}
				} catch (Exception e) {
					// 電話番号が取得できなかった場合は何も処理しない
				}
			}
		} else if (rC == PICK_CONTACT_FROM_MAIL) {
			if (RESULT_OK == rsC && data != null) {
				// 選択された連絡先の表示名を取得
				String name = _getDisplayName(data.getData());
				// 連絡先が持つメールアドレスをすべて取得
				_Addsesses = _getAddress(name);
				try {
					if (_Addsesses.length > 1) {
						// 連絡先の氏名とメールアドレスを表示するアラートダイアログを生成
						_createAdderssSelectAlertDialog(name, _Addsesses);
					} else if (_Addsesses.length == 1) {
						System.out.println(_Addsesses[0]);
						setAddress(_Addsesses[0]);
					}
				} catch (Exception e) {
					// メールアドレスが取得できなかった場合は何も処理しない
				}
			}
		} else if (rC == PICK_CONTACT_FROM_ADDRESS) {
			if (RESULT_OK == rsC && data != null) {
				// 選択された連絡先の表示名を取得
				String name = _getDisplayName(data.getData());
				// 連絡先が持つ電話番号をすべて取得
				_phoneNumbers = _getPhoneNumbers(name);
				// 連絡先が持つメールアドレスをすべて取得
				_Addsesses = _getAddress(name);

				// The display name is split at single spaces. The first part fills the first name
				// field and the second part the second field, and any further parts are dropped;
				// for example "A B C" gives "A" and "B".
				String[] nameArray = name.split(" ");
				if (nameArray.length > 1) {
					adNameEt.setText(nameArray[0]);
					adName2Et.setText(nameArray[1]);
				} else {
					adNameEt.setText(nameArray[0]);
					adName2Et.setText("");
				}
				// The first phone number is prefilled. The change button and hint appear only when
				// there are more numbers to choose from, and the e-mail addresses below follow the
				// same rule.
				if (_phoneNumbers != null && _phoneNumbers.length != 0) {
					adPhoneNumberEt.setText(Util.repPhoneNum(_phoneNumbers[0]));
					if (_phoneNumbers.length > 1) {
						adPhoneNumberChangeIb.setEnabled(true);
						adPhoneNumberInfoTv
								.setText(getString(R.string.info15));
					} else {
						adPhoneNumberInfoTv.setText("");
						adPhoneNumberChangeIb.setEnabled(false);
					}
				} else {
					adPhoneNumberEt.setText("");
					adPhoneNumberInfoTv.setText("");
					adPhoneNumberChangeIb.setEnabled(false);

				}
				if (_Addsesses != null && _Addsesses.length != 0) {
					adMailAddressEt.setText(_Addsesses[0]);
					if (_Addsesses.length > 1) {
						adMailAddressInfoTv.setText(getString(R.string.info16));
						adMailAddressChangeIb.setEnabled(true);
					} else {
						adMailAddressInfoTv.setText("");
						adMailAddressChangeIb.setEnabled(false);
					}
				} else {
					adMailAddressEt.setText("");
					adMailAddressInfoTv.setText("");
					adMailAddressChangeIb.setEnabled(false);
				}
			}
		}
	}

	/**
	 * The target field is the one whose search icon was tapped last, held in mailSearchFieldId.
	 * Any other value leaves all fields unchanged.
	 */
	private void setAddress(String mailAddress) {

		switch (mailSearchFieldId) {
			case R.id.mail_to_et:
				mailToEt.setText(mailAddress);
				break;
			case R.id.mail_cc_et:
				mailCcEt.setText(mailAddress);
				break;
			case R.id.mail_bcc_et:
				mailBccEt.setText(mailAddress);
				break;
		}
	}

	/**
	 * 選択された連絡先の表示名を取得
	 *
	 * @param uri
	 * @return 氏名
	 */
	private String _getDisplayName(Uri uri) {
		// Returns null for a null URI; otherwise reads DISPLAY_NAME from the first row for the
		// picked contact.
		String name = null;
		if (uri != null) {
			ContentResolver resolver = getContentResolver();
			Cursor cursor = resolver.query(uri, null, null, null, null);
			cursor.moveToFirst();
			name = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			cursor.close();
		}
		return name;
	}

	/**
	 * 電話番号選択アラートダイアログを表示する
	 *
	 * @param name
	 *            name of the selected Contact.
	 * @param numbers
	 *            phone numbers.
	 */
	private void _createNumberSelectAlertDialogFromCall(String name,
			String[] numbers) {

		// アラートダイアログを生成
		Builder b = new Builder(BaseActivity.this);
		// タイトルを設定
		b.setTitle(name);
		// 項目を選択するダイアログの場合
		b.setItems(numbers, new DialogInterface.OnClickListener() {
			// The tapped index is looked up in _phoneNumbers, the same array that onActivityResult
			// passed in as numbers when it built this list.
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// 選択された電話番号の文字列のみ取り出し
				String number = _phoneNumbers[which];
				phoneNumberEt.setText(Util.repPhoneNum(number));
			}
		});
		// アラートダイアログを表示
		b.create().show();
	}

	/**
	 * メールアドレス選択アラートダイアログを表示する
	 *
	 * @param name
	 *            name of the selected Contact.
	 * @param mailAddresses
	 *            mail addresses.
	 */
	private void _createAdderssSelectAlertDialog(final String name,
			String[] mailAddresses) {
		// アラートダイアログを生成
		Builder b = new Builder(BaseActivity.this);
		// タイトルを設定
		b.setTitle(name);
		// 項目を選択するダイアログの場合
		b.setItems(mailAddresses, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// 選択されたメールアドレスを設定
				setAddress(_Addsesses[which]);
			}
		});
		// アラートダイアログを表示
		b.create().show();
	}

	/**
	 * 電話番号選択アラートダイアログを表示する
	 *
	 * @param name
	 *            name of the selected Contact.
	 * @param numbers
	 *            phone numbers.
	 */
	private void _createNumberSelectAlertDialogFromSms(String name,
			String[] numbers) {

		// アラートダイアログを生成
		Builder b = new Builder(BaseActivity.this);
		// タイトルを設定
		b.setTitle(name);
		// 項目を選択するダイアログの場合
		b.setItems(numbers, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// 選択された電話番号の文字列のみ取り出し
				String number = _phoneNumbers[which];
				smsNumberEt.setText(Util.repPhoneNum(number));
			}
		});
		// アラートダイアログを表示
		b.create().show();
	}

	/**
	 * 選択された連絡先のメールアドレスをすべて取得
	 *
	 * @param name
	 *            The name of the selected Contact.
	 * @return メールアドレスすべて
	 */
	private String[] _getAddress(String name) {
		// 選択された連絡先の表示名を利用してメールアドレスリストを取得する
		ContentResolver resolver = getContentResolver();
		// Matches rows by exact display name, so addresses of different contacts that share the
		// picked name are returned together. The array is sized from the row count, and each value
		// is stored at its cursor position.
		Cursor cursor = resolver.query(
				ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
				ContactsContract.Data.DISPLAY_NAME + "=?",
				new String[] { name }, null);
		// カーソルを先頭に移動
		cursor.moveToFirst();
		String[] addresses = new String[cursor.getCount()];
		// カーソルを移動させながらメールアドレスを取り出す
		do {
			int idx = cursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);

			try {
				addresses[cursor.getPosition()] = cursor.getString(idx);
			} catch (CursorIndexOutOfBoundsException e) {
				addresses = null;
			}
		} while (cursor.moveToNext());
		cursor.close();
		return addresses;

	}

	/**
	 * 選択された連絡先の電話番号をすべて取得
	 *
	 * @param name
	 *            The name of the selected Contact.
	 * @return 電話番号すべて
	 */
	private String[] _getPhoneNumbers(String name) {
		String[] phoneNumbers = null;
		// 選択された連絡先の表示名を利用して電話番号リストを取得する
		ContentResolver resolver = getContentResolver();
		// Same lookup for phone numbers: rows with the same display name are merged, and each
		// row's cursor position is its index in the array.
		Cursor cursor = resolver.query(Phone.CONTENT_URI, null,
				Phone.DISPLAY_NAME + "=?", new String[] { name }, null);
		// カーソルを先頭に移動
		cursor.moveToFirst();
		// 配列の生成
		phoneNumbers = new String[cursor.getCount()];
		// カーソルを移動させながら電話番号を取り出す
		do {
			int idx = cursor.getColumnIndex(Phone.DATA);
			try {
				phoneNumbers[cursor.getPosition()] = cursor.getString(idx);
			} catch (CursorIndexOutOfBoundsException e) {
				phoneNumbers = null;
			}
		} while (cursor.moveToNext());
		cursor.close();
		return phoneNumbers;
	}

	/**
	 * 電話帳登録設定ダイアログ生成
	 */
	public void createPdDialog(final int patternId) {

		if (isDialogExist()) {
			return;
		}
		// name, num and mail are locals captured by the confirm listener; no picker writes into
		// this dialog, so no field keeps them.
		editDl = new PhoneDirectoryDialog(BaseActivity.this);
		EditText name = (EditText) editDl.findViewById(R.id.pd_name_et);
		EditText num = (EditText) editDl.findViewById(R.id.pd_num_et);
		EditText mail = (EditText) editDl.findViewById(R.id.pd_ma_et);

		editDl.findViewById(R.id.pd_settei_bt).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {


						// Encodes with the platform default charset and decodes as UTF-8. On
						// Android the default is UTF-8, so the name comes back unchanged.
						byte[] utf8_buff = name.getText().toString().trim()
								.replace("　", "").getBytes();
						String nameStr = "";
						try {
							nameStr = new String(utf8_buff, "UTF8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						String numStr = num.getText().toString().trim()
								.replace("　", "");
						String mailStr = mail.getText().toString().trim()
								.replace("　", "");

						// All three fields are required.
						if ("".equals(nameStr) || "".equals(numStr)
								|| "".equals(mailStr)) {
							Toast.makeText(BaseActivity.this,
									"Please input all", Toast.LENGTH_SHORT)
									.show();
							return;
						}

						// Parameter and tag are the same slash-joined text; for example, name A,
						// number 1 and mail M give "A/1/M". The edit prefill below splits on "/"
						// and expects three parts, so a slash typed inside a value shifts what
						// comes back.
						String pd = nameStr + "/" + numStr + "/" + mailStr;
						String tag = nameStr + "/" + numStr + "/" + mailStr;
						setPatterDetailForm(patternId, Define.FUNC_ID_PHONE_DILECTORY, pd, tag);
						editDl.dismiss();

					}
				});

		// 編集時
		PatternForm patternForm = TempData.tempHm.get(Define.FUNC_ID_PHONE_DILECTORY);
		if (patternForm != null) {
			String[] sp = patternForm.getPatternDetailTag().split("/");
			name.setText(sp[0]);
			num.setText(sp[1]);
			mail.setText(sp[2]);
		}

		editDl.setCanceledOnTouchOutside(false);
		editDl.show();
	}

	/**
	 * 壁紙設定登録設定ダイアログ生成
	 */
	public void createWallPaperDialog(final int patternId) {

		if (isDialogExist()) {
			return;
		}
		editDl = new WallPaperDialog(BaseActivity.this);
		EditText urlEt = (EditText) editDl.findViewById(R.id.wallpaper_url_et);

		editDl.findViewById(R.id.wallpaper_settei_bt).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						String wallpaperUrlStr = ((WallPaperDialog) editDl)
								.getWallpaperUrlStr();
						if ("".equals(wallpaperUrlStr)) {
							showToast(getString(R.string.err13));//URL 入力して
							return;
						}

						setPatterDetailForm(patternId, Define.FUNC_ID_WALL_PAPER,
								wallpaperUrlStr, wallpaperUrlStr);
						editDl.dismiss();

					}
				});

		editDl.findViewById(R.id.bg_lay).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeKeyboard(urlEt);
				return false;
			}
		});

		editDl.setCanceledOnTouchOutside(false);
		editDl.show();

	}

	/**
	 * ギャラリー呼び出し
	 */
	private void pickFilenameFromGallery() {

		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, PICK_GALLERY);
	}

	/**
	 * 目覚まし設定登録設定ダイアログ生成
	 */
	public void createAlarmDialog(final int patternId) {

		if (isDialogExist()) {
			return;
		}
		editDl = new AlarmDialog(BaseActivity.this);

		editDl.findViewById(R.id.alarm_settei_bt).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						String hourNum = ((AlarmDialog) editDl).getHourNum();
						String minNum = ((AlarmDialog) editDl).getMinNum();
						// The two values are joined with a hyphen and stored as both parameter and
						// tag; if the dialog returns "7" and "30", the result is "7-30".
						String alarmStr = hourNum + "-" + minNum;
						String tag = hourNum + "-" + minNum;

						setPatterDetailForm(patternId, Define.FUNC_ID_ALARM,
								alarmStr, tag);
						editDl.dismiss();

					}
				});

		editDl.setCanceledOnTouchOutside(false);
		editDl.show();

	}

	/**
	 * カウントダウンタイマー設定登録設定ダイアログ生成
	 */
	public void createTimerDialog(final int patternId) {

		if (isDialogExist()) {
			return;
		}
		editDl = new TimerDialog(BaseActivity.this);

		editDl.findViewById(R.id.timer_settei_bt).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						String timerNumStr = ((TimerDialog) editDl)
								.getTimerNum();


						// Only the exact text "0" is refused; any other value from the dialog is
						// staged.
						if(timerNumStr.equals("0")){
							showToast(getString(R.string.err22));
							return;
						}
						setPatterDetailForm(patternId, Define.FUNC_ID_TIMER,
								timerNumStr, timerNumStr);
						editDl.dismiss();

					}
				});

		editDl.setCanceledOnTouchOutside(false);
		editDl.show();

	}

	/**
	 * 着メロ設定登録設定ダイアログ生成
	 */
	public void createRingToneDialog(final int patternId) {

		if (isDialogExist()) {
			return;
		}
		editDl = new RingToneDialog(BaseActivity.this);
		EditText urlEt = (EditText) editDl.findViewById(R.id.ringtone_url_et);

		editDl.findViewById(R.id.ringtone_settei_bt).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						String ringtoneUrlStr = ((RingToneDialog) editDl)
								.getRingtoneUrlStr();
						if ("".equals(ringtoneUrlStr)) {
							showToast(getString(R.string.err13));//URL 入力して
							return;
						}

						setPatterDetailForm(patternId, Define.FUNC_ID_RINGTONE,
								ringtoneUrlStr, ringtoneUrlStr);
						editDl.dismiss();

					}
				});

		editDl.findViewById(R.id.bg_lay).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeKeyboard(urlEt);
				return false;
			}
		});

		editDl.setCanceledOnTouchOutside(false);
		editDl.show();

	}

	/**
	 * 編集中のデータがあるか
	 *
	 * @return true:ある false:無い
	 */
	public boolean dataCheck() {

		// Returns true when any id in Define.FUNCTIONS has a staged entry; a null map counts as no
		// data.
		if (TempData.tempHm == null) {
			return false;
		}

		for (int i = 0; i < Define.FUNCTIONS.length; i++) {
			if (TempData.tempHm.get(Define.FUNCTIONS[i]) != null) {
				return true;
			}
		}

		return false;
	}

	/**
	 * タグの保存
	 */
	public boolean saveTag(int editPatternId, String name, int writeMode,
			boolean editFlg) {

		// Writes or updates the tag header first, and returns false when that gives -1, so details
		// are never written without a header. Each id in Define.FUNCTIONS is then updated or
		// inserted when staged and deleted when not, so the stored details end up matching
		// TempData.tempHm. The return value reflects the last insert or update that ran, or the
		// header result when nothing was staged.
		long res = -1;

		if (editFlg) {
			tagId = editPatternId;
			res = updateTag(tagId, name, writeMode);
		} else {
			tagId = getNewTagId();
			res = insertNewTag(tagId, name, writeMode);
		}

		if (res == -1) {
			return false;
		}

		// 編集中タグをDBに書き込む
		PatternForm pForm = null;
		int key = 0;

		for (int i = 0; i < Define.FUNCTIONS.length; i++) {
			key = Define.FUNCTIONS[i];
			pForm = TempData.tempHm.get(key);

			if (pForm != null) {
				// checkFunctionExist picks between update and insert, which keeps a single detail
				// row per function for each pattern.
				if (checkFunctionExist(tagId, key)) {
					pForm.setPatternId(tagId);
					res = updateDetail(pForm);
					// タグ更新

				} else {
					// タグ詳細が存在しない場合
					pForm.setPatternId(tagId);
					res = insertDetail(pForm);
					// タグ詳細新規登録
				}
			} else {
				// タグが存在しない場合
				deleteDetail(tagId, key);
			}
		}
		// Records the saved id and sets the edit flag so the screen can treat the next save as an
		// update. It also clears TempData.editing because the staged data now matches the
		// database.
		editNo = tagId;
		this.editFlg = true;
		TempData.editing = false;
		return res != -1;
	}

	/**
	 * プリセットの保存
	 */
	public boolean savePresetTag(int presetId, String name, boolean editFlg) {

		// Mirrors staged entries for presets in the same way, but the caller supplies the preset
		// id for both insert and update, and editNo is not changed.
		long res = -1;
		if (!editFlg) {
			res = insertNewTagPs(presetId, name);
		} else {
			res = updateTagPs(presetId, name);
		}

		if (res == -1) {
			return false;
		}
		// 編集中タグをDBに書き込む
		PatternForm pForm = null;
		int key = 0;

		for (int i = 0; i < Define.FUNCTIONS.length; i++) {
			key = Define.FUNCTIONS[i];
			pForm = TempData.tempHm.get(key);

			if (pForm != null) {
				if (checkFunctionExistPs(presetId, key)) {
					pForm.setPatternId(presetId);
					res = updateDetailPs(pForm);
					// タグ更新

				} else {
					// タグ詳細が存在しない場合
					pForm.setPatternId(presetId);
					res = insertDetailPs(pForm);
					// タグ詳細新規登録
				}
			} else {
				// タグが存在しない場合
				deleteDetailPs(presetId, key);
			}
		}
		this.editFlg = true;
		TempData.editing = false;
		return res != -1;
	}

	/**
	 * プリセットの作成
	 */
	private long insertNewTagPs(int id, String name) {

		// Each of these helpers opens the database, makes one Dao call and closes it, so a save
		// opens and closes the database once for every function row.
		openDb();
		long patternId = dao.insertPatternPs(id, name);
		closeDb();
		return patternId;
	}

	/**
	 * プリセットの更新
	 */
	private long updateTagPs(int id, String name) {

		openDb();
		long res = dao.updatePatternPs(id, name);
		closeDb();
		return res;
	}

	/**
	 * タグの作成
	 */
	private long insertNewTag(int id, String name, int writeMode) {

		openDb();
		long patternId = dao.insertPattern(id, name, writeMode);
		closeDb();
		return patternId;
	}

	/**
	 * タグの更新
	 */
	public long updateTag(int id, String name, int writeMode) {

		openDb();
		long res = dao.updatePattern(id, name, writeMode);
		closeDb();
		return res;
	}

	/**
	 * 機能詳細の作成
	 */
	private long insertDetailPs(PatternForm pp) {

		openDb();
		long res = dao.insertPatternDetailPs(pp);
		System.out.println(res);
		closeDb();
		return res;
	}

	/**
	 * 機能詳細の更新
	 */
	private long updateDetailPs(PatternForm pp) {

		openDb();
		long res = dao.updatePatternDetailPs(pp);
		System.out.println(res);
		closeDb();
		return res;
	}

	/**
	 * 機能詳細の作成
	 */
	private long insertDetail(PatternForm pp) {

		openDb();
		long res = dao.insertPatternDetail(pp);
		System.out.println(res);
		closeDb();
		return res;
	}
	/**
	 * 機能詳細の更新
	 */
	private long updateDetail(PatternForm pp) {

		openDb();
		long res = dao.updatePatternDetail(pp);
		System.out.println(res);
		closeDb();
		return res;
	}

	/**
	 * 機能詳細の削除
	 *
	 * @param pId
	 * @param pdId
	 */
	private void deleteDetail(int pId, int pdId) {

		openDb();
		dao.deleteFunction(pId, pdId);
		closeDb();
	}

	/**
	 * 機能詳細の削除
	 *
	 * @param ptsLId
	 * @param pdId
	 */
	private void deleteDetailPs(int ptsLId, int pdId) {

		openDb();
		dao.deleteFunctionPs(ptsLId, pdId);
		closeDb();
	}

	/**
	 * 機能詳細が存在するかチェック
	 *
	 * @param pId
	 * @param pdId
	 */
	private boolean checkFunctionExist(int pId, int pdId) {

		openDb();
		boolean res = dao.checkFuncExist(pId, pdId);
		closeDb();
		return res;
	}

	/**
	 * 機能詳細が存在するかチェック
	 *
	 * @param pId
	 * @param pdId
	 */
	private boolean checkFunctionExistPs(int pId, int pdId) {

		openDb();
		boolean res = dao.checkFuncExistPs(pId, pdId);
		closeDb();
		return res;
	}

	/**
	 * タグ情報を取得
	 *
	 * @param pId
	 *            パターンID
	 * @return PatterForm パターン or null
	 */
	public PatternForm getPatternForm(int pId) {

		openDb();
		PatternForm pForm = dao.selectPatternForm(pId);
		closeDb();

		return pForm;
	}

	/**
	 * タグの削除
	 */
	public void deleteTag(int patternId) {

		// Deletes the header row and then every detail row of the pattern within one open
		// connection.
		openDb();
		dao.deletePattern(patternId);
		dao.deletePatternDetailAll(patternId);
		closeDb();
	}

	/**
	 * 機能データセット
	 *
	 * @param patternId
	 * @param functionId
	 * @param param
	 * @param tag
	 */
	private void setPatterDetailForm(int patternId, int functionId,
			String param, String tag) {

		// Builds a staged entry and replaces any entry already staged under the same function id,
		// so each function holds at most one entry. Nothing reaches the database until saveTag or
		// savePresetTag runs; TempData.editing marks the unsaved change.
		PatternForm pForm = new PatternForm();
		pForm.setPatternId(patternId);
		pForm.setPatternDetailId(functionId);
		pForm.setPatternDetailParam(param);
		pForm.setPatternDetailTag(tag);
		TempData.tempHm.put(functionId, pForm);
		TempData.editing = true;
	}

	/**
	 * 書き込み確認ダイアログを表示
	 */
	public void writeTagConfirm(final int patternId,final int mode) {

		// Both buttons start TagWriteActivity with the same pattern id and mode and differ only in
		// PRIVATE_MODE, which is 1 for the negative button and 0 for the positive one. Back or an
		// outside tap closes the dialog without starting anything.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.t174));
		builder.setMessage(getString(R.string.t175));
		builder.setNegativeButton(getString(R.string.t16),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						stopFlg = true;
						Intent intent = new Intent(BaseActivity.this,
								TagWriteActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						intent.putExtra("PATTERN_ID", patternId);
						intent.putExtra("PRIVATE_MODE",
								1);
						intent.putExtra("pre_mode", mode);
						startActivity(intent);
					}
				});
		builder.setPositiveButton(getString(R.string.t15),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						stopFlg = true;
						Intent intent = new Intent(BaseActivity.this,
								TagWriteActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						intent.putExtra("PATTERN_ID", patternId);
						intent.putExtra("PRIVATE_MODE", 0);
						intent.putExtra("pre_mode", mode);
						startActivity(intent);
					}
				});
		builder.setCancelable(true);
		builder.create().show();
	}

	/**
	 * データ容量をセットしつつボールの表示を変更する
	 */
	public void checkBolls() {

		// The total always adds a fixed 46 to the sum of the per-function counts. Example: if
		// Util.getFunctionDataBytes returns 120, the first line shows 166 and the second 120; with
		// no staged data, the lines show 46 and 0.
		long byt = 46;

		if ((TempData.tempHm != null)
				&& (funcDataList != null)
				&& (funcDataList.size() != 0)) {

			for (int i = 0; i < funcDataList.size(); i++) {
				PatternForm form = TempData.tempHm.get(funcDataList.get(i)
						.getFuncId());
				// Each row is marked from TempData.tempHm and gets the byte count of its staged
				// tag, or "0" when nothing is staged, before the total is summed.
				funcDataList.get(i).setDataExist(form != null);

				if (form != null) {
					funcDataList.get(i).setByteCount(
							Util.getByteCountStr(form.getPatternDetailTag()));
				} else {
					funcDataList.get(i).setByteCount("0");
				}
			}

			long by = Util.getFunctionDataBytes(funcDataList);
			String byteCountStr = getString(R.string.info5)
					+ by
					+ getString(R.string.info6);

			byteInfoTv.setText(getString(R.string.info3)
					+ Long.toString(by + byt) + getString(R.string.info6)
					+ "\n" + byteCountStr);

		} else {
			String byteCountStr = getString(R.string.info5)
					+ "0" + getString(R.string.info6);

			byteInfoTv.setText(getString(R.string.info3)
					+ Long.toString(0 + byt) + getString(R.string.info6)
					+ "\n" + byteCountStr);
		}

	}

	/**
	 * 編集でなくタグ追加の場合に呼び出し 新ID取得処理
	 */
	public void getNewTag() {

		// Used when a new tag is being added rather than edited; it takes the next id through
		// getNewTagId.
		tagId = getNewTagId();
	}

	/**
	 * 基本形書き込み画面表示
	 */
	public void callBasicTagWriteActivity(final String txt,
			final int basicId,  final String byteCount) {

		// Returns early while the previous confirmation is showing. The message shows the text to
		// be written and its byte count. The negative button only closes, the neutral button saves
		// a history entry, and the positive button starts BasicTagWriteActivity; for the app basic
		// id the text extra is empty and the package goes in the AAR extra, taken from the
		// packageName field rather than from txt.
		if (null != confirmDialog && confirmDialog.isShowing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);

		builder.setTitle(getString(R.string.t191));
		builder.setMessage(getString(R.string.t247)
				+ "\n\n" + txt+ "\n\n" + getString(R.string.t312)
				+ byteCount + getString(R.string.t313));

		builder.setNegativeButton(getString(R.string.t8),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		builder.setNeutralButton(getString(R.string.btn_txt1),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					registHistory(basicId, txt);
					}
				});

		builder.setPositiveButton(getString(R.string.t10),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						TempData.openToWrite = true;
						Intent intent = new Intent(BaseActivity.this,
								BasicTagWriteActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

						if (basicId == Define.BASIC_ID_APP) {

							intent.putExtra("BASIC_TXT", "");
							intent.putExtra("AAR", packageName);
						} else {
							intent.putExtra("BASIC_TXT", txt);
						}
						intent.putExtra("BASIC_ID", basicId);
						startActivity(intent);
					}
				});
		confirmDialog = builder.create();
		confirmDialog.show();
	}
	/**
	 * Stores the written text as a category 1 history entry, with the basic id as a decimal string
	 * in freeData1, then reports the outcome of HistoryUtil.getResult in a toast.
	 */
	private void registHistory(int basicId, String txt) {

		HistoryForm hs = new HistoryForm();
		hs.setCategory(1);// カテゴリ基本形
		hs.setWriteData(txt);
		String freeData1 = Integer.toString(basicId);
		hs.setFreeData1(freeData1);
		HistoryUtil histUtil = new HistoryUtil(BaseActivity.this, hs);
		boolean result = histUtil.getResult();
		showToast(getString(result ? R.string.t21 : R.string.t194));
	}


	/**
	 * 複数組み合わせ不可ダイアログ表示
	 */
	public void showKumiawaseDialog() {

		// Shows a fixed message whose only button just closes it; the overload below shows a
		// message supplied by the caller instead.
		Builder builder = new Builder(BaseActivity.this);
		builder.setTitle(getString(R.string.t24));
		builder.setMessage(getString(R.string.info7));
		builder.setNegativeButton(
				getString(R.string.t500),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
					}
				});
		builder.show();
	}

	/**
	 * 複数組み合わせ不可ダイアログ表示
	 *
	 * @param txt
	 *            表示したい文字列
	 */
	public void showKumiawaseDialog(String txt) {

		Builder builder = new Builder(BaseActivity.this);
		builder.setTitle(getString(R.string.t24));
		builder.setMessage(txt);
		builder.setNegativeButton(
				getString(R.string.t500),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
					}
				});

		builder.show();
	}

	/**
	 * ダイアログが表示中かを返す
	 */
	private boolean isDialogExist() {

		// True only while the shared editDl exists and is on screen, so a dismissed dialog never
		// blocks the next one.
		if ((editDl != null) && editDl.isShowing()) {
			return true;
		}
		return false;
	}

	/**
	 * トースト表示
	 *
	 * @param txt
	 */
	public void showToast(String txt) {

		Toast.makeText(this, txt, Toast.LENGTH_SHORT).show();

	}

	/**
	 * キーボードを表示
	 *
	 * @param editText
	 */
	public void showKeyboard(EditText editText) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(editText, 0);
	}

	/**
	 * キーボードを閉じる
	 */
	public void closeKeyboard(EditText editText) {
		// Any exception, for example from a null editText, is caught here, so the background touch
		// listeners that call this never fail because of it.
		try{
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		}catch(Exception e){
			// 例外は無視する
		}
	}

	@Override
	public void onInit(int status) {

		// Chooses English when the engine reports it available at any level from LANG_AVAILABLE
		// up; otherwise the engine keeps its default language and only a debug log is written.
		if (status == TextToSpeech.SUCCESS) {
			// 英語が使用可能なら設定する
			Locale locale = Locale.ENGLISH;
			int result = tts.isLanguageAvailable(locale);
			if (result >= TextToSpeech.LANG_AVAILABLE) {
				tts.setLanguage(locale);
			} else {
				Log.d("", "Error SetLocale");
			}
		} else {
			// Initialization failed.
			Log.d("", "Error Init");
		}
	}

	/**
	 * Intents delivered to the running instance, including tags caught by foreground dispatch, are
	 * not handled here, and setIntent is not called, so getIntent keeps returning the original
	 * launch intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
	}

	/**
	 * An empty string does nothing. Otherwise any speech in progress is stopped and QUEUE_FLUSH
	 * drops anything queued, so only the newest text is spoken.
	 */
	public void speechText(String params) {
		if (params.length() > 0) {
			if (tts.isSpeaking()) {
				tts.stop();
			}
			tts.speak(params, TextToSpeech.QUEUE_FLUSH, null);
		}
	}
	/**
	 * Each activity that calls this listens for the local finish action, so one finishBroadcast
	 * call finishes every registered activity; each receiver unregisters itself first.
	 */
	public void setBroadcast() {

		// ブロードキャストメッセージを受信した場合の処理
		IntentFilter filter = new IntentFilter();
		// 終了用ブロードキャストメッセージに以下の文字列を指定する
		filter.addAction(FINISH_BROADCAST_ACTION);

		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// 終了メッセージを受け取った場合は、ブロードキャストの登録を解除し、アクティビティも終了させる
				LocalBroadcastManager.getInstance(getApplicationContext())
						.unregisterReceiver(mReceiver);
				finish();
			}
		};
		LocalBroadcastManager.getInstance(getApplicationContext())
				.registerReceiver(mReceiver, filter);
	}

	public void finishBroadcast() {
		// ブロードキャストメッセージ送信
		Intent intent = new Intent();
		intent.setAction(FINISH_BROADCAST_ACTION);
		LocalBroadcastManager.getInstance(getApplicationContext())
				.sendBroadcast(intent);
	}

	/**
	 * Loads launcher activities off the UI thread into appNameList, sorted by label, and builds a
	 * listData row for each one in the same order. Along the way it remembers the icon and label
	 * of the app that matches the outer packageName. onPostExecute runs on the UI thread, shows
	 * those or the default icon and name, and attaches the adapter to the list.
	 */
	private class AppsListTask extends AsyncTask<String, Void, String[]> {

		private Drawable	pDrbl;
		private String		pName;

		@Override
		protected String[] doInBackground(String... kw) {

			if (appNameList == null || appNameList.size() == 0) {
				appNameList = new ArrayList<ResolveInfo>();

				appsCustomAdapter = new AppsCustomAdapter(BaseActivity.this, 0,
						listData);

				// The package query runs only when listData is still empty, so rows are never
				// added twice.
				if (listData.size() == 0) {
					PackageManager pm = BaseActivity.this.getPackageManager();

					Intent intent = new Intent(Intent.ACTION_MAIN, null);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					appNameList = pm.queryIntentActivities(intent, 0);

					Collections.sort(appNameList,
							new ResolveInfo.DisplayNameComparator(pm));

					if (listData.size() == 0) {

						for (ResolveInfo app : appNameList) {

							AppsData data = new AppsData();

							String packageName = app.activityInfo.packageName;

							Context cont = null;
							try {
								cont = createPackageContext(packageName,
										Context.CONTEXT_RESTRICTED);
							} catch (NameNotFoundException e) {
								e.printStackTrace();
							}

							// A package that cannot be opened as a context still gets a row, but
							// it cannot supply the icon and label for the preselection.
							Resources res = cont == null ? null : cont.getResources();

							if (kw.length != 0 && res != null) {
								// The local packageName shadows the field, so the outer field is
								// reached through BaseActivity.this.
								if (packageName.equals(BaseActivity.this.packageName)) {
									pDrbl = res.getDrawable(app.activityInfo
											.getIconResource());
									pName = app.loadLabel(pm).toString();
								}
							}

							data.setPackageName(packageName);
							data.setResourceId(app.activityInfo
									.getIconResource());
							data.setText(app.loadLabel(pm).toString());

							listData.add(data);
						}

					}
				}
			}
			// Returns nothing; results travel through the outer fields.
			return null;
		}

		@Override
		protected void onPostExecute(String[] _list) {


			// pDrbl and pName stay null when no package matched, and that selects the droid icon
			// and the t104 label.
			appIconIv.setImageDrawable(pDrbl == null ? getResources()
					.getDrawable(R.drawable.droid) : pDrbl);
			appNameTv
					.setText(pName == null ? getString(R.string.t104) : pName);
			appsPbLay.setVisibility(View.GONE);
			appslistView.setVisibility(View.VISIBLE);
			appslistView.setAdapter(appsCustomAdapter);
			appsCustomAdapter.notifyDataSetChanged();
			super.onPostExecute(_list);
		}
	}

	/**
	 * 機能リスト用アダプタ
	 *
	 */
	public class FuncListAdapter extends ArrayAdapter<FunctionForm> {

		/**
		 * Row adapter for the function list. dataList is the same list passed to the superclass,
		 * so getCount and getView work from the same data as the base adapter.
		 */
		private List<FunctionForm>			dataList;
		private LayoutInflater	layoutInflater_;

		public FuncListAdapter(Context context, int textViewResourceId,
				List<FunctionForm> dataList) {
			super(context, textViewResourceId, dataList);
			this.dataList = dataList;
			layoutInflater_ = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FunctionForm item = dataList.get(position);

			// ビューを受け取る
			View view = convertView;
			if (view == null) {
				// 受け取ったビューがnullなら新しくビューを生成
				layoutInflater_ = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = layoutInflater_.inflate(R.layout.function_list_row, null);
			}

			((TextView) view.findViewById(R.id.func_name_tv))
					.setText(item.getFuncName());

			((TextView) view.findViewById(R.id.help_tv)).setText(item.getHelp());


			ImageView onIv = ((ImageView) view.findViewById(R.id.on_iv));
			if (item.isDataExist()) {
				onIv.setVisibility(View.VISIBLE);
			} else {
				onIv.setVisibility(View.GONE);
			}


			ImageView iconIv = ((ImageView) view.findViewById(R.id.func_iv));
			iconIv.setAdjustViewBounds(true);
			iconIv.setPadding(5, 5, 5, 5);
			iconIv.setScaleType(ScaleType.FIT_CENTER);
			iconIv.setImageResource(item.getIconResId());

			// 設定モードアイコン表示
			ImageView modeIv = (ImageView) view.findViewById(R.id.mode_iv);
			ImageView settingIv = (ImageView) view.findViewById(R.id.setting_iv);

			// Settings modes 20, 30 and 10 choose the marker icon. Any other value leaves the
			// image the row already had, which for a recycled row belongs to an earlier item.
			if(item.getSettingsMode()==20 ){
			settingIv.setImageResource(R.drawable.rating_important_g);
			}else if(item.getSettingsMode()==30 ){
			settingIv.setImageResource(R.drawable.rating_favorite_g);
			}else if(item.getSettingsMode()==10 ){
				settingIv.setImageResource(R.drawable.square);
			}

			TextView byteTv = (TextView) view.findViewById(R.id.byte_tv);

			if (item.isMode()) {
				modeIv.setVisibility(View.VISIBLE);
			} else {
				modeIv.setVisibility(View.GONE);
			}

			// A null or empty count shows "0 byte"; otherwise the stored count gets a " byte"
			// suffix.
			if (item.getByteCount() == null || "".equals(item.getByteCount())) {
				byteTv.setText("0 byte");
			} else {
				byteTv.setText(item.getByteCount() + " byte");
			}

			return view;
		}
	}

	/**
	 * 機能GRID用アダプタ
	 *
	 */
	public class FuncGridAdapter extends ArrayAdapter<FunctionForm> {

		/**
		 * Grid adapter whose icon padding is one tenth of the screen width on every side; for
		 * example, a width of 1080 px gives 108 px. It reads size in the constructor, so
		 * getWindowsSize must have run first.
		 */
		private List<FunctionForm>			dataList;
		private LayoutInflater	layoutInflater_;
		private int				iWidth;
		private int				iconPadding	= 0;


		public FuncGridAdapter(Context context, int textViewResourceId,
				List<FunctionForm> dataList) {

			super(context, textViewResourceId, dataList);
			this.dataList = dataList;
			layoutInflater_ = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			iWidth = size.x;
			iconPadding = iWidth / 10;
		}

		@Override
		public int getCount() {

			return dataList.size();
		}

		@Override
		public void notifyDataSetChanged() {

			super.notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			FunctionForm item = dataList.get(position);
			View view = convertView;

			if (view == null) {
				// 受け取ったビューがnullなら新しくビューを生成
				view = layoutInflater_.inflate(R.layout.grid_data, null);
			}

			((TextView) view.findViewById(R.id.func_name_tv))
					.setText(item.getFuncName());

			ImageView onIv = ((ImageView) view.findViewById(R.id.on_iv));
			if (item.isDataExist()) {
				onIv.setVisibility(View.VISIBLE);
			} else {
				onIv.setVisibility(View.GONE);
			}


			ImageView iconIv = ((ImageView) view.findViewById(R.id.func_iv));

			iconIv.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
			iconIv.setImageResource(item.getIconResId());

			// 設定モードアイコン表示
			ImageView modeIv = (ImageView) view.findViewById(R.id.mode_iv);
			ImageView settingIv = (ImageView) view.findViewById(R.id.setting_iv);
			if(item.getSettingsMode()==20 ){
				settingIv.setImageResource(R.drawable.rating_important_g);
			}else if(item.getSettingsMode()==30 ){
				settingIv.setImageResource(R.drawable.rating_favorite_g);
			}else if(item.getSettingsMode()==10 ){
				settingIv.setImageResource(R.drawable.square);
			}

			if (item.isMode()) {
				modeIv.setVisibility(View.VISIBLE);
			} else {
				modeIv.setVisibility(View.GONE);
			}

			return view;
		}
	}

	/**
	 * 基本形用アダプタ
	 *
	 */
	@SuppressWarnings("deprecation")
	public class BasicListAdapter extends ArrayAdapter<BasicForm> {

		/**
		 * Uses the same row layout as FuncListAdapter. Basic items hide the mode icon and byte
		 * count, while other items show their mode flag and byte count.
		 */
		private List<BasicForm>	dataList;
		private LayoutInflater	layoutInflater_;

		public BasicListAdapter(Context context, int textViewResourceId,
				List<BasicForm> dataList) {

			super(context, textViewResourceId, dataList);
			this.dataList = dataList;
			layoutInflater_ = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {

			return dataList.size();
		}

		@Override
		public void notifyDataSetChanged() {

			super.notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			BasicForm item = dataList.get(position);

			// ビューを受け取る
			View view = convertView;
			if (view == null) {
				// 受け取ったビューがnullなら新しくビューを生成
				layoutInflater_ = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = layoutInflater_.inflate(R.layout.function_list_row, null);
			}

			((ImageView) view.findViewById(R.id.func_iv))
					.setImageResource(item.getIconResId());
			((TextView) view.findViewById(R.id.func_name_tv)).setText(item
					.getFuncName());
			((TextView) view.findViewById(R.id.help_tv)).setText(item.getHelp());

			ImageView modeIv = (ImageView) view.findViewById(R.id.mode_iv);
			TextView byteTv = (TextView) view.findViewById(R.id.byte_tv);

			if (item.isBasicFlg()) {
				modeIv.setVisibility(View.GONE);
				byteTv.setVisibility(View.GONE);
			} else {
				if (item.isMode()) {
					modeIv.setVisibility(View.VISIBLE);
				} else {
					modeIv.setVisibility(View.GONE);
				}

				byteTv.setVisibility(View.VISIBLE);
				byteTv.setText(item.getByteCount() + " byte");
			}

			return view;
		}
	}

	/**
	 * 基本画面GRID用アダプタ
	 *
	 */
	public class BasicGridAdapter extends ArrayAdapter<BasicForm> {

		/**
		 * icon and nameTv are reassigned on every getView call, so they hold only the views of the
		 * most recently bound cell. Padding uses the same width rule as FuncGridAdapter and also
		 * needs getWindowsSize first.
		 */
		private ImageView		icon;
		private List<BasicForm>	dataList;
		private LayoutInflater	layoutInflater_;
		private int				iWidth;

		private int				iconPadding	= 0;
		private TextView		nameTv;
		private ImageView		ballIv;

		public BasicGridAdapter(Context context, int textViewResourceId,
				List<BasicForm> dataList) {

			super(context, textViewResourceId, dataList);
			this.dataList = dataList;
			layoutInflater_ = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			iWidth = size.x;
			iconPadding = iWidth / 10;

		}

		@Override
		public int getCount() {

			return dataList.size();
		}

		@Override
		public void notifyDataSetChanged() {

			super.notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			BasicForm item = dataList.get(position);
			View view = convertView;

			if (view == null) {
				// 受け取ったビューがnullなら新しくビューを生成
				view = layoutInflater_.inflate(R.layout.basic_grid_data, null);
			}

			nameTv = (TextView) view.findViewById(R.id.func_name_tv);
			nameTv.setText(item.getFuncName());

			icon = (ImageView) view.findViewById(R.id.func_iv);

			icon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
			icon.setImageResource(item.getIconResId());

			return view;
		}
	}

}
