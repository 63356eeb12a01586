/*
 * Click handler that asks the route activity to share the current route. Only if that call throws
 * does it show a blue toast with the share icon and the error string.
 */
package ir.at.route;

import android.view.View;

import com.github.johnpersano.supertoasts.SuperToast;

import ir.at.smap.R;

final class ShareToastListener implements View.OnClickListener {

    final thRouteActivity activity;

    ShareToastListener( thRouteActivity activity ){
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The toast (duration 3500, text size 20) is built on every click, but a successful share
        // shows nothing.
        SuperToast share = new SuperToast(activity);
        share.setAnimations(SuperToast.Animations.FLYIN);
        share.setDuration(3500);
        share.setBackground(SuperToast.Background.BLUE);
        share.setIcon(R.drawable.share_pic, SuperToast.IconPosition.LEFT);
        share.setTextSize(20);

        try {
            activity.shareRoute();
        } catch(Exception e) {
            share.setText(activity.getString(R.string.error));
            share.show();
        }
    }
}
