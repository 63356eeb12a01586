package com.map.hmp;

import android.content.Context;

/**
 * Stands in for the outside payment gateway that BuyClickListener starts (not available here).
 * No payment can be made, so every start answers unpaid through PaymentHelper's result handler;
 * the product stays locked.
 */
public final class PaymentLauncher {
    public static void start(Context context, String productId) {
        PaymentHelper.handlePaymentResult("INVALID_TRANSACTION", context, productId);
    }
}
