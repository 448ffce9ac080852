/*
 * Lists the saved patterns from the database, with each row showing the name, the update date and
 * a description built from that pattern's detail rows. Tapping a row opens a button dialog: delete
 * asks for confirmation and then reloads the list, edit reopens the pattern in
 * CreateTagGridActivity, and write passes the pattern to updateTag and then writeTagConfirm. The
 * discard menu item empties the pattern, detail and private-mode tables after a confirmation.
 * Back, the home button and a relaunch from recents all go to MainActivity instead of this screen,
 * and leaving through the home key finishes it. pFormList is the shared state: it is replaced on
 * each reload, and the dialogs index it by the tapped position.
 */
package jp.brabevo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.brabevo.db.Dao;
import jp.brabevo.db.DataBaseHelper;
import jp.brabevo.db.PatternForm;
import jp.brabevo.dl.CustomButtonDialog;

public class CreateTagHistoryActivity extends BaseActivity {

	// CustomDialog
	private CustomButtonDialog cDialog;
	/**
	 * This starts non-null so clearList can check its size before any load, and createTagList
	 * replaces it on every reload.
	 */
	private List<PatternForm> pFormList = new ArrayList<PatternForm>();

	private final int MENU_ID_DISCARD = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.tag_list);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		findViews();
		prepareNfcDispatch();
		setBroadcast();

	}

	@Override
	public void onUserLeaveHint() {
		// Finishing whenever the user leaves means the screen is rebuilt from scratch next time,
		// instead of resuming.
		if (!isFinishing())
			finish();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Every normal resume reloads the list from the database, so deletions made elsewhere show
		// up; a relaunch from recents redirects instead.
		if (!fromHistoryCheck())
			createTagList();

	}

	private boolean fromHistoryCheck() {
		boolean result = false;
		// The mask tests a single bit, so the check holds whatever other launch flags are also
		// set.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
			result = true;
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();

			overridePendingTransition(R.anim.activity_open_enter_alpha,
					R.anim.activity_open_exit_alpha);

		}
		return result;
	}

	private void createTagList() {
		// リスト用のデータをロード
		pFormList = getPatternList();

		// パターン一覧のリストビューを取得
		ListView lv = (ListView) findViewById(R.id.tag_lv);

		// A fresh adapter over the fresh list keeps row positions in step with pFormList, which
		// the dialog buttons index by pos.
		TagListAdapter adapter = new TagListAdapter(this, R.layout.tag_list_row,
				pFormList);
		lv.setScrollingCacheEnabled(false);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				showTagActionDialog(position);

			}
		});
	}

	private String createDescription(int id) {

		// getView calls this once per bound row, so each row shown opens the database and runs its
		// own detail query.
		openDb();
		List<PatternForm> pdList = dao.selectPatternDetailList(id);
		closeDb();

		// The counter puts "\n" only between entries: three details give "a\nb\nc" with no
		// trailing newline, and none give "".
		int i = 0;
		String dct = "";
		for (PatternForm pf : pdList) {
			if (i == 0)
				dct += addText(pf.getPatternDetailId(), pf.getPatternDetailTag());
			else
				dct += "\n"
						+ addText(pf.getPatternDetailId(),
								pf.getPatternDetailTag());
			i++;
		}
		return dct;
	}

	private String addText(int flgId, String text) {
		return Util.confirmTxt(this, flgId, text);
	}

	/*
	 * データの削除・書き込み・編集の各ダイアログ表示
	 */
	@SuppressWarnings("deprecation")
	private void showTagActionDialog(final int pos) {

		// This stops a second dialog from stacking on the first, for example after a quick double
		// tap on a row.
		if (cDialog != null)
			if (cDialog.isShowing())
				return;
		cDialog = new CustomButtonDialog(this);
		// A pattern is renamed in its editor, so the rename button is not offered here.
		cDialog.findViewById(R.id.cb_edit_name_bt).setVisibility(View.GONE);

		/* 削除ボタン クリックイベント */
		cDialog.findViewById(R.id.cb_delete_bt).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The button dialog is closed first, so only the confirmation stays on
						// screen.
						cDialog.dismiss();
						AlertDialog.Builder builder = new AlertDialog.Builder(
								CreateTagHistoryActivity.this);
						builder.setTitle(getString(R.string.t11));
						builder.setMessage(getString(R.string.t166));
						builder.setNegativeButton(getString(R.string.t8),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});

						builder.setPositiveButton(getString(R.string.t12),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// pos was captured when the dialog opened; createTagList
										// then reloads pFormList and rebinds the list, so the
										// deleted row disappears.
										deleteTag(pFormList.get(pos)
												.getPatternId());
										Toast.makeText(
												CreateTagHistoryActivity.this,
												getString(R.string.t13),
												Toast.LENGTH_SHORT).show();
										createTagList();
										dialog.dismiss();
									}
								});
						builder.show();
					}
				});

		/* ******* 編集ボタン クリックイベント ****** */
		cDialog.findViewById(R.id.cb_edit_bt).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						editPage(pFormList.get(pos));
						cDialog.dismiss();
					}
				});

		/* ********** 書き込みボタン クリックイベント **********************************/
		cDialog.findViewById(R.id.cb_write_bt).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Both calls read the same row at pos, and updateTag runs before
						// writeTagConfirm.
						updateTag(pFormList.get(pos).getPatternId(), pFormList
								.get(pos).getPatternName(), 0);
						writeTagConfirm(pFormList.get(pos).getPatternId(),
								0);
						cDialog.dismiss();
					}
				});

		/* キャンセルボタン クリックイベント */
		cDialog.findViewById(R.id.cb_cancel_bt).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						cDialog.dismiss();
					}
				});

		/* トライボタン クリックイベント */

		Button tryBt = (Button) cDialog.findViewById(R.id.cb_try_bt);

		if (checkWpOrRt(pFormList.get(pos).getPatternId()))
			tryBt.setVisibility(Button.VISIBLE);

		cDialog.findViewById(R.id.cb_try_bt).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showToast("OK");
						cDialog.dismiss();
					}
				});

		cDialog.show();

	}

	private void editPage(PatternForm pf) {
		// These extras match the ones changeViewMode sends, but with EDIT true, CHANGE false and
		// the pattern colour added.
		Intent intent = new Intent(this, CreateTagGridActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("PATTERN_ID", pf.getPatternId());
		intent.putExtra("TAG_NAME", pf.getPatternName());
		intent.putExtra("TAG_COLOR", pf.getPatternColor());
		intent.putExtra("EDIT", true);
		intent.putExtra("CHANGE", false);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.activity_open_enter_alpha,
				R.anim.activity_open_exit_alpha);

	}

	@Override
	public List<PatternForm> getPatternList() {

		List<PatternForm> list = new ArrayList<PatternForm>();
		openDb();
		list = dao.selectPatternList();
		closeDb();
		return list;
	}

	private void findViews() {

	}

	/*
	 * メニューコンテキスト作成 (onCreateOptionsMenuメソッド)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuItem mi = null;

		mi = menu.add(0, MENU_ID_DISCARD, 0, getString(R.string.t177));
		// Unlike the grid screen's items, this one may fall into the overflow menu when the bar
		// has no room.
		mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		mi.setIcon(R.drawable.content_discard);

		return true;
	}

	/* メニューの選択時にリストのクリアを処理する */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case MENU_ID_DISCARD: // クリア（リストのクリア)

			clearList();

			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	private void clearList() {
		// With nothing to clear, a toast is shown instead of the confirmation dialog.
		if (pFormList == null || pFormList.size() == 0) {
			showToast(getString(R.string.info14));
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(
				CreateTagHistoryActivity.this);
		builder.setTitle(getString(R.string.t202));
		builder.setMessage(getString(R.string.t203));

		builder.setPositiveButton(getString(R.string.t11),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						tagListClear();

					}
				});

		builder.setNegativeButton(getString(R.string.t8),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.show();
	}

	private void tagListClear() {
		// This opens its own writable database and replaces the shared db and dao fields, then
		// closes it before createTagList reopens through openDb.
		db = new DataBaseHelper(this).getWritableDatabase();
		dao = new Dao(db);

		// All three tables are emptied, so private-mode rows go together with the patterns and
		// their details.
		dao.deleteTable("tbl_pattern");
		dao.deleteTable("tbl_pattern_detail");
		dao.deleteTable("tbl_private_mode");
		showToast(getString(R.string.t204));
		db.close();
		createTagList();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// super is skipped, so the default back handling in onKeyDown does not run; goMain
			// already finishes this screen.
			goMain();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goMain() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();

		overridePendingTransition(R.anim.activity_open_enter_alpha,
				R.anim.activity_open_exit_alpha);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The home button enabled in onCreate leads to the main screen, and super still receives
		// the event.
		if (android.R.id.home == item.getItemId()) {
			goMain();

		}
		return super.onMenuItemSelected(featureId, item);
	}

	private boolean checkWpOrRt(int id) {
		return false;
	}

	/**
	 * The adapter keeps its own reference to the list it was built with, so getCount follows that
	 * list's size.
	 */
	public class TagListAdapter extends ArrayAdapter<PatternForm> {

		private List<PatternForm> dataList;
		private LayoutInflater layoutInflater_;

		public TagListAdapter(Context context, int textViewResourceId,
				List<PatternForm> tagDataList) {
			super(context, textViewResourceId, tagDataList);
			this.dataList = tagDataList;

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
			// The id is just the row index, for example row 3 gives id 3.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PatternForm tag = dataList.get(position);

			// A view is inflated only when no recycled row is offered; all three text fields are
			// set every time, so a recycled row shows no stale text.
			if (null == convertView) {
				layoutInflater_ = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater_.inflate(R.layout.tag_list_row,
						null);
			}

			TextView name = (TextView) convertView
					.findViewById(R.id.list_row_name);
			name.setText(tag.getPatternName());

			TextView updateDate = (TextView) convertView
					.findViewById(R.id.date_tv);
			updateDate.setText(Util.long2Date(tag.getUpdateDate()));

			TextView desc = (TextView) convertView
					.findViewById(R.id.description_tv);
			// Each bind builds the description again through createDescription, which queries the
			// database.
			desc.setText(createDescription(tag.getPatternId()));
			return convertView;
		}

	}

}
