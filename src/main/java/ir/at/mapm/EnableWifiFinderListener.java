/*
 * Button of the finder's no-network dialog that turns Wi-Fi on through WifiManager, reaching the
 * activity's context through the search-click listener that built the dialog.
 */
package ir.at.mapm;

import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

final class EnableWifiFinderListener implements DialogInterface.OnClickListener {
    final FinderSearchClickListener owner;

    EnableWifiFinderListener(FinderSearchClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Switches Wi-Fi on, then disconnects and reconnects. No result of these manager calls is
        // checked, so a refusal goes unnoticed.
        WifiManager wifiManager = (WifiManager) owner.finder.context.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        // An empty WifiConfiguration is added; addNetwork gives -1 when it fails, and that id
        // still goes on to enableNetwork.
        WifiConfiguration conf = new WifiConfiguration();
        int netid = wifiManager.addNetwork(conf);
        wifiManager.saveConfiguration();
        wifiManager.disconnect();
        // With false as the second argument, other saved networks stay enabled, so the reconnect
        // that follows may join any of them.
        wifiManager.enableNetwork(netid, false);
        wifiManager.reconnect();
    }
}
