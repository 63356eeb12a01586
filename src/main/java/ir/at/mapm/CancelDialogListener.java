package ir.at.mapm;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Cancel button of the no-internet alert. It only closes that alert and starts no search.
 */
final class CancelDialogListener implements DialogInterface.OnClickListener {

	 final InternetOnDialogListener owner;
	 
	    private final AlertDialog dialog;

	CancelDialogListener(InternetOnDialogListener internetOnDialogListener,
			AlertDialog dialog) {
		this.owner= internetOnDialogListener;
		this.dialog=dialog;
	}
	
	  public void onClick(DialogInterface dialog, final int which) {
		  this.dialog.dismiss();
      
  }
   
	
}
