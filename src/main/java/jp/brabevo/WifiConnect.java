package jp.brabevo;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * The app's own helper for joining a Wi-Fi access point found in a scan. Used by
 * BrabevoAction.connect and BrabevoActionTask.connect.
 *
 * Note: from API 29 addNetwork/enableNetwork no longer work for normal apps.
 */
public class WifiConnect {

	private WifiConnect() {
	}

	/**
	 * Saves a configuration for the access point, with the security its capabilities announce
	 * (open, WEP or WPA/WPA2-PSK) and the given password, and connects to it. EAP networks are not
	 * supported. Returns true when the configuration was added, enabled and the reconnect was
	 * accepted. numOpenNetworksKept is not used.
	 */
	public static boolean connectToNewNetwork(Context context, WifiManager wifiManager,
			ScanResult scanResult, String password, int numOpenNetworksKept) {
		String caps = scanResult.capabilities;
		if (caps.contains("EAP")) {
			return false;
		}
		String ssid = "\"" + scanResult.SSID + "\"";
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = ssid;
		if (caps.contains("WEP")) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			// A key of 10, 26 or 58 hex digits is a raw key; anything else is an ASCII key.
			int len = password.length();
			boolean hexKey = (len == 10 || len == 26 || len == 58) && password.matches("[0-9A-Fa-f]+");
			config.wepKeys[0] = hexKey ? password : "\"" + password + "\"";
			config.wepTxKeyIndex = 0;
		} else if (caps.contains("PSK")) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			// 64 hex digits is a raw PSK; anything else is a passphrase.
			boolean hexKey = password.length() == 64 && password.matches("[0-9A-Fa-f]+");
			config.preSharedKey = hexKey ? password : "\"" + password + "\"";
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}

		int networkId = wifiManager.addNetwork(config);
		if (networkId == -1) {
			return false;
		}
		if (!wifiManager.enableNetwork(networkId, true)) {
			return false;
		}
		wifiManager.saveConfiguration();
		return wifiManager.reconnect();
	}
}
