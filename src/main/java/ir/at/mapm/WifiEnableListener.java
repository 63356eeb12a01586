package ir.at.mapm;

import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * Alert button that switches Wi-Fi on, adds and saves a blank network configuration, then
 * disconnects so that reconnect picks up a saved network.
 */
final class WifiEnableListener implements DialogInterface.OnClickListener {
	final ConnectAlarmOnClickListener owner;

	WifiEnableListener(ConnectAlarmOnClickListener connectAlarmOnClickListener) {
		owner = connectAlarmOnClickListener;
	}

	@Override
	public final void onClick(DialogInterface dialog1, int which2) {
		WifiManager wifiManager = (WifiManager) owner.owner.context.getSystemService(
				Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(true);
		WifiConfiguration wifiConfig = new WifiConfiguration();
		int netId = wifiManager.addNetwork(wifiConfig);
		wifiManager.saveConfiguration();
		wifiManager.disconnect();
		wifiManager.enableNetwork(netId, false);
		wifiManager.reconnect();
	}
}
