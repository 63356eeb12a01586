/*
 * Copies the intent that opened DownloaderActivity, clears its component and gives it the service
 * action limited to this package, so the same extras start DownloaderService again.
 */
package com.map.mylib.offline;

import android.content.Intent;
import android.view.View;

import ir.at.smap.R;

/**
 * The link-styled error text: starts the download of the same region again.
 */
final class ErrorClickListener implements View.OnClickListener {
	final DownloaderActivity activity;

	ErrorClickListener(DownloaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Stores 11 under error_bool_ before the restart; on done HandlerImpl saves the offline
		// map only when it reads 11 there.
		activity.settings.edit().putInt("error_bool_", 11).commit();
		Intent i = new Intent(activity.getIntent()).setComponent(null)
				.setAction(activity.getString(R.string.drdrdr)).setPackage(activity.getPackageName());
		activity.startService(i);
	}
}
