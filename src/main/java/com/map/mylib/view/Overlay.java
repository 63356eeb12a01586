/*
 * Base for map layers drawn by OverlayMapView. draw must be implemented, while every event hook
 * defaults to not handling (false or 0), so MapGestureHandler passes the event on to the next
 * overlay.
 */
package com.map.mylib.view;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

public abstract class Overlay
{
  protected abstract void draw(Canvas canvas, OverlayMapView mapView);

  public boolean onDownEvent(MotionEvent event, OverlayMapView mapView)
  {
    return false;
  }

  public boolean onKeyEvent(int keyCode, KeyEvent event, OverlayMapView mapView)
  {
    return false;
  }

  public int onLongPressEvent(MotionEvent event, OverlayMapView mapView)
  {
    return 0;
  }

  public boolean onScrollEvent(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, OverlayMapView mapView)
  {
    return false;
  }

  public boolean onSingleTapEvent(MotionEvent event, OverlayMapView mapView)
  {
    return false;
  }

  public void release() {
  }
  public void onUpEvent() {
  }

  /**
   * Final, so subclasses change drawing only through draw.
   */
  public final void drawLayer(Canvas c, OverlayMapView view)
  {
    draw(c, view);
  }

}
