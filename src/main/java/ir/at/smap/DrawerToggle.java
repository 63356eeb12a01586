/*
 * Keeps MainActivity's action bar in step with the drawer: opening shows the menu title, closing
 * lets highlightSelectedItem restore the chosen entry's title and checked row, and both rebuild
 * the options menu.
 */
package ir.at.smap;

import android.app.Activity;
import android.view.View;
import android.support.v4.widget.DrawerLayout;

final class DrawerToggle extends android.support.v4.app.ActionBarDrawerToggle {
    final MainActivity activity;

    DrawerToggle(MainActivity activity, Activity host, DrawerLayout drawerlayout) {
        // The two strings are the descriptions the toggle gives for the drawer's open and closed
        // states.
        super(host, drawerlayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close);
        this.activity = activity;
    }

    @Override
    public final void onDrawerOpened(View drawerView) {

        activity.getSupportActionBar().setTitle("" + activity.getResources().getString(R.string.menu));
        activity.supportInvalidateOptionsMenu();
    }

    @Override
    public final void onDrawerClosed(View drawerView) {
        activity.highlightSelectedItem();
        activity.supportInvalidateOptionsMenu();
    }
}
