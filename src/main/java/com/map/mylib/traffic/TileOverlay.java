/*
 * Draws a tile source as a map layer, shifted from the map center by a latitude/longitude offset
 * and tested for visibility against the map's bearing. setTileSource binds the source to a
 * TileOverlayHandler, which redraws or refreshes the view when the source posts messages, and it
 * takes the source's own offset as the starting center. draw finds the tile under the shifted
 * center and places it on screen with computeTilePoint. It then draws square rings of tiles around
 * that tile until a whole ring misses the scaled view, and finally sizes the tile cache to the
 * number of tiles that met the view.
 */
package com.map.mylib.traffic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.map.mylib.tiles.TileSource;
import com.map.mylib.ut.PolygonUtils;
import com.map.mylib.view.Overlay;
import com.map.mylib.view.OverlayMapView;
import com.map.mylib.view.TileOverlayListener;

import org.andnav.osm.util.MyMath;
import org.andnav.osm.views.util.Util;
import org.andnav.osm.views.util.constants.OpenStreetMapViewConstants;

public final class TileOverlay extends Overlay implements OpenStreetMapViewConstants
{
  final Matrix rotationMatrix = new Matrix();
  final Rect tileRect = new Rect();
  final Paint paint = new Paint();
  TileSource	tileSource;
  TileOverlayListener listener;
  private TileOverlayHandler handler;
  OverlayMapView mapView;
  /**
   * This is the offset in degrees added to the map center before tiles are chosen. It comes from
   * the source in setTileSource or from setCenter.
   */
  private double latitude;
  private double longitude;
  /**
   * While this is true, a refresh message from the source updates the source but neither
   * re-applies zoom nor notifies the listener.
   */
  boolean paused;
  
  public TileOverlay(OverlayMapView mapView, boolean paused)
  {
    handler = new TileOverlayHandler(this, (byte) 0);
    paint.setFilterBitmap(true);
    paint.setAntiAlias(true);
    this.mapView = mapView;
    this.paused = paused;
    listener = null;
  }
  
  /**
   * Returns the top-left pixel of the given tile such that the shifted center lands on the view
   * center. offsets[0] and offsets[1] are the point's relative row and column within the tile. For
   * a 256-pixel tile in a 480-wide view with offsets[1] = 0.25, the left edge is 240 - (int)(64 +
   * 0.5) = 176.
   */
  private Point computeTilePoint(OverlayMapView overlaymapview, int tile[], int tileSize, double latitudeOffset, double longitudeOffset)
  {
    Point point = new Point();
    int centerX = overlaymapview.getWidth() / 2;
    int centerY = overlaymapview.getHeight() / 2;
    int zoomLevel = overlaymapview.getZoomLevel();
    int latitudeE6 = overlaymapview.latitudeE6 + (int)(1000000D * latitudeOffset);
    int longitudeE6 = overlaymapview.longitudeE6 + (int)(1000000D * longitudeOffset);
    float offsets[] = Util.getBoundingBoxFromMapTile(tile, zoomLevel, tileSource.projection).getRelativePositionOfGeoPointInBoundingBoxWithExactGudermannInterpolation(latitudeE6, longitudeE6);
    int x = centerX - (int)((float)tileSize * offsets[1] + 0.5F);
    int y = centerY - (int)((float)tileSize * offsets[0] + 0.5F);
    point.set(x, y);
    return point;
  }
  
  public final Point getTilePoint(OverlayMapView overlaymapview, int tile[], int tileSize)
  {
    return computeTilePoint(overlaymapview, tile, tileSize, 0.0D, 0.0D);
  }
  
  public final void setCenter(double latitude, double longitude)
  {
    this.latitude = latitude;
    this.longitude = longitude;
  }
  
  public final TileSource getTileSource()
  {
    return tileSource;
  }

  public final void setListener(TileOverlayListener listener)
  {
    this.listener = listener;
  }
  
  /**
   * The old source is released before it is replaced. The handler is hooked up so the new source's
   * messages reach this overlay. source must be non-null, or setHandler throws.
   */
  public final void setTileSource(TileSource source)
  {
    if(tileSource != null)
    {
      tileSource.release();
    }
    tileSource = source;
    source.setHandler(handler);
    latitude = source.latitude;
    longitude = source.longitude;
  }
  
  @Override
  public final void release()
  {
    if(tileSource != null)
    {
      tileSource.release();
    }
    super.release();
  }
  
