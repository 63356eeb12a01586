package ir.at.mapm;

import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

	/**
	 * Switches Wi-Fi on, adds an empty WifiConfiguration and enables it without disabling the
	 * other saved networks, so reconnect can join one of them. addNetwork returns -1 on failure.
	 */
	final class EnableWifiListener implements DialogInterface.OnClickListener
	{
		final OnlineConfirmClickListener owner;
		EnableWifiListener(final OnlineConfirmClickListener onlineClickListener)
		{
			owner = onlineClickListener;
		}

		@Override
		public final void onClick(DialogInterface dialogInterface, int whichButton)
		{
			WifiManager manager = (WifiManager) owner.owner.context.getSystemService(Context.WIFI_SERVICE);
			manager.setWifiEnabled(true);
			WifiConfiguration config = new WifiConfiguration();
			int i = manager.addNetwork(config);
			manager.saveConfiguration();
			manager.disconnect(); // লগআউট করে
			manager.enableNetwork(i, false); // পালটে নেটওয়ার্ক সংযোগ করে
			manager.reconnect();

		}

	}
