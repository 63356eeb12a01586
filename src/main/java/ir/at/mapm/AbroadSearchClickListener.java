/*
 * Handles the search button of the abroad address form. It reads the form's text fields from the
 * fragment and labels non-empty boulevard and street values. If country or province is filled, it
 * hands a SearchParams to the fragment's search-mode dialog; otherwise it shows a long toast.
 */
package ir.at.mapm;

import android.view.View;
import android.widget.Toast;

/**
 * Builds search parameters from the abroad address form and starts a search, or shows a long toast
 * when the form lacks both country and province.
 */
final class AbroadSearchClickListener implements View.OnClickListener {
	final AbroadAddressFragment activity;

	AbroadSearchClickListener(AbroadAddressFragment abroadAddressFragment) {
		activity = abroadAddressFragment;
	}

	@Override
	public final void onClick(View v) {
		String street, boulevard;
		SearchParams searchParams;
		// A label is prefixed only to a non-empty field, so an empty boulevard or street gives ""
		// instead of a bare label. For example, street "X" becomes streetLabel + " X".
		if (activity.phaseField.getText().toString().equals("")) {
			boulevard = "";
		} else {
			boulevard =
					activity.boulevardLabel + " " + activity.phaseField.getText().toString();
		}
		if (activity.streetField.getText().toString().equals("")) {
			street = "";
		} else {
			street =
					activity.streetLabel + " " + activity.streetField.getText().toString();
		}
		// Country or province alone is enough. City, area and alley may be empty, and the last two
		// parameters are always "".
		boolean valid = false;
		// The check uses equals(""), so a field holding only spaces counts as filled. For example,
		// country "" with province "X" gives true.
		valid |= !activity.countryField.getText().toString().equals("");
		valid |= !activity.provinceField.getText().toString().equals("");
		if (valid) {
			// Argument order is country, province, city, area, boulevard, street, alley, then two
			// empty strings. Text is read again from the fields, untrimmed.
			searchParams = new SearchParams(activity.countryField.getText().toString(), activity.provinceField
					.getText().toString(), activity.cityField.getText().toString(), activity.areaField.getText()
					.toString(), boulevard, street, activity.alleyField.getText().toString(), "", "");

			// The fragment's static dialog method receives the fragment and the parameters; the
			// search itself starts there.
			AbroadAddressFragment.showSearchModeDialog(activity, searchParams);
		} else {
			// Shown with the fragment's context, and only when both country and province are
			// empty.
			Toast toast = Toast.makeText(activity.context, "\u00d9\u201e\u00d8\u00b7\u00d9\ufffd\u00d8\u00a7 \u00da\u00a9\u00d8\u00b4\u00d9\u02c6\u00d8\u00b1 \u00d9\u02c6 \u00d8\u00a7\u00d8\u00b3\u00d8\u00aa\u00d8\u00a7\u00d9\u2020 \u00d8\u00b1\u00d8\u00a7 \u00d9\u02c6\u00d8\u00a7\u00d8\u00b1\u00d8\u00af \u00da\u00a9\u00d9\u2020\u00db\u0152\u00d8\u00af", Toast.LENGTH_LONG);
			toast.show();
		}
	}
}
