/*
 * Click handler that offers the route activity's routeText through the system share chooser as
 * plain text. When the text is too short it instead reveals textView1 with a fixed message.
 */
package ir.at.route;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import ir.at.smap.R;

final class SmsShareListener implements android.view.View.OnClickListener {

    final thRouteActivity activity;

    SmsShareListener( thRouteActivity activity ){
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Text of two characters or fewer counts as no route, e.g. an empty string or "ab" takes
        // the else branch.
        if (activity.routeText.length() > 2) {
            try {
                Intent shareintent = new Intent(Intent.ACTION_SEND);
                shareintent.setType("text/plain");
                // Any exception while building or starting the chooser is swallowed, so the click
                // then does nothing visible.
                shareintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareintent.putExtra(Intent.EXTRA_SUBJECT, "sms");
                shareintent.putExtra(Intent.EXTRA_TEXT, activity.routeText);
                activity.startActivity(Intent.createChooser(shareintent, "sms"));
            } catch (Exception e) {

            }
        } else {
            ((TextView) activity.findViewById(R.id.textView1)).setVisibility(View.VISIBLE);
            ((TextView) activity.findViewById(R.id.textView1)).setText("مسیر موجود نیست.");
        }
    }
}
