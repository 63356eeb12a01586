/*
 * Starts an ACTION_VIEW intent for a market: URI from the download activity.
 */
package ir.at.mapm;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Send button of the download screen's intro dialog. It opens the app's store page.
 */
final class SendClickListener implements View.OnClickListener {
	final DownloadActivity2 activity;

	SendClickListener(DownloadActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=ir.at.smap")));
		} catch (Exception e) {
		}
	}
}
