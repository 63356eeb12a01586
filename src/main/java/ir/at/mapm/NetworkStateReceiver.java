/*
 * Warns about lost connectivity during a download. On each broadcast it reads
 * EXTRA_NO_CONNECTIVITY and shows a red two-second toast only when that is true and
 * "start_downloaded" in the "smartmap" preferences equals 22. Any exception, such as a broadcast
 * with no extras, is swallowed.
 */
package ir.at.mapm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import ir.at.smap.R;

public class NetworkStateReceiver extends BroadcastReceiver {

	SharedPreferences prefs;

	public com.github.johnpersano.supertoasts.SuperToast toast;

	public NetworkStateReceiver() {
		super();

		toast = null;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			prefs = context.getSharedPreferences("smartmap", Context.MODE_PRIVATE);
			boolean noConnectivity = intent.getExtras().getBoolean(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE);
			// The default of 11 means a missing key never matches 22.
			if (noConnectivity
					&& prefs.getInt("start_downloaded", 11) == 22) {
				toast = new com.github.johnpersano.supertoasts.SuperToast(context);
				toast.setAnimations(com.github.johnpersano.supertoasts.SuperToast.Animations.FLYIN);
				toast.setDuration(2000);

				toast.setBackground(com.github.johnpersano.supertoasts.SuperToast.Background.RED);
				toast.setTextSize(20);

				toast.setText("" + context.getResources().getString(R.string.eroor_internet_message1));
				toast.show();

			}

		} catch (Exception e) {
		}
	}
}
