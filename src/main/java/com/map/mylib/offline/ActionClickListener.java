/*
 * Forwards each click on the view it is attached to into AreaSelectorActivity.performAction,
 * keeping no state of its own.
 */
package com.map.mylib.offline;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {
	final AreaSelectorActivity activity;

	ActionClickListener(final AreaSelectorActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		activity.performAction();
	}
}
