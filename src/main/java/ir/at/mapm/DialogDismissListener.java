/*
 * Closes the given Dialog when the view is clicked. The finder reference is kept but never read
 * here.
 */
package ir.at.mapm;

import android.app.Dialog;
import android.view.View;

final class DialogDismissListener implements View.OnClickListener
     { 
	private final Dialog dialog;
	final AddressFinder_activity finder;
		
		DialogDismissListener(AddressFinder_activity finder,Dialog dialog) {
			this.finder = finder;
			this.dialog = dialog;
		}
		
		@Override
		public final void onClick(View view) {
			dialog.dismiss();
		}
	}
