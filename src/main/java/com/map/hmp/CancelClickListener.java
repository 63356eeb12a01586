/*
 * Cancel button handler for PurchaseDialog, which only dismisses the dialog and records nothing.
 */
package com.map.hmp;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    final PurchaseDialog dialog;

    CancelClickListener(PurchaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
