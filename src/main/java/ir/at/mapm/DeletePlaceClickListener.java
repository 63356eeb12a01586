/*
 * Delete button of one saved-place row: it removes that row from the custom location database and
 * replaces the list screen with a fresh copy of itself.
 */
package ir.at.mapm;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class DeletePlaceClickListener implements View.OnClickListener{
/**
 * Index into adapter.items, captured when the listener is made; the click deletes whatever item
 * sits at that index at click time.
 */
private final int position;

final AddressListAdapter adapter;
	
	DeletePlaceClickListener(AddressListAdapter cList,int position) {
       this.adapter=cList;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		// Deletes the row by id and then restarts the location list so it reloads.
		CustomLocationDb db=new CustomLocationDb(adapter.context);
		db.deleteById(adapter.items.get(position).id);
			Intent intent=new Intent(adapter.context, CustomeLocationActivity.class);
			adapter.context.startActivity(intent);
			((Activity) adapter.context).finish();
	}
}
