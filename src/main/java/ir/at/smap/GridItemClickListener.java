/*
 * Sends a tap on grid row n to selectItem(n + 1), through the fragment's activity field as read at
 * tap time.
 */
package ir.at.smap;

import android.view.View;
import android.widget.AdapterView;

final class GridItemClickListener implements AdapterView.OnItemClickListener {
    final GridFragment fragment;

    GridItemClickListener(GridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int pos, long id) {
        fragment.activity.selectItem(pos + 1);
    }
}
