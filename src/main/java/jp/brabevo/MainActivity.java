/*
 * Runs the home screen: a main view between two side drawers, which open on a horizontal swipe
 * over a touch area, on the action bar home icon or on the "new" menu item. onCreate sizes and
 * wires the views, then shows the info dialog on first launch, and onResume checks NFC again on
 * each return. Drawer items start tag screens through callActivity and finish this activity.
 * Preset buttons open a dialog that can start tag creation in that preset mode or write a stored
 * preset. drawerMode remembers the last side opened so the back key can close it.
 */
package jp.brabevo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.navdrawer.SimpleSideDrawer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

import jp.brabevo.dl.AppInfoDialog;
import jp.brabevo.dl.HelpDialog;
import jp.brabevo.dl.SettingDialog;
import jp.brabevo.maps.EventsDemoActivity;

public class MainActivity extends BaseActivity implements OnClickListener {
	/**
	 * Side drawer that wraps the layout; isClosed() is checked before drawer-only actions so taps
	 * on hidden items are ignored.
	 */
	private SimpleSideDrawer mNav;
	private float downX = 0;// 记录上次X坐标
	private float upX = 0;
	private NfcAdapter mNfcAdapter;
	/**
	 * Written by checkNfcEnabled on every resume.
	 */
	private boolean nfcEnable = false;
	private HelpDialog helpDlg;
	private AppInfoDialog aiDlg;
	private TextView nfcCheckTv;
	private LinearLayout nfcCheckLay;
	private AlertDialog nfcDialog;
	private SettingDialog settingDlg;
	private AlertDialog presetDialog;

	/**
	 * Each value below is both the selector for callActivity and the request code checked in
	 * onActivityResult.
	 */
	private final int NEW_TAG = 1;
	private final int BASIC_TAG = 2;
	private final int TAG_LIST = 3;
	private final int HISTORY_LIST = 4;
	private final int TAG_CLONE = 5;
	private final int TAG_INITIALIZE = 6;
	private final int TAG_NDEF_FORMAT = 7;

	private int backPos = 0;
	/**
	 * Menu.NONE is 0, so the single added menu item has id 0.
	 */
	private final int MENU_ID_NEW = Menu.NONE;

	/**
	 * 0 means no drawer recorded; it is set to DRAWER_MODE_LEFT or DRAWER_MODE_RIGHT whenever a
	 * drawer is toggled and set back to 0 in onActivityResult.
	 */
	private int drawerMode = 0;
	private final int DRAWER_MODE_LEFT = 1;
	private final int DRAWER_MODE_RIGHT = 2;

    private String TAG = "MainActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar feature must be requested before setContentView, or the window rejects
		// it.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_main2);
		
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// getWindowsSize() is called before findViews(), whose padding math reads size.x.
		getWindowsSize();
		findViews();
		
		prepareNfcDispatch();
		
		firstCheck();
		
