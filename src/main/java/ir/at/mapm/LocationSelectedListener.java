/*
 * Keeps AdvancedSearchFragment.selectedLocation equal to the spinner's selected text, which
 * AdvancedSearchButtonListener puts in front of the place name.
 */
package ir.at.mapm;

import android.view.View;
import android.widget.AdapterView;

	final class LocationSelectedListener implements android.widget.AdapterView.OnItemSelectedListener
	{
		final AdvancedSearchFragment	owner;

		LocationSelectedListener( AdvancedSearchFragment advancedSearchFragment)
		{
			owner = advancedSearchFragment;
		}

		
		@Override
		public final void onItemSelected(AdapterView<?> adapterview, View view, int i, long l)
		{
			owner.selectedLocation = owner.locationSpinner.getSelectedItem().toString();
		}

		/**
		 * Losing the selection keeps the last stored text.
		 */
		@Override
		public final void onNothingSelected(AdapterView<?> adapterview)
		{
		}
	}
