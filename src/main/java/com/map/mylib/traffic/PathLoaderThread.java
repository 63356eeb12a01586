/*
 * Builds drawable track paths for a PathOverlay on a background thread, writing its results
 * straight into the owner's fields. It loads the tracks once through the track manager if they are
 * not cached. If the load yields null it sets noTracks and stops. Otherwise it projects each
 * track's points to pixels, builds a matching stroke Paint, and posts a redraw message after each
 * track. threadRunning is cleared on every exit path.
 */
package com.map.mylib.traffic;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Message;

import com.map.mylib.ut.AppUtils;

final class PathLoaderThread extends Thread
{
  final PathOverlay owner;

  private PathLoaderThread(PathOverlay overlay)
  {
    owner = overlay;
  }

  PathLoaderThread(PathOverlay overlay, byte unused)
  {
    this(overlay);
  }

  @Override
  public final void run()
  {
    AppUtils.log();
    // The previous paths are dropped first, so owner.paths stays null until the new array is
    // assigned below.
    owner.paths = null;
    if(owner.tracks == null)
    {
      // Tracks are loaded only on the first run, and later runs reuse owner.tracks.
      owner.tracks = owner.trackManager.loadTracks();
      if(owner.tracks == null)
      {
          AppUtils.log();
            owner.threadRunning = false;
            owner.noTracks = true;
        return;
      }else{
    	  AppUtils.log();
      }
    }
    try
    {
      owner.paths = new Path[owner.tracks.length];
      owner.paints = new Paint[owner.tracks.length];
      for(int i = 0; i < owner.tracks.length; i++)
        if(owner.tracks[i] != null)
          try
          {
            // Points are projected relative to baseCoords and baseZoomLevel. A failure here or in
            // the paint setup leaves this slot's path null, and no message is sent for it.
            owner.paths[i] = owner.projection.toPixels(owner.trackManager.database.getTrackPoints(owner.tracks[i].id), owner.baseCoords, owner.baseZoomLevel);
            owner.paints[i] = new Paint();
            owner.paints[i].setAntiAlias(true);
            owner.paints[i].setStyle(android.graphics.Paint.Style.STROKE);
            owner.paints[i].setStrokeCap(android.graphics.Paint.Cap.ROUND);
            owner.paints[i].setColor(owner.tracks[i].color);
            owner.paints[i].setStrokeWidth(owner.tracks[i].width);
            // This runs after setColor, so the stroke's alpha comes from shadowColor, not from
            // color.
            owner.paints[i].setAlpha(Color.alpha(owner.tracks[i].shadowColor));
            owner.paints[i].setShadowLayer((float) owner.tracks[i].shadowRadius, 0.0F, 0.0F, owner.tracks[i].shadowColor);
            // Message 1000 is sent once per successfully built track, so the view can redraw as
            // each path becomes ready.
            Message.obtain(owner.handler, 1000).sendToTarget();
          }
          catch(Exception exception1)
          {
            owner.paths[i] = null;
          }
    }
    catch(Exception exception)
    {
        exception.printStackTrace();
    }
    // This is reached after the loop or after an outer exception, so the flag is always cleared
    // unless the no-tracks branch returned earlier.
    owner.threadRunning = false;
  }
}
