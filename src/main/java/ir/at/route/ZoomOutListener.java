/*
 * Click handler that zooms the route activity's map out one step and shows the new zoom level,
 * cast to int so any fraction is dropped, in imageView3.
 */
package ir.at.route;

import android.view.View;
import android.widget.TextView;

import ir.at.smap.R;

final class ZoomOutListener implements android.view.View.OnClickListener {
    final thRouteActivity activity;

    ZoomOutListener( thRouteActivity activity ){
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.mapView.zoomOut();
        ((TextView) activity.findViewById(R.id.imageView3)).setText("" + (int) activity.mapView.getZoom());
    }
}
