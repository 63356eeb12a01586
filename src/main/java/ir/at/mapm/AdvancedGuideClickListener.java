/*
 * Click listener for the advanced-search screen that asks its owning activity to show the guide
 * dialog, keeping only that owner.
 */
package ir.at.mapm;

import android.view.View;

	final class AdvancedGuideClickListener implements android.view.View.OnClickListener
	{

		final AdvancedSearch_activity owner;

		AdvancedGuideClickListener(final AdvancedSearch_activity activity)
		{
			owner = activity;
		}

		
		@Override
		public final void onClick(View view)
		{
		// This only opens the guide dialog; no search starts.
		owner.showGuideDialog();
			
		}
	}