		setBroadcast();
	}

	private void firstCheck() {
		// first launch: show the app info dialog
		if (Intent.ACTION_MAIN.equals(getIntent().getAction())
				&& "".equals(Util.getPreferenceString(MainActivity.this, "FIRST_DLG", ""))) {
			showAppInfoDialog();
		}
	}
	
	/**
	 * The isShowing check keeps repeated calls from stacking copies of the dialog;
	 * setCancelable(false) makes the user close it with its own controls.
	 */
	private void showAppInfoDialog() {

		if (aiDlg != null && aiDlg.isShowing()) {
			return;
		}

		aiDlg = new AppInfoDialog(MainActivity.this);
		aiDlg.setCancelable(false);
		aiDlg.show();
	}

	private void checkNfcEnabled() {
		// A null adapter (device without NFC) counts as off, the same as an adapter that is
		// present but disabled.
		NfcManager nmag = (NfcManager) getSystemService(NFC_SERVICE);
		NfcAdapter nAd = nmag.getDefaultAdapter();
		if (nAd == null || (nAd != null && !nAd.isEnabled())) {
			nfcEnable = false;
			// Shows the warning bar and starts its blinking animation; tapping check_nfc_tv opens
			// showNfcSettingDialog.
			nfcCheckLay.setVisibility(View.VISIBLE);
			nfcCheckTv.startAnimation(tenmetsu());
		} else {
			nfcEnable = true;
			nfcCheckLay.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a fresh alpha animation from R.anim.check_nfc_alpha on each call.
	 */
	private Animation tenmetsu() {
		return AnimationUtils.loadAnimation(MainActivity.this,
				R.anim.check_nfc_alpha);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checking here and not only in onCreate means the warning bar updates when the user comes
		// back from the NFC settings screen.
		checkNfcEnabled();
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// Tag actions live in the drawers and return early if the drawer is closed. Preset, help
		// and link buttons work in any state.
		switch (v.getId()) {
		case R.id.new_tag_bt:
			if (mNav.isClosed() == true)
				return;
			callActivity(NEW_TAG);
			break;
		case R.id.basic_tag_bt:
			if (mNav.isClosed() == true)
				return;
			callActivity(BASIC_TAG);
			break;
		case R.id.taglist_bt:
			if (mNav.isClosed() == true)
				return;
			callActivity(TAG_LIST);
			break;
		case R.id.history_bt:
			if (mNav.isClosed() == true)
				return;
			callActivity(HISTORY_LIST);
			break;
		case R.id.tagclone_bt:
			if (mNav.isClosed() == true)
				return;
			callActivity(TAG_CLONE);
			break;
		case R.id.taginit_bt:
			if (mNav.isClosed() == true)
				return;
			callActivity(TAG_INITIALIZE);
			break;
		case R.id.ndef_format_bt:
			if (mNav.isClosed() == true)
				return;
			callActivity(TAG_NDEF_FORMAT);
			break;
		case R.id.drive_mode_bt:
			showPresetDialog(0);
			break;
		case R.id.night_mode_bt:
			showPresetDialog(1);
			break;
		case R.id.home_mode_bt:
			showPresetDialog(2);
			break;
		case R.id.office_mode_bt:
			showPresetDialog(3);
			break;
		case R.id.app_setting_bt:
			showSettingDialog();
			break;
		case R.id.debug_bt:
			debug();
			break;
		case R.id.check_nfc_tv:
			showNfcSettingDialog();
			break;
		case R.id.app_info_bt:
			showHelpDialog(HelpDialog.APP_INFO);
			break;
		case R.id.add_widget_bt:
			showHelpDialog(HelpDialog.ADD_WIDGET);
			break;
		case R.id.lisence_bt:
			showLisenceDialog();
			break;
		case R.id.aquabit_link_tv:
			callBrowser(getString(R.string.url_hp));
			break;
		case R.id.buy_tag1_bt:
			// Only the exact Japanese locale (ja_JP) gets the Japanese shopping search; every
			// other locale gets the international one.
			if (Locale.JAPAN.equals(Locale.getDefault())) {
				callBrowser("http://www.amazon.co.jp/s/ref=nb_sb_ss_i_0_3?field-keywords=nfc+tags");
			} else {
				callBrowser("http://www.amazon.com/s/ref=nb_sb_ss_i_0_3?field-keywords=nfc+tags");
			}
			break;
		case R.id.buy_tag2_bt:
			if (Locale.JAPAN.equals(Locale.getDefault())) {
				callBrowser("https://www.google.co.jp/search?hl=ja&tbm=shop&q=nfc+tags");
			} else {
				callBrowser("https://www.google.com/search?tbm=shop&q=nfc+tags");
			}

			break;
		default:
			break;
		}
	}
	
	private void showSettingDialog() {
		
		// The settings button also acts only while a drawer is open.
		if(mNav.isClosed() == true) return;
		
		if (settingDlg != null && settingDlg.isShowing()) {
			return;
		}

		settingDlg = new SettingDialog(MainActivity.this);
		settingDlg.setCanceledOnTouchOutside(true);
		settingDlg.show();
	}

	private void showLisenceDialog() {
		
		if(mNav.isClosed() == true) return;
		
		// The license and help dialogs share helpDlg, so while either is showing, neither can be
		// opened again.
		if (helpDlg != null && helpDlg.isShowing()) {
			return;
		}

		helpDlg = new HelpDialog(MainActivity.this, HelpDialog.LICENSE);
		helpDlg.setCanceledOnTouchOutside(true);
		helpDlg.show();
	}

	private void showHelpDialog(int type) {

		if (helpDlg != null && helpDlg.isShowing()) {
			return;
		}

		helpDlg = new HelpDialog(MainActivity.this, type);
		helpDlg.setCanceledOnTouchOutside(true);
		helpDlg.show();
	}

	private void showNfcSettingDialog() {

		if (nfcDialog != null && nfcDialog.isShowing()) {
			return;
		}

		Builder ad = new AlertDialog.Builder(MainActivity.this);
		ad.setTitle(getString(R.string.t235));
		ad.setMessage(getString(R.string.t236));
		// The negative button has no action of its own; the AlertDialog dismisses itself when it
		// is pressed.
		ad.setNegativeButton(getString(R.string.t500),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
		ad.setPositiveButton(getString(R.string.t237),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Android 4.1 (Jelly Bean) and later have a dedicated NFC settings screen;
						// older versions open the general wireless settings instead.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
							startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
						else
							startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				});
		nfcDialog = ad.create();
		nfcDialog.show();
	}

	private void debug() {
		startActivity(new Intent(this, EventsDemoActivity.class));
	}


	/**
	 * Starts tag creation in preset mode. The list or grid screen is chosen by getViewMode(), and
	 * the mode goes in the "pre_mode" extra. This activity then finishes, so the new screen
	 * replaces it.
	 */
	private void preSetTask(int type) {

		TempData.clearTemp();
		TempData.clearTemp();

		Intent i;

		if (Define.VIEW_MODE_LIST.equals(getViewMode())) {
			i = new Intent(MainActivity.this,
					CreateTagListActivity.class);
		} else {
			i = new Intent(MainActivity.this,
					CreateTagGridActivity.class);
		}
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		i.putExtra("pre_mode", type);
		startActivity(i);
		finish();
		overridePendingTransition(R.anim.activity_open_enter_alpha,
				R.anim.activity_open_exit_alpha);
	}

	private void callActivity(int type) {

		// Clearing the editing flag first means the next screen starts outside edit mode.
		TempData.editing = false;

		Intent i = null;
		switch (type) {
		// New and basic tags clear the shared temp data and choose the list or grid screen from
		// getViewMode(). The history, clone, clear and format screens are fixed classes and keep
		// the temp data.
		case NEW_TAG:
			TempData.clearTemp();
			if (Define.VIEW_MODE_LIST.equals(getViewMode())) {
				i = new Intent(MainActivity.this, CreateTagListActivity.class);
			} else {
				i = new Intent(MainActivity.this, CreateTagGridActivity.class);
			}
			break;
		case BASIC_TAG:
			TempData.clearTemp();
			if (Define.VIEW_MODE_LIST.equals(getViewMode())) {
				i = new Intent(MainActivity.this, BasicTagListActivity.class);
			} else {
				i = new Intent(MainActivity.this, BasicTagGridActivity.class);
			}
			break;
			case TAG_LIST:
				i = new Intent(MainActivity.this, CreateTagHistoryActivity.class);
				break;
			case HISTORY_LIST:
				i = new Intent(MainActivity.this, BasicTagHistoryActivity.class);
				break;
			case TAG_CLONE:
				i = new Intent(MainActivity.this, TagCloneReadActivity.class);
				break;
			case TAG_INITIALIZE:
				i = new Intent(MainActivity.this, TagClearActivity.class);
				break;
			case TAG_NDEF_FORMAT:
				i = new Intent(MainActivity.this, TagNdefFormatActivity.class);
				break;
		default:
			break;
		}
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// type is passed as the request code, and onActivityResult switches on that same value.
		startActivityForResult(i, type);
		// finish() runs right after the start, so the target screen takes this activity's place.
		finish();
		overridePendingTransition(R.anim.activity_open_enter_alpha,
				R.anim.activity_open_exit_alpha);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The tag-creation screens close the right drawer and the clone and clear screens close
		// the left one. TAG_NDEF_FORMAT goes to the default case, and only drawerMode is reset.
		switch (requestCode) {
		case NEW_TAG:
			mNav.closeRightSide();
			break;
		case BASIC_TAG:
			mNav.closeRightSide();
			break;
		case TAG_LIST:
			mNav.closeRightSide();
			break;
		case HISTORY_LIST:
			mNav.closeRightSide();
			break;
		case TAG_CLONE:
			mNav.closeLeftSide();
			break;
		case TAG_INITIALIZE:
			mNav.closeLeftSide();
			break;
		default:
			break;
		}

		drawerMode = 0;
	}

	private void findViews() {

		// The drawer is built before the click listeners are attached, because the drawer's left
		// and right layouts hold most of the buttons looked up below.
		mNav = new SimpleSideDrawer(this);
		mNav.setLeftBehindContentView(R.layout.activity_behind_left_simple3);
		mNav.setRightBehindContentView(R.layout.activity_behind_right_simple2);
		mNav.bringToFront();

		mNav.findViewById(R.id.aquabit_link_tv).setOnClickListener(this);

		findViewById(R.id.new_tag_bt).setOnClickListener(this);
		findViewById(R.id.basic_tag_bt).setOnClickListener(this);
		findViewById(R.id.taglist_bt).setOnClickListener(this);
		
		findViewById(R.id.tagclone_bt).setOnClickListener(this);
		findViewById(R.id.taginit_bt).setOnClickListener(this);
		findViewById(R.id.ndef_format_bt).setOnClickListener(this);
		findViewById(R.id.history_bt).setOnClickListener(this);
		findViewById(R.id.aquabit_link_tv).setOnClickListener(this);
		findViewById(R.id.buy_tag1_bt).setOnClickListener(this);
		findViewById(R.id.buy_tag2_bt).setOnClickListener(this);
	
		// Paddings scale with the screen width. For size.x = 1080, each preset button gets 108 px
		// on the left, top and right and 54 px at the bottom.
		int presetRightPadding = size.x / 10;
		int presetLeftPadding = size.x / 10;
		int presetTopPadding = size.x / 10;
		int presetBottomPadding = size.x / 20;
		ImageButton presetDriveIb = ((ImageButton) findViewById(R.id.drive_mode_bt));
		presetDriveIb.setPadding(presetRightPadding, presetTopPadding, presetLeftPadding, presetBottomPadding);
		presetDriveIb.setOnClickListener(this);
		ImageButton presetNightIb = ((ImageButton) findViewById(R.id.night_mode_bt));
		presetNightIb.setPadding(presetRightPadding, presetTopPadding, presetLeftPadding, presetBottomPadding);
		presetNightIb.setOnClickListener(this);
		ImageButton presetHomeIb = ((ImageButton) findViewById(R.id.home_mode_bt));
		presetHomeIb.setPadding(presetRightPadding, presetTopPadding, presetLeftPadding, presetBottomPadding);
		presetHomeIb.setOnClickListener(this);
		ImageButton presetOfficeIb = ((ImageButton) findViewById(R.id.office_mode_bt));
		presetOfficeIb.setPadding(presetRightPadding, presetTopPadding, presetLeftPadding, presetBottomPadding);
		presetOfficeIb.setOnClickListener(this);

		findViewById(R.id.app_setting_bt).setOnClickListener(this);
		findViewById(R.id.app_info_bt).setOnClickListener(this);
		findViewById(R.id.add_widget_bt).setOnClickListener(this);
		findViewById(R.id.lisence_bt).setOnClickListener(this);
		
		nfcCheckTv = (TextView) findViewById(R.id.check_nfc_tv);
		nfcCheckTv.setOnClickListener(this);
		nfcCheckLay = (LinearLayout) findViewById(R.id.check_nfc_lay);

		findViewById(R.id.debug_bt).setOnClickListener(this);

		findViewById(R.id.top_touch_bt).setOnTouchListener(
				new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							downX = event.getX();
							System.out.println(downX);
							break;
						case MotionEvent.ACTION_MOVE:
							// 当前不处理．
							break;
						case MotionEvent.ACTION_UP:
							// The UP position is compared with the DOWN position saved earlier.
							// For example, downX 400 and upX 200 give a leftward move of 200 px,
							// which is over 150, so the right drawer toggles; a move of 150 px or
							// less does nothing.
							upX = event.getX();
							System.out.println(upX);
							// 判断是左滑还是右滑
							if ((downX - upX) > 150) {
								// swipe left: toggle the right drawer
								mNav.toggleRightDrawer();
								drawerMode = DRAWER_MODE_RIGHT;
							} else if ((upX - downX) > 150) {
								// swipe right: toggle the left drawer
								mNav.toggleLeftDrawer();
								drawerMode = DRAWER_MODE_LEFT;
							}
							break;
						default:
							break;
						}
						// Returning false leaves the event to the view's own touch handling
						// instead of consuming it.
						return false;
					}
				});

		TextView verTv = ((TextView) findViewById(R.id.brabevo_ver_tv));
		   // 獲得 PackageManager 物件
	    PackageManager pm = getPackageManager();
	    try {
			// The version label shows the installed package's versionName. If the lookup fails,
			// the label keeps its layout text.
			PackageInfo pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
			verTv.setText("Version " + pi.versionName);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	    
	    ImageView iv = (ImageView)findViewById(R.id.top_logo_iv);
		// With size.x = 1080, the logo gets 180 px on each side and 54 px at the top and bottom.
		int logoLeftPadding = size.x / 6;
		int logoRightPadding = size.x / 6;
		int logoVerticalPadding = size.x / 20;
		iv.setPadding(logoLeftPadding, logoVerticalPadding, logoRightPadding, logoVerticalPadding);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = menu.add(Menu.NONE, MENU_ID_NEW, Menu.NONE, "new");
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		item.setIcon(R.drawable.plus_off);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case MENU_ID_NEW:
			// Records the right side so a later back press knows which drawer to close.
			mNav.toggleRightDrawer();
			drawerMode = DRAWER_MODE_RIGHT;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (android.R.id.home == item.getItemId()) {
			// The action bar home icon toggles the left drawer, and its side is recorded the same
			// way.
			mNav.toggleLeftDrawer();
			drawerMode = DRAWER_MODE_LEFT;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back finishes the activity when no drawer is open; otherwise it closes the side
			// stored in drawerMode. If drawerMode is 0 the switch matches nothing. The key is
			// reported as unhandled in both cases.
			if (mNav.isClosed() == true) {
				finish();
			} else {
				switch (drawerMode) {
				case DRAWER_MODE_LEFT:
					mNav.closeLeftSide();
					break;
				case DRAWER_MODE_RIGHT:
					mNav.closeRightSide();
					break;
				}
			}
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	private void showPresetDialog(int type) {

		// The four preset buttons pass 0 to 3, so the mode is MODE_DRIVE plus that offset. A
		// message is set only when the sum equals one of the four case constants.
		final int preDlgMode = Define.MODE_DRIVE + type;
		
		if (presetDialog != null && presetDialog.isShowing()) {
			return;
		}

		Builder ad = new AlertDialog.Builder(MainActivity.this);
		ad.setTitle(getString(R.string.t205));
		switch (preDlgMode) {
		case Define.MODE_DRIVE:
			ad.setMessage(getString(R.string.help_drive));
			break;
		case Define.MODE_NIGHT:
			ad.setMessage(getString(R.string.help_night));
			break;
		case Define.MODE_HOME:
			ad.setMessage(getString(R.string.help_home));
			break;
		case Define.MODE_OFFICE:
			ad.setMessage(getString(R.string.help_office));
			break;
		}
		
		ad.setNegativeButton(getString(R.string.t26),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clearing presetDialog on every button lets the next showPresetDialog
						// call build a new dialog.
						presetDialog = null;
						
					}
				});
		ad.setNeutralButton(getString(R.string.t9),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						presetDialog = null;
						preSetTask(preDlgMode);
					}
				});
		
		// The write button appears only when getPatternDetailListPs returns entries for this mode.
		// The mode is passed as both arguments to writeTagConfirm.
		if(isPresetExist(preDlgMode)){
			ad.setPositiveButton(getString(R.string.t10),
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							presetDialog = null;
							writeTagConfirm(preDlgMode, preDlgMode);
						}
					});
		}
		presetDialog = ad.create();
		presetDialog.show();
	}
	
	/**
	 * Treats a preset as present when its stored pattern detail list has at least one entry.
	 */
	private boolean isPresetExist(int id){
		if(getPatternDetailListPs(id).size()==0){
			return false;
		}else{
			return true;
		}
	}

	@Override
	public void onUserLeaveHint() {
	}
	
	/**
	 * Calls NfcAdapter's non-public enable() or disable() through reflection on a background
	 * thread. The return value does not report the outcome: it is false both when there is no
	 * adapter and after the thread starts, and success or failure only goes to the log.
	 */
	public boolean changeNfcEnabled(Context context, final boolean desiredState) {
	      mNfcAdapter = NfcAdapter.getDefaultAdapter(context);
	      if (mNfcAdapter == null) {
	          return false;
	      }
	      Thread toggleNFC = new Thread("toggleNFC") {
	         @Override
	         public void run() {
	               Log.d(TAG, "Setting NFC enabled state to: " + desiredState);
	               boolean success = false;
	               if (desiredState) {
	                     try {
	                         // hidden NfcAdapter.enable() called through reflection
	                    	 Method method = Class.forName(mNfcAdapter.getClass()
	                               .getName()).getDeclaredMethod("enable");
	                           // setAccessible(true) is needed because the methods are not public;
	                           // any reflection error leaves success false.
	                           method.setAccessible(true);
	                           success = (Boolean) method.invoke(mNfcAdapter);
	                         } catch (ClassNotFoundException e) {
	                             System.out.println(e);
	                         } catch (NoSuchMethodException e) {
	                             System.out.println(e);
	                         } catch (IllegalArgumentException e) {
	                             System.out.println(e);
	                         } catch (IllegalAccessException e) {
	                             System.out.println(e);
	                         } catch (InvocationTargetException e) {
	                             System.out.println(e);
	                     }
	               } else {
	                     try {
	                         // hidden NfcAdapter.disable() called through reflection
	                         Method method = Class.forName(mNfcAdapter.getClass()
	                                 .getName()).getDeclaredMethod("disable");
	                           method.setAccessible(true);
	                           success = (Boolean) method.invoke(mNfcAdapter);
	                         } catch (ClassNotFoundException e) {
	                             System.out.println(e);
	                         } catch (NoSuchMethodException e) {
	                             System.out.println(e);
	                         } catch (IllegalArgumentException e) {
	                             System.out.println(e);
	                         } catch (IllegalAccessException e) {
	                             System.out.println(e);
	                         } catch (InvocationTargetException e) {
	                             System.out.println(e);
	                     }
	               }
	               if (success) {
	                     Log.d(TAG, "Successfully changed NFC enabled state to " + desiredState);
	               } else {
	                     Log.w(TAG, "Error setting NFC enabled state to " + desiredState);
	               } 
	         }
	      };
	      toggleNFC.start();
	      return false;
	}

}
