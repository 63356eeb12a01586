/*
 * Listener on the finder activity's phase spinner that rewrites one shared field of that activity
 * on every selection.
 */
package ir.at.mapm;

import android.view.View;
import android.widget.AdapterView;

final class FinderPhaseSelectedListener implements AdapterView.OnItemSelectedListener{
final AddressFinder_activity finder;
	
	FinderPhaseSelectedListener(AddressFinder_activity finder) {
		this.finder = finder;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
	// Reads phaseSpinner rather than parent, and stores its text as the prefix for the phase
	// search field.
	finder.phaseText=finder.phaseSpinner.getSelectedItem().toString();

	}

	/**
	 * When nothing is selected, phaseText keeps its previous value.
	 */
	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
		
	}

}
