/*
 * Alert button from ConnectAlarmOnClickListener that asks the owning AdvancedSearchFragment to
 * turn on mobile data, passing the fragment's context.
 */
package ir.at.mapm;

import android.content.DialogInterface;

final class MobileDataEnableListener implements DialogInterface.OnClickListener {
	final ConnectAlarmOnClickListener owner;

	MobileDataEnableListener(ConnectAlarmOnClickListener connectAlarmOnClickListener) {
		owner = connectAlarmOnClickListener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.owner.enableMobileData(owner.owner.context);
	}
}
