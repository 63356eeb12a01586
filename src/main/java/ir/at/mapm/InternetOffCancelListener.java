package ir.at.mapm;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Cancel button of the internet-off alert. It only closes that alert.
 */
final class InternetOffCancelListener implements DialogInterface.OnClickListener {

	 final InternetOffDialogListener owner;
	 
	    private final AlertDialog dialog;

	InternetOffCancelListener(InternetOffDialogListener internetOffDialogListener,
			AlertDialog dialog) {
		this.owner= internetOffDialogListener;
		this.dialog=dialog;
	}
	
	  public void onClick(DialogInterface dialog, final int which) {
		  this.dialog.dismiss();
      
  }
   
	
}
