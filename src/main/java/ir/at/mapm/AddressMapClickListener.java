package ir.at.mapm;

import android.content.Intent;
import android.view.View;

import com.map.mylib.stempa6;

/**
 * Opens the map viewer at a saved entry's latitude, longitude and zoom.
 */
final class AddressMapClickListener implements View.OnClickListener {

	final AddressListAdapter adapter;
	private final int position;

	/**
	 * The position is fixed when the listener is created, and getView replaces the listener on
	 * every bind.
	 */
	AddressMapClickListener(AddressListAdapter addressListAdapter , int pos) {
		this.adapter = addressListAdapter;
		this.position = pos;
	}

	@Override
	public final void onClick(View v) {
		
		Intent it = new Intent( adapter.context , stempa6.class);
		it.putExtra("lat", adapter.items.get(position).latitude);
		it.putExtra("long", adapter.items.get(position).longitude);
		it.putExtra("zoommm", adapter.items.get(position).zoom);
		adapter.context.startActivity(it);
		
	}
}
