package jp.brabevo;

/**
 * A row of the create-tag function list: BasicForm plus whether the tag being edited holds data
 * for the function, and how the reading side runs it.
 */
public class FunctionForm extends BasicForm {
	private boolean dataExist;//データ設定有無
	/**
	 * 10: started when the tag is read, 20: a setting applied after the read screen's preview,
	 * 30: a file downloaded on the read screen first. Util.getFunctionList sets it.
	 */
	private int settingsMode;

	public boolean isDataExist() {
		return dataExist;
	}
	public void setDataExist(boolean dataExist) {
		this.dataExist = dataExist;
	}
	public int getSettingsMode() {
		return settingsMode;
	}
	public void setSettingsMode(int settingsMode) {
		this.settingsMode = settingsMode;
	}

}
