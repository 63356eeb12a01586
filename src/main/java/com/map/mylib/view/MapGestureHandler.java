/*
 * Turns gesture callbacks into map behaviour for an OverlayMapView. Each callback first walks the
 * view's overlays in list order, and the map reacts itself only when no overlay consumes the
 * event. A double tap straightens a rotated map or else centres on the tap and zooms in. A scroll
 * pans the centre or, in drag mode, accumulates pan offsets, and a long press ends in the view's
 * context menu. All state lives on the shared view, whose fields are read and written directly.
 */
package com.map.mylib.view;

import android.view.MotionEvent;

import com.map.mylib.gesture.GestureListener;

import java.util.Iterator;

import org.andnav.osm.util.GeoPoint;

final class MapGestureHandler
  implements GestureListener
{
  final OverlayMapView mapView;

  private MapGestureHandler(OverlayMapView mapView)
  {
    this.mapView = mapView;
  }

  /**
   * The byte argument is ignored; construction just forwards to the private constructor.
   */
  MapGestureHandler(OverlayMapView mapView, byte unused)
  {
    this(mapView);
  }

  @Override
  public final void onUp()
  {
    Iterator<Overlay> iterator = this.mapView.overlays.iterator();
    while (iterator.hasNext())
    {
      Overlay overlay = iterator.next();
      overlay.onUpEvent();
    }
  }

  @Override
  public final boolean onDoubleTap(MotionEvent event)
  {
    // A double tap on a rotated map only resets its rotation; centring and zooming happen only
    // when rotation is exactly 0.
    if (this.mapView.rotation != 0.0F)
      this.mapView.resetRotation();
    else
    {
      GeoPoint point = this.mapView.getProjection().fromPixels(event.getX(), event.getY());
      this.mapView.setMapCenter(point);
      this.mapView.setZoomLevel(this.mapView.getZoomLevel() + 1);
    }
    return true;
  }

  @Override
  public final boolean onDoubleTapEvent(MotionEvent event)
  {
    return false;
  }

  @Override
  public final boolean onDown(MotionEvent event)
  {
    Iterator<Overlay> iterator = this.mapView.overlays.iterator();
    // stops at the first overlay that handles the event
    while ((iterator.hasNext()) && (!iterator.next().onDownEvent(event, this.mapView))) {}
    // Reports the down event as handled whether or not an overlay took it.
    return true;
  }

  @Override
  public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
  {
    return false;
  }

  @Override
  public final void onLongPress(MotionEvent event)
  {
    Iterator<Overlay> iterator = this.mapView.overlays.iterator();
    while (iterator.hasNext())
    {
      int result = iterator.next().onLongPressEvent(event, this.mapView);
      // Result 1 stops the walk but still shows the context menu, 2 returns without the menu, and
      // any other value lets the next overlay try.
      if (result == 1)
        break;
      if (result == 2)
        return;
    }
    this.mapView.showContextMenu();
  }

  @Override
  public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
  {
    Iterator<Overlay> iterator = this.mapView.overlays.iterator();
    // The first overlay that returns true consumes the scroll and the map stays put.
    while (iterator.hasNext())
      if (iterator.next().onScrollEvent(e1, e2, distanceX, distanceY, this.mapView))
        return false;
    // Rotates the scroll distance by the inverse map rotation and divides it by scale, giving an
    // offset from the screen centre. For example, rotation 90 gives an angle of 270, so distanceX
    // 10, distanceY 0 at scale 1 gives dx = 0, dy = 10.
    float angle = 360.0F - this.mapView.rotation;
    int halfWidth = this.mapView.getWidth() / 2;
    int halfHeight = this.mapView.getHeight() / 2;
    // Each product is cast to int separately, so sub-pixel movement is dropped per event: at
    // rotation 0 and scale 1, distanceX 0.6 gives dx = (int)0.6 = 0.
    int dx = (int)(Math.sin(Math.toRadians(angle)) * (distanceY / this.mapView.scale)) + (int)(Math.cos(Math.toRadians(angle)) * (distanceX / this.mapView.scale));
    int dy = (int)(Math.cos(Math.toRadians(angle)) * (distanceY / this.mapView.scale)) - (int)(Math.sin(Math.toRadians(angle)) * (distanceX / this.mapView.scale));
    GeoPoint point = this.mapView.getProjection().fromPixels(halfWidth + dx, dy + halfHeight);
    // In drag mode the centre stays fixed: offsetX gathers the latitude change and offsetY the
    // longitude change, in degrees. For example, latitudeE6 52100000 against centerX 52000000 adds
    // 0.1.
    if ((this.mapView.dragEnabled) && (this.mapView.dragTracker.getMode(e2) == 1))
    {
      this.mapView.offsetX = (this.mapView.offsetX + (point.latitudeE6 - this.mapView.centerX) / 1E06);
      this.mapView.offsetY = (this.mapView.offsetY + (point.longitudeE6 - this.mapView.centerY) / 1E06);
      this.mapView.panListener.onPan(this.mapView.offsetX, this.mapView.offsetY);
      this.mapView.invalidate();
    }
    else
      this.mapView.setMapCenter(point);
    // The move listener is optional and fires after either kind of pan.
    if (this.mapView.moveListener != null)
      this.mapView.moveListener.onMove();
    return false;
  }

  @Override
  public final void onShowPress(MotionEvent event)
  {
  }

  @Override
  public final boolean onSingleTapConfirmed(MotionEvent event)
  {
    Iterator<Overlay> iterator = this.mapView.overlays.iterator();
    while (iterator.hasNext())
      if (iterator.next().onSingleTapEvent(event, this.mapView))
      {
        // The view is redrawn whether or not an overlay took the tap.
        this.mapView.invalidate();
        return true;
      }
    this.mapView.invalidate();
    return false;
  }

  @Override
  public final boolean onSingleTapUp(MotionEvent event)
  {
    return false;
  }
}
