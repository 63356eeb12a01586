package ir.at.smap;

import android.view.View;

import com.github.johnpersano.supertoasts.i;
import com.github.johnpersano.supertoasts.j;
import com.github.johnpersano.supertoasts.k;
import com.github.johnpersano.supertoasts.l;

final class ShareClickListener implements View.OnClickListener {
    final atempa activity;

    ShareClickListener( atempa activity ){
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The toast is built on every click, but it is used only in the catch path, when
        // shareLocation throws.
        i share = new i(activity);
        share.a = j.FLYIN;
        share.b = 3500;
        share.b(k.b);
        share.a(R.drawable.share_pic, l.LEFT);
        share.a(20);

        try {
            activity.shareLocation();
        } catch(Exception e) {
            share.a(activity.getString(R.string.error));
            share.a();
        }
    }
}
