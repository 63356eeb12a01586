/*
 * Stores 22 under "noskheyejadid" in MainActivity's preferences, then dismisses the notice dialog
 * that selectItem(15) builds; commit writes synchronously before the dialog closes.
 */
package ir.at.smap;

import android.app.Dialog;
import android.view.View;

final class DismissDialogListener implements View.OnClickListener
	{
		private final Dialog dialog;
		final MainActivity activity;

		DismissDialogListener(MainActivity activity, Dialog dialog)
		{
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v)
		{
			activity.prefs.edit().putInt("noskheyejadid", 22).commit();
			dialog.dismiss();
		}
	}
