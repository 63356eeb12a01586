/*
 * Buy button handler for PurchaseDialog. It looks up the product id in PaymentHelper.h4d by the
 * MapKind's ordinal, starts PaymentLauncher with it using the dialog's context, then dismisses the
 * dialog.
 */
package com.map.hmp;

import android.content.Context;
import android.view.View;

final class BuyClickListener implements View.OnClickListener {
    final PurchaseDialog dialog;
    private final MapKind kind;

    BuyClickListener(PurchaseDialog dialog, MapKind kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        Context context = this.dialog.getContext();
        String h4dValue = PaymentHelper.h4d[this.kind.ordinal()];
        String name = this.kind.name();
        PaymentLauncher.start(context, h4dValue);
        this.dialog.dismiss();
    }
}
