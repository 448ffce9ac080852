/*
 * Shows the history of written tags as a list that is read again from the database on every
 * resume, and lets the user act on one entry through a button dialog: edit it, write it again,
 * rename it, delete it, or run it directly. Each row's icon, name and detail text come from the
 * entry's freeData1 function ID, with freeData2 holding a user-given name or smart poster title
 * and freeData3 a smart poster action type. hFormList is shared by the adapter and every dialog
 * listener, which read it by position, and createHistoryList replaces it after each rename or
 * delete so positions match the rows again. The options menu clears the whole history after a
 * confirmation, and back and home both lead to goMain.
 */
package jp.brabevo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.brabevo.db.Dao;
import jp.brabevo.db.DataBaseHelper;
import jp.brabevo.db.HistoryForm;
import jp.brabevo.db.HistoryUtil;
import jp.brabevo.dl.CustomButtonDialog;
import jp.brabevo.dl.EditNameDialog;

public class BasicTagHistoryActivity extends BasicTagAction {

	/**
	 * Rows of the current list, read by index from the adapter and dialog listeners, so a position
	 * only means something against the list loaded last.
	 */
	private List<HistoryForm> hFormList = new ArrayList<HistoryForm>();
	/**
	 * Kept so a second tap while the action dialog is showing does not open another one on top of
	 * it.
	 */
	private CustomButtonDialog cDialog;
	private EditNameDialog enDialog;
	/**
	 * Item ID of the only options-menu entry, which clears all history.
	 */
	private final int MENU_ID_DISCARD = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// アクションバーを使用する
		this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

