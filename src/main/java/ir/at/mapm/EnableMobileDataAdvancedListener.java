/*
 * Alert-button handler that calls enableMobileData on the AdvancedSearch_activity reached through
 * owner.owner, passing that activity's own context.
 */
package ir.at.mapm;

import android.content.DialogInterface;

	final class EnableMobileDataAdvancedListener implements DialogInterface.OnClickListener
	{

		final	AdvancedSearchClickListener owner;
		
		EnableMobileDataAdvancedListener(final	AdvancedSearchClickListener owner)
		{
			this.owner = owner;
		}
		
		@Override
		public final void onClick(DialogInterface dialogInterface, int whichButton)
		{
			owner.owner.enableMobileData(owner.owner.context);
		}

	}
