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
		// The stored value must print as at least seven plain digits; for example 35689198 gives
		// "3568919".
		String latText = String.valueOf(adapter.items.get(position).latitude).substring(0, 7);
		String lonText = String.valueOf(adapter.items.get(position).longitude).substring(0,7);		

		// Seven digits scale to degrees: 3568919 / 100000.0 = 35.68919.
		double lat = (Integer.parseInt(latText) / 100000.0 );
		double lon = (Integer.parseInt(lonText) / 100000.0 );
		
		String sharetxt="";
		if (AddressListAdapter.isInternetConnected(adapter.context)){
			String add=adapter.getAddressFromLocation(lat, lon);
			
	    	 // An empty lookup result falls back to the coordinate text, the same as when offline.
	    	 if (add.equals(""))
	         	 	sharetxt="نام مکان= "+adapter.items.get(position).name+"\nطول جغرافیایی = "+latText+"\nعرض جغرافیایی ="+lonText;
	         	 else
	         		sharetxt="نام مکان= "+adapter.items.get(position).name+"\nآدرس مکان= "+add;
		}
		else
		sharetxt="نام مکان= "+adapter.items.get(position).name+"\nطول جغرافیایی = "+latText+"\nعرض جغرافیایی ="+lonText;

	// Any failure to build or start the chooser is ignored, so the tap then does nothing.
	try{
	Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
	
    sendIntent.setType("text/plain");
    // Lets startActivity work even when the adapter context is not an Activity.
    sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Share sms");
    sendIntent.putExtra(Intent.EXTRA_TEXT,sharetxt );
    adapter.context.startActivity(Intent.createChooser(sendIntent, "Share sms"));   
		}
	catch(Exception ex){}

  
	}
}
