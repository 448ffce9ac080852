/*
 * Keeps process-wide mutable state in public static fields that screens share: pattern and history
 * maps keyed by integer, a Bluetooth device, read text, a location and editing flags. clearTemp
 * swaps in an empty pattern map only.
 */
package jp.brabevo;

import android.bluetooth.BluetoothDevice;

import java.util.HashMap;

import jp.brabevo.db.HistoryForm;
import jp.brabevo.db.PatternForm;

public class TempData {
	public static HashMap<Integer, PatternForm> tempHm = new HashMap<Integer, PatternForm>();
	public static BluetoothDevice btDevice;
	public static String readData = "";
	public static boolean editing = false;
	public static Double latitude = 0.0;
	public static Double longitude = 0.0;
	public static boolean latLonChanged = false;
	public static boolean openToWrite = false;
	public static HashMap<Integer,HistoryForm> histHm = new HashMap<Integer, HistoryForm>();
	public static boolean brabevoTaskEditing = false;

	public static void clearTemp() {
		tempHm = new HashMap<Integer, PatternForm>();
	}
}
