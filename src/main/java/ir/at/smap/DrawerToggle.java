package ir.at.smap;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;

/**
 * Drawer toggle that reacts to the drawer's two callbacks by updating the action bar title and
 * selection.
 */
final class DrawerToggle extends android.support.v4.app.a_2 {
    final MainActivity activity;

    DrawerToggle(MainActivity activity, Activity activity1, DrawerLayout drawerlayout) {
        super(activity1, drawerlayout);
        this.activity = activity;
    }

    @Override
    public final void b() {

        // Replaces the title with the menu string.
        activity.f().a("" + activity.getResources().getString(R.string.menu));
        activity.c();
    }

    @Override
    public final void c() {
        // Restores the title and checked row from selectedPosition.
        activity.highlightSelectedItem();
        activity.c();
    }
}
