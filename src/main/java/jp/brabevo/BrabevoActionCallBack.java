/*
 * Callback contract reporting an outcome code, an action id and its BrabevoActionResult.
 */
package jp.brabevo;

public abstract interface BrabevoActionCallBack {

	public static final int SUCCESS = 0;
	public static final int ERROR = -1;

	public abstract void callback(int actionCode, int actionId, BrabevoActionResult result);
}
