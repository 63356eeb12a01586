/*
 * Button of the no-internet dialog that forwards to enableMobileData on the object reached through
 * owner.owner; the dialog and button index are ignored.
 */
package ir.at.mapm;

import android.content.DialogInterface;

 final class InternetOnMobileDataListener implements DialogInterface.OnClickListener {

	 final InternetOnDialogListener owner;

	InternetOnMobileDataListener(InternetOnDialogListener internetOnDialogListener) {
		this.owner= internetOnDialogListener;
	}
	
	  /**
	   * Hands off to the fragment's enableMobileData with the fragment's own context.
	   */
	  public void onClick(DialogInterface dialog, final int which) {
          
         	owner.owner.enableMobileData(owner.owner.context);
			
}
	
}
