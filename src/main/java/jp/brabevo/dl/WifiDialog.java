/*
 * Shows a dialog for choosing a Wi-Fi action from a radio group (on, off, toggle or connect) and,
 * for connect, an SSID and password. The constructor loads the saved choice from TempData and
 * starts a scan whose results WifiReceiver stores in rows. The list button shows rows in a picker
 * that copies the chosen SSID into the SSID field, or first asks the user to turn Wi-Fi on. The
 * SSID and password fields can only be edited while the connect option is checked. Callers read
 * the result through getWifiRg, getSsid and getPass.
 */
package jp.brabevo.dl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.brabevo.Define;
import jp.brabevo.R;
import jp.brabevo.TempData;
import jp.brabevo.db.PatternForm;

/**
 * Dialog for the Wi-Fi action. The constructor registers a scan receiver on the Activity context,
 * and unregister() removes it, at the latest when the dialog goes away.
 */
public class WifiDialog extends Dialog {

	private RadioGroup wifiRg;
	private EditText ssidEt;
	private EditText passEt;
	private ImageButton ssidListIb;
	/**
	 * Context given to the constructor, used for system services, registering the receiver,
	 * toasts, the nested dialogs and opening the settings screen.
	 */
	private Context con;

	// SSID一覧用
	private ArrayList<String> rows; // SSIDを表示するListViewのデータ
	private WifiManager wifi_mng; // Wi-fi検索
	private WifiReceiver wifi_rec;
	/**
	 * Latest scan results, replaced on each broadcast and read only inside WifiReceiver.
	 */
	private List<ScanResult> result_list;

	// AlertDialogで作成したSSIDを表示するListView
	private AlertDialog m_Dlg = null;
	/**
	 * The Wi-Fi-off prompt, kept so that showWiFiDisableDialog does not open a second one while it
	 * is still showing.
	 */
	private AlertDialog dlg;

