/*
 * Click handler for the search window's button that runs a geocode search only when
 * AdvancedSearchFragment.isNetworkAvailable reports a connection. Without one, it shows an error
 * alert with the internetalarmon message and leaves the search window open. The alert's three
 * buttons dismiss it, switch Wi-Fi on or turn mobile data on. With a connection, it closes the
 * search window and passes the stored SearchParams to a new GeocodeRequest.
 */
package ir.at.mapm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

final class ConnectAlarmOnClickListener implements View.OnClickListener {
	private final Dialog dialog;
	private final SearchParams searchParams;
	final AdvancedSearchFragment owner;

	ConnectAlarmOnClickListener(AdvancedSearchFragment advancedSearchFragment, Dialog searchWindow, SearchParams searchParams) {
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
			mytel.setMessage(owner.getActivity().getString(ir.at.smap.R.string.internetalarmon));
			mytel.setButton(owner.getActivity().getString(ir.at.smap.R.string.cancel), new DismissConnectAlarmListener(this, mytel));

			mytel.setButton2(owner.getActivity().getString(ir.at.smap.R.string.turnwifi), new WifiEnableListener(this));

			mytel.setButton3(owner.getActivity().getString(ir.at.smap.R.string.turnGPRS), new MobileDataEnableListener(this));
			mytel.show();
		} else {
			GeocodeRequest geocodeRequest = new GeocodeRequest(owner.context);
			this.dialog.dismiss();
			// Cleared before the search so that GeocodeTask does not store the found place in
			// CustomLocationDb.
			MapState.pendingSearch = false;
			geocodeRequest.search(searchParams);
		}

	}
}
