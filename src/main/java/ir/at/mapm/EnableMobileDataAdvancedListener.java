package ir.at.mapm;

import android.content.DialogInterface;

	final class EnableMobileDataAdvancedListener implements DialogInterface.OnClickListener
	{

		final	AdvancedSearchClickListener parseCitiesActivity;
		
		EnableMobileDataAdvancedListener(final	AdvancedSearchClickListener parseCitiesActivity)
		{
			this.parseCitiesActivity = parseCitiesActivity;
		}
		
		@Override
		public final void onClick(DialogInterface dialogInterface, int whichButton)
		{
			// The result is ignored. A false return from enableMobileData is not shown to the
			// user.
			parseCitiesActivity.owner.enableMobileData(parseCitiesActivity.owner.context);
		}

	}
