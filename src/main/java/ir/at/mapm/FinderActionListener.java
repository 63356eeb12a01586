/*
 * Opens the finder's guide dialog on each click of the view.
 */
package ir.at.mapm;

import android.view.View;

final class FinderActionListener implements View.OnClickListener{
final AddressFinder_activity finder;
	
	FinderActionListener(AddressFinder_activity finder) {
		this.finder = finder;
	}

	@Override
	public final void onClick(View v) {
		finder.showGuideDialog();
	}

	
}