	public WifiDialog(Context context) {
		super(context, R.style.Theme_CustomDialog2);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout must be set before findViews, which looks up its views by id; findViews in
		// turn must run before setDefaultParamater, which writes into those views.
		setContentView(R.layout.dl_wifi);
		// 画面サイズの取得
		setWindowSize(context);
		// Activityのコンテキストを保持しておく
		con = context;
		// 各種ビューの参照準備
		findViews();
		// 保存済みの設定値をデフォルトでセット
		this.setDefaultParamater();
		// Wi-fiのスキャナーを起動
		wifi_mng = (WifiManager) con.getSystemService(con.WIFI_SERVICE);
		// Scan results arrive asynchronously, and until the first SCAN_RESULTS_AVAILABLE broadcast
		// rows stays null, so the list button only shows a toast.
		wifi_rec = new WifiReceiver();
		con.registerReceiver(wifi_rec, new IntentFilter(
				WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		wifi_mng.startScan();
	}

	/********************************************
	 * method：getWifiRg <br>
	 * Wi-fi設定のラジオグループを返す
	 ********************************************/
	public RadioGroup getWifiRg() {
		return wifiRg;
	}

	/********************************************
	 * method：getSsid <br>
	 * SSID確認
	 ********************************************/
	public String getSsid() {
		// trim removes only ASCII spaces and control characters, so full-width spaces are removed
		// separately, including inside the text: " Home Net " with a full-width space in the
		// middle becomes "HomeNet".
		return ssidEt.getText().toString().trim()
				.replace("　", "");
	}

	/********************************************
	 * method：getPass <br>
	 * パス確認
	 ********************************************/
	public String getPass() {
		// Cleaned the same way as the SSID, so any full-width space inside a password is lost.
		return passEt.getText().toString().trim()
				.replace("　", "");
	}

	/********************************************
	 * method：unregister <br>
	 * 終了時にWi-fiスキャナを停止
	 ********************************************/
	public void unregister() {
		// wifi_rec is cleared here, so a second call does nothing.
		if (wifi_rec != null) {
			con.unregisterReceiver(wifi_rec);
			wifi_rec = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// However the dialog goes away (button, back key), the scan receiver goes with it.
		unregister();
	}

	/********************************************
	 * method：findViews <br>
	 * 各種ビュー等の参照準備
	 ********************************************/
	private void findViews() {
		// OKボタン
		Button wifiCloseBt = (Button) this.findViewById(R.id.wifi_close_bt);
		wifiCloseBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				unregister();
				// Closes the dialog, but the views keep their values, so the getters can still be
				// read afterwards.
				dismiss();

			}
		});
		// SSIDリスト表示ボタン
		ssidListIb = (ImageButton) this.findViewById(R.id.ssid_list_iv);
		ssidListIb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSsidListDialog();
			}
		});
		// SSIDテキストフィールド
		ssidEt = (EditText) this.findViewById(R.id.wifi_ssid_et);
		// Passwordテキストフィールド
		passEt = (EditText) this.findViewById(R.id.wifi_pw_et);

		// All connect-only controls start locked; the radio listener or setDefaultParamater
		// unlocks them when the connect option is checked.
		ssidEt.setFocusable(false);
		passEt.setFocusable(false);
		ssidListIb.setEnabled(false);
		// Wi-fi設定のラジオグループ
		wifiRg = (RadioGroup) this.findViewById(R.id.wifi_rg);
		wifiRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any option other than connect locks the SSID field, the password field and the
				// list button, but keeps their text.
				if (checkedId == R.id.connect_radio) {
					// 接続指定選択した場合は各フィールドを有効化
					ssidListIb.setEnabled(true);
					ssidEt.setFocusable(true);
					passEt.setFocusable(true);
					ssidEt.setFocusableInTouchMode(true);
					passEt.setFocusableInTouchMode(true);
					ssidEt.setEnabled(true);
					passEt.setEnabled(true);
				} else {
					// SSID一覧表示ボタン
					ssidListIb.setEnabled(false);
					// SSIDフィールド
					ssidEt.setEnabled(false);
					// パスフィールド
					passEt.setEnabled(false);
					ssidEt.setFocusable(false);
					passEt.setFocusable(false);
				}
			}
		});
	}

	/********************************************
	 * method：setDefaultParamater <br>
	 * 保存済みの設定値をデフォルトでセット
	 ********************************************/
	private void setDefaultParamater() {
		// Saved settings are looked up in TempData by the Wi-Fi function id; with no entry, the
		// radio group keeps its layout default.
		PatternForm form = TempData.tempHm.get(Define.FUNC_ID_WIFI);
		if (form != null) {
			String detail = form.getPatternDetailParam();
			// The detail is split on double quotes into mode, SSID and an optional password:
			// 3"Home"pw gives mode 3, SSID Home and password pw. Java's split drops trailing empty
			// pieces, so 3"Home" yields two parts and the password stays blank.
			String[] params = detail.split("\"");
			if ("0".equals(params[0])) {
				wifiRg.check(R.id.on_radio);
			} else if ("1".equals(params[0])) {
				wifiRg.check(R.id.off_radio);
			} else if ("2".equals(params[0])) {
				wifiRg.check(R.id.toggle_radio);
			} else if ("3".equals(params[0])) {
				// Mode 3 unlocks the connect controls and fills them with the saved SSID and
				// password.
				wifiRg.check(R.id.connect_radio);
				ssidListIb.setEnabled(true);
				ssidEt.setFocusable(true);
				passEt.setFocusable(true);
				ssidEt.setFocusableInTouchMode(true);
				passEt.setFocusableInTouchMode(true);
				ssidEt.setEnabled(true);
				passEt.setEnabled(true);
				ssidEt.setText(params[1]);
				if (params.length == 3) {
					passEt.setText(params[2]);
				}
			}
		}
	}

	// スキャンしたSSIDの一覧表示ダイアログの作成
	private void showSsidListDialog() {

		// Wi-Fi is checked first, so the user gets the prompt even if rows from an earlier scan
		// exist.
		if (!checkWifi()) {
			this.showWiFiDisableDialog();
			return;
		}

		// rows is null before the first broadcast and empty when a scan found nothing; both cases
		// show a toast instead of an empty picker.
		if (rows == null || rows.size() == 0) {
			Toast.makeText(con, con.getString(R.string.t77), Toast.LENGTH_SHORT).show();
			return;
		}

		// Listビュー
		// １行のViewとListViewを関連づける
		ListView lv_dlg = new ListView(con);
		lv_dlg.setAdapter(new ArrayAdapter<String>(con,
				R.layout.simple_text_row, rows));
		lv_dlg.setScrollingCacheEnabled(false);
		// Tapping a row copies its SSID into the SSID field and closes the picker; the positive
		// button has no listener and only closes it.
		lv_dlg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ssidEt.setText(rows.get(position));
				m_Dlg.dismiss();
			}
		});

		// AlertDialogの生成
		m_Dlg = new AlertDialog.Builder(con).setTitle(con.getString(R.string.t76))
				.setPositiveButton(con.getString(R.string.t69), null)
				.setView(lv_dlg).create();
		m_Dlg.show();
	}

	// WifiのON/OFF状態取得
	private boolean checkWifi() {
		WifiManager wifiManager = (WifiManager) con
				.getSystemService(con.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}

	private void showWiFiDisableDialog() {
		// Returns early while the prompt is on screen, so repeated taps on the list button do not
		// stack prompts.
		if (dlg != null && dlg.isShowing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(con);
		// Not cancelable, so the prompt closes only through one of its two buttons.
		builder.setCancelable(false);
		builder.setTitle(con.getString(R.string.t24));
		builder.setMessage(con.getString(R.string.t330));

		builder.setNegativeButton(con.getString(R.string.t500), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dlg.dismiss();
			}
		});

		// The positive button opens the system Wi-Fi settings screen; the negative one only closes
		// the prompt.
		builder.setPositiveButton(con.getString(R.string.t215), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				goSetting();
			}
		});
		dlg = builder.create();
		dlg.show();

	}

	// 設定画面の起動
	private void goSetting() {
		Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
		con.startActivity(intent);
	}

	/********************************************
	 * method：setWindowSize <br>
	 * ダイアログの横幅を画面の横幅の9割に設定
	 * 
	 * パラメータ：Activityのコンテキスト
	 ********************************************/
	private void setWindowSize(Context context) {

		WindowManager.LayoutParams attr = this.getWindow().getAttributes();
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point dispSize = new Point();
		display.getSize(dispSize);
		// The width is 90 percent of the display width, truncated to an int: a 1080-pixel-wide
		// display gives 972.
		attr.width = (int) (dispSize.x * 0.9);
		this.getWindow().setAttributes(attr);
	}

	/********************************************
	 * method：getWifiList <br>
	 * 登録済みのSSIDを取得
	 ********************************************/
	private int getWifiList() {
		// Fills rows from the networks saved on the device rather than from scan results, removing
		// double quotes from each SSID, and returns the count; a null or empty list gives 0.
		rows = new ArrayList<String>();
		WifiManager wifiMng = (WifiManager) con
				.getSystemService(con.WIFI_SERVICE);
		List<WifiConfiguration> netWorks = wifiMng.getConfiguredNetworks();
		if (netWorks != null && netWorks.size() != 0) {
			for (int i = 0; i < netWorks.size(); i++) {
				WifiConfiguration wifiConf = netWorks.get(i);
				String tempSsidVal = wifiConf.SSID;
				String ssidVal = tempSsidVal.replace("\"", "");
				rows.add(ssidVal);
			}
		}
		return rows.size();
	}

	class WifiReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context c, Intent intent) {
			// Each broadcast replaces rows with a new list built from the latest results, removing
			// double quotes from every SSID; duplicate SSIDs are not merged.
			result_list = wifi_mng.getScanResults();
			rows = new ArrayList<String>();
			for (int i = 0; i < result_list.size(); i++) {
				rows.add((result_list.get(i)).SSID.replace("\"", ""));
			}
		}
	}
}
