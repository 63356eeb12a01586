/*
 * Draws a filled and stroked outline over the map from two corner points and one tile (tileX,
 * tileY at zoom), all projected to pixels. Nothing is drawn until both corners and projection are
 * set. The path starts at the bottom-right corner, and its shape depends on whether that corner
 * lines up in x or in y with the tile's bottom-right.
 */
package com.map.mylib.offline;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.map.mylib.view.Overlay;
import com.map.mylib.view.OverlayMapView;
import com.map.mylib.view.Projection;

import org.andnav.osm.util.BoundingBoxE6;
import org.andnav.osm.util.GeoPoint;
import org.andnav.osm.views.util.Util;

public final class RegionOverlay extends Overlay {
	GeoPoint[] corners;
	GeoPoint[] tileCorners;
	Paint fillPaint = new Paint();

	int tileX, tileY, zoom;

	Projection projection;

	Paint strokePaint = new Paint();

	@Override
	protected void draw(final Canvas canvas, final OverlayMapView mapView) {
		if ((corners == null) || (projection == null)) {
			return;
		}
		// The projection is fetched afresh from the map view on every draw; the stored value only
		// needs to be non-null for drawing to happen.
		projection = mapView.getProjection();
		Point tl = projection.toPixels(corners[0], null);
		Point br = projection.toPixels(corners[1], null);

		BoundingBoxE6 bb = Util.getBoundingBoxFromMapTile(
				new int[] { tileY, tileX }, zoom, mapView.getTileSource().projection);
		Point tl2 = projection.toPixels(new GeoPoint(bb.getLatNorthE6(),
				bb.getLonWestE6()), null);
		Point br2 = projection.toPixels(new GeoPoint(bb.getLatSouthE6(),
				bb.getLonEastE6()), null);

		Path p = new Path();
		p.moveTo(br.x, br.y);
		if ((br.x == br2.x) && (br.y != br2.y)) {
			p.lineTo(br.x, br2.y);
			p.lineTo(tl.x, br2.y);
			p.lineTo(tl.x, br.y);
		} else {
			p.lineTo(br.x, tl2.y);
			if (br.y == br2.y) {
				p.lineTo(br2.x, tl2.y);
				p.lineTo(tl2.x, tl2.y);
				p.lineTo(tl2.x, br.y);
			} else {
				p.lineTo(br2.x, tl2.y);
				p.lineTo(br2.x, br2.y);
				p.lineTo(tl.x, br2.y);
				p.lineTo(tl.x, br.y);
			}
		}
		p.close();
		// The fill is drawn over the stroke along the same path.
		canvas.drawPath(p, strokePaint);
		canvas.drawPath(p, fillPaint);
	}
}
