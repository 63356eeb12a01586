/*
 * Route screen on a vector map, with a raster base layer and a route-line layer and a marker layer
 * over it. A pick listener drives the flow: onStartPicked clears everything and places the start
 * marker, onEndPicked adds the end marker, and onRouteRequested stores the four coordinates in
 * routeEnds and calls calculateRoute. calculateRoute fetches the service answer on a background
 * thread and posts it back to the UI thread, where showRoute draws it only if routeEnds still
 * holds the same array. routeText and routePath, filled there, are the state shareRoute reads.
 */
package ir.at.route;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.renvinor.MapView;
import com.renvinor.datasources.HttpTileSource;
import com.renvinor.geom.MapContext;
import com.renvinor.geom.MapPos;
import com.renvinor.geom.Texture;
import com.renvinor.nml.Line;
import com.renvinor.nml.Marker;
import com.renvinor.projections.Projection;
import com.renvinor.projections.WebMercatorProjection;
import com.renvinor.rasterlayers.RasterLayer;
import com.renvinor.style.BillboardStyle;
import com.renvinor.style.LineStyle;
import com.renvinor.style.StyleSet;
import com.renvinor.vectorlayers.BasicVectorLayer;
import com.renvinor.vectorlayers.SelectionLayer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import ir.at.smap.R;

/**
 * The route finder: two taps on the 3-D map pick the start and the end, the route service answers
 * the way between them along the roads, drawn as a line with a marker at each end and described
 * in routeText. A third tap starts over.
 */
public class thRouteActivity extends Activity implements com.renvinor.n.a.RoutePickListener {
    public MapView mapView;
    /**
     * Empty until a route is shown, and reset to "" on every new start pick.
     */
    public String routeText = "";

