/*
 * When the view is clicked, opens the context menu registered for that same view, so the view must
 * supply the menu.
 */
package com.map.mylib.offline;

import android.view.View;

final class ContextMenuClickListener implements View.OnClickListener {
	final AreaSelectorActivity activity;
	ContextMenuClickListener(final AreaSelectorActivity activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onClick(final View v) {
		v.showContextMenu();
	}
}
