/*
 * Click handler that forwards every tap on its view to the route activity's calculateRoute and
 * does no work of its own.
 */
package ir.at.route;

import android.view.View;

final class RouteButtonListener implements android.view.View.OnClickListener {
    final thRouteActivity activity;

    RouteButtonListener( thRouteActivity activity ){
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.calculateRoute();
    }
}
