/*
 * Keeps the advanced-search activity's selectedLocation in step with its location spinner, reading
 * the spinner itself rather than the callback arguments on each selection.
 */
package ir.at.mapm;

import android.view.View;
import android.widget.AdapterView;

	final class AdvancedLocationSelectedListener implements AdapterView.OnItemSelectedListener
	{
		final AdvancedSearch_activity owner;

		AdvancedLocationSelectedListener(final AdvancedSearch_activity activity)
		{
			owner = activity;
		}

		
		
		@Override
		public final void onItemSelected(AdapterView<?> adapterview, View view, int i, long l)
		{
			// selectedLocation becomes the place-name prefix. For example, "A" and a typed "B" give "A
			// B".
			owner.selectedLocation = owner.locSpinner.getSelectedItem().toString();
		}

		/**
		 * When nothing is selected, the last stored location stays in place.
		 */
		@Override
		public final void onNothingSelected(AdapterView<?> adapterview)
		{
		}
	}
