/*
 * Checks the area name typed into the name field before a download starts. Names shorter than two
 * characters get a green toast with the ddddd message. Otherwise, the download starts only when
 * AreaSelectorActivity.isNetworkAvailable reports a network. Without one, an error alert with a
 * single confirm button is shown, and DismissAlertListener closes it.
 */
package com.map.mylib.offline;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.github.johnpersano.supertoasts.SuperToast;

import ir.at.smap.R;

final class ValidateNameClickListener implements View.OnClickListener {
	final AreaSelectorActivity activity;
	ValidateNameClickListener(final AreaSelectorActivity activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onClick(final View v) {
		// The length counts every character, spaces included, so a name of two spaces passes the
		// check.
		int nameLength = ((EditText) activity.findViewById(R.id.name)).getText()
				.toString().length();

		if (nameLength < 2) {
			SuperToast mToast = new SuperToast(activity);
			mToast.setAnimations(SuperToast.Animations.FLYIN);
			mToast.setDuration(1500);
			mToast.setBackground(SuperToast.Background.GREEN);
			mToast.setTextSize(20);
			mToast.setText("" + activity.getResources().getString(R.string.ddddd));

			mToast.show();

		} else {

			if (AreaSelectorActivity.isNetworkAvailable(activity))
				activity.startDownload();
			else {
				AlertDialog alertDialog = new AlertDialog.Builder(activity)
						.create();
				alertDialog.setTitle(""
						+ activity.getResources().getString(R.string.error));
				alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
				alertDialog.setMessage(""
						+ activity.getResources().getString(
								R.string.message_internet));
				// This two-argument setButton sets the dialog's positive button, which closes the
				// alert without starting anything.
				alertDialog.setButton(""
						+ activity.getResources().getString(R.string.tayd),
						new DismissAlertListener(this, alertDialog));
				alertDialog.show();

			}
		}

	}
}
