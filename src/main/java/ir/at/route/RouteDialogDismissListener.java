/*
 * Button click handler that dismisses the dialog given at construction. The stored activity
 * reference is kept, but the click does not use it.
 */
package ir.at.route;

import android.app.Dialog;
import android.view.View;

final class RouteDialogDismissListener implements View.OnClickListener {
    final thRouteActivity activity;
    private final Dialog dialog;

    RouteDialogDismissListener( thRouteActivity activity, Dialog dialog ){
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
