/*
 * Click handler that runs a geocode search only when a network is available. Without one, it shows
 * an error alert with the internetalarmoff message, and the search window stays open. The alert's
 * buttons cancel, set up Wi-Fi or turn on mobile data. With a network, it closes the window and
 * passes the stored SearchParams to a new GeocodeRequest. It differs from
 * ConnectAlarmOnClickListener only in the message and the button listener classes.
 */
package ir.at.mapm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

final class NoInternetOnClickListener implements View.OnClickListener {
	private final Dialog dialog;
	private final SearchParams searchParams;
	final AdvancedSearchFragment owner;

	NoInternetOnClickListener(AdvancedSearchFragment advancedSearchFragment, Dialog searchWindow, SearchParams searchParams) {
		owner = advancedSearchFragment;
		dialog = searchWindow;
		this.searchParams = searchParams;
	}

	@Override
	public final void onClick(View v) {
		if (!AdvancedSearchFragment.isNetworkAvailable(owner.context)) {
			AlertDialog mytel = new AlertDialog.Builder(owner.context).create();
			mytel.setTitle(owner.getActivity().getString(ir.at.smap.R.string.error));
			mytel.setIcon(ir.at.smap.R.drawable.ic_launcher);
			mytel.setMessage(owner.getActivity().getString(ir.at.smap.R.string.internetalarmoff));
			mytel.setButton(owner.getActivity().getString(ir.at.smap.R.string.cancel), new DismissNoInternetDialogListener(this, mytel));

			mytel.setButton2(owner.getActivity().getString(ir.at.smap.R.string.turnwifi), new WifiSetupListener(this));

			mytel.setButton3(owner.getActivity().getString(ir.at.smap.R.string.turnGPRS), new MobileDataSetupListener(this));
			mytel.show();
		} else {
			GeocodeRequest request = new GeocodeRequest(owner.context);
			dialog.dismiss();
			// Cleared so that GeocodeTask does not save the result as a custom location.
			MapState.pendingSearch = false;
			request.search(searchParams);
		}

	}
}
