/*
 * Button of the finder's no-network dialog that asks the finder activity to switch mobile data on,
 * reaching it through the search-click listener that built the dialog.
 */
package ir.at.mapm;

import android.content.DialogInterface;

final class EnableMobileDataFinderListener implements DialogInterface.OnClickListener {
    final FinderSearchClickListener owner;

    EnableMobileDataFinderListener(FinderSearchClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Delegates to the finder activity, passing that activity's own context.
        owner.finder.enableMobileData(owner.finder.context);
    }
}
