/*
 * Keeps the finder activity's streetText in step with the boulevard spinner, comparing the
 * selected text with the R.string.street resource to spot the placeholder item.
 */
package ir.at.mapm;

import android.view.View;
import android.widget.AdapterView;

import ir.at.smap.R;

final class FinderStreetSelectedListener implements AdapterView.OnItemSelectedListener{
final AddressFinder_activity finder;
	
	FinderStreetSelectedListener(AddressFinder_activity finder) {
		this.finder = finder;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		// Choosing the placeholder item clears streetText, so no prefix is added to the street text.
		if ((finder.blvSpinner.getSelectedItem().toString()).equals(finder.context.getResources().getString(R.string.street)))
			finder.streetText="";
		else finder.streetText=finder.blvSpinner.getSelectedItem().toString();

	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
		
	}

}
