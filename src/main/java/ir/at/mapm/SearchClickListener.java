/*
 * Gathers an AddressFinderFragment's address fields into SearchParams and opens its online/offline
 * dialog, provided country or province is filled.
 */
package ir.at.mapm;

import android.view.View;
import android.widget.Toast;

	final class SearchClickListener implements android.view.View.OnClickListener
	{
		final AddressFinderFragment	owner;

		SearchClickListener( AddressFinderFragment addressFragment)
		{
			owner = addressFragment;
		}

		@Override
		public final void onClick(View view)
		{
			String phaseText  = "";
			String streetText = "";
			// Phase and street get the fragment's label prefixed only when typed; for example,
			// label "L" and input "5" give "L 5". Empty input stays empty.
			if (!owner.phaseEdit.getText().toString().equals(""))
				
				phaseText = owner.phaseText + " " + owner.phaseEdit.getText().toString();
			
			if (!owner.streetEdit.getText().toString().equals(""))
				
				streetText = owner.streetText + " " + owner.streetEdit.getText().toString();
			
			// One of country or province is enough here, unlike AdvancedSearchButtonListener,
			// which needs both. The single | evaluates both reads.
			if ((!owner.countryEdit.getText().toString().equals("")) | (!owner.provinceEdit.getText().toString().equals("")))
			{
				// The last two slots, which the advanced searches use for place name and spec, are
				// left empty.
				SearchParams params = new SearchParams(owner.countryEdit.getText().toString(), owner.provinceEdit.getText().toString(), owner.cityEdit.getText().toString(), owner.areaEdit.getText().toString(), phaseText, streetText, owner.alleyEdit.getText().toString(),"","");
				AddressFinderFragment.showSearchModeDialog(owner, params);
			}
			else
				
				Toast.makeText(owner.context, "\u00d9\u201e\u00d8\u00b7\u00d9\ufffd\u00d8\u00a7 \u00da\u00a9\u00d8\u00b4\u00d9\u02c6\u00d8\u00b1 \u00d9\u02c6 \u00d8\u00a7\u00d8\u00b3\u00d8\u00aa\u00d8\u00a7\u00d9\u2020 \u00d8\u00b1\u00d8\u00a7 \u00d9\u02c6\u00d8\u00a7\u00d8\u00b1\u00d8\u00af \u00da\u00a9\u00d9\u2020\u00db\u0152\u00d8\u00af", Toast.LENGTH_LONG).show();
		}
	}
