/*
 * Data holder for one entry of the function list that the grid and list screens show and pass to
 * createDlg. Each field is a plain getter and setter pair with no checks.
 */
package jp.brabevo;

/**
 * ListView用
 *
 */
public class BasicForm {
	/**
	 * This value is passed to createDlg to choose which dialog or screen opens.
	 */
	private int funcId;//機能ID
	private int iconResId;//リソースID
	private String funcName;//機能名
	private boolean mode;//true：アプリ false：内部機能
	/**
	 * Kept as a String that is already formatted for display, not as a number.
	 */
	private String byteCount;//バイト数表示
	private String help;//ラベル表示
	private boolean basicFlg;

	public int getFuncId() {
		return funcId;
	}
	public void setFuncId(int funcId) {
		this.funcId = funcId;
	}
	public int getIconResId() {
		return iconResId;
	}
	public void setIconResId(int iconResId) {
		this.iconResId = iconResId;
	}
	public String getFuncName() {
		return funcName;
	}
	public void setFuncName(String funcName) {
		this.funcName = funcName;
	}
	public boolean isMode() {
		return mode;
	}
	public void setMode(boolean mode) {
		this.mode = mode;
	}
	public String getByteCount() {
		return byteCount;
	}
	public void setByteCount(String byteCount) {
		this.byteCount = byteCount;
	}
	public String getHelp() {
		return help;
	}
	public void setHelp(String help) {
		this.help = help;
	}
	public boolean isBasicFlg() {
		return basicFlg;
	}
	public void setBasicFlg(boolean basicFlg) {
		this.basicFlg = basicFlg;
	}

}
