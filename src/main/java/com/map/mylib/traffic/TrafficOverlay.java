/*
 * Draws a traffic tile layer over the map as a plain grid, centered on the map view's own center.
 * The constructor opens the named tile source and attaches a TrafficOverlayHandler, through which
 * source messages invalidate the view. If the source cannot be created, draw and release do
 * nothing. draw counts the columns and rows around the center tile needed to fill the view at the
 * unscaled tile size. It then draws that grid at the scaled size and runs the cache cleanup.
 */
package com.map.mylib.traffic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.map.mylib.tiles.TileSource;
import com.map.mylib.view.Overlay;
import com.map.mylib.view.OverlayMapView;

import org.andnav.osm.util.GeoPoint;
import org.andnav.osm.util.MyMath;
import org.andnav.osm.views.util.Util;
import org.andnav.osm.views.util.constants.OpenStreetMapViewConstants;

public final class TrafficOverlay extends Overlay implements OpenStreetMapViewConstants
{
  private final Paint paint = new Paint();
  private TrafficOverlayHandler handler;
  private TileSource tileSource;
  OverlayMapView mapView;
  
  public TrafficOverlay(Context context, OverlayMapView mapView)
  {
    handler = new TrafficOverlayHandler(this, (byte) 0);
    this.mapView = mapView;
    try
    {
    	tileSource = new TileSource(context, "yandextraffic");
    }catch(Exception e)
    {
    	
    }
    // Without its source the overlay draws nothing.
    if(tileSource != null)
      tileSource.setHandler(handler);
  }
  
  /**
   * Places the tile holding the map center so that the center falls on the view center. It returns
   * the tile's top-left pixel for the given tile size.
   */
  private Point computeCenterPoint(int tile[], int tileSize)
  {
    GeoPoint mapCenter = mapView.getMapCenter();
    Point point = new Point();
    int centerX = mapView.getWidth() / 2;
    int centerY = mapView.getHeight() / 2;
    int zoomLevel = mapView.getZoomLevel();
    int latitudeE6 = mapCenter.latitudeE6;
    int longitudeE6 = mapCenter.longitudeE6;
    float offsets[] = Util.getBoundingBoxFromMapTile(tile, zoomLevel, tileSource.projection).getRelativePositionOfGeoPointInBoundingBoxWithExactGudermannInterpolation(latitudeE6, longitudeE6);
    int x = centerX - (int)((float)tileSize * offsets[1] + 0.5F);
    int y = centerY - (int)((float)tileSize * offsets[0] + 0.5F);
    point.set(x, y);
    return point;
  }
  
  @Override
  public final void release()
  {
    if(tileSource != null)
      tileSource.release();
  }
  
  @Override
  protected final void draw(Canvas canvas, OverlayMapView overlaymapview)
  {
	 
    if(tileSource == null)
      return;
    int zoomLevel = mapView.getZoomLevel();
    int width = mapView.getWidth();
    int height = mapView.getHeight();
    GeoPoint mapCenter = mapView.getMapCenter();
    int tileSize = tileSource.getTileSize();
    int scaledTileSize = (int)(tileSource.getTileSize() * mapView.scale);
    int center[] = Util.getMapTileFromCoordinates(mapCenter.latitudeE6, mapCenter.longitudeE6, zoomLevel, tileSource.projection);
    // The unscaled position decides how many tiles are needed, while the scaled one below decides
    // where they are drawn.
    Point point = computeCenterPoint(center, tileSize);
    int x = point.x;
    int y = point.y;
    Point scaledPoint = computeCenterPoint(center, scaledTileSize);
    int scaledX = scaledPoint.x;
    int scaledY = scaledPoint.y;
    // Number of tiles needed on each side of the center tile to cover the view
    int firstCol = -(int)Math.ceil((float)x / (float)tileSize);
    int lastCol = (int)Math.ceil((float)(width - (x + tileSize)) / (float)tileSize);
    int firstRow = -(int)Math.ceil((float)y / (float)tileSize);
    int lastRow = (int)Math.ceil((float)(height - (y + tileSize)) / (float)tileSize);
    int tileCount = TileSource.getTileCount(zoomLevel);
    int tile[] = new int[2];
    tile[0] = center[0];
    tile[1] = center[1];
    // For example, 3 rows by 3 columns gives 9. The cache is grown to this count before any tile
    // is fetched.
    int visibleCount = (-firstRow + lastRow + 1) * (-firstCol + lastCol + 1);
    tileSource.getTileCache().ensureCapacity(visibleCount);
    for(int row = firstRow; row <= lastRow; row++)
    {
      for(int col = firstCol; col <= lastCol; col++)
      {
    	
        // Indices wrap modulo tileCount, so the grid continues across the map's edge.
        tile[0] = MyMath.mod(row + center[0], tileCount);
        tile[1] = MyMath.mod(col + center[1], tileCount);
        // getTile takes the column then the row. Tiles not yet available return null and leave a
        // gap.
        Bitmap bitmap = tileSource.getTile(tile[1], tile[0], zoomLevel);
        if(bitmap != null)
        {
          int tileLeft = scaledX + col * scaledTileSize;
          int tileTop = scaledY + row * scaledTileSize;
          Rect rect = new Rect(tileLeft, tileTop, tileLeft + scaledTileSize, tileTop + scaledTileSize);
          if(!bitmap.isRecycled())
            canvas.drawBitmap(bitmap, null, rect, paint);
        }
      }
    }

    // Cleanup runs at the end of every draw that has a source.
    tileSource.getTileCache().cleanup();
  }
  
}
