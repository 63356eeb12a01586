/*
 * View click handler, built with an AdvancedSearch_activity and a Dialog, that dismisses that
 * Dialog on any click.
 */
package ir.at.mapm;

import android.app.Dialog;
import android.view.View;

	final class DismissAdvancedListener implements android.view.View.OnClickListener
	{
		private final Dialog	dialog;

	final AdvancedSearch_activity owner;

		DismissAdvancedListener(final AdvancedSearch_activity activity, final Dialog dialg)
		{
			owner = activity;
			this.dialog = dialg;
		}
		@Override
		public final void onClick(View view)
		{
			dialog.dismiss();
		}
	}
