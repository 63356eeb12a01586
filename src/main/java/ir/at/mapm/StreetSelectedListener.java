package ir.at.mapm;

import android.view.View;
import android.widget.AdapterView;

import ir.at.smap.R;

	/**
	 * Keeps owner.streetText in step with streetSpinner. Picking the R.string.street entry clears
	 * it, so the typed street is sent without a prefix.
	 */
	final class StreetSelectedListener implements android.widget.AdapterView.OnItemSelectedListener
	{
		final AddressFinderFragment	owner;

		StreetSelectedListener( AddressFinderFragment addressFragment)
		{
			owner = addressFragment;
		}
		@Override
		public final void onItemSelected(AdapterView<?> adapterview, View view, int i, long l)
		{
			if (!(owner.streetSpinner.getSelectedItem().toString()).equals(owner.context.getResources().getString(R.string.street)))
				
				owner.streetText = owner.streetSpinner.getSelectedItem().toString();
			else
				
				owner.streetText = "";
		}

		@Override
		public final void onNothingSelected(AdapterView<?> adapterview)
		{
		}
	}
