/*
 * Button click handler that closes the dialog handed to its constructor. The atempa reference is
 * stored but not used by the click.
 */
package ir.at.smap;

import android.app.Dialog;
import android.view.View;

final class DialogDismissListener implements View.OnClickListener {
    final atempa activity;
    private final Dialog dialog;

    DialogDismissListener( atempa activity, Dialog dialog ){
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.dismiss();
    }
}
