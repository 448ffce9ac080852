/*
 * Serializable holder for a single BluetoothDevice, reachable both as a public field and through
 * its getter and setter.
 */
package jp.brabevo;

import android.bluetooth.BluetoothDevice;

import java.io.Serializable;

public class BlueToothData implements Serializable {
	private static final long serialVersionUID = 1L;

	public BluetoothDevice btDevice;

	/*ブルートゥースデバイス情報*/
	public BluetoothDevice getBtDevice(){return this.btDevice;}
	public void setBtDevice(BluetoothDevice d){this.btDevice = d;}

}
