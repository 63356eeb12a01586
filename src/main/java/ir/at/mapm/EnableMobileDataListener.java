/*
 * Alert-button handler for OnlineConfirmClickListener's alert. It calls enableMobileData on the
 * AddressFinderFragment behind it, with that fragment's context.
 */
package ir.at.mapm;

import android.content.DialogInterface;

	final class EnableMobileDataListener implements DialogInterface.OnClickListener
	{

		final OnlineConfirmClickListener owner;

		EnableMobileDataListener(final OnlineConfirmClickListener onlineClickListener)
		{
			owner = onlineClickListener;
		}

		
		@Override
		public final void onClick(DialogInterface dialogInterface, int whichButton)
		{
			owner.owner.enableMobileData(owner.owner.context);
		}

	}
