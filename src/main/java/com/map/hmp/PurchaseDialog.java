/*
 * A full-screen translucent dialog offering the purchase of one service. onCreate inflates
 * R.layout.namaesh, wires btn_buy to BuyClickListener and btn_cancle to CancelClickListener, and
 * fills txt_message with fixed text that names the service twice, taken from PaymentHelper.p by
 * the kind's ordinal.
 */
package com.map.hmp;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import ir.at.smap.R;

final class PurchaseDialog extends Dialog {
    private final MapKind kind;

    PurchaseDialog(Context context, MapKind kind) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.kind = kind;
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        setContentView(R.layout.namaesh);
        findViewById(R.id.btn_buy).setOnClickListener(new BuyClickListener(this, kind));
        findViewById(R.id.btn_cancle).setOnClickListener(new CancelClickListener(this));
        TextView message = (TextView) findViewById(R.id.txt_message);
        message.setText("با خرید نسخه طلایی " + PaymentHelper.p[kind.ordinal()] + " می توانید همیشه از " + PaymentHelper.p[kind.ordinal()] + " استفاده کنید و کامل برای شما باز خواهد شد");
    }
}
