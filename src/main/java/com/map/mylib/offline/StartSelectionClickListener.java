package com.map.mylib.offline;

import android.view.View;

import com.github.johnpersano.supertoasts.i;
import com.github.johnpersano.supertoasts.j;
import com.github.johnpersano.supertoasts.k;
import com.map.mylib.view.OverlayMapView;

import ir.at.smap.R;

/**
 * Shows a hint, then puts the overlay into selecting mode so the next touch places both corners.
 * The redraw hides the old rectangle.
 */
final class StartSelectionClickListener implements View.OnClickListener {
	final AreaSelectorActivity activity;
	StartSelectionClickListener(final AreaSelectorActivity activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onClick(final View v) {

		i mToast = new i(activity);
		mToast.a = j.FLYIN;
		mToast.b = 1500;
		mToast.b(k.d);
		mToast.a(20);
		mToast.a("" + activity.getResources().getString(R.string.select_rasm));

		mToast.a();
		SelectionOverlay overlay = activity.selectionOverlay;
		OverlayMapView tileView = activity.mapView.getTileView();
		overlay.selecting = true;
		tileView.invalidate();
    }
}
