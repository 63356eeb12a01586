/*
 * Overlay that draws a red cross, 40 px across with a 3 px stroke, at the stored centre point,
 * turning it into screen pixels on every draw.
 */
package ir.at.smap;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.map.mylib.view.Overlay;
import com.map.mylib.view.OverlayMapView;

import org.andnav.osm.util.GeoPoint;

/**
 * Marks the map centre with a cross; MapEventListener hands it the centre after each move.
 */
final class CenterOverlay extends Overlay {
    private final Paint paint = new Paint();
    /**
     * Null until setMapCenter is first called; draw paints nothing until then.
     */
    private GeoPoint center;

    CenterOverlay() {
        paint.setColor(Color.RED);
        paint.setStrokeWidth(3);
    }

    void setMapCenter(GeoPoint center) {
        this.center = center;
    }

    @Override
    protected void draw(Canvas c, OverlayMapView view) {
        if (center == null)
            return;
        Point p = view.getProjection().toPixels(center, null);
        c.drawLine(p.x - 20, p.y, p.x + 20, p.y, paint);
        c.drawLine(p.x, p.y - 20, p.x, p.y + 20, paint);
    }
}
