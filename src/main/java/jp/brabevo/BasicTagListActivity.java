/*
 * Shows the basic tag functions as a list that is loaded off the UI thread by ListTask while a
 * progress layout is visible; tapping a row passes that function's BasicForm to createDlg. A
 * checkbox saves whether list view is the preferred view mode, the grid menu item switches through
 * changeViewMode, and the help item opens showHelpDialog. Back and home both lead to goMain.
 */
package jp.brabevo;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

public class BasicTagListActivity extends BasicTagAction {

	/**
	 * Null until ListTask finishes; the list has no adapter until then, so there are no rows to
	 * tap.
	 */
	private List<BasicForm> basicDataList;
	private ListView basicLv;
	private CheckBox listDefaultCb;
	private BasicListAdapter basicListAdapter = null;
	private LinearLayout progressLay;

	private final int MENU_ID_HELP = 0;
	private final int MENU_ID_GRID = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// アクションバーを使用する
		this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

		// ソフトキーボードを常に非表示にする
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.basic_tag);

		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		prepareNfcDispatch();
		findViews();
		createFunctionLv();
		setBroadcast();
	}

	private void findViews() {
		listDefaultCb = (CheckBox) findViewById(R.id.list_default_cb);
		progressLay = (LinearLayout) findViewById(R.id.pbar_lay);
		basicLv = (ListView) findViewById(R.id.basic_lv);

		// The checkbox shows the saved mode: it is checked only for VIEW_MODE_LIST, and any other
		// value, missing ones included, leaves it unchecked.
		String vMode = getViewMode();
		if (Define.VIEW_MODE_LIST.equals(vMode)) {
			listDefaultCb.setChecked(true);
		} else {
			listDefaultCb.setChecked(false);
		}

		// Each tap only stores the preference; the current screen is not redrawn.
		listDefaultCb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listDefaultCb.isChecked()) {
					Util.setPreferenceString(BasicTagListActivity.this,
							Define.VIEW_MODE, Define.VIEW_MODE_LIST);
				} else {
					Util.setPreferenceString(BasicTagListActivity.this,
							Define.VIEW_MODE, Define.VIEW_MODE_GRID);
				}
			}
		});
	}

	private void createFunctionLv() {
		// The task starts before the click listener is set; the listener is only used once rows
		// exist, after onPostExecute.
		new ListTask(this).execute("");
		basicLv.setScrollingCacheEnabled(false);
		basicLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> list, View v, int i, long id) {
				createDlg(basicDataList.get(i));
			}
		});
	}

	class ListTask extends AsyncTask<String, Void, Void> {

		private Context context;

		public ListTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			progressLay.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(String... param) {
			synchronized (this.context) {
				basicDataList = Util.getBasicList(BasicTagListActivity.this);
				basicListAdapter = new BasicListAdapter(
						BasicTagListActivity.this, R.layout.basic_list_row,
						basicDataList);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			// The adapter is attached on the UI thread, after the background work, before the
			// progress layout is hidden.
			basicLv.setAdapter(basicListAdapter);
			basicListAdapter.notifyDataSetChanged();
			progressLay.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem grid = menu.add(Menu.NONE, MENU_ID_GRID, Menu.NONE,
				getString(R.string.t176));
		grid.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		grid.setIcon(R.drawable.collections_view_as_grid);

		MenuItem help = menu.add(Menu.NONE, MENU_ID_HELP, Menu.NONE,
				"help");
		help.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		help.setIcon(android.R.drawable.ic_menu_help);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		case MENU_ID_GRID:
			// Switches this screen to grid through changeViewMode; unlike the checkbox, nothing
			// here writes the saved preference.
			changeViewMode(BASIC_VIEW_MODE_GRID);
			break;
		case MENU_ID_HELP:
			showHelpDialog();
			break;
		default:
			return super.onOptionsItemSelected(menuItem);
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the main screen through goMain and skips the default super handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goMain();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (android.R.id.home == item.getItemId()) {
			goMain();
		}
		return super.onMenuItemSelected(featureId, item);
	}

}
