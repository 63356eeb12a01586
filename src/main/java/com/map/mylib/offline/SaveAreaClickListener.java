/*
 * Forwards each click on its view to AreaSelectorActivity.saveArea, passing nothing from the
 * click.
 */
package com.map.mylib.offline;

import android.view.View;

final class SaveAreaClickListener implements View.OnClickListener {
	final AreaSelectorActivity activity;
	SaveAreaClickListener(final AreaSelectorActivity activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onClick(final View v) {
		activity.saveArea();
	}
}
