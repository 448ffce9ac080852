package jp.brabevo.db;

/**
 * A row of tbl_history.
 */
public class HistoryForm {
	private int historyId;
	/** 1: a basic tag write. */
	private int category;
	/** The written text, URI, package name, vCard or vCalendar. */
	private String writeData;
	/** The basic id as a decimal string. */
	private String freeData1;
	/** The user-given name, or the smart-poster title. */
	private String freeData2;
	/** The smart-poster action. */
	private String freeData3;
	/** yyyyMMddHHmmss */
	private long insertDate;

	public int getHistoryId() {
		return historyId;
	}
	public void setHistoryId(int historyId) {
		this.historyId = historyId;
	}
	public int getCategory() {
		return category;
	}
	public void setCategory(int category) {
		this.category = category;
	}
	public String getWriteData() {
		return writeData;
	}
	public void setWriteData(String writeData) {
		this.writeData = writeData;
	}
	public String getFreeData1() {
		return freeData1;
	}
	public void setFreeData1(String freeData1) {
		this.freeData1 = freeData1;
	}
	public String getFreeData2() {
		return freeData2;
	}
	public void setFreeData2(String freeData2) {
		this.freeData2 = freeData2;
	}
	public String getFreeData3() {
		return freeData3;
	}
	public void setFreeData3(String freeData3) {
		this.freeData3 = freeData3;
	}
	public long getInsertDate() {
		return insertDate;
	}
	public void setInsertDate(long insertDate) {
		this.insertDate = insertDate;
	}

}
