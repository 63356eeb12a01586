package ir.at.mapm;

import android.app.AlertDialog;
import android.view.View;

import ir.at.smap.R;

/**
 * Click handler for a download row's state icon. The item index is the view id that getView
 * assigned.
 */
final class DownloadRowClickListener implements View.OnClickListener {
	 final DownloadListAdapter adapter;

	DownloadRowClickListener(DownloadListAdapter dla) {
	    this.adapter = dla;
	}
	
    @Override public final void onClick(View v) {
    	
    	
    	 int layoutposition = v.getId();
         
        
        // canNavigate is a shared static gate. Every branch that starts work sets it false, so
        // later taps show the message2 toast while it stays false.
        if ( DownloadActivity2.canNavigate  ){
        	
    		// With no connection only the error dialog appears, whatever the item state.
    		if ( !DownloadActivity2.isNetworkAvailable(adapter.activity)  ){
    		
    			final AlertDialog alertDialog = new AlertDialog.Builder(adapter.activity).create();
    			alertDialog.setTitle(adapter.activity.getResources().getString(R.string.error) + "");
    			alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
    			alertDialog.setMessage(adapter.activity.getResources().getString(R.string.message_internet) + "");
    			alertDialog.setButton(adapter.activity.getResources().getString(R.string.tayd) + "" , new DismissDownloadAlertListener(this, alertDialog));
    			alertDialog.show();
    		
    		}
    		else if (((DownloadItem) adapter.items.get(layoutposition)).state == 2){
    		
    			
    			// The tapped item's font tag and index go into statics before the activity is
    			// called.
    			DownloadActivity2.fontTag = ((DownloadItem) adapter.items.get(layoutposition)).fontTag;
    			DownloadActivity2.canNavigate = false;
				DownloadActivity2.selectedPosition = layoutposition;
    			adapter.activity.startPurchase();
    			
    		}
    		else if (((DownloadItem) adapter.items.get(layoutposition)).state == 1){
    	    		
    				
    				// States 1 and 4 store the index and name in statics first, because
    				// startDownload finishes this activity and static fields outlive it.
    				DownloadActivity2.canNavigate = false;
    				DownloadActivity2.selectedPosition = layoutposition;
    				DownloadActivity2.downloadKey = ((DownloadItem) adapter.items.get(layoutposition)).name;
    				adapter.startDownload (((DownloadItem) adapter.items.get(layoutposition)).currentZoom, ((DownloadItem) adapter.items.get(layoutposition)).zoomLevels, ((DownloadItem) adapter.items.get(layoutposition)).coordinates,  ((DownloadItem) adapter.items.get(layoutposition)).name);
    			}
    		
    		else if (((DownloadItem) adapter.items.get(layoutposition)).state == 4){
	    		
				
				DownloadActivity2.canNavigate = false;
				DownloadActivity2.selectedPosition = layoutposition;
				DownloadActivity2.downloadKey = ((DownloadItem) adapter.items.get(layoutposition)).name;
				adapter.startDownload (((DownloadItem) adapter.items.get(layoutposition)).currentZoom, ((DownloadItem) adapter.items.get(layoutposition)).zoomLevels, ((DownloadItem) adapter.items.get(layoutposition)).coordinates,  ((DownloadItem) adapter.items.get(layoutposition)).name);			
    		}
    		
    		else if (((DownloadItem) adapter.items.get(layoutposition)).state == 3){
    		
				// State 3 only shows a toast. A new toast object replaces any one the adapter held
				// before.
				adapter.toast = new com.github.johnpersano.supertoasts.SuperToast(adapter.activity);
				
				adapter.toast.setAnimations(com.github.johnpersano.supertoasts.SuperToast.Animations.FLYIN);
				adapter.toast.setDuration(2000);
				adapter.toast.setBackground(com.github.johnpersano.supertoasts.SuperToast.Background.RED);
				adapter.toast.setTextSize(20);
				
				adapter.toast.setText( adapter.context.getResources().getString(R.string.message1) + "" );
				adapter.toast.show();
    			
    		}

 		
 	}
    else{
    	adapter.toast = new com.github.johnpersano.supertoasts.SuperToast(adapter.activity);
        
		adapter.toast.setAnimations(com.github.johnpersano.supertoasts.SuperToast.Animations.FLYIN);
		adapter.toast.setDuration(2000);
		adapter.toast.setBackground(com.github.johnpersano.supertoasts.SuperToast.Background.RED);
		adapter.toast.setTextSize(20);
		
		adapter.toast.setText( adapter.context.getResources().getString(R.string.message2) + "" );
		adapter.toast.show();
    	
    }
    }
}
