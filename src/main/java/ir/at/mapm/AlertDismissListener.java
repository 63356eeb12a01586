/*
 * Closes the stored AlertDialog when any button is pressed. It ignores the dialog argument and the
 * which value.
 */
package ir.at.mapm;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class AlertDismissListener implements DialogInterface.OnClickListener {
    private final AlertDialog dialog;
    final FinderSearchClickListener owner;

    AlertDismissListener(FinderSearchClickListener owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.dialog.dismiss();
    }
}
