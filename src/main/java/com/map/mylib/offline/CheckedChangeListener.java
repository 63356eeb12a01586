/*
 * Relays every checked-state change of a compound button to AreaSelectorActivity.updateOptions;
 * which button changed and its new state are not passed on.
 */
package com.map.mylib.offline;

import android.widget.CompoundButton;

final class CheckedChangeListener implements
		CompoundButton.OnCheckedChangeListener {
	final AreaSelectorActivity activity;

	CheckedChangeListener(final AreaSelectorActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(final CompoundButton buttonView,
			final boolean isChecked) {
		activity.updateOptions();
	}
}
