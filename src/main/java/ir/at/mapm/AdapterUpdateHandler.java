/*
 * Any message sent here, whatever its code, closes the activity's progress dialog, then builds a
 * new DownloadListAdapter over activity.items and sets it on the list view with item focus turned
 * off.
 */
package ir.at.mapm;

import android.os.Handler;
import android.os.Message;

final class AdapterUpdateHandler extends Handler {
	final DownloadActivity2 activity;

	AdapterUpdateHandler(DownloadActivity2 downloadActivity2) {
		activity = downloadActivity2;
	}

	@Override
	public final void handleMessage(Message messg) {
		activity.progressDialog.dismiss();

		activity.itemAdapter = new DownloadListAdapter(activity, activity.items);
		activity.listView.setItemsCanFocus(false);
		activity.listView.setAdapter(activity.itemAdapter);
	}
}
