/*
 * Forwards each click on its view to AreaSelectorActivity.confirm, passing nothing from the click
 * itself.
 */
package com.map.mylib.offline;

import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {
	final AreaSelectorActivity activity;
	ConfirmClickListener(final AreaSelectorActivity activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onClick(final View v) {
		activity.confirm();
	}
}
