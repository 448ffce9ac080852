package jp.brabevo;

/**
 * One launchable app in the app chooser.
 */
public class AppsData {
	private String packageName;
	/** Icon resource id inside the app's own package, not this one. */
	private int resourceId;
	private String text;//アプリ名

	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public int getResourceId() {
		return resourceId;
	}
	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}

}
