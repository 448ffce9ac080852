/*
 * Wraps Dao for the history table, opening a fresh database for each instance. Most of the work
 * happens in the constructors: one deletes an entry by id, and two upsert a HistoryForm. For an
 * upsert, a matching entry keeps its id and only has its time refreshed, while a new one gets MAX
 * + 1 as its id and is inserted. The outcome is kept in dbResult for getResult. The one-argument
 * constructor leaves the database open for getHistoryList, which closes it.
 */
package jp.brabevo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class HistoryUtil {
	private SQLiteDatabase db;
	/**
	 * Holds the insert row id (-1 on failure) or the update row count, cast to int; it stays 0
	 * when no write is made.
	 */
	private int dbResult = 0;
	private HistoryForm hForm;
	private Dao dao;

	/**
	 * Leaves the database open; getHistoryList or closeDb must follow to close it.
	 */
	public HistoryUtil(Context context) {

		// データベースを開く
		openDb(context);

	}

	/**
	 * Deletes and closes at once; dbResult stays 0, so getResult reports true even if no row
	 * matched.
	 */
	public HistoryUtil(Context context, int histId) {

		// データベースを開く
		openDb(context);

		// 履歴削除
		dao.deleteHistory(histId);

		// データベースを閉じる
		closeDb();

	}

	public HistoryUtil(Context context, HistoryForm hForm) {

		// データベースを開く
		openDb(context);

		this.hForm = hForm;

		// 履歴の存在有無を調べる
		String existingHistId = this.checkHistoryExist();
		// A null id means no entry has the same category, write data and free data 1, so a new id
		// is taken and the row is inserted; otherwise the existing entry is reused and moved to
		// the top.
		if (existingHistId == null) {
			// 新しい履歴IDを取得する

			hForm.setHistoryId(this.getNewHistId());
			// 履歴情報をDBに登録する

			dbResult = (int) this.insertHistoryData();

		} else {
			// 履歴IDを設定する

			hForm.setHistoryId(Integer.parseInt(existingHistId));
			// 履歴時間を更新する

			dbResult = (int) this.updateHistoryData();
		}

		// データベースを閉じる
		closeDb();

	}

	public HistoryUtil(Context context, HistoryForm hForm, int mode) {

		// データベースを開く
		openDb(context);

		this.hForm = hForm;

		// 履歴の存在有無を調べる
		String existingHistId = this.checkHistoryExistWithAllFreeData();
		// Same upsert, but the match also needs free data 2 and 3, so forms differing only there
		// create separate entries.
		if (existingHistId == null) {
			// 新しい履歴IDを取得する
			hForm.setHistoryId(this.getNewHistId());

			// 履歴情報をDBに登録する
			dbResult = (int) this.insertHistoryData();

		} else {
			// 履歴IDを設定する
			hForm.setHistoryId(Integer.parseInt(existingHistId));

			// 履歴時間を更新する
			dbResult = (int) this.updateHistoryData();
		}

		// データベースを閉じる
		closeDb();

	}

	// 結果を取得する
	public boolean getResult() {

		boolean result = false;
		// 正常に稼働した場合
		if (dbResult != -1) {
			result = true;
		}
		return result;
	}

	/**
	 * 履歴リスト取得する
	 * @return
	 */
	public List<HistoryForm> getHistoryList() {

		List<HistoryForm> historyLiist = dao.selectHistoryList();
		// Closes the database after reading, so on an instance from the one-argument constructor
		// this is the last database call.
		closeDb();
		
		return historyLiist;

	}

	/**
	 * 履歴エンティティデータを登録する
	 * 
	 * @return
	 */
	public long insertHistoryData() {
		// Uses the dao set by openDb, so the database must still be open; the form-taking
		// constructors close it before returning.
		return dao.insertHistory(hForm);
		
	}

	/**
	 * 履歴エンティティデータを更新する
	 * 
	 * @return
	 */
	public long updateHistoryData() {
		return dao.updateHistory(hForm);
		
	}

	/**
	 * 名前を編集する
	 * 
	 * @return
	 */
	public long updateHistoryName(int histId, String editName) {
		return dao.updateHistoryName(histId, editName);
		
	}

	/**
	 * 新しい履歴Idは取得する
	 * 
	 * @return
	 */
	public int getNewHistId() {
		return dao.selectNewHistId();
	}

	/**
	 * カテゴリー、データ、自由データ１有無チェック
	 * 
	 * @return
	 */
	public String checkHistoryExist() {
		return dao.checkHistoryExist(hForm.getCategory(), hForm.getWriteData(), hForm.getFreeData1());
	}

	/**
	 * カテゴリー、データ、自由データ１−３有無チェック
	 * 
	 * @return
	 */
	public String checkHistoryExistWithAllFreeData() {

		return dao.checkHistoryExistWithAllFreeData(hForm.getCategory(), hForm.getWriteData(), hForm.getFreeData1(),
				hForm.getFreeData2(), hForm.getFreeData3());
	}

	/**
	 * データベースを開く
	 */
	public void openDb(Context context) {

		// DBを取得する
		DataBaseHelper helper = new DataBaseHelper(context);
		// Opening the helper runs onCreate or onUpgrade first when the file is new or older.
		db = helper.getWritableDatabase();
		dao = new Dao(db);
	}

	/**
	 * データベースを閉じる
	 */
	public void closeDb() {

		// Clearing db makes a second closeDb call do nothing.
		if (db != null) {
			// データベースをクローズする
			db.close();
			db = null;
		}

	}

}
