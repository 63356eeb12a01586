package ir.at.route;

import android.view.View;

import com.github.johnpersano.supertoasts.i;
import com.github.johnpersano.supertoasts.j;
import com.github.johnpersano.supertoasts.k;
import com.github.johnpersano.supertoasts.l;

import ir.at.smap.R;

final class ShareToastListener implements View.OnClickListener {

    final thRouteActivity activity;

    ShareToastListener( thRouteActivity activity ){
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The toast is built on every click, but it is used only in the catch path, when
        // shareRoute throws.
        i share = new i(activity);
        share.a = j.FLYIN;
        share.b = 3500;
        share.b(k.b);
        share.a(R.drawable.share_pic, l.LEFT);
        share.a(20);

        try {
            activity.shareRoute();
        } catch(Exception e) {
            share.a(activity.getString(R.string.error));
            share.a();
        }
    }
}
