/*
 * Each draw either starts a rebuild or paints the current paths. A rebuild records the projection,
 * centre and zoom in fields and then starts PathLoaderThread; while threadRunning is set, no
 * second rebuild starts. The handler redraws the last view passed to draw when it receives message
 * 1000.
 */
package com.map.mylib.traffic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;

import com.map.mylib.kml.Track;
import com.map.mylib.kml.TrackManager;
import com.map.mylib.view.Overlay;
import com.map.mylib.view.OverlayMapView;
import com.map.mylib.view.Projection;

import org.andnav.osm.util.GeoPoint;

/**
 * Draws the tracks of the track database in their styles; hidden tracks are left out. The pixel
 * paths are built by PathLoaderThread relative to the map center at one zoom level, and built
 * again when the zoom level changes.
 */
public final class PathOverlay extends Overlay {

	Path[] paths;
	Paint[] paints;
	Track[] tracks;
	final TrackManager trackManager;
	Projection projection;
	GeoPoint baseCoords;
	int baseZoomLevel;
	boolean threadRunning;
	boolean noTracks;
	private OverlayMapView mapView;
	private final Point basePoint = new Point();

	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1000 && mapView != null)
				mapView.invalidate();
		}
	};

	public PathOverlay(Context context) {
		trackManager = new TrackManager(context);
	}

	@Override
	protected void draw(Canvas canvas, OverlayMapView overlayMapView) {
		// Kept so the handler, which may run later, has a view to invalidate.
		mapView = overlayMapView;
		if (noTracks)
			return;
		// Nothing is drawn on the frame that starts a rebuild; old paths, if any, are skipped
		// until a later draw.
		if (!threadRunning && (paths == null || baseZoomLevel != overlayMapView.getZoomLevel())) {
			threadRunning = true;
			projection = overlayMapView.getProjection();
			baseCoords = overlayMapView.getMapCenter();
			baseZoomLevel = overlayMapView.getZoomLevel();
			new PathLoaderThread(this, (byte) 0).start();
			return;
		}
		// Local copies, so arrays swapped in while this runs are not mixed with the ones being
		// drawn.
		Path[] p = paths;
		Paint[] q = paints;
		if (p == null || q == null)
			return;
		// Paths are in pixels relative to baseCoords, so shifting the canvas to baseCoords'
		// current pixel lets a pan at the same zoom reuse them.
		overlayMapView.getProjection().toPixels(baseCoords, basePoint);
		canvas.save();
		canvas.translate(basePoint.x, basePoint.y);
		for (int i = 0; i < p.length && i < q.length; i++)
			if (p[i] != null && q[i] != null && tracks[i].show)
				canvas.drawPath(p[i], q[i]);
		canvas.restore();
	}
}
