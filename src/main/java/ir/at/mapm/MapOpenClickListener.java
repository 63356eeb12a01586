package ir.at.mapm;

import android.content.Intent;
import android.view.View;

import com.map.mylib.stempa6;

import ir.at.smap.R;

/**
 * Click handler for a row's map button. It opens the map viewer only for items in state 3.
 */
final class MapOpenClickListener implements View.OnClickListener {
	 final DownloadListAdapter adapter;

	 MapOpenClickListener(DownloadListAdapter dla) {
	    this.adapter = dla;
	}
	 
	 
    @Override public final void onClick(View v) {
        
    	 // Reverses the +500 id offset from getView: a button id of 503 maps to item 3.
    	 int layoutposition = v.getId() - 500;
         
         
         if ( DownloadActivity2.canNavigate  ){
     		
     		
if (((DownloadItem) adapter.items.get(layoutposition)).state == 3){
     	    		
     				
     				Intent it = new Intent(adapter.activity , stempa6.class);
     				
     				// latLng must hold latitude at index 0 and longitude at index 1. The viewer
     				// opens at the last entry of zoomLevels.
     				it.putExtra("lat", ((DownloadItem) adapter.items.get(layoutposition)).latLng[0]);
     				it.putExtra("long", ((DownloadItem) adapter.items.get(layoutposition)).latLng[1]);
     				it.putExtra("zoommm", ((DownloadItem) adapter.items.get(layoutposition)).zoomLevels[((DownloadItem) adapter.items.get(layoutposition)).zoomLevels.length - 1]);
     				
     				adapter.activity.startActivity(it);
     				
     				
     		}
     		
     		else {
             	
     				adapter.toast = new com.github.johnpersano.supertoasts.SuperToast(adapter.activity);
                 
     				adapter.toast.setAnimations(com.github.johnpersano.supertoasts.SuperToast.Animations.FLYIN);
     				adapter.toast.setDuration(2000);
     				adapter.toast.setBackground(com.github.johnpersano.supertoasts.SuperToast.Background.RED);
     				adapter.toast.setTextSize(20);
     				
     				adapter.toast.setText("" + adapter.context.getResources().getString(R.string.messagenotdownloaddd));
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
