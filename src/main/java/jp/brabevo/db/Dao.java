/*
 * Stores and queries the app's SQLite data: tag patterns and their function details, a parallel
 * set of default ("Ps") pattern tables, a history list and private-mode entries. Every method
 * builds a where clause or a ContentValues map and makes one call on the shared database handle.
 * Integer ids are put straight into the SQL text, while string keys are bound as "?" arguments.
 * New pattern and history ids come from MAX(id) + 1 queries, because the tables have no key
 * column. Row readers take columns by position, so they depend on the column order of the CREATE
 * statements in DataBaseHelper.
 */
package jp.brabevo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Dao {

	/**
	 * Handle that every query runs on; Dao never opens or closes it, so the caller owns its
	 * lifetime (HistoryUtil opens and closes it around each use).
	 */
	private SQLiteDatabase db;

	/**
	 * Table names are public because DataBaseHelper builds its CREATE statements from them, so
	 * renaming one here also renames the table that is created.
	 */
	public static final String TABLE_PATTERN = "tbl_pattern";
	public static final String TABLE_PATTERN_PS = "tbl_pattern_ps";
	public static final String TABLE_PATTERN_DETAIL = "tbl_pattern_detail";
	public static final String TABLE_PATTERN_DETAIL_PS = "tbl_pattern_detail_ps";
	public static final String TABLE_HISTORY = "tbl_history";
	public static final String TABLE_PRIVATE_MODE = "tbl_private_mode";

	// タグパターン
	private static final String COLUMN_PATTRN_ID = "pattern_id";
	private static final String COLUMN_PATTRN_NAME = "pattern_name";
	private static final String COLUMN_PATTRN_COLOR = "pattern_color";
	/**
	 * Shared by the pattern and history tables; both hold the 14-digit number from getTimeLong, so
	 * ordering by them sorts by time.
	 */
	private static final String COLUMN_INSERT_DATE = "insert_date";
	private static final String COLUMN_UPDATE_DATE = "update_date";

	// 機能呼び出し
	private static final String COLUMN_PATTRN_DETAIL_ID = "pattern_detail_id";
	private static final String COLUMN_PATTRN_DETAIL_PARAM = "pattern_detail_param";
	private static final String COLUMN_PATTRN_DETAIL_TAG = "pattern_detail_tag";

	/**
	 * Columns of tbl_history; updateHistoryName writes the edited name into free_data2.
	 */
	private static final String COLUMN_HISTORY_ID = "hist_id";
	private static final String COLUMN_CATEGORY = "category";
	private static final String COLUMN_WRITE_DATA = "write_data";
	private static final String COLUMN_FREE_DATA1 = "free_data1";
	private static final String COLUMN_FREE_DATA2 = "free_data2";
	private static final String COLUMN_FREE_DATA3 = "free_data3";

	// プライベートモード
	private static final String COLUMN_PRIVATE_ID = "private_id";
	private static final String COLUMN_PRIVATE_PATTERN = "private_pattern";

	/**
	 * Aggregate projection with no GROUP BY, so the query returns exactly one row holding the
	 * match count.
	 */
	private static final String[] PRESET_COUNT = { " count(" + COLUMN_PATTRN_ID + ") " };

	/**
	 * Yields one row with the next pattern id: stored ids 1, 2 and 5 give MAX 5 and so 6, and gaps
	 * are never reused. On an empty table MAX is NULL, and NULL + 1 stays NULL.
	 */
	private static final String[] MAX_ID_PLUS1 = { " ( MAX(" + COLUMN_PATTRN_ID + ") + 1 ) " };

	private static final String[] MAX_HIST_ID_PLUS1 = { " ( MAX(" + COLUMN_HISTORY_ID + ") + 1 ) " };

	/**
	 * Order fixes the cursor indexes: 0 pattern id, 1 detail id, 2 param, 3 tag, as read in
	 * selectPatternDetailList.
	 */
	public final String[] SELECT_PATTERN_DETAIL_COLUMNS = new String[] { COLUMN_PATTRN_ID, COLUMN_PATTRN_DETAIL_ID,
			COLUMN_PATTRN_DETAIL_PARAM, COLUMN_PATTRN_DETAIL_TAG };

	// DBから全部データ取得する
	private String[] ALL_DATA = { " * " };

	// DBからタグリストを取得する
	public final String[] SELECT_PATTERN_COLUMNS = new String[] { COLUMN_PATTRN_ID, COLUMN_PATTRN_NAME,
			COLUMN_PATTRN_COLOR, COLUMN_INSERT_DATE, COLUMN_UPDATE_DATE };

	// 履歴リスト取得する
	private String[] ALL_HISTORY_DATA = { " * " };

	// プライベートモード用
	public final String[] SELECT_PRIVATE_MODES = new String[] { COLUMN_PRIVATE_ID, COLUMN_PRIVATE_PATTERN };

	/**
	 * Takes a database that is already open; nothing is queried here.
	 */
	public Dao(SQLiteDatabase db) {

		this.db = db;
	}

	/**
	 * テーブルデータ全部削除する
	 * 
	 * @param tableName
	 * @return
	 */
	public long deleteTable(String tableName) {
		// A null where clause removes every row of the named table; the result is the number of
		// rows removed.
		long delete = db.delete(tableName, null, null);
		return delete;
	}

	/**
	 * パターンデータを登録する
	 * 
	 * @param patternId
	 * @param patternName
	 * @return
	 */
	public long insertPattern(int patternId, String patternName, int patternColor) {
		// Each date calls getTimeLong on its own, so the two can differ by one second if the clock
		// ticks between them. The table has no unique key, so inserting an id that already exists
		// adds a second row. Returns the new row id, or -1 if the insert fails.
		ContentValues contentValues = new ContentValues(2);
		contentValues.put(COLUMN_PATTRN_ID, patternId);
		contentValues.put(COLUMN_PATTRN_NAME, patternName);
		contentValues.put(COLUMN_PATTRN_COLOR, patternColor);
		contentValues.put(COLUMN_INSERT_DATE, getTimeLong());
		contentValues.put(COLUMN_UPDATE_DATE, getTimeLong());
		long rowId = db.insert(TABLE_PATTERN, null, contentValues);
		return rowId;
	}

	/**
	 * デフォルトパターンデータを登録する
	 * 
	 * @param patternId
	 * @param patternName
	 * @return
	 */
	public long insertPatternPs(int patternId, String patternName) {
		// Default pattern rows get no color, so pattern_color stays NULL in tbl_pattern_ps.
		ContentValues contentValues = new ContentValues(2);
		contentValues.put(COLUMN_PATTRN_ID, patternId);
		contentValues.put(COLUMN_PATTRN_NAME, patternName);
		contentValues.put(COLUMN_INSERT_DATE, getTimeLong());
		contentValues.put(COLUMN_UPDATE_DATE, getTimeLong());
		long rowId = db.insert(TABLE_PATTERN_PS, null, contentValues);
		return rowId;
	}

	/**
	 * パターンデータを更新する
	 * 
	 * @param patternId
	 * @param patternName
	 * @param patternColor
	 * @return
	 */
	public long updatePattern(int patternId, String patternName, int patternColor) {
		// insert_date is left out, so it keeps the creation time, while the new update_date moves
		// the pattern to the top of selectPatternList. The returned value is the count of rows
		// changed, not a row id.
		String where = COLUMN_PATTRN_ID + " = " + patternId;
		ContentValues contentValues = new ContentValues(4);
		contentValues.put(COLUMN_PATTRN_ID, patternId);
		contentValues.put(COLUMN_PATTRN_NAME, patternName);
		contentValues.put(COLUMN_PATTRN_COLOR, patternColor);
		contentValues.put(COLUMN_UPDATE_DATE, getTimeLong());
		long rowId = db.update(TABLE_PATTERN, contentValues, where, null);
		return rowId;
	}

	/**
	 * デフォルトパターンデータを更新する
	 * 
	 * @param patternId
	 * @param patternName
	 * @return
	 */
	public long updatePatternPs(int patternId, String patternName) {
		// Only the name and update_date change here; the stored color is not written.
		String where = COLUMN_PATTRN_ID + " = " + patternId;
		ContentValues contentValues = new ContentValues(4);
		contentValues.put(COLUMN_PATTRN_ID, patternId);
		contentValues.put(COLUMN_PATTRN_NAME, patternName);
		contentValues.put(COLUMN_UPDATE_DATE, getTimeLong());
		long rowId = db.update(TABLE_PATTERN_PS, contentValues, where, null);
		return rowId;
	}

	/**
	 * パターンデータを削除する
	 * 
	 * @param patternId
	 * @return
	 */
	public long deletePattern(int patternId) {
		// Removes only the pattern row; its rows in tbl_pattern_detail stay until
		// deletePatternDetailAll is called with the same id.
		String whereEndCase = COLUMN_PATTRN_ID + " = " + patternId;
		long rowId = db.delete(TABLE_PATTERN, whereEndCase, null);
		return rowId;
	}

	/**
	 * デフォルトパターンデータを削除する
	 * 
	 * @param patternId
	 * @return
	 */
	public long deletePatternPs(int patternId) {
		String whereEndCase = COLUMN_PATTRN_ID + " = " + patternId;
		long rowId = db.delete(TABLE_PATTERN_PS, whereEndCase, null);
		return rowId;
	}

	/**
	 * パターン機能データを削除する
	 * 
	 * @param patternId
	 * @return
	 */
	public long deleteFunction(int patternId, int detailId) {
		// Both ids must match, so only that one function under that one pattern is removed.
		// "pattern_detail_id =7" is still valid SQL without the second space.
		String whereEndCase = COLUMN_PATTRN_ID + " = " + patternId + " and " + COLUMN_PATTRN_DETAIL_ID + " ="
				+ detailId;
		long rowId = db.delete(TABLE_PATTERN_DETAIL, whereEndCase, null);
		return rowId;
	}

	/**
	 * デフォルトパターン機能データを削除する
	 * 
	 * @param patternId
	 * @return
	 */
	public long deleteFunctionPs(int patternId, int detailId) {
		String whereEndCase = COLUMN_PATTRN_ID + " = " + patternId + " and " + COLUMN_PATTRN_DETAIL_ID + " ="
				+ detailId;
		long rowId = db.delete(TABLE_PATTERN_DETAIL_PS, whereEndCase, null);
		return rowId;
	}

	/**
	 * 履歴データを削除する
	 * 
	 * @param histId
	 * @return
	 */
	public long deleteHistory(int histId) {
		// Returns the number of history rows removed, 0 when the id is absent.
		String whereEnd = COLUMN_HISTORY_ID + " = " + histId;
		long rowId = db.delete(TABLE_HISTORY, whereEnd, null);
		return rowId;
	}

	/**
	 * パターン機能データを登録する
	 * 
	 * @param pattern
	 * @return
	 */
	public long insertPatternDetail(PatternForm pattern) {
		// Nothing here prevents a duplicate (pattern id, detail id) pair; checkFuncExist reports
		// whether one is already stored.
		ContentValues contentValues = new ContentValues(4);
		contentValues.put(COLUMN_PATTRN_ID, pattern.getPatternId());
		contentValues.put(COLUMN_PATTRN_DETAIL_ID, pattern.getPatternDetailId());
		contentValues.put(COLUMN_PATTRN_DETAIL_PARAM, pattern.getPatternDetailParam());
		contentValues.put(COLUMN_PATTRN_DETAIL_TAG, pattern.getPatternDetailTag());
		long rowId = db.insert(TABLE_PATTERN_DETAIL, null, contentValues);
		return rowId;
	}

	/**
	 * デフォルトパターン機能データを登録する
	 * 
	 * @param pattern
	 * @return
	 */
	public long insertPatternDetailPs(PatternForm pattern) {
		ContentValues contentValues = new ContentValues(4);
		contentValues.put(COLUMN_PATTRN_ID, pattern.getPatternId());
		contentValues.put(COLUMN_PATTRN_DETAIL_ID, pattern.getPatternDetailId());
		contentValues.put(COLUMN_PATTRN_DETAIL_PARAM, pattern.getPatternDetailParam());
		contentValues.put(COLUMN_PATTRN_DETAIL_TAG, pattern.getPatternDetailTag());
		long rowId = db.insert(TABLE_PATTERN_DETAIL_PS, null, contentValues);
		return rowId;
	}

	/**
	 * パターン機能データを更新する
	 * 
	 * @param pattern
	 * @return
	 */
	public long updatePatternDetail(PatternForm pattern) {
		ContentValues contentValues = new ContentValues(4);
		// The row is keyed on both ids, and the id columns are rewritten with the same values.
		// Returns the number of rows changed.
		String whereEndCase = COLUMN_PATTRN_ID + " = " + pattern.getPatternId() + " and " + COLUMN_PATTRN_DETAIL_ID
				+ " =" + pattern.getPatternDetailId();
		contentValues.put(COLUMN_PATTRN_ID, pattern.getPatternId());
		contentValues.put(COLUMN_PATTRN_DETAIL_ID, pattern.getPatternDetailId());
		contentValues.put(COLUMN_PATTRN_DETAIL_PARAM, pattern.getPatternDetailParam());
		contentValues.put(COLUMN_PATTRN_DETAIL_TAG, pattern.getPatternDetailTag());
		long rowId = db.update(TABLE_PATTERN_DETAIL, contentValues, whereEndCase, null);
		return rowId;
	}

	/**
	 * デフォルトパターン機能データを更新する
	 * 
	 * @param pattern
	 * @return
	 */
	public long updatePatternDetailPs(PatternForm pattern) {
		ContentValues contentValues = new ContentValues(4);
		String whereEndCase = COLUMN_PATTRN_ID + " = " + pattern.getPatternId() + " and " + COLUMN_PATTRN_DETAIL_ID
				+ " =" + pattern.getPatternDetailId();
		contentValues.put(COLUMN_PATTRN_ID, pattern.getPatternId());
		contentValues.put(COLUMN_PATTRN_DETAIL_ID, pattern.getPatternDetailId());
		contentValues.put(COLUMN_PATTRN_DETAIL_PARAM, pattern.getPatternDetailParam());
		contentValues.put(COLUMN_PATTRN_DETAIL_TAG, pattern.getPatternDetailTag());
		long rowId = db.update(TABLE_PATTERN_DETAIL_PS, contentValues, whereEndCase, null);
		return rowId;
	}

	/**
	 * タグIDのパターン機能データを全て削除する
	 * 
	 * @param tagId
	 * @return
	 */
	public long deletePatternDetailAll(int tagId) {
		// Clears every function row of one pattern id, for example all details of tag 4 in one
		// call.
		String whereEndCase = COLUMN_PATTRN_ID + " = " + tagId;
		long rowId = db.delete(TABLE_PATTERN_DETAIL, whereEndCase, null);
		return rowId;
	}

	/**
	 * タグIDのデフォルトパターン機能データを全て削除する
	 * 
	 * @param tagId
	 * @return
	 */
	public long deletePatternDetailAllPs(int tagId) {
		String whereEndCase = COLUMN_PATTRN_ID + " = " + tagId;
		long rowId = db.delete(TABLE_PATTERN_DETAIL_PS, whereEndCase, null);
		return rowId;
	}

	/**
	 * 機能IDのパターン機能データを一つだけは削除する
	 * 
	 * @param detailId
	 * @return
	 */
	public long deletePatternDetail(int detailId) {
		// Matches on the detail id alone across all pattern ids: detailId 3 removes detail 3 under
		// patterns 1 and 2 alike, unlike deleteFunction.
		String whereEndCase = COLUMN_PATTRN_DETAIL_ID + " = " + detailId;
		long rowId = db.delete(TABLE_PATTERN_DETAIL, whereEndCase, null);
		return rowId;
	}

	/**
	 * 機能IDのデフォルトパターン機能データを一つだけは削除する
	 * 
	 * @param detailId
	 * @return
	 */
	public long deletePatternDetailPs(int detailId) {
		String whereEndCase = COLUMN_PATTRN_DETAIL_ID + " = " + detailId;
		long rowId = db.delete(TABLE_PATTERN_DETAIL_PS, whereEndCase, null);
		return rowId;
	}

	/**
	 * Returns how many default-pattern rows carry this id: 0 when there is none, and more than 1
	 * if duplicates were inserted.
	 */
	public int checkPresetExist(int patternId) {
		String where = COLUMN_PATTRN_ID + " = " + patternId;

		int count = 0;
		Cursor cursor = db.query(TABLE_PATTERN_PS, PRESET_COUNT, where, null, null, null, null);

		while (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		cursor.close();

		return count;
	}

	public int selectNewTagId() {

		int newId = 0;
		// Reads only tbl_pattern, so ids in the default table do not affect the next id. The
		// aggregate always gives one row, so the loop runs once.
		Cursor cursor = db.query(TABLE_PATTERN, MAX_ID_PLUS1, null, null, null, null, null);

		while (cursor.moveToNext()) {
			newId = cursor.getInt(0);
		}
		cursor.close();

		return newId;
	}

	/**
	 * パターン機能データリスト一覧を取得する
	 * 
	 * @return
	 */
	public List<PatternForm> selectPatternDetailList(int patternId) {
		String where = COLUMN_PATTRN_ID + " = " + patternId;

		List<PatternForm> list = new ArrayList<PatternForm>();
		// Distinct rows for one pattern, sorted by detail id ascending; the list is empty when the
		// pattern has no functions.
		Cursor cursor = db.query(true, TABLE_PATTERN_DETAIL, SELECT_PATTERN_DETAIL_COLUMNS, where, null, null, null,
				COLUMN_PATTRN_DETAIL_ID, null);
		while (cursor.moveToNext()) {
			PatternForm pattern = new PatternForm();
			pattern.setPatternId(cursor.getInt(0));
			pattern.setPatternDetailId(cursor.getInt(1));
			pattern.setPatternDetailParam(cursor.getString(2));
			pattern.setPatternDetailTag(cursor.getString(3));
			list.add(pattern);

		}

		cursor.close();

		return list;
	}

	/**
	 * デフォルトパターン機能データリスト一覧を取得する
	 * 
	 * @return
	 */
	public List<PatternForm> selectPatternDetailListPs(int patternId) {
		String where = COLUMN_PATTRN_ID + " = " + patternId;

		List<PatternForm> list = new ArrayList<PatternForm>();
		Cursor cursor = db.query(true, TABLE_PATTERN_DETAIL_PS, SELECT_PATTERN_DETAIL_COLUMNS, where, null, null, null,
				COLUMN_PATTRN_DETAIL_ID, null);
		while (cursor.moveToNext()) {
			PatternForm pattern = new PatternForm();
			pattern.setPatternId(cursor.getInt(0));
			pattern.setPatternDetailId(cursor.getInt(1));
			pattern.setPatternDetailParam(cursor.getString(2));
			pattern.setPatternDetailTag(cursor.getString(3));
			list.add(pattern);

		}

		cursor.close();

		return list;
	}

	/**
	 * パターン機能ID存在チェック
	 * 
	 * @return
	 */
	public boolean checkFuncExist(int patternId, int patternDetailId) {

		boolean exist_flg = false;

		String where = COLUMN_PATTRN_ID + " = " + patternId + " and " + COLUMN_PATTRN_DETAIL_ID + " ="
				+ patternDetailId;
		// True as soon as at least one row matches both ids; the loop only records that a row was
		// seen.
		Cursor cursor = db.query(true, TABLE_PATTERN_DETAIL, SELECT_PATTERN_DETAIL_COLUMNS, where, null, null, null,
				null, null);

		while (cursor.moveToNext()) {
			exist_flg = true;
		}

		cursor.close();

		return exist_flg;
	}

	/**
	 * デフォルトパターン機能ID存在チェック
	 * 
	 * @return
	 */
	public boolean checkFuncExistPs(int patternId, int patternDetailId) {

		boolean exist_flg = false;

		String where = COLUMN_PATTRN_ID + " = " + patternId + " and " + COLUMN_PATTRN_DETAIL_ID + " ="
				+ patternDetailId;
		Cursor cursor = db.query(true, TABLE_PATTERN_DETAIL_PS, SELECT_PATTERN_DETAIL_COLUMNS, where, null, null, null,
				null, null);

		while (cursor.moveToNext()) {
			exist_flg = true;
		}

		cursor.close();

		return exist_flg;
	}

	/**
	 * デフォルトタグ詳細データを取得する
	 * 
	 * @param patternId
	 * @return
	 */
	public PatternForm selectPatternForm(int patternId) {

		String where = COLUMN_PATTRN_ID + " = " + patternId;

		PatternForm pattern = null;
		// Reads the default table tbl_pattern_ps, not tbl_pattern. Returns null when no row
		// matches; if several rows share the id, the last one read wins.
		Cursor cursor = db.query(true, TABLE_PATTERN_PS, ALL_DATA, where, null, null, null, null, null);

		while (cursor.moveToNext()) {
			pattern = new PatternForm();
			pattern.setPatternId(cursor.getInt(0));
			pattern.setPatternName(cursor.getString(1));
			pattern.setPatternColor(cursor.getInt(2));
			pattern.setInsertDate(cursor.getLong(3));
			pattern.setUpdateDate(cursor.getLong(4));
		}

		cursor.close();

		return pattern;
	}

	/**
	 * タグリストを取得する
	 * 
	 * @return
	 */
	public List<PatternForm> selectPatternList() {

		List<PatternForm> list = new ArrayList<PatternForm>();
		// "update_date desc" puts the most recently saved or edited pattern first.
		Cursor cursor = db.query(true, TABLE_PATTERN, SELECT_PATTERN_COLUMNS, null, null, null, null, "update_date desc", null);

		while (cursor.moveToNext()) {
			PatternForm pattern = new PatternForm();
			pattern.setPatternId(cursor.getInt(0));
			pattern.setPatternName(cursor.getString(1));
			pattern.setPatternColor(cursor.getInt(2));
			pattern.setInsertDate(cursor.getLong(3));
			pattern.setUpdateDate(cursor.getLong(4));
			list.add(pattern);
		}

		cursor.close();

		return list;
	}

	/**
	 * 履歴データを登録する
	 * 
	 * @param historyForm
	 * @return
	 */
	public long insertHistory(HistoryForm historyForm) {
		// The caller must set the history id first (HistoryUtil takes it from selectNewHistId).
		// Only insert_date is stamped here, so the new entry sorts first in selectHistoryList.
		ContentValues contentValues = new ContentValues(7);
		contentValues.put(COLUMN_HISTORY_ID, historyForm.getHistoryId());
		contentValues.put(COLUMN_CATEGORY, historyForm.getCategory());
		contentValues.put(COLUMN_WRITE_DATA, historyForm.getWriteData());
		contentValues.put(COLUMN_FREE_DATA1, historyForm.getFreeData1());
		contentValues.put(COLUMN_FREE_DATA2, historyForm.getFreeData2());
		contentValues.put(COLUMN_FREE_DATA3, historyForm.getFreeData3());
		contentValues.put(COLUMN_INSERT_DATE, getTimeLong());

		long rowId = db.insert(TABLE_HISTORY, null, contentValues);
		return rowId;
	}

	/**
	 * 履歴データを更新する
	 * 
	 * @param historyForm
	 * @return
	 */
	public long updateHistory(HistoryForm historyForm) {

		// Only insert_date is refreshed, which moves an existing entry back to the top of
		// selectHistoryList without changing its data.
		ContentValues contentValues = new ContentValues(1);
		String whereEndCase = COLUMN_HISTORY_ID + " = " + historyForm.getHistoryId();
		contentValues.put(COLUMN_INSERT_DATE, getTimeLong());
		long rowId = db.update(TABLE_HISTORY, contentValues, whereEndCase, null);
		return rowId;
	}

	/**
	 * 名前を編集する
	 * 
	 * @param historyId
	 * @return
	 */
	public long updateHistoryName(int historyId, String editName) {

		ContentValues contentValues = new ContentValues(2);
		String whereEndCase = COLUMN_HISTORY_ID + " = " + historyId;
		// Besides the new name, refreshing insert_date moves the edited entry to the top of the
		// list.
		contentValues.put(COLUMN_FREE_DATA2, editName);
		contentValues.put(COLUMN_INSERT_DATE, getTimeLong());
		long rowId = db.update(TABLE_HISTORY, contentValues, whereEndCase, null);
		return rowId;
	}

	/**
	 * 現在の時刻を取得する
	 * 
	 * @return
	 */
	private long getTimeLong() {

		// SimpleDateFormat uses the device's default time zone, and HH is the 0–23 hour.
		final Date date = new Date();
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPANESE);

		// long型であることに注意
		return Long.parseLong(sdf.format(date));
	}

	/**
	 * 履歴リスト取得する
	 * 
	 * @return
	 */
	public List<HistoryForm> selectHistoryList() {

		List<HistoryForm> list = new ArrayList<HistoryForm>();
		// Newest first by insert_date; indexes 0 to 6 follow the tbl_history column order: id,
		// category, write data, free data 1 to 3, insert date.
		Cursor cursor = db.query(true, TABLE_HISTORY, ALL_HISTORY_DATA, null, null, null, null,
				COLUMN_INSERT_DATE + " desc ", null);

		while (cursor.moveToNext()) {
			HistoryForm historyForm = new HistoryForm();
			historyForm.setHistoryId(cursor.getInt(0));
			historyForm.setCategory(cursor.getInt(1));
			historyForm.setWriteData(cursor.getString(2));
			historyForm.setFreeData1(cursor.getString(3));
			historyForm.setFreeData2(cursor.getString(4));
			historyForm.setFreeData3(cursor.getString(5));
			historyForm.setInsertDate(cursor.getLong(6));
			list.add(historyForm);
		}

		cursor.close();

		return list;
	}

	public int selectNewHistId() {

		int newId = 0;
		// Same MAX + 1 rule as selectNewTagId, applied to hist_id.
		Cursor cursor = db.query(TABLE_HISTORY, MAX_HIST_ID_PLUS1, null, null, null, null, null);

		while (cursor.moveToNext()) {
			newId = cursor.getInt(0);
		}
		cursor.close();

		return newId;
	}

	public String checkHistoryExist(int category, String writeData, String freeData1) {

		// Category goes into the SQL text while the strings are bound. String.valueOf turns a null
		// argument into the text "null", so a null matches only rows that store that literal.
		// Returns null when nothing matches, otherwise the id of the last matching row as a
		// string.
		String where = COLUMN_CATEGORY + " = " + category + " and " + COLUMN_WRITE_DATA + " = ? and "
				+ COLUMN_FREE_DATA1 + " = ?";
		String[] whereArgs = new String[] { String.valueOf(writeData), String.valueOf(freeData1) };
		String[] columns = new String[] { COLUMN_HISTORY_ID };
		String histId = null;
		Cursor cursor = db.query(TABLE_HISTORY, columns, where, whereArgs, null, null, null);
		while (cursor.moveToNext()) {
			histId = Integer.toString(cursor.getInt(0));
		}

		cursor.close();

		return histId;
	}

	public String checkHistoryExistWithAllFreeData(int category, String writeData, String freeData1, String freeData2,
			String freeData3) {

		// Like checkHistoryExist, but all three free data columns must match too. A row that
		// differs only in free_data2 or free_data3 is therefore treated as a new entry.
		String where = COLUMN_CATEGORY + " = " + category + " and " + COLUMN_WRITE_DATA + " = ? and "
				+ COLUMN_FREE_DATA1 + " = ? and " + COLUMN_FREE_DATA2 + " = ? and " + COLUMN_FREE_DATA3 + " = ?";
		String[] whereArgs = new String[] { String.valueOf(writeData), String.valueOf(freeData1),
				String.valueOf(freeData2), String.valueOf(freeData3) };
		String[] columns = new String[] { COLUMN_HISTORY_ID };
		String histId = null;
		Cursor cursor = db.query(TABLE_HISTORY, columns, where, whereArgs, null, null, null);
		while (cursor.moveToNext()) {
			histId = Integer.toString(cursor.getInt(0));
		}

		cursor.close();
		return histId;
	}

	/**
	 * タグIDを取得する
	 * 
	 * @param privateId
	 * @return
	 */
	public String getPrivatePattern(String privateId) {

		// privateId is bound as a "?" argument and compared as text.
		String where = COLUMN_PRIVATE_ID + " = ?";
		String[] whereArgs = new String[] { String.valueOf(privateId) };

		String privatePattern = null;
		Cursor cursor = null;
		try {
			cursor = db.query(true, TABLE_PRIVATE_MODE, SELECT_PRIVATE_MODES, where, whereArgs, null, null, null, null);

			while (cursor.moveToNext()) {
				privatePattern = cursor.getString(1);
			}
		} catch (Exception e) {
			// A failed query is logged and the method returns null, or the value read before the
			// failure; the cursor is still closed below.
			Log.e("LOG_TAG", "message", e);
		}

		if (cursor != null) {
			cursor.close();
		}

		return privatePattern;
	}

	/**
	 * プライベートモードデータ存在チェック
	 * 
	 * @param privateId
	 * @return
	 */
	public boolean checkPrivateModeDataExist(String privateId) {

		// True when at least one row has this private id; a query error is logged and gives false.
		boolean exist = false;

		String where = COLUMN_PRIVATE_ID + " = ?";
		String[] whereArgs = new String[] { String.valueOf(privateId) };
		Cursor cursor = null;
		try {
			cursor = db.query(true, TABLE_PRIVATE_MODE, SELECT_PRIVATE_MODES, where, whereArgs, null, null, null, null);

			while (cursor.moveToNext()) {
				exist = true;
			}
		} catch (Exception e) {
			Log.e("LOG_TAG", "message", e);
		}
		if (cursor != null) {
			cursor.close();
		}

		return exist;
	}

	/**
	 * プライベートモードパターンデータを登録する
	 * 
	 * @return
	 */
	public long insertPrivateModePattern(String privateId, String privatePattern) {
		// No existence check is made here; checkPrivateModeDataExist tells whether to insert or
		// update, since duplicate ids would make getPrivatePattern return the last row read.
		ContentValues contentValues = new ContentValues(2);
		contentValues.put(COLUMN_PRIVATE_ID, privateId);
		contentValues.put(COLUMN_PRIVATE_PATTERN, privatePattern);
		long rowId = db.insert(TABLE_PRIVATE_MODE, null, contentValues);
		return rowId;
	}

	/**
	 * プライベートモードパターンデータを更新する
	 * 
	 * @return
	 */
	public long updatePrivateModePattern(String privateId, String privatePattern) {
		String where = COLUMN_PRIVATE_ID + " = ?";
		String[] whereArgs = new String[] { String.valueOf(privateId) };
		ContentValues contentValues = new ContentValues(2);
		contentValues.put(COLUMN_PRIVATE_ID, privateId);
		contentValues.put(COLUMN_PRIVATE_PATTERN, privatePattern);
		// Rewrites private_id with the same value and returns the number of rows changed, 0 when
		// the id is not stored.
		long rowId = db.update(TABLE_PRIVATE_MODE, contentValues, where, whereArgs);
		return rowId;
	}

	/**
	 * プライベートモードパターンデータを削除する
	 * 
	 * @return
	 */
	public long deletePrivateModePattern(String privateId) {
		String whereEnd = COLUMN_PRIVATE_ID + " = ?";
		String[] whereArgs = new String[] { String.valueOf(privateId) };
		// Returns the number of rows removed for this private id.
		long rowId = db.delete(TABLE_PRIVATE_MODE, whereEnd, whereArgs);
		return rowId;
	}
}
