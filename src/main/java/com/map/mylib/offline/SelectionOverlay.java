/*
 * Lets the user draw and resize a rectangular area on the map for AreaSelectorActivity. corners[0]
 * is the top-left and corners[1] the bottom-right, in E6 coordinates. A touch near one of the four
 * drawn handles starts a drag of that handle, and lifting the finger ends it. While selecting is
 * set, nothing is drawn and the next touch collapses both corners onto the touch point, then drags
 * corners[1] to draw a new box. Each corner change calls the activity's updateOptions, and
 * getCornerCoords exports the result.
 */
package com.map.mylib.offline;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.map.mylib.ut.AppUtils;
import com.map.mylib.view.Overlay;
import com.map.mylib.view.OverlayMapView;
import com.map.mylib.view.Projection;

import ir.at.smap.R;

import org.andnav.osm.util.GeoPoint;

public final class SelectionOverlay extends Overlay {
	Rect selectionRect = new Rect();
	Paint selectionPaint = new Paint();


	/**
	 * Both corners start at 0,0, which draw treats as not yet placed.
	 */
	GeoPoint[] corners = new GeoPoint[]{new GeoPoint(0, 0),
			new GeoPoint(0, 0),};

	/**
	 * Index of the handle being dragged: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left,
	 * matching the order of onDownEvent's hit rectangles; -1 means no drag.
	 */
	private int dragCorner = -1;
	private Bitmap handleBitmap = null;

	/**
	 * Set by StartSelectionClickListener and cleared by the next down event.
	 */
	boolean selecting = false;


	/**
	 * Makes a 40-pixel hit square centred on the point; for example, (100, 50) gives left 80, top
	 * 30, right 120 and bottom 70.
	 */
	private static void setRectAround(final android.graphics.Rect rect,
			final int x, final int y) {
		int targetRectSize = 20;
		rect.set(x - targetRectSize, y - targetRectSize, x + targetRectSize, y
				+ targetRectSize);
	}


	@Override
	protected void draw(Canvas canvas, OverlayMapView mapView) {
		if (!selecting) {
			Projection projection = mapView.getProjection();

			// corners not placed yet: start with a rectangle around the view centre
			if (corners[0].latitudeE6 + corners[0].longitudeE6 == 0) {

				// Halving 0.3 and 1.7 places the corners at 15% and 85% of width and height; a
				// 1000x600 view gives pixels (150, 90) and (850, 510).
				double xx = 0.30000000000000004;
				double yy = 0.30000000000000004;
				corners[0] = projection.fromPixels((float) ((mapView.getWidth() * xx) / 2.0),
						(float) ((mapView.getHeight() * yy) / 2.0));

				double xxx = 1.7;
				double yyy = 1.7;
				corners[1] = projection.fromPixels((float) ((mapView.getWidth() * xxx) / 2.0),
						(float) ((mapView.getHeight() * yyy) / 2.0));
				((AreaSelectorActivity) mapView.getContext()).updateOptions();

			}

			Point tl = projection.toPixels(corners[0], null);
			Point br = projection.toPixels(corners[1], null);

			selectionRect.set(tl.x, tl.y, br.x, br.y);
			canvas.drawRect(selectionRect, selectionPaint);

			// The handle bitmap is decoded once, on the first draw, and reused afterwards.
			if (handleBitmap == null) {
				Resources res = mapView.getContext().getResources();

				handleBitmap = BitmapFactory.decodeResource(res, R.drawable.redball);
			}

			Bitmap bm = handleBitmap;

			// Each handle is centred on a rectangle corner by offsetting it by half the bitmap's
			// size.
			canvas.drawBitmap(bm, tl.x - bm.getWidth() / 2,
					tl.y - bm.getHeight() / 2, selectionPaint);
			canvas.drawBitmap(bm, br.x - bm.getWidth() / 2,
					br.y - bm.getHeight() / 2, selectionPaint);

			canvas.drawBitmap(bm, tl.x - bm.getWidth() / 2, br.y
					- bm.getHeight() / 2, selectionPaint);
			canvas.drawBitmap(bm, br.x - bm.getWidth() / 2,
					tl.y - bm.getHeight() / 2, selectionPaint);

		}
	}

