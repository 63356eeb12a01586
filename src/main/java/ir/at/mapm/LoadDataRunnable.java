/*
 * Builds the download list from string-array resources: ids, map names, sizes, zoom counts,
 * per-map states kept in preferences, and premium skus. It also reads per-index zoomArr, coordArr
 * and latlong string resources. Index i of nameList becomes one DownloadItem appended to
 * activity.items. An empty message on activity.handler then lets the list be bound. If any step
 * throws, the progress dialog is closed and an error toast is shown through runOnUiThread.
 */
package ir.at.mapm;

import android.widget.Toast;

final class LoadDataRunnable implements Runnable {
	final DownloadActivity2 activity;

	LoadDataRunnable(DownloadActivity2 	downloadActivity2) {
		activity = downloadActivity2;
	}

	@Override
	public final void run() {
		try {

			// All arrays are indexed by position in nameList, so each needs at least as many
			// entries; a shorter one throws and ends in the error branch.
			activity.nameList = activity.getResources().getStringArray(
					ir.at.smap.R.array.array_id_id);
			activity.mapNameList = activity.getResources().getStringArray(
					ir.at.smap.R.array.array_name_2);
			activity.sizeList = activity.getResources().getStringArray(
					ir.at.smap.R.array.array_size);
			activity.zoomList = activity.getResources().getStringArray(
					ir.at.smap.R.array.array_zoom);

			// On first run (state_bool 0), the per-map values from array_state are copied into
			// preferences under each map name, and the flag becomes 11. With 11, the values are
			// read back, defaulting to 2. Any other flag value leaves stateList unchanged.
			if ((activity.prefs.getInt("state_bool", 0) == 0)) {
				activity.stateList = activity.getResources().getStringArray(
						ir.at.smap.R.array.array_state);
				for (int i = 0; i < activity.nameList.length; i++) {
					activity.prefs.edit()
							.putInt(activity.nameList[i],
									Integer.parseInt(activity.stateList[i])).commit();
				}
				// The flag is written after the loop, so if parseInt fails mid-copy it stays 0,
				// the outer catch runs, and the copy is tried again on the next load.
				activity.prefs.edit().putInt("state_bool", 11).commit();
				activity.prefs.edit().putInt("t2", 11).commit();
			} else if ((activity.prefs.getInt("state_bool", 0) == 11)) {
				try {

					activity.stateList = new String[activity.nameList.length];
					for (int i = 0; i < activity.nameList.length; i++) {
						activity.stateList[i] = String.valueOf(activity.prefs.getInt(activity.nameList[i],
								2));


					}
				} catch (Exception e) {
					activity.stateList = new String[activity.nameList.length];
					for (int i = 0; i < activity.nameList.length; i++) {
						activity.stateList[i] = String.valueOf(activity.prefs.getInt(activity.nameList[i],
								2));

					}

				}
			}

			activity.partList = activity.getResources().getStringArray(
					ir.at.smap.R.array.array_sku_PREMIUM);
			// Item i needs string resources named zoomArr<i>, coordArr<i> and latlong<i>, found by
			// name through getStringResourceId; item 3 reads zoomArr3, coordArr3 and latlong3.
			for (int i = 0; i < activity.nameList.length; i++) {
				activity.items.add(new DownloadItem(activity.nameList[i],
						activity.mapNameList[i],
						Float.parseFloat(activity.sizeList[i]),
						Integer.parseInt(activity.zoomList[i]),
						Integer.parseInt(activity.stateList[i]), DownloadActivity2.parseIntArray(
						activity.getResources().getString(
								DownloadActivity2.getStringResourceId(activity.getApplicationContext(),
										"zoomArr" + String.valueOf(i)))),
						DownloadActivity2.parseRange4(activity.getResources().getString(
								DownloadActivity2.getStringResourceId(activity.getApplicationContext(),
										"coordArr" + String.valueOf(i)))), DownloadActivity2.parseRange2(
						activity.getResources().getString(
								DownloadActivity2.getStringResourceId(activity.getApplicationContext(),
										"latlong" + String.valueOf(i)))), activity.partList[i]));
			}
			// Reached only when every item parsed; if an exception came earlier, the items already
			// added stay in the list.
			activity.handler.sendEmptyMessage(0);
		} catch (Exception e) {
			// A toast needs the UI thread; the progress dialog is closed there too.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.progressDialog.dismiss();
					Toast.makeText(activity, "" +
									activity.getResources().getString(ir.at.smap.R.string.error2),
							Toast.LENGTH_LONG).show();
				}
			});

		}
	}
}
