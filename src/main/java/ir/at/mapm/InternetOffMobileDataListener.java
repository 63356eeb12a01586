package ir.at.mapm;

import android.content.DialogInterface;

 final class InternetOffMobileDataListener implements DialogInterface.OnClickListener {

	 final InternetOffDialogListener owner;

	InternetOffMobileDataListener(InternetOffDialogListener internetOffDialogListener) {
		this.owner= internetOffDialogListener;
	}
	
	  /**
	   * Hands off to the fragment's enableMobileData with the fragment's own context.
	   */
	  public void onClick(DialogInterface dialog, final int which) {
          
         	owner.owner.enableMobileData(owner.owner.context);
			
}
	
}
