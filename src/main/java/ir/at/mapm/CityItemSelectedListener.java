package ir.at.mapm;

import android.view.View;
import android.widget.AdapterView;

import ir.at.smap.R;

	/**
	 * Keeps owner.cityText in step with streetSpinner. Picking the R.string.street entry clears
	 * it, so the typed street is sent without a prefix.
	 */
	final class CityItemSelectedListener implements android.widget.AdapterView.OnItemSelectedListener
	{
		final AddressFinderFragment	owner;

		CityItemSelectedListener( AddressFinderFragment addressFragment)
		{
			owner = addressFragment;
		}
		@Override
		public final void onItemSelected(AdapterView<?> adapterview, View view, int i, long l)
		{
			if (!(owner.streetSpinner.getSelectedItem().toString()).equals(owner.context.getResources().getString(R.string.street)))
				
				owner.cityText = owner.streetSpinner.getSelectedItem().toString();
			else
				
				owner.cityText = "";
		}

		@Override
		public final void onNothingSelected(AdapterView<?> adapterview)
		{
		}
	}
