/*
 * Shares one list item's place as plain text through the system chooser. It uses the item at the
 * position fixed when the listener was created.
 */
package ir.at.mapm;

import android.content.Intent;
import android.view.View;

final class ShareClickListener implements View.OnClickListener{
private final int position;
final AddressListAdapter adapter;
	
	ShareClickListener(AddressListAdapter cList,int position) {
		this.adapter=cList;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		// Microdegrees scale to degrees: 35689198 gives 35.689198.
		double lat = adapter.items.get(position).latitude / 1E6;
		double lon = adapter.items.get(position).longitude / 1E6;
		String latText = String.valueOf(lat);
		String lonText = String.valueOf(lon);
		
		String sharetxt="";
		// When online, it first tries an address lookup. An empty result falls back to the same
		// name and coordinates text used offline.
		if (AddressListAdapter.isInternetConnected(adapter.context)){
			String add=adapter.getAddressFromLocation(lat, lon);
			
	    	 if (add.equals(""))
	         	 	sharetxt="نام مکان= "+adapter.items.get(position).name+"\nطول جغرافیایی = "+lonText+"\nعرض جغرافیایی ="+latText;
	         	 else
	         		sharetxt="نام مکان= "+adapter.items.get(position).name+"\nآدرس مکان= "+add;
		}
		else
		sharetxt="نام مکان= "+adapter.items.get(position).name+"\nطول جغرافیایی = "+lonText+"\nعرض جغرافیایی ="+latText;

	// Any failure while launching the chooser is swallowed, so the click then does nothing.
	try{
	Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
	
    sendIntent.setType("text/plain");
    // This flag is needed because adapter.context may not be an Activity, and starting an activity
    // from a non-Activity context requires a new task.
    sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Share sms");
    sendIntent.putExtra(Intent.EXTRA_TEXT,sharetxt );
    adapter.context.startActivity(Intent.createChooser(sendIntent, "Share sms"));   
		}
	catch(Exception ex){}

  
	}
}
