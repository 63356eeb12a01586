/*
 * Listens to map view events for AreaSelectorActivity; only zoom changes do anything, calling
 * refreshMapInfo, while move and centre events are ignored.
 */
package com.map.mylib.offline;

import com.map.mylib.view.MapViewListener;

final class AreaMapEventListener implements MapViewListener {
	final AreaSelectorActivity activity;

	private AreaMapEventListener(final AreaSelectorActivity activity) {
        super();
		this.activity = activity;
	}

	AreaMapEventListener(final AreaSelectorActivity activity,
			final byte byteZero) {
		this(activity);
	}

	@Override
	public void onMove() {
	}

	@Override
	public void onZoom() {
		activity.refreshMapInfo();
	}

	@Override
	public void onCenter() {

	}

}
