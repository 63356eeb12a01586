/*
 * Opens a market: URI with ACTION_VIEW from the main activity.
 */
package ir.at.smap;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Send button of the back-key exit dialog. It opens the app's store page, as the rate button
 * does, without recording a rating.
 */
final class SendButtonListener implements View.OnClickListener {
    final MainActivity activity;

    SendButtonListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=ir.at.smap"));
            // When no app handles the market: scheme, startActivity throws, the exception is
            // swallowed and the tap does nothing.
            activity.startActivity(intent);
        } catch (Exception e) {
        }
    }
}
