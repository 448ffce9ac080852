/*
 * Creates and opens the app's SQLite file through SQLiteOpenHelper, defining the six tables whose
 * names Dao provides. Column names are written here as literals and must stay in step with Dao's
 * column constants. Dao reads rows by position, so the column order here matters too. No table
 * declares a key; Dao assigns ids itself.
 */
package jp.brabevo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "brabevo_db";
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on devices that hold an older file.
	 */
	private static final int DATABASE_VERSION = 1;

	// テーブルとカラムがすべて定義されているSQL文
	// パターンエンティティ(デフォルト)
	private static final String CREATE_TABLE_PATTERN_PS = "create table if not exists " + Dao.TABLE_PATTERN_PS + " ("
			+ "pattern_id INTEGER, " + "pattern_name TEXT," + "pattern_color INTEGER," + "insert_date INTEGER,"
			+ "update_date INTEGER)";

	// パターンエンティティ
	private static final String CREATE_TABLE_PATTERN = "create table if not exists " + Dao.TABLE_PATTERN + " ("
			+ "pattern_id INTEGER, " + "pattern_name TEXT," + "pattern_color INTEGER," + "insert_date INTEGER,"
			+ "update_date INTEGER)";

	// 機能エンティティ(デフォルト)
	private static final String CREATE_TABLE_PATTERN_DETAIL_PS = "create table if not exists "
			+ Dao.TABLE_PATTERN_DETAIL_PS + " (" + "pattern_id INTEGER, " + "pattern_detail_id INTEGER, "
			+ "pattern_detail_param TEXT, " + "pattern_detail_tag TEXT)";

	// 機能エンティティ
	private static final String CREATE_TABLE_PATTERN_DETAIL = "create table if not exists "
			+ Dao.TABLE_PATTERN_DETAIL + " (" + "pattern_id INTEGER, " + "pattern_detail_id INTEGER, "
			+ "pattern_detail_param TEXT, " + "pattern_detail_tag TEXT)";

	// 履歴エンティティ
	private static final String CREATE_TABLE_HISTORY = "create table if not exists " + Dao.TABLE_HISTORY + " ("
			+ "hist_id INTEGER, " + "category INTEGER, " + "write_data TEXT, " + "free_data1 TEXT, "
			+ "free_data2 TEXT, " + "free_data3 TEXT, " + "insert_date INTEGER)";
	
	// プライベートモードエンティティ
	private static final String CREATE_TABLE_PRIVATE_MODE = "create table if not exists " + Dao.TABLE_PRIVATE_MODE + " ("
			+ "private_id TEXT, " + "private_pattern TEXT)";

	public DataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Each CREATE statement uses "if not exists", so running them on a file that already holds
		// the tables changes nothing.
		db.execSQL(CREATE_TABLE_PATTERN);
		db.execSQL(CREATE_TABLE_PATTERN_DETAIL);
		db.execSQL(CREATE_TABLE_PATTERN_PS);		
		db.execSQL(CREATE_TABLE_PATTERN_DETAIL_PS);
		db.execSQL(CREATE_TABLE_HISTORY);
		db.execSQL(CREATE_TABLE_PRIVATE_MODE);
	}

	/**
	 * Reruns onCreate, which adds only the tables that are missing; existing tables keep their old
	 * columns, so a column change needs its own ALTER or copy step.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 存在しないテーブルだけを作成する
		onCreate(db);
	}

}
