/*
 * Validates an AdvancedSearchFragment's form when its run row is tapped. If country and province
 * are both filled, it packs the entries into SearchParams and opens the online/offline dialog.
 */
package ir.at.mapm;

import android.view.View;
import android.widget.Toast;

	final class AdvancedSearchButtonListener implements android.view.View.OnClickListener
	{
		final AdvancedSearchFragment			owner;

		AdvancedSearchButtonListener(final AdvancedSearchFragment advancedSearchFragment)
		{
			owner = advancedSearchFragment;
		}
		
		
		@Override
		public final void onClick(View view)
		{
			// If either field is empty, a fixed long toast appears and nothing else happens.
			if (owner.countryField.getText().toString().equals("") || owner.provinceField.getText().toString().equals(""))
			{
				Toast.makeText(owner.context, "\u00d9\u201e\u00d8\u00b7\u00d9\ufffd\u00d8\u00a7 \u00da\u00a9\u00d8\u00b4\u00d9\u02c6\u00d8\u00b1 \u00d9\u02c6 \u00d8\u00a7\u00d8\u00b3\u00d8\u00aa\u00d8\u00a7\u00d9\u2020 \u00d8\u00b1\u00d8\u00a7 \u00d9\u02c6\u00d8\u00a7\u00d8\u00b1\u00d8\u00af \u00da\u00a9\u00d9\u2020\u00db\u0152\u00d8\u00af", Toast.LENGTH_LONG).show();
			}
			else
			{
				String placename = "";
				if (!owner.placeNameField.getText().toString().equals(""))
				{
					// The spinner text is prefixed only when a place name was typed; for example,
					// "A" and "B" give "A B".
					placename = owner.selectedLocation + " " + owner.placeNameField.getText().toString();
				}
				
				// The four empty strings sit in the slots SearchClickListener fills with area,
				// phase, street and alley.
				SearchParams params = new SearchParams(owner.countryField.getText().toString(), owner.provinceField.getText().toString(), owner.cityField.getText().toString(), "", "", "", "", placename, owner.specField.getText().toString());

				AdvancedSearchFragment.showSearchModeDialog(owner, params);

			}
		}
	}
