/*
 * Draws a three-segment zigzag over the map view, matching CheckMarkDrawable, but only after a
 * paint is assigned.
 */
package com.map.mylib.kml.picker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.map.mylib.view.Overlay;
import com.map.mylib.view.OverlayMapView;

public final class CheckMarkOverlay extends Overlay {

	Paint paint = null;
	private Path path = null;

	@Override
	protected final void draw(Canvas canvas, OverlayMapView mapView) {
		if (paint != null) {
			// Built once from the first drawn size and reused afterwards; for 300x200 the points
			// are (30,100), (110,50), (190,150), (270,100).
			if (path == null) {
				int bx = mapView.getWidth() / 10;
				int w = (mapView.getWidth() - bx * 2) / 3;
				int hLine = mapView.getHeight() / 4;
				int vLine = mapView.getHeight() / 2;
				path = new Path();
				path.setLastPoint(bx, vLine);
				path.lineTo(bx + w, hLine);
				path.lineTo(bx + w * 2, mapView.getHeight() - hLine);
				path.lineTo(bx + w * 3, vLine);
			}
			canvas.drawPath(path, paint);
		}
	}

}
