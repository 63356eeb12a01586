/*
 * Dialog button handler that writes d1 = 1 into the smap preferences, then shows the guide dialog
 * at most once. It is gated by the smartmap callguidedialog flag, which reads 0 until set to 22.
 */
package ir.at.smap;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

final class GuideDialogOkListener implements DialogInterface.OnClickListener {
    final atempa activity;

    GuideDialogOkListener( atempa activity ){
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("smap", Context.MODE_PRIVATE).edit();
        editor.putInt("d1", 1);
        editor.commit();

        // Any nonzero value blocks later showings. The flag is written after showGuideDialog
        // returns, so an exception there leaves it at 0.
        if ( activity.getSharedPreferences("smartmap", Context.MODE_PRIVATE).getInt("callguidedialog", 0) == 0 ) {
            activity.showGuideDialog();
            activity.getSharedPreferences("smartmap", Context.MODE_PRIVATE).edit().putInt("callguidedialog", 22 ).commit();
        }
    }


}