		// ソフトキーボードを常に非表示にする
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The layout is set only after the action-bar feature request, because window features
		// must be requested before content is added, and getActionBar below depends on that
		// request.
		setContentView(R.layout.history_list);

		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		prepareNfcDispatch();
		setBroadcast();
	}

	/**
	 * The list is rebuilt on every resume, so entries written or changed in other screens appear
	 * when the user returns here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// タグリスト生成
		createHistoryList();
	}

	/**
	 * タグリスト生成
	 */
	private void createHistoryList() {
		// DBから履歴情報を取得
		HistoryUtil hUtil = new HistoryUtil(this);
		// A fresh list on every call; the adapter built below wraps this same object, which its
		// getCount and getView also read through the field.
		hFormList = hUtil.getHistoryList();
		ListView historyLv = (ListView) findViewById(R.id.history_lv);
		HistoryListAdapter hAdapter = new HistoryListAdapter(this,
				R.layout.history_list_row, hFormList);
		historyLv.setScrollingCacheEnabled(false);
		historyLv.setAdapter(hAdapter);
		// The tapped position i indexes hFormList directly, which holds because the adapter draws
		// its rows from that list in order.
		historyLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> list, View v, int i, long id) {
				showTagActionDialog(i);
			}
		});
	}

	/**
	 * パッケージ名→アプリ名に変化
	 *
	 * @param packageName
	 * @return
	 */
	private String getAppName(String packageName) {
		// Resolves an installed package to its visible label so app-launch entries show a readable
		// name.
		PackageManager pm = getApplicationContext().getPackageManager();
		ApplicationInfo ai = null;
		try {
			ai = pm.getApplicationInfo(packageName, 0);
		} catch (final PackageManager.NameNotFoundException e) {
			ai = null;
		}
		// The label is looked up only when the package resolved; an uninstalled package shows the
		// fixed text "(unknown)" instead of failing the row.
		final String applicationName = (String) (ai != null ? pm
				.getApplicationLabel(ai) : "(unknown)");
		return applicationName;
	}

	/**
	 * Maps a stored smart poster action type to its display text; null, empty or an unlisted value
	 * gives an empty string, and a non-numeric value makes parseInt throw.
	 */
	private String getSpActionType(String param) {
		String retVal = "";
		if (param == null || "".equals(param)) {
			// 何もせず
		} else {
			// The stored type is compared with the R.id values of the at_1 to at_4 views, so it is
			// saved as the text of such a view ID.
			switch (Integer.parseInt(param)) {
			case R.id.at_1:
				retVal = getString(R.string.t38);
				break;
			case R.id.at_2:
				retVal = getString(R.string.t39);
				break;
			case R.id.at_3:
				retVal = getString(R.string.t40);
				break;
			case R.id.at_4:
				retVal = getString(R.string.t41);
				break;
			default:
				break;
			}
		}
		return retVal;
	}

	/**
	 * カテゴリと機能IDからアイコンのリソースIDを返す
	 *
	 * @param cate
	 * @param id
	 * @return
	 */
	private int getIconResId(int cate, String id) {
		// The launcher icon is the fallback for an empty ID, any category other than 1, and any
		// function ID not listed below.
		int resId = R.drawable.ic_launcher;
		if (id == null || "".equals(id)) {
		} else {
			if (cate == 1) {
				switch (Integer.parseInt(id)) {
				case Define.BASIC_ID_CALL:
					resId = R.drawable.call_off;
					break;
				case Define.BASIC_ID_MAIL:
					resId = R.drawable.mail_off;
					break;
				case Define.BASIC_ID_URL:
					resId = R.drawable.browser_off;
					break;
				case Define.BASIC_ID_TWITTER:
					resId = R.drawable.twitter_off;
					break;
				case Define.BASIC_ID_FACEBOOK:
					resId = R.drawable.facebook_off;
					break;
				case Define.BASIC_ID_SMS:
					resId = R.drawable.sms_off;
					break;
				case Define.BASIC_ID_BLUETOOTH:
					resId = R.drawable.bluetooth_off;
					break;
				case Define.BASIC_ID_WIFI:
					resId = R.drawable.wifi_off;
					break;
				case Define.BASIC_ID_SMART_POSTER:
					resId = R.drawable.sp_off;
					break;
				case Define.BASIC_ID_URI:
					resId = R.drawable.uri_off;
					break;
				case Define.BASIC_ID_APP:
					resId = R.drawable.app_off;
					break;
				case Define.BASIC_ID_MAP:
					resId = R.drawable.map_off;
					break;
				case Define.BASIC_ID_ADDRESS:
					resId = R.drawable.contact_off;
					break;
				case Define.BASIC_ID_CALENDER:
					resId = R.drawable.schedule_off;
					break;
				case Define.BASIC_ID_MAP_NAVI:
					resId = R.drawable.navi_off;
					break;
				default:
					break;
				}
			}
		}
		return resId;
	}

	private String getCategoryName(int cate) {
		String retVal = "";
		if (cate == 1) {
			retVal = getString(R.string.cate2);
		}
		return retVal;
	}

	/**
	 * タイトルに機能名設定
	 *
	 * @param id
	 * @return
	 */
	private String getName(String id) {
		// Starts from the raw ID, so null, empty or an unlisted number is shown as it was stored
		// rather than replaced.
		String name = id;
		if (id == null || "".equals(id)) {
		} else {
			switch (Integer.parseInt(id)) {
			case Define.BASIC_ID_CALL:
				name = getString(R.string.t49);
				break;
			case Define.BASIC_ID_MAIL:
				name = getString(R.string.t113);
				break;
			case Define.BASIC_ID_URL:
				name = getString(R.string.t114);
				break;
			case Define.BASIC_ID_TWITTER:
				name = getString(R.string.t46);
				break;
			case Define.BASIC_ID_FACEBOOK:
				name = getString(R.string.t47);
				break;
			case Define.BASIC_ID_SMS:
				name = getString(R.string.t48);
				break;
			case Define.BASIC_ID_BLUETOOTH:
				name = getString(R.string.t171);
				break;
			case Define.BASIC_ID_WIFI:
				name = getString(R.string.t188);
				break;
			case Define.BASIC_ID_SMART_POSTER:
				name = getString(R.string.menu_sp);
				break;
			case Define.BASIC_ID_URI:
				name = getString(R.string.t189);
				break;
			case Define.BASIC_ID_APP:
				name = getString(R.string.t56);
				break;
			case Define.BASIC_ID_MAP:
				name = getString(R.string.t58);
				break;
			case Define.BASIC_ID_ADDRESS:
				name = getString(R.string.t217);
				break;
			case Define.BASIC_ID_CALENDER:
				name = getString(R.string.t92);
				break;
			case Define.BASIC_ID_MAP_NAVI:
				name = getString(R.string.t300);
				break;
			default:
				break;
			}
		}
		return name;
	}

	/**
	 * Counts and draws rows from the outer hFormList field, not from the list handed to super, so
	 * the two must be the same object, as createHistoryList ensures.
	 */
	public class HistoryListAdapter extends ArrayAdapter<HistoryForm> {

		private LayoutInflater layoutInflater_;

		public HistoryListAdapter(Context context, int textViewResourceId,
				List<HistoryForm> objects) {
			super(context, textViewResourceId, objects);
			layoutInflater_ = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return hFormList.size();
		}

		@Override
		public long getItemId(int position) {
			// The row ID is simply the position; no database ID is exposed through the adapter.
			return position;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HistoryForm hForm = hFormList.get(position);
			// Inflates only when there is no recycled row; a reused row keeps its earlier state,
			// so each branch below sets every view that differs between entries.
			if (convertView == null) {
				layoutInflater_ = (LayoutInflater) BasicTagHistoryActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater_.inflate(
						R.layout.history_list_row, null);
			}
			ImageView iv = (ImageView) convertView.findViewById(R.id.hist_icon);
			iv.setImageResource(getIconResId(hForm.getCategory(),
					hForm.getFreeData1()));
			TextView tv = (TextView) convertView
					.findViewById(R.id.list_row_name);
			// A user-given name in freeData2 takes priority; otherwise the function's default name
			// from getName is shown.
			if (hForm.getFreeData2() == null
					|| "".equals(hForm.getFreeData2())) {
				tv.setText(getName(hForm.getFreeData1()));
			} else {
				tv.setText(hForm.getFreeData2());
			}
			TextView tv2 = (TextView) convertView
					.findViewById(R.id.list_row_param_tv);
			// App entries store a package name in writeData and show its label; other functions
			// show writeData as stored. Unlike getName and getIconResId, this line requires
			// freeData1 to be numeric.
			if (Integer.parseInt(hForm.getFreeData1()) == Define.BASIC_ID_APP) {
				tv2.setText(getString(R.string.t326) + " "
						+ getAppName(hForm.getWriteData()));
			} else {
				tv2.setText(getString(R.string.t134) + " "
						+ hForm.getWriteData());
			}
			TextView tv3 = (TextView) convertView
					.findViewById(R.id.list_row_date_tv);
			String dateStr = Util.long2Date(hForm.getInsertDate());
			tv3.setText(dateStr);

			TextView titleTv = (TextView) convertView
					.findViewById(R.id.list_row_title_tv);
			TextView typeTv = (TextView) convertView
					.findViewById(R.id.list_row_at_tv);
			// Only smart poster rows show the title and action-type lines, with freeData2 serving
			// as the poster title.
			if (hForm.getFreeData1().equals(
					Integer.toString(Define.BASIC_ID_SMART_POSTER))) {
				titleTv.setVisibility(View.VISIBLE);
				titleTv.setText(getString(R.string.t30) + ": "
						+ hForm.getFreeData2());
				typeTv.setVisibility(View.VISIBLE);
				typeTv.setText(getString(R.string.t32) + ": "
						+ getSpActionType(hForm.getFreeData3()));
			} else {
				// Hidden explicitly so a recycled smart poster row does not keep its extra lines
				// for another function.
				titleTv.setVisibility(View.GONE);
				typeTv.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * 書き込み実行
	 */
	private void callBasicTagWriteActivity(final HistoryForm hForm) {
		// Builds the write intent by function ID: an app entry sends empty text plus its package
		// as AAR, Bluetooth adds BASIC_KIND 1, and a smart poster goes to its own write screen
		// with title, URI and type.
		Intent intent = new Intent(this, BasicTagWriteActivity.class);
		int id = Integer.parseInt(hForm.getFreeData1());
		if (id == Define.BASIC_ID_APP) {
			intent.putExtra("BASIC_TXT", "");
			intent.putExtra("AAR", hForm.getWriteData());
		} else if (id == Define.BASIC_ID_BLUETOOTH) {
			intent.putExtra("BASIC_TXT", hForm.getWriteData());
			intent.putExtra("BASIC_KIND", 1);
		} else if(id == Define.BASIC_ID_SMART_POSTER){
			Intent intent2 = new Intent(this, SmartPosterWriteActivity.class);
			intent2.putExtra("sp_title", hForm.getFreeData2());
			intent2.putExtra("sp_uri", hForm.getWriteData());
			// freeData3 must be numeric here, otherwise parseInt throws before the screen opens.
			intent2.putExtra("sp_type", Integer.parseInt(hForm.getFreeData3()));
			startActivity(intent2);
			// Returning early skips FLAG_ACTIVITY_CLEAR_TOP and BASIC_ID, which only the
			// BasicTagWriteActivity intent carries.
			return;
		}else {
			intent.putExtra("BASIC_TXT", hForm.getWriteData());
		}

		// If BasicTagWriteActivity is already in the task, the activities above it are closed
		// instead of a new copy being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("BASIC_ID", id);
		startActivity(intent);
	}

	/**
	 * 編集・書き込み・名前編集のダイアログ
	 */
	private void showTagActionDialog(final int pos) {
		// A new dialog is built on each open, but only while none is showing, so fast repeated
		// taps open a single dialog.
		if (cDialog == null || !cDialog.isShowing()) {
			// Rename and run use this captured entry while edit and write read hFormList.get(pos)
			// again; both give the same entry unless the list is reloaded while the dialog is
			// open.
			final HistoryForm hForm = hFormList.get(pos);
			cDialog = new CustomButtonDialog(BasicTagHistoryActivity.this);
			Button editBt = (Button) cDialog.findViewById(R.id.cb_edit_bt);
			// Bluetooth entries offer no edit button.
			if (Integer.parseInt(hForm.getFreeData1()) == Define.BASIC_ID_BLUETOOTH) {
				editBt.setVisibility(View.GONE);
			}
			editBt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					createEditFlow(hFormList.get(pos));
					cDialog.dismiss();
				}
			});
			cDialog.findViewById(R.id.cb_write_bt).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							callBasicTagWriteActivity(hFormList.get(pos));
							cDialog.dismiss();
						}
					});
			cDialog.findViewById(R.id.cb_edit_name_bt).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							showEditNameDialog(hForm.getHistoryId(),
									hForm.getFreeData2());
							cDialog.dismiss();
						}
					});
			cDialog.findViewById(R.id.cb_cancel_bt).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					cDialog.dismiss();
				}
			});
			cDialog.findViewById(R.id.cb_delete_bt).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							showDelConfirm(pos);
							cDialog.dismiss();
						}
					});
			// The run button is made visible here only for URI and URL entries; otherwise its
			// visibility comes from the dialog layout.
			Button tryBt = (Button) cDialog.findViewById(R.id.cb_try_bt);
			if (Integer.parseInt(hForm.getFreeData1()) == Define.BASIC_ID_URI
					|| Integer.parseInt(hForm.getFreeData1()) == Define.BASIC_ID_URL) {
				tryBt.setVisibility(View.VISIBLE);
			}
			cDialog.findViewById(R.id.cb_try_bt).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							tryAction(hForm.getFreeData1(),
									hForm.getWriteData());
							cDialog.dismiss();
						}
					});
			cDialog.show();
		}
	}

	/**
	 * 名前編集ダイアログを出す
	 */
	private void showEditNameDialog(final int histId, final String initText) {
		// Opens the rename dialog filled with the current name, unless one is already showing.
		if (enDialog == null || !enDialog.isShowing()) {
			enDialog = new EditNameDialog(BasicTagHistoryActivity.this,
					initText);
			enDialog.findViewById(R.id.en_settei_bt).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							enDialog.dismiss();
							String str = enDialog.getNameStr();
							HistoryUtil hUtil = new HistoryUtil(
									BasicTagHistoryActivity.this);
							// The new name is saved by history ID, then the whole list is reloaded
							// so the row shows it.
							hUtil.updateHistoryName(histId, str);
							createHistoryList();
						}
					});
			enDialog.show();
		}
	}

	/**
	 * 中身実行する
	 */
	private void tryAction(String pramData, String data) {
		// Chooses the intent action from the function ID: a call opens the dialer with the number
		// without dialing, mail and SMS use SENDTO, and anything else uses VIEW. If no app handles
		// the intent, startActivity throws ActivityNotFoundException, which is not caught here.
		if (pramData == null || "".equals(pramData)) {
			// 何も出来ない
		} else {
			Intent intent = new Intent();
			if (Integer.parseInt(pramData) == Define.BASIC_ID_CALL) {
				intent.setData(Uri.parse(data));
				intent.setAction(Intent.ACTION_DIAL);
				startActivity(intent);
			} else if (Integer.parseInt(pramData) == Define.BASIC_ID_MAIL
					|| Integer.parseInt(pramData) == Define.BASIC_ID_SMS) {
				intent.setData(Uri.parse(data));
				intent.setAction(Intent.ACTION_SENDTO);
				startActivity(intent);
			} else {
				intent.setData(Uri.parse(data));
				intent.setAction(Intent.ACTION_VIEW);
				startActivity(intent);
			}
		}
	}

	/**
	 * 編集を開始する
	 */
	private void createEditFlow(HistoryForm hForm) {
		// Smart posters (8) open SmartPosterActivity with their title, URI and type. Every other
		// function goes through TempData and createDlg.
		int id = Integer.parseInt(hForm.getFreeData1());

		if (id == Define.BASIC_ID_SMART_POSTER) {
			// スマートポスターは他のパターンと条件が違うので先にふり落とす
			Intent intentSp = new Intent(BasicTagHistoryActivity.this,
					SmartPosterActivity.class);
			intentSp.putExtra("sp_title", hForm.getFreeData2());
			intentSp.putExtra("sp_uri", hForm.getWriteData());
			intentSp.putExtra("sp_type",
					Integer.parseInt(hForm.getFreeData3()));
			startActivity(intentSp);
			return;
		}

		// The entry is stored in TempData.histHm keyed by function ID, so only one pending entry
		// per function is kept, and createDlg is then called with that same ID.
		TempData.histHm.put(id, hForm);
		createDlg(id);
	}

	/**
	 * 削除最終確認
	 *
	 */
	private void showDelConfirm(final int pos) {
		// The entry is deleted only from the positive button; the negative one only closes the
		// dialog.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(getString(R.string.t191));
		alertDialogBuilder.setMessage(getString(R.string.t197));
		alertDialogBuilder.setNegativeButton(getString(R.string.t8),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// キャンセル
					}
				});
		alertDialogBuilder.setPositiveButton(getString(R.string.t11),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 執行
						delHistory(pos);
					}
				});
		alertDialogBuilder.show();
	}

	/**
	 * タグ履歴削除実行
	 *
	 */
	private void delHistory(int pos) {
		// 履歴IDを渡して該当レコードを削除する
		new HistoryUtil(this, hFormList.get(pos).getHistoryId());
		// The list is reloaded after the delete so positions used by later taps match the new
		// rows.
		Toast.makeText(this, getString(R.string.t13), Toast.LENGTH_SHORT).show();
		createHistoryList();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem discard = menu.add(Menu.NONE, MENU_ID_DISCARD, Menu.NONE,
				getString(R.string.t177));
		discard.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		discard.setIcon(R.drawable.content_discard);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		case MENU_ID_DISCARD:
			clearList();
			return true;
		}
		return super.onOptionsItemSelected(menuItem);
	}

	/**
	 * タグ履歴を全削除するか確認する
	 */
	private void clearList() {
		// With nothing to delete, an info toast replaces the confirmation dialog.
		if (hFormList == null || hFormList.size() == 0) {
			showToast(getString(R.string.info14));
			return;
		}
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(getString(R.string.t202));
		alertDialogBuilder.setMessage(getString(R.string.t203));
		alertDialogBuilder.setPositiveButton(getString(R.string.t11),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						tagListClear();
					}
				});
		alertDialogBuilder.setNegativeButton(getString(R.string.t8),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialogBuilder.show();
	}

	/**
	 * 履歴一覧を全部削除
	 */
	private void tagListClear() {
		// Empties tbl_history in one call and closes this connection before createHistoryList
		// reads the list again through HistoryUtil.
		DataBaseHelper helper = new DataBaseHelper(this);
		SQLiteDatabase database = helper.getWritableDatabase();
		Dao dao = new Dao(database);
		dao.deleteTable("tbl_history");
		showToast(getString(R.string.t204));
		database.close();
		// タグリスト生成
		createHistoryList();
	}

	@Override
	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the main screen through goMain and returns without running the default super
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goMain();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Home (up) also calls goMain, and still passes the item on to the superclass.
		if (android.R.id.home == item.getItemId()) {
			goMain();
		}
		return super.onMenuItemSelected(featureId, item);
	}
}
