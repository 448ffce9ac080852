/*
 * Shows a screen for building a tag from a list of functions, backed by fields and helpers
 * inherited from CreateTagAction. onCreate sets up the window and views, then ListTask loads the
 * function list off the UI thread and binds it in onPostExecute. Tapping a row opens that
 * function's dialog and long-pressing opens a delete dialog for its id. The action bar offers a
 * switch to CreateTagGridActivity, which carries the current edit state over, plus discard and
 * save. A checkbox stores whether list or grid is the default view.
 */
package jp.brabevo;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import jp.brabevo.dl.HelpDialog;

public class CreateTagListActivity extends CreateTagAction {

    private LinearLayout progressLay;
    private final int MENU_ID_DISCARD = 0;
    private final int MENU_ID_SAVE_WRITE = 1;
    private final int MENU_ID_GRID = 2;
    private CheckBox listDefaultCb;

	/**************************************************
	 * 生成							  				  *
	 **************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// アクションバーを使うため
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		// キーボードを自動で表示させない
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Android only accepts window feature requests before content is added, so requestFeature
		// has to run before setContentView.
		setContentView(R.layout.new_tag);
		// アクションバーのホームボタンを有効化
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// The view mode is set before the views and list are built, so inherited code that reads
		// it during setup sees list mode.
		viewMode = BASIC_VIEW_MODE_LIST;
		// findViews must run before createFunctionLv, because ListTask and the listeners use
		// functionLv and progressLay, which are only assigned here.
		findViews();
		prepareNfcDispatch();
		createFunctionLv();
		setBroadcast();
	}

	private void createFunctionLv() {
		// The string argument is ignored by doInBackground. Rows only appear once onPostExecute
		// sets the adapter, so the click handlers below run after funcDataList has been filled.
		new ListTask(this).execute("");
		functionLv.setScrollingCacheEnabled(false);
		functionLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes funcDataList directly, because the adapter was built from
				// that same list.
				createDlg(funcDataList.get(position));
			}
		});
		functionLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				createDelDlg(funcDataList.get(position).getFuncId());
				return true;
			}
		});

		// リストにタッチした時
		functionLv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// EditTextからフォーカスを外す
				tagNameEt.setFocusable(false);
				tagNameEt.setFocusableInTouchMode(false);
				// キーボードを閉じる
				closeKeyboard(tagNameEt);
				// Returning false leaves the event unconsumed, so the list still scrolls and its
				// item clicks still fire.
				return false;
			}
		});
	}

	private void findViews() {
		// The field starts out able to take focus; touching the list turns focus off, and only a
		// click on the field turns it back on and opens the keyboard.
		tagNameEt = (EditText)findViewById(R.id.tag_name_et);
		// クリックしたときのみフォーカスを許可する
		tagNameEt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tagNameEt.setFocusable(true);
				tagNameEt.setFocusableInTouchMode(true);
				tagNameEt.requestFocus();
				showKeyboard(tagNameEt);
			}
		});
		byteInfoTv = (TextView)findViewById(R.id.byte_info_tv);
		functionLv = (ListView)findViewById(R.id.function_lv);
		progressLay = (LinearLayout)findViewById(R.id.pbar_lay);
		findViewById(R.id.ttask_help_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new HelpDialog(CreateTagListActivity.this, HelpDialog.BRABEVO_TASK).show();
			}
		});
		listDefaultCb = (CheckBox)findViewById(R.id.list_default_cb);
		// Only the stored list value checks the box; any other value returned by getViewMode
		// leaves it unchecked.
		if (Define.VIEW_MODE_LIST.equals(getViewMode())) {
			listDefaultCb.setChecked(true);
		} else {
			listDefaultCb.setChecked(false);
		}
		// チェックボックス変更時
		listDefaultCb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The click only stores the preference under Define.VIEW_MODE; the screen already
				// open stays as it is.
				if (listDefaultCb.isChecked()) {
					Util.setPreferenceString(CreateTagListActivity.this, Define.VIEW_MODE, Define.VIEW_MODE_LIST);
				} else {
					Util.setPreferenceString(CreateTagListActivity.this, Define.VIEW_MODE, Define.VIEW_MODE_GRID);
				}
			}
		});
	}

	/**************************************************
	 * メニューバー									  *
	 **************************************************/
	// メニューボタンの設定
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// グリッド
        MenuItem gridMenu = menu.add(
                        Menu.NONE,
                        MENU_ID_GRID,
                        Menu.NONE,
                        getString(R.string.t176));
        // Every item is pinned to the action bar, and each id matches a case in
        // onOptionsItemSelected.
        gridMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        gridMenu.setIcon(R.drawable.collections_view_as_grid);

