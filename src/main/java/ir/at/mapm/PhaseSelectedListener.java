/*
 * Copies the phase spinner's current selection into the fragment's phaseText. An empty selection
 * leaves phaseText unchanged.
 */
package ir.at.mapm;

import android.view.View;
import android.widget.AdapterView;

final class PhaseSelectedListener implements AdapterView.OnItemSelectedListener{
final AddressFinderFragment owner;
	
	PhaseSelectedListener(AddressFinderFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		// Reads the spinner itself rather than pos, so it gets the same item either way.
		owner.phaseText=owner.phaseSpinner.getSelectedItem().toString();

	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
		
	}

}