	@Override
	public boolean onScrollEvent(MotionEvent motionEventA, MotionEvent motionEvent2,
			float distanceX, float distanceY, OverlayMapView mapView) {

		// Only a drag that began on a handle is consumed here; any other scroll goes to the base
		// overlay.
		if (dragCorner >= 0) {
			GeoPoint pos = mapView.getProjection().fromPixels(
					motionEvent2.getX(), motionEvent2.getY());

			pos.toDoubleString();

			AppUtils.log();

			switch (dragCorner) {
			case 0:
				corners[0].setCoordsE6(pos.latitudeE6, pos.longitudeE6);
				break;
			// The off-diagonal handles move one coordinate on each corner: handle 1 (top-right)
			// sets the top latitude and the right longitude.
			case 1:
				corners[0].latitudeE6 = pos.latitudeE6;
				corners[1].longitudeE6 = pos.longitudeE6;
				break;
			case 2:
				corners[1].setCoordsE6(pos.latitudeE6, pos.longitudeE6);
				break;
			// Handle 3 (bottom-left) sets the bottom latitude and the left longitude.
			case 3:
				corners[1].latitudeE6 = pos.latitudeE6;
				corners[0].longitudeE6 = pos.longitudeE6;
				break;

			}
			((AreaSelectorActivity) mapView.getContext()).updateOptions();
			mapView.invalidate();
			return true;
		}

		return super.onScrollEvent(motionEventA, motionEvent2, distanceX, distanceY,
				mapView);
	}

	@Override
	public boolean onDownEvent(MotionEvent motionEvent1, OverlayMapView mapView) {
		Projection projection = mapView.getProjection();

		if (!selecting) {
			Point tl = projection.toPixels(corners[0], null);
			Point br = projection.toPixels(corners[1], null);

			// Hit rectangles are built in handle index order, and the first one containing the
			// touch wins, so where handles overlap the lower index is picked.
			Rect[] targetRects = new Rect[] { new Rect(), new Rect(),
					new Rect(), new Rect(), };

			setRectAround(targetRects[0], tl.x, tl.y);
			setRectAround(targetRects[1], br.x, tl.y);
			setRectAround(targetRects[2], br.x, br.y);
			setRectAround(targetRects[3], tl.x, br.y);

			for (int i = 0; i < 4; ++i) {
				if (targetRects[i].contains((int) motionEvent1.getX(),
						(int) motionEvent1.getY())) {
					dragCorner = i;
					return true;
				}
			}

			return super.onDownEvent(motionEvent1, mapView);

		} else {

			// Both corners move to the touch point, and dragCorner 2 makes the following scroll
			// move the bottom-right corner, stretching a new box out from the touch.
			final GeoPoint pg = projection.fromPixels(motionEvent1.getX(),
					motionEvent1.getY());
			corners[0].setCoordsE6(pg.latitudeE6, pg.longitudeE6);
			corners[1].setCoordsE6(pg.latitudeE6, pg.longitudeE6);
			((AreaSelectorActivity) mapView.getContext()).updateOptions();
			dragCorner = 2;
			// Clearing selecting lets draw show the box again and sends later down events to the
			// handle hit tests.
			selecting = false;

			return true;
		}
	}

	@Override
	public void onUpEvent() {
		// Ends any corner drag, so later scrolls go back to the base overlay.
		dragCorner = -1;
	}

	/**
	 * Order is corners[0].latitudeE6, corners[0].longitudeE6, corners[1].latitudeE6,
	 * corners[1].longitudeE6.
	 */
	public int[] getCornerCoords() {
		// Returns a new array, so a caller that changes it does not move the corners.
		return new int[] {corners[0].latitudeE6, corners[0].longitudeE6,corners[1].latitudeE6, corners[1].longitudeE6};
	}

}