		MenuItem discard = menu.add(
				Menu.NONE,
				MENU_ID_DISCARD,
				Menu.NONE,
				getString(R.string.t177));
		discard.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		discard.setIcon(R.drawable.content_discard);

		MenuItem save = menu.add(
				Menu.NONE,
				MENU_ID_SAVE_WRITE,
				Menu.NONE,
				getString(R.string.t178));
		save.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		save.setIcon(R.drawable.content_edit);
		return true;
	}


	// メニュークリック時の動き
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isAction = true;
		switch(item.getItemId()) {
			// グリッド
			case MENU_ID_GRID:
				changeViewMode();
				break;
			// 破棄
			case MENU_ID_DISCARD:
				reset();
				break;
			// 保存
			case MENU_ID_SAVE_WRITE:
				saveCheck();
				break;
			default:
				// Any other id, such as the home button enabled in onCreate, goes to the
				// superclass, and its result is returned.
				isAction = super.onOptionsItemSelected(item);
				break;
		}
		return isAction;
	}

	// グリッド表示に変更
	private void changeViewMode() {
		Intent intent = new Intent(this, CreateTagGridActivity.class);
		// editNo goes under one of two keys: "PATTERN_ID" for a normal pattern, or
		// Define.INTENT_KEY_PRE_MODE when presetFlg is set.
		if (!presetFlg) {
			intent.putExtra("PATTERN_ID", editNo);
		} else {
			intent.putExtra(Define.INTENT_KEY_PRE_MODE, editNo);
		}
		String tagName = tagNameEt.getText().toString().trim().replace("　", "");
		intent.putExtra("TAG_NAME", tagName);
		intent.putExtra("EDIT", editFlg);
		// "CHANGE" is always true here, marking the grid screen as opened by a view switch.
		intent.putExtra("CHANGE", true);

		startActivity(intent);
		// finish removes this list screen from the back stack, so Back does not return to it from
		// the grid.
		finish();
		// Called after startActivity and finish, so the fade animations replace the default
		// transition.
		overridePendingTransition(R.anim.activity_open_enter_alpha, R.anim.activity_open_exit_alpha);
	}

	/**************************************************
	 * 非同期処理									  *
	 **************************************************/
	class ListTask extends AsyncTask<String, Void, Void> {
		private Context context;

		public ListTask(Context context) {
			super();
			this.context = context;
		}
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background work and shows the progress bar until
			// onPostExecute hides it.
			progressLay.setVisibility(View.VISIBLE);
		}
		@Override
		protected Void doInBackground(String... urls) {
	        // The list and adapter are built while holding the lock on the activity passed in, so
	        // any other block synchronized on that same activity waits for them.
	        synchronized (context) {
	        	// 機能データ表示
	        	funcDataList = Util.getFunctionList(CreateTagListActivity.this);
	    		funcListAdapter = new FuncListAdapter(CreateTagListActivity.this, R.layout.function_list_row, funcDataList);
            }
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			// This runs back on the UI thread, where it is safe to attach the adapter to the
			// ListView. fromCheck runs only after the list data exists.
			functionLv.setAdapter(funcListAdapter);
			funcListAdapter.notifyDataSetChanged();
			fromCheck();
			progressLay.setVisibility(View.GONE);
		}
	}
}
