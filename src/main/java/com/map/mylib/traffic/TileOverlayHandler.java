/*
 * Handles tile-source messages for a TileOverlay. what 0 invalidates the map view. what 2
 * refreshes the source and, unless the overlay is paused, re-applies the zoom level and notifies
 * the listener if one is set. Every other code is ignored.
 */
package com.map.mylib.traffic;

import android.os.Handler;
import android.os.Message;

final class TileOverlayHandler extends Handler
{
 
  final TileOverlay owner;

  private TileOverlayHandler(TileOverlay tileoverlay)
  {
    owner = tileoverlay;
  }

  TileOverlayHandler(TileOverlay tileoverlay, byte unused)
  {
    this(tileoverlay);
  }

  @Override
  public final void handleMessage(Message message)
  {
    switch(message.what)
    {
    default:
      return;

    case 2:
      owner.tileSource.refresh();
      if(!owner.paused)
      {
        // Re-apply the current zoom level so the view picks up the refreshed source
        owner.mapView.setZoomLevel(owner.mapView.getZoomLevel());
        if(owner.listener != null)
          owner.listener.onTileSourceChanged();
      }
      return;
        
    case 0:
        owner.mapView.invalidate();
        return;  
    }
    
  }
}
