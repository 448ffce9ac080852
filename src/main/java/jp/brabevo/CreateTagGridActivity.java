/*
 * Shows the function catalogue as a grid for building a tag. GridTask loads funcDataList off the
 * UI thread and attaches the adapter when it finishes; a tap on an item opens a dialog for that
 * item, and a long press opens a delete dialog keyed by its function id. The name field gains
 * focus and the keyboard only when it is tapped, and any touch on the grid takes both away again.
 * The list menu item restarts the screen as CreateTagListActivity, carrying the current pattern or
 * preset, the name and the edit flag.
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.brabevo.dl.HelpDialog;

public class CreateTagGridActivity extends CreateTagAction {

	private LinearLayout progressLay;

	// 破棄しますか？
	private final int MENU_ID_DISCARD = 0;
	// １個書き込み
	private final int MENU_ID_SAVE_WRITE = 1;

	private final int MENU_ID_LIST = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must come before setContentView, because Android rejects window features
		// once content has been added.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.new_tag_grid);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		viewMode = BASIC_VIEW_MODE_GRID;

		getWindowsSize();
		// findViews must run before createFunctionGv, because that method and its listeners
		// dereference functionGv and tagNameEt.
		findViews();
		prepareNfcDispatch();
		createFunctionGv();
		setBroadcast();
	}

	private void createFunctionGv() {
		GridTask gTask = new GridTask(this);
		// The load is asynchronous, so the grid stays empty behind the progress layout until
		// onPostExecute attaches the adapter.
		gTask.execute("");
		functionGv.setScrollingCacheEnabled(false);
		functionGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The position indexes funcDataList directly, which lines up because the adapter
				// is built over that same list.
				createDlg(funcDataList.get(position));
			}

		});

		functionGv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {
				createDelDlg(funcDataList.get(position).getFuncId());
				return true;
			}
		});

		functionGv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch to the grid, so scrolling and item clicks still
				// work; the touch only drops focus.
				tagNameEt.setFocusable(false);
				tagNameEt.setFocusableInTouchMode(false);
				closeKeyboard(tagNameEt);
				return false;
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void findViews() {

		tagNameEt = (EditText) findViewById(R.id.tag_name_et);
		tagNameEt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This restores the focusability that the grid's touch listener removes, so every
				// tap on the field brings the keyboard back.
				tagNameEt.setFocusable(true);
				tagNameEt.setFocusableInTouchMode(true);
				tagNameEt.requestFocus();
				showKeyboard(tagNameEt);
			}
		});
		byteInfoTv = (TextView) findViewById(R.id.byte_info_tv);
		functionGv = (GridView) findViewById(R.id.function_gv);

		progressLay = (LinearLayout) findViewById(R.id.pbar_lay);

		findViewById(R.id.ttask_help_tv).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						new HelpDialog(CreateTagGridActivity.this, HelpDialog.BRABEVO_TASK)
						.show();
					}
				});
	}

	/* オプションメニュー作成 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Each item id is one of the MENU_ID constants that onOptionsItemSelected switches on.
		MenuItem mi = menu.add(0, MENU_ID_LIST, 0, getString(R.string.t179));
		mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		mi.setIcon(R.drawable.collections_view_as_list);

		mi = menu.add(0, MENU_ID_DISCARD, 0, getString(R.string.t177));
		mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		mi.setIcon(R.drawable.content_discard);

		mi = menu.add(0, MENU_ID_SAVE_WRITE, 0, getString(R.string.t178));
		mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		mi.setIcon(R.drawable.content_edit);

		return true;
	}

	/* オプションメニューのアイテムが選択された時 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {

		case MENU_ID_DISCARD: // 入力内容を破棄(new)
			reset();
			break;

		case MENU_ID_SAVE_WRITE: // 保存
			saveCheck();
			break;
		case MENU_ID_LIST:
			changeViewMode();
			break;

		default:
			// Ids not added here, such as the action bar home button, fall through to the
			// superclass.
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	private void changeViewMode() {
		Intent intent = new Intent(this, CreateTagListActivity.class);
		// presetFlg chooses the extra key: editNo is sent as "PATTERN_ID" for a normal pattern and
		// as "pre_mode" for a preset.
		if (!presetFlg)
			intent.putExtra("PATTERN_ID", editNo);
		else
			intent.putExtra("pre_mode", editNo);
		intent.putExtra("TAG_NAME", tagNameEt.getText().toString().trim()
				.replace("\u3000", ""));
		intent.putExtra("EDIT", editFlg);
		// "CHANGE" true marks a switch between the two view modes; editPage in the history screen
		// sends false.
		intent.putExtra("CHANGE", true);
		startActivity(intent);
		// Finishing keeps the grid screen from staying in the back stack under the list screen.
		finish();
		overridePendingTransition(R.anim.activity_open_enter_alpha,
				R.anim.activity_open_exit_alpha);

	}

	class GridTask extends AsyncTask<String, Void, Void> {

		private Context context;

		public GridTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			progressLay.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(String... id) {
			// The lock is the activity passed in from createFunctionGv, so this block is
			// serialized with any other code that synchronizes on the same activity.
			synchronized (context) {
				// This assigns fields on a worker thread that onPostExecute then reads on the UI
				// thread.
				funcDataList = Util.getFunctionList(CreateTagGridActivity.this);
				funcGridAdapter = new FuncGridAdapter(
						CreateTagGridActivity.this,
						R.layout.function_list_row, funcDataList);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Void v) {
			functionGv.setAdapter(funcGridAdapter);
			funcGridAdapter.notifyDataSetChanged();
			// fromCheck is deferred until here, when funcDataList is filled and the adapter is
			// attached.
			fromCheck();
			progressLay.setVisibility(View.GONE);
		}
	}

}
