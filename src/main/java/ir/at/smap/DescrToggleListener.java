/*
 * Click handler that flips the descr child of the clicked view between GONE and VISIBLE. The
 * lookup searches the clicked view, not the activity, and any state other than GONE, including
 * INVISIBLE, becomes GONE.
 */
package ir.at.smap;

import android.view.View;

final class DescrToggleListener implements View.OnClickListener {
    final atempa activity;

    DescrToggleListener( atempa activity ){
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (view.findViewById(R.id.descr).getVisibility() == View.GONE) {
            view.findViewById(R.id.descr).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.descr).setVisibility(View.GONE);
        }
    }
}
