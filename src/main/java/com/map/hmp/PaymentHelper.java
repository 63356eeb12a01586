/*
 * Stores purchase and usage state per service in the "appP" shared preferences and reports
 * outcomes with toasts. checkAccess counts uses under the product id plus "estefade". Past the
 * free limit, it opens PurchaseDialog unless the product id key holds 1, which handlePaymentResult
 * writes after a successful payment. The three arrays are parallel and indexed by MapKind ordinal,
 * so they must match MapKind's order and length.
 */
package com.map.hmp;

import android.content.Context;
import android.content.SharedPreferences;

public final class PaymentHelper {
    /**
     * Each product id doubles as the preferences key for its purchase flag and as the prefix of
     * its use counter.
     */
    static String[] h4d = { "hp_PRODUCT_ID_1", "hp_PRODUCT_ID_2", "hp_PRODUCT_ID_3",
            "hp_PRODUCT_ID_4", "hp_PRODUCT_ID_5", "hp_PRODUCT_ID_6",
            "hp_PRODUCT_ID_7", "hp_PRODUCT_ID_8", "hp_PRODUCT_ID_9" };
    static String[] p = { "آدرسیاب", "ردیاب", "مکان یاب", "مسیریاب", "نقشه شهرها", "آفلاینگر", "نقطه یاب", "مناطق آفلاین",
            "ذخیره مکان" };
    /**
     * The stored count may equal this limit and still pass, so a limit of 3 allows four free
     * calls.
     */
    static int[] g4ut = { 3, 3, 3, 3, 3, 3, 3, 3, 3 };

    public static int handlePaymentResult(String $r, Context $c, String h4dValue) {
        // An unknown product id falls back to the first service name.
        int h4dIndex = 0;
        // Any other result string shows a toast and returns -1 with nothing saved. A null $r
        // throws.
        if ($r.equals("SUCCESSFUL_PAYMENT")) {
            for (int i = 0; i < h4d.length; i++) {
                if (h4d[i].equals(h4dValue)) {
                    h4dIndex = i;
                    break;
                }
            }
            SharedPreferences s = $c.getSharedPreferences("appP", 0);
            SharedPreferences.Editor ed = s.edit();
            ed.putInt(h4dValue, 1);
            ed.commit();
            Toaster.make($c,
                    "پرداخت انجام شد،می توانید از سرویس \"" + p[h4dIndex] + "\"استفاده کنید.", ToastType.ok)
                    .show();
            return 1;
        } else if ($r.equals("TRY_AGAIN"))
            Toaster.make($c, "خطایی در ثبت تراکنش به وجود امده است . لطفا مجدد تلاش بفرمایید.",
                    ToastType.error).show();
        else if ($r.equals("BAD_PARAMETERS"))
            Toaster.make($c, "کد پرداخت را وارد نشده است", ToastType.warnning).show();
        else if ($r.equals("INVALID_TRANSACTION"))
            Toaster.make($c, "تراکنش معتبر نمیباشد یا توسط کاربر لغو شده است.",
                    ToastType.error).show();
        else
            Toaster.make($c, "خطای نامشخص!", ToastType.error).show();
        return -1;
    }

    // Allows a limited number of free uses per service; afterwards only a purchase unlocks it.
    public static boolean checkAccess(MapKind kind, Context $c) {
        boolean canUse = true;
        SharedPreferences s = $c.getSharedPreferences("appP", 0);
        int uses = s.getInt(h4d[kind.ordinal()] + "estefade", 0);
        // When uses reaches 4 against a limit of 3, this branch runs. The counter stops growing,
        // and access is granted only if the purchase flag is 1.
        if (uses > g4ut[kind.ordinal()]) {
            canUse = false;
            int isPurchased = s.getInt(h4d[kind.ordinal()], -1);
            if (isPurchased != 1) {
                new PurchaseDialog($c,
                        kind).show();
            }
            if (isPurchased == 1)
                canUse = true;
        } else {
            // Counts this use. commit writes it synchronously before the method returns.
            SharedPreferences.Editor ed = s.edit();
            ed.putInt(h4d[kind.ordinal()] + "estefade", uses + 1);
            ed.commit();
        }
        return canUse;
    }
}
