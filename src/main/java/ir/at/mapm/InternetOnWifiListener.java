/*
 * Wi-Fi button of the no-internet dialog; it gets a context from the owning
 * InternetOnDialogListener's own owner and drives WifiManager directly.
 */
package ir.at.mapm;

import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

final class InternetOnWifiListener implements DialogInterface.OnClickListener {

	 final InternetOnDialogListener owner;

	InternetOnWifiListener(InternetOnDialogListener internetOnDialogListener) {
		this.owner= internetOnDialogListener;
	}
	
	  /**
	   * Turns Wi-Fi on, adds an empty network configuration, saves, and reconnects with that entry
	   * enabled. addNetwork returns -1 when it fails.
	   */
	  public void onClick(DialogInterface dialog, final int which) {
        	
      	WifiManager wifiManager = (WifiManager) this.owner.owner.context.getSystemService(Context.WIFI_SERVICE);
      	wifiManager.setWifiEnabled(true);
      	WifiConfiguration wc = new WifiConfiguration();

      	 int id = wifiManager.addNetwork(wc);

      	 wifiManager.saveConfiguration();
      	 // enableNetwork is called with false, so other saved networks stay enabled and the
      	 // reconnect after it may join any of them, not only the new entry.
      	 wifiManager.disconnect();
      	 wifiManager.enableNetwork(id, false);
      	 wifiManager.reconnect();
          
}
   
}
