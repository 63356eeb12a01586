package com.map.mylib.view;

import android.view.MotionEvent;

import com.map.mylib.gesture.DragTracker;
import com.map.mylib.gesture.GestureListener;

import java.util.Iterator;

import org.andnav.osm.util.GeoPoint;

/**
 * Forwards each gesture to the view's overlays in list order and applies the default map behaviour
 * only when no overlay takes the event.
 */
final class MapGestureHandler
  implements GestureListener
{
  final OverlayMapView overlay;

  private MapGestureHandler(OverlayMapView paramOverlayMapView)
  {
    this.overlay = paramOverlayMapView;
  }

  MapGestureHandler(OverlayMapView paramOverlayMapView, byte paramByte)
  {
    this(paramOverlayMapView);
  }

  @Override
  public final void onUp()
  {
    Iterator localIterator = this.overlay.overlays.iterator();
    while (localIterator.hasNext())
    {
      Overlay localOverlay = (Overlay)localIterator.next();
      localOverlay.onUpEvent();
    }
  }

  @Override
  public final boolean onDoubleTap(MotionEvent paramMotionEvent)
  {
    // A double tap on a rotated map only resets the rotation. On an unrotated map it centres on
    // the tapped point and zooms in one level.
    if (this.overlay.rotation != 0.0F)
      this.overlay.resetRotation();
    else
    {
      GeoPoint localb = this.overlay.getProjection().fromPixels(paramMotionEvent.getX(), paramMotionEvent.getY());
      this.overlay.setMapCenter(localb);
      this.overlay.setZoomLevel(this.overlay.getZoomLevel() + 1);
    }
    return true;
  }

  @Override
  public final boolean onDoubleTapEvent(MotionEvent paramMotionEvent)
  {
    return false;
  }

  @Override
  public final boolean onDown(MotionEvent paramMotionEvent)
  {
    Iterator localIterator = this.overlay.overlays.iterator();
    // stops at the first overlay that handles the event
    while ((localIterator.hasNext()) && (!((Overlay)localIterator.next()).onDownEvent(paramMotionEvent, this.overlay))) {}
    // Returns true whether or not an overlay handled the down event.
    return true;
  }

  @Override
  public final boolean onFling(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2)
  {
    return false;
  }

  @Override
  public final void onLongPress(MotionEvent paramMotionEvent)
  {
    Iterator localIterator = this.overlay.overlays.iterator();
    while (localIterator.hasNext())
    {
      // An overlay result of 1 stops the search and shows the context menu, 2 returns with no
      // menu, and any other value passes on. If no overlay answers, the menu is shown.
      int i = ((Overlay)localIterator.next()).onLongPressEvent(paramMotionEvent, this.overlay);
      if (i == 1)
        break;
      if (i == 2)
        return;
    }
    this.overlay.showContextMenu();
  }

  @Override
  public final boolean onScroll(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2)
  {
    Iterator localIterator = this.overlay.overlays.iterator();
    while (localIterator.hasNext())
      if (((Overlay)localIterator.next()).onScrollEvent(paramMotionEvent1, paramMotionEvent2, paramFloat1, paramFloat2, this.overlay))
        return false;
    // Rotates the scroll distance by the inverse map rotation and divides it by scale, giving an
    // offset from the screen centre. For example, rotation 90 gives an angle of 270, so distanceX
    // 10, distanceY 0 at scale 1 gives k = 0, m = 10.
    float f1 = 360.0F - this.overlay.rotation;
    int i = this.overlay.getWidth() / 2;
    int j = this.overlay.getHeight() / 2;
    // Each term is cast to int separately, so fractions are dropped per term before adding.
    int k = (int)(Math.sin(Math.toRadians(f1)) * (paramFloat2 / this.overlay.scale)) + (int)(Math.cos(Math.toRadians(f1)) * (paramFloat1 / this.overlay.scale));
    int m = (int)(Math.cos(Math.toRadians(f1)) * (paramFloat2 / this.overlay.scale)) - (int)(Math.sin(Math.toRadians(f1)) * (paramFloat1 / this.overlay.scale));
    GeoPoint localb = this.overlay.getProjection().fromPixels(i + k, m + j);
    // In drag mode 1 the pan is added to offsetX/offsetY and the centre stays put. The coordinate
    // difference is divided by 1E06, so a difference of 2500000 adds 2.5. panListener is called
    // without a null check here, so it must be set whenever dragging is enabled.
    if ((this.overlay.dragEnabled) && (((DragTracker)this.overlay.dragTracker).getMode(paramMotionEvent2) == 1))
    {
      this.overlay.offsetX = (this.overlay.offsetX + (localb.latitudeE6 - this.overlay.centerX) / 1E06);
      this.overlay.offsetY = (this.overlay.offsetY + (localb.longitudeE6 - this.overlay.centerY) / 1E06);
      this.overlay.panListener.onPan(this.overlay.offsetX, this.overlay.offsetY);
      this.overlay.invalidate();
    }
    else
      this.overlay.setMapCenter(localb);
    if (this.overlay.moveListener != null)
      this.overlay.moveListener.onMove();
    // Returns false even after the map has moved.
    return false;
  }

  @Override
  public final void onShowPress(MotionEvent paramMotionEvent)
  {
  }

  @Override
  public final boolean onSingleTapConfirmed(MotionEvent paramMotionEvent)
  {
    Iterator localIterator = this.overlay.overlays.iterator();
    while (localIterator.hasNext())
      if (((Overlay)localIterator.next()).onSingleTapEvent(paramMotionEvent, this.overlay))
      {
        this.overlay.invalidate();
        return true;
      }
    // The view is redrawn whether or not an overlay took the tap.
    this.overlay.invalidate();
    return false;
  }

  @Override
  public final boolean onSingleTapUp(MotionEvent paramMotionEvent)
  {
    return false;
  }
}
