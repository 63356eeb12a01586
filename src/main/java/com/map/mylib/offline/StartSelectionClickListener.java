/*
 * Puts the area selector into drawing mode. It shows a green 1.5-second toast with the select_rasm
 * prompt and sets selecting on the activity's SelectionOverlay. It then invalidates the tile view,
 * so the current box disappears and the next touch starts a new one.
 */
package com.map.mylib.offline;

import android.view.View;

import com.github.johnpersano.supertoasts.SuperToast;
import com.map.mylib.view.OverlayMapView;

import ir.at.smap.R;

final class StartSelectionClickListener implements View.OnClickListener {
	final AreaSelectorActivity activity;
	StartSelectionClickListener(final AreaSelectorActivity activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onClick(final View v) {

		SuperToast mToast = new SuperToast(activity);
		mToast.setAnimations(SuperToast.Animations.FLYIN);
		mToast.setDuration(1500);
		mToast.setBackground(SuperToast.Background.GREEN);
		mToast.setTextSize(20);
		mToast.setText("" + activity.getResources().getString(R.string.select_rasm));

		mToast.show();
		SelectionOverlay overlay = activity.selectionOverlay;
		OverlayMapView tileView = activity.mapView.getTileView();
		overlay.selecting = true;
		tileView.invalidate();
    }
}
