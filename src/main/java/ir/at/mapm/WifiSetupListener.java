package ir.at.mapm;

import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * Alert button that turns Wi-Fi on, then adds, saves and enables a blank network configuration,
 * without disabling the other saved networks, disconnecting first so the reconnect joins one.
 */
final class WifiSetupListener implements DialogInterface.OnClickListener {
	final NoInternetOnClickListener owner;

	WifiSetupListener(NoInternetOnClickListener noNetworkOnClickListener) {
		owner = noNetworkOnClickListener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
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
