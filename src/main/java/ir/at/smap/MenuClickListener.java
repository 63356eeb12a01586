/*
 * Switches on the clicked view's id; apart from the gated buttons, button5 calls
 * atempa.toggleBearingMode, button11 opens the market details link for this package and button12
 * starts CustomeLocationActivity with no access check, while any other id does nothing. Several
 * targets, such as TrackListActivity, AreaSelectorActivity and DownloadActivity2, are screens
 * MainActivity.selectItem also opens, there without checkAccess.
 */
package ir.at.smap;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.map.hmp.MapKind;
import com.map.hmp.PaymentHelper;
import com.map.mylib.kml.TrackListActivity;
import com.map.mylib.offline.AreaSelectorActivity;
import com.map.mylib.stempa6;
import com.map.mylib.ptempa6;

import ir.at.mapm.AddressFinder_activity;
import ir.at.mapm.AdvancedSearch_activity;
import ir.at.mapm.CustomeLocationActivity;
import ir.at.mapm.DownloadActivity2;
import ir.at.mapm.list_dowloaded_ownmap_acty;
import ir.at.route.thRouteActivity;

/**
 * Button handler for atempa. Most buttons launch their screen only when
 * PaymentHelper.checkAccess returns true for that feature's MapKind; otherwise nothing starts
 * here.
 */
final class MenuClickListener implements View.OnClickListener {
        final atempa activity;

        MenuClickListener(atempa activity) {
            this.activity = activity;
        }

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

				case R.id.button1:
					if (PaymentHelper.checkAccess(MapKind.addressyab,
							activity)) {
						// The application context only names the package for the target; launching
						// through the activity keeps the new screen in the activity's task, so no
						// new-task flag is needed.
						Intent intent = new Intent(activity.getApplicationContext(),
								AddressFinder_activity.class);
						activity.startActivity(intent);
					}
					break;
				case R.id.button2:
					if (PaymentHelper.checkAccess(MapKind.radyab,
							activity)) {
						Intent intent = new Intent(activity.getApplicationContext(),
								TrackListActivity.class);
						activity.startActivity(intent);
					}
					break;
				case R.id.button3:
					if (PaymentHelper.checkAccess(MapKind.makanyab,
							activity)) {
						Intent intent = new Intent(
								activity.getApplicationContext(),
								AdvancedSearch_activity.class);
						activity.startActivity(intent);
					}
					break;
				case R.id.button4:
					if (PaymentHelper.checkAccess(MapKind.masiryab,
							activity)) {
						Intent intent = new Intent(
								activity.getApplicationContext(),
								thRouteActivity.class);
						activity.startActivity(intent);
					}

					break;
				// Case order doesn't follow the id numbers; only the matched id matters, as every
				// case ends in break.
				case R.id.button7:
					if (PaymentHelper.checkAccess(MapKind.naghshshahr,
							activity)) {
						Intent intent = new Intent(
								activity.getApplicationContext(),
								DownloadActivity2.class);
						activity.startActivity(intent);
					}
					break;
				case R.id.button6:
					if (PaymentHelper.checkAccess(MapKind.oflin,
							activity)){
					Intent intent = new Intent(
							activity.getApplicationContext(),
							AreaSelectorActivity.class);
					// Same extras as MainActivity's position 2; the "" + prefix adds nothing to
					// the string.
					intent.putExtra("new", true);
					intent.putExtra("MapName",""+ activity.getResources().getString(R.string.my_map_id_takro));

					intent.putExtra("Latitude", 34634780);
					intent.putExtra("Longitude", 50933496);
					intent.putExtra("ZoomLevel", 5);
					activity.startActivity(intent);
				}
					break;
				case R.id.button9:
					if (PaymentHelper.checkAccess(MapKind.noghtayab,
							activity)){
					Intent intent = new Intent(
							activity.getApplicationContext(),
							ptempa6.class);
					activity.startActivity(intent);
				}
					break;
				case R.id.button8:
					if (PaymentHelper.checkAccess(MapKind.manatghoflin,
							activity)){
					Intent intent = new Intent(
							activity.getApplicationContext(),
							list_dowloaded_ownmap_acty.class);
					activity.startActivity(intent);
				}
					break;

				
				case R.id.button5:
					// The only button acting on the activity itself; it has no access check.
					activity.toggleBearingMode();
					break;
				
				case R.id.button10:
					
					if (PaymentHelper.checkAccess(MapKind.zakhiramakan,
							activity)){
					Intent intent = new Intent(
							activity.getApplicationContext(),
							stempa6.class);
					activity.startActivity(intent);
				}
					break;
				case R.id.button11:
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id=" + ""
										+ "ir.at.smap"));
						activity.startActivity(intent);

					} catch (Exception e) {

					}
					break;
				case R.id.button12:
					// Declared at switch-body scope, unlike the other cases' intents inside if or
					// try blocks; a new variable of this name in a later case would collide.
					Intent intent = new Intent(
							activity.getApplicationContext(),
							CustomeLocationActivity.class);
					activity.startActivity(intent);
					break;
			}

		}
	}
