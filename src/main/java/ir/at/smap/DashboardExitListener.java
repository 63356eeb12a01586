/*
 * Positive button of the dashboard's exit question; finishing the activity is all it does, with no
 * saving or cleanup here.
 */
package ir.at.smap;

import android.content.DialogInterface;

final class DashboardExitListener implements DialogInterface.OnClickListener {
    final atempa activity;

    DashboardExitListener( atempa activity ){
        this.activity = activity;
    }

    /**
     * Every button of the dialog, whatever its index, finishes the activity.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
