/*
 * Click handler that shows or hides the activity's menu layout and swaps the button image to
 * match: menu1 while the menu is visible, menu2 while it is gone. INVISIBLE counts as not visible,
 * so such a click opens the menu.
 */
package ir.at.smap;

import android.view.View;

final class MenuToggleListener implements View.OnClickListener {
    final atempa activity;

    MenuToggleListener( atempa activity ){
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.menuLayout.getVisibility() == View.VISIBLE) {
            activity.menuLayout.setVisibility(View.GONE);
            activity.menuButton.setImageResource(R.drawable.menu2);
        } else {
            activity.menuLayout.setVisibility(View.VISIBLE);
            activity.menuButton.setImageResource(R.drawable.menu1);
        }
    }
}
