/*
 * Alert button from NoInternetOnClickListener that calls the owning fragment's enableMobileData
 * with that fragment's context.
 */
package ir.at.mapm;

import android.content.DialogInterface;

final class MobileDataSetupListener implements DialogInterface.OnClickListener {
	final NoInternetOnClickListener owner;

	MobileDataSetupListener(NoInternetOnClickListener noNetworkOnClickListener) {
		owner = noNetworkOnClickListener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.owner.enableMobileData(owner.owner.context);

	}
}