    private SelectionLayer markerLayer;
    private BasicVectorLayer routeLayer;
    private StyleSet startStyle, endStyle, lineStyle;
    /** start lat, lon, end lat, lon of the last route asked for; null before the second tap */
    private double[] routeEnds;
    /** the points of the route shown, as lat/lon pairs; null while there is none */
    List<double[]> routePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mc_route);
        mapView = (MapView) findViewById(R.id.route_map);
        mapView.setComponents(new MapContext());
        // Every vector layer and every projected point below uses this coordinate system,
        // including the route points in showRoute.
        Projection proj = mapView.getLayers().getCoordSystem();
        // The tile URL template comes from a string resource; the base layer gets its own
        // WebMercatorProjection instance.
        mapView.getLayers().setBaseOverlay(new RasterLayer(new HttpTileSource(new WebMercatorProjection(),
                getString(R.string.route_tiles))));
        routeLayer = new BasicVectorLayer(proj);
        markerLayer = new SelectionLayer(proj);
        mapView.getLayers().add(routeLayer);
        mapView.getLayers().add(markerLayer);
        startStyle = markerStyle(R.drawable.route_start);
        endStyle = markerStyle(R.drawable.redball);
        Bitmap stroke = Bitmap.createBitmap(8, 1, Bitmap.Config.ARGB_8888);
        stroke.eraseColor(Color.WHITE);
        // a texture of scale 1 is drawn 128 px wide: the line is as wide as its style, 6 px
        lineStyle = new StyleSet(new LineStyle(0xff1e88e5, 6, Texture.fromPaddedBitmap(stroke, null, 6 / 128f), 1, 2, null));

        // As in showRoute, project takes the longitude before the latitude.
        mapView.setFocusPoint(proj.project(51.389, 35.7));
        mapView.setZoom(12);
        mapView.getOptions().setListener(new RouteClickListener(this));

        findViewById(R.id.route_zoom_in).setOnClickListener(new ZoomInListener(this));
        findViewById(R.id.route_zoom_out).setOnClickListener(new ZoomOutListener(this));
        findViewById(R.id.route_calc).setOnClickListener(new RouteButtonListener(this));
        findViewById(R.id.route_share).setOnClickListener(new ShareToastListener(this));
        findViewById(R.id.route_sms).setOnClickListener(new SmsShareListener(this));
        ((TextView) findViewById(R.id.imageView3)).setText("" + (int) mapView.getZoom());

        // The guide opens on every create, including each recreation of the activity, because
        // nothing records that it was seen.
        Dialog guide = new Dialog(this);
        guide.requestWindowFeature(Window.FEATURE_NO_TITLE);
        guide.setContentView(R.layout.mc_route_guide);
        guide.findViewById(R.id.guide_ok).setOnClickListener(new RouteDialogDismissListener(this, guide));
        guide.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view follows the activity lifecycle: it resumes after super here and pauses
        // before super in onPause.
        mapView.resume();
    }

    @Override
    protected void onPause() {
        mapView.pause();
        super.onPause();
    }

    /**
     * Builds a billboard style whose texture scale is bitmap width over 128; a 64 px icon gives
     * 0.5, which draws it 64 px wide.
     */
    private StyleSet markerStyle(int drawable) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawable);
        // as wide as the icon
        Texture icon = Texture.fromPaddedBitmap(bitmap, null, bitmap.getWidth() / 128f);
        return new StyleSet(new BillboardStyle(Color.WHITE, icon, icon));
    }

    /** The first tap: the old route goes and the start marker is placed. */
    @Override
    public void onStartPicked(MapPos start) {
        routeLayer.removeAllElements();
        markerLayer.removeAllElements();
        // Clearing routeEnds also makes a route still being fetched get dropped in showRoute,
        // since its identity check can no longer match.
        routeEnds = null;
        routePath = null;
        routeText = "";
        // The text stays hidden until showRoute has an answer, success or error.
        findViewById(R.id.textView1).setVisibility(View.GONE);
        markerLayer.addElement(new Marker(start, null, startStyle, 0, null));
    }

    /** The second tap: the end marker. */
    @Override
    public void onEndPicked(MapPos end) {
        markerLayer.addElement(new Marker(end, null, endStyle, 0, null));
    }

    @Override
    public void onRouteRequested(double startLat, double startLon, double endLat, double endLon) {
        // A new array on every request, so an older request still in flight never matches
        // routeEnds again.
        routeEnds = new double[] {startLat, startLon, endLat, endLon};
        calculateRoute();
    }

    /** Asks the route service for the route between the picked points and shows it. */
    void calculateRoute() {
        // Kept in a final local so the thread and showRoute compare against this request's array,
        // not whatever routeEnds holds later.
        final double[] ends = routeEnds;
        if (ends == null) {
            return;
        }
        // Each coordinate is turned into text by string concatenation, so 35.7 becomes "35.7"; the
        // resource decides where the four values go in the URL.
        final String url = getString(R.string.route_url, "" + ends[0], "" + ends[1], "" + ends[2], "" + ends[3]);
        new Thread() {
            @Override
            public void run() {
                String answer = null;
                try {
                    // Any failure here, such as a network error or an empty body that makes next()
                    // throw, leaves answer null, and parsing null in showRoute then falls into its
                    // catch.
                    InputStream in = new URL(url).openStream();
                    // The \A delimiter matches only at the start of input, so next() returns the
                    // whole stream as one token.
                    answer = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                    in.close();
                } catch (Exception e) {
                }
                final String json = answer;
                // Views and layers are touched only on the UI thread, so the result is posted back
                // there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showRoute(ends, json);
                    }
                });
            }
        }.start();
    }

    private void showRoute(double[] ends, String json) {
        if (ends != routeEnds) {
            return; // the picks started over while the service answered
        }
        TextView text = (TextView) findViewById(R.id.textView1);
        text.setVisibility(View.VISIBLE);
        try {
            JSONObject route = new JSONObject(json);
            // Every path element must be an array of two numbers; a failure while reading path
            // leaves the layer and routePath as they were, but a missing length still leaves the
            // new line and routePath set with routeText unchanged.
            JSONArray path = route.getJSONArray("path");
            Projection proj = mapView.getLayers().getCoordSystem();
            List<double[]> points = new ArrayList<double[]>();
            List<MapPos> line = new ArrayList<MapPos>();
            for (int i = 0; i < path.length(); i++) {
                double[] p = {path.getJSONArray(i).getDouble(0), path.getJSONArray(i).getDouble(1)};
                points.add(p);
                // p[1] goes first to project, matching the lat/lon order kept in routePath.
                line.add(proj.project(p[1], p[0]));
            }
            routeLayer.removeAllElements();
            routeLayer.addElement(new Line(line, null, lineStyle, null));
            routePath = points;
            // length is divided by 1000 before formatting, so 4250 becomes 4.25; the four end
            // coordinates follow it as format arguments.
            routeText = getString(R.string.route_text, route.getDouble("length") / 1000, ends[0], ends[1], ends[2], ends[3]);
            text.setText(routeText);
        } catch (Exception e) {
            // On error only the text changes; routeText keeps its previous value.
            text.setText(R.string.error);
        }
    }

    /** Sends the route's text and its points; without a route it throws and the caller shows the error. */
    void shareRoute() {
        StringBuilder points = new StringBuilder(routeText);
        // With routePath null, this loop throws NullPointerException before any intent is built.
        for (double[] p : routePath) {
            // Adds one point per line after the text, for example "\n1.5,2.25".
            points.append("\n").append(p[0]).append(",").append(p[1]);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, points.toString());
        // The chooser lets the user pick the receiving app each time.
        startActivity(Intent.createChooser(intent, getString(R.string.route_share)));
    }
}
