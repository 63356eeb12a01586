/*
 * Stores 44 under "emtiaz" before opening the app's market details page, so the value is saved
 * even if no app opens the link; MainActivity.onResume then calls showExitDialog, which changes it
 * to 33.
 */
package ir.at.smap;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class RateAppListener implements View.OnClickListener
	{
		private final Dialog dialog;
		final MainActivity activity;
		RateAppListener(MainActivity activity, Dialog dialog)
		{
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v)
		{
			activity.prefs.edit().putInt("emtiaz", 44).commit();
			
			try
			{
				Intent intent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://details?id=ir.at.smap"));
				dialog.dismiss();
				activity.startActivity(intent);

			} catch (Exception e)
			{

			}
		}
	}
