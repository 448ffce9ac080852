/*
 * Holder returned by action methods: a function id from Define, a success flag that starts false,
 * and a message text that stays null until set.
 */
package jp.brabevo;

public class BrabevoActionResult {

	private int id;

	private boolean actionResult;

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isActionResult() {
		return actionResult;
	}

	public void setActionResult(boolean actionResult) {
		this.actionResult = actionResult;
	}

	private String resultText;

	public String getResultText() {
		return resultText;
	}

	public void setResultText(String resultText) {
		this.resultText = resultText;
	}
}
