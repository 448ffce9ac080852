/*
 * Screen that shows the basic tag functions as a grid. onCreate sets up the action bar and views,
 * then starts GridTask, which builds the function list and adapter in the background and attaches
 * the adapter on the UI thread while a progress layout is visible. Tapping a cell passes that
 * entry to createDlg. The action bar offers help and a switch to the list screen, and Back or Home
 * return to MainActivity. onResume clears TempData.openToWrite and checks for text shared from
 * another app.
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
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * 基本タグ機能一覧画面
 */
public class BasicTagGridActivity extends BasicTagAction{

	private final int MENU_ID_HELP = 0;
	private final int MENU_ID_LIST = 1;
	
	private LinearLayout progressLay;
	private GridView basicGv;
	private List<BasicForm> basicDataList;
	private BasicGridAdapter basicGridAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A window feature must be requested before setContentView; Android throws if it is
		// requested afterwards.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.basic_tag_grid);

		// getActionBar returns the bar enabled by the feature request above.
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(getString(R.string.menu_op));

		// 画面サイズ取得
		getWindowsSize();

		// 各要素を取得
		findViews();

		// NDEF取り漏らしチェック
		prepareNfcDispatch();

		// アダプターにBasicDataを登録
		createFunctionGv();

		// History経由のActivity起動
		checkFromHistory();

		setBroadcast();
		
	}

	private void findViews() {
		basicGv=(GridView)findViewById(R.id.basic_gv);
		progressLay = (LinearLayout) findViewById(R.id.pbar_lay);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 機能の一覧表示
	 */
	private void createFunctionGv() {

		// The "" argument is ignored by doInBackground.
		GridTask gt = new GridTask(this);
		gt.execute("");

		// キャッシュ無効化
		basicGv.setScrollingCacheEnabled(false);

		// The grid has no adapter until onPostExecute, and basicDataList is assigned before that,
		// so a click can only arrive once the list exists.
		basicGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				createDlg(basicDataList.get(position));
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem items01 = menu.add(Menu.NONE,MENU_ID_LIST, 0, getString(R.string.t179));//リスト表示
		items01.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		items01.setIcon(R.drawable.collections_view_as_list);
		
		MenuItem items02 = menu.add(Menu.NONE,MENU_ID_HELP, 0, "help");
		items02.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		items02.setIcon(android.R.drawable.ic_menu_help);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean r = true;
		
		switch (item.getItemId()) {
		case MENU_ID_HELP:
			showHelpDialog();
			break;
		case MENU_ID_LIST:
			// changeViewMode finishes this activity after starting the list screen.
			changeViewMode(BASIC_VIEW_MODE_LIST);
			break;
		default:
			r = super.onOptionsItemSelected(item);
			break;
		}

		return r;
	}

	/**
	 * 他アプリからの呼び出ししたときに戻ってきた時の処理用
	 */
	@Override
	protected void onResume() {
		super.onResume();
		//他アプリ呼び出しフラグ初期化
		TempData.openToWrite = false;

		// This runs on every resume, so a share intent is handled again each time the screen comes
		// back.
		checkFromShare();
	}

	/**
	 * 機能の一覧表示
	 */
	class GridTask extends AsyncTask<String, Void, Void> {
		private Context context;
		public GridTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute(){
			progressLay.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(String... params) {

			// Locks on the activity passed to the task, so two GridTasks for the same activity
			// cannot build the list and adapter at the same time.
			synchronized (context) {

				basicDataList = Util.getBasicList(BasicTagGridActivity.this);
				
				basicGridAdapter = new BasicGridAdapter(BasicTagGridActivity.this,R.layout.basic_list_row, basicDataList);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// onPostExecute runs on the UI thread, which is where the views may be changed.
			basicGv.setAdapter(basicGridAdapter);
			basicGridAdapter.notifyDataSetChanged();
			progressLay.setVisibility(View.GONE);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean r = true;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK://戻るボタンの処理
			goMain();
			// Returns false after goMain; by then this activity has already finished itself.
			return false;
		default :
			r =  super.onKeyDown(keyCode, event);
		}
		return r;
	}
	
}
