/*
 * Alert-button handler for OfflineConfirmClickListener's alert. It calls enableMobileData on the
 * AddressFinderFragment reached through owner.owner, using that fragment's context.
 */
package ir.at.mapm;

import android.content.DialogInterface;

	final class EnableMobileDataOfflineListener implements DialogInterface.OnClickListener
	{

		final OfflineConfirmClickListener owner;

		EnableMobileDataOfflineListener(final OfflineConfirmClickListener offlineClickListener)
		{
			owner = offlineClickListener;
		}

		@Override
		public final void onClick(DialogInterface dialogInterface, int whichButton)
		{
			owner.owner.enableMobileData(owner.owner.context);
		}

	}
