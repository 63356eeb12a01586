/*
 * Turns messages from the traffic tile source into redraws. what 0 and what 1000 both invalidate
 * the owner's map view, and every other code is ignored.
 */
package com.map.mylib.traffic;

import android.os.Handler;
import android.os.Message;

final class TrafficOverlayHandler extends Handler
{

  final TrafficOverlay owner;
  
  private TrafficOverlayHandler(TrafficOverlay trafficoverlay)
  {
    owner = trafficoverlay;
  }
  
  TrafficOverlayHandler(TrafficOverlay trafficoverlay, byte unused)
  {
    this(trafficoverlay);
  }
  
  @Override
  public final void handleMessage(Message message)
  {
    switch(message.what)
    {
    default:
      return;

    case 0:
    case 1000:
      owner.mapView.invalidate();
      return;
    }
  }
}
