package ir.at.smap;

import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards drawer taps to selectItem, then calls drawerLayout.closeDrawer with the drawer container.
 */
final class DrawerItemClickListener implements AdapterView.OnItemClickListener {
    final MainActivity activity;

    DrawerItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int pos, long id) {
        // Drawer row 0 is menu entry 1, with the same offset the grid uses.
        activity.selectItem(pos + 1);
        activity.drawerLayout.closeDrawer(activity.drawerContainer);
    }
}