  @Override
  protected final void draw(Canvas canvas, OverlayMapView overlaymapview)
  {
    if(tileSource == null)
      return;
    overlaymapview.getZoomLevel();
    // The tile size is in screen pixels, scaled by the view's scale factor.
    int tileSize = (int)(tileSource.getTileSize() * overlaymapview.scale);
    // center holds the row at index 0 and the column at index 1. They are used as y and x when
    // tiles are fetched.
    int center[] = Util.getMapTileFromCoordinates(overlaymapview.latitudeE6 + (int)(1000000D * latitude), overlaymapview.longitudeE6 + (int)(1000000D * longitude), overlaymapview.getZoomLevel(), tileSource.projection);
    Point point = computeTilePoint(overlaymapview, center, tileSize, latitude, longitude);
    int left = point.x;
    int top = point.y;
    int zoomLevel = overlaymapview.getZoomLevel();
    int tileCount = TileSource.getTileCount(zoomLevel);
    int tile[] = new int[2];
    tile[0] = center[0];
    tile[1] = center[1];
    int drawnCount = 0;
    boolean visible = true;
    rotationMatrix.reset();
    // The matrix rotates tile corners about the view center for the visibility test only, and the
    // bitmaps are drawn into the unrotated tileRect.
    rotationMatrix.setRotate(360.0F - overlaymapview.getBearing(), overlaymapview.getWidth() / 2, overlaymapview.getHeight() / 2);
    // Walk square rings of tiles outwards from the center until a whole ring lies outside the view
    for(int ring = 0; visible; ring++)
    {
      visible = false;
      for(int dx = -ring; dx <= ring; dx++)
      {
        for(int dy = -ring; dy <= ring; dy++)
        {
          // Interior cells are skipped, so each ring visits only its border. Ring 0 is the center
          // tile alone, ring 1 adds 8 tiles, and ring r adds 8r.
          if((dx != -ring) && (dx != ring) && (dy != -ring) && (dy != ring))
            continue;
          // Indices wrap modulo tileCount, so stepping past the last column returns to column 0.
          tile[0] = MyMath.mod(dy + center[0], tileCount);
          tile[1] = MyMath.mod(dx + center[1], tileCount);
          int tileLeft = left + dx * tileSize;
          int tileTop = top + dy * tileSize;
          int tileRight = tileLeft + tileSize;
          int tileBottom = tileTop + tileSize;
          tileRect.set(tileLeft, tileTop, tileRight, tileBottom);
          // The fifth point repeats the first corner to close the quad.
          float corners[] = new float[10];
          corners[0] = tileRect.left;
          corners[1] = tileRect.top;
          corners[2] = tileRect.right;
          corners[3] = tileRect.top;
          corners[4] = tileRect.right;
          corners[5] = tileRect.bottom;
          corners[6] = tileRect.left;
          corners[7] = tileRect.bottom;
          corners[8] = tileRect.left;
          corners[9] = tileRect.top;
          rotationMatrix.mapPoints(corners);
          // The test rectangle is the view shrunk or grown about its center by scale. For example,
          // a width of 480 with scale 0.5 gives x from 120 to 360. The loop continues only while
          // some tile in the current ring meets it.
          if(PolygonUtils.intersectsRect((int)((double)overlaymapview.getWidth() * (1.0D - (double)overlaymapview.scale) / 2D), (int)((double)overlaymapview.getHeight() * (1.0D - (double)overlaymapview.scale) / 2D), (int)((double)overlaymapview.getWidth() * (1.0D + (double)overlaymapview.scale) / 2D), (int)((double)overlaymapview.getHeight() * (1.0D + (double)overlaymapview.scale) / 2D), corners))
          {
            visible = true;
            drawnCount++;
            int tileX = tile[1];
            int tileY = tile[0];
            int tileZoom = overlaymapview.getZoomLevel();
            // getTile takes x then y. A null bitmap is skipped but still counts toward drawnCount.
            Bitmap bitmap = tileSource.getTile(tileX, tileY, tileZoom);
            if(bitmap != null)
            {
              if(!bitmap.isRecycled())
                canvas.drawBitmap(bitmap, null, tileRect, paint);
              if(overlaymapview.debugMode)
              {
                canvas.drawLine(tileLeft, tileTop, tileRight, tileTop, paint);
                canvas.drawLine(tileLeft, tileTop, tileLeft, tileBottom, paint);
                StringBuilder stringbuilder = (new StringBuilder("y x = ")).append(tile[0]).append(" ").append(tile[1]);
                int debugZoom = overlaymapview.getZoomLevel();
                String text = stringbuilder.append(" zoom ").append(debugZoom).append(" ").toString();
                canvas.drawText(text, tileLeft + 5, tileTop + 15, paint);
              }
            }
          }
        }
      }
    }
    // The cache is sized to hold every tile that met the view in this pass, and then the dirty
    // flag is cleared.
    tileSource.getTileCache().ensureCapacity(drawnCount);
    tileSource.setDirty(false);
  }
  
}
