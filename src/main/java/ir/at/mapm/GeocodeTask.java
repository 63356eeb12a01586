/*
 * Fetches the geocoding JSON in doInBackground and handles it in onPostExecute. It reads the first
 * result's geometry.location and writes it to MapState as integer microdegrees. When
 * MapState.pendingSearch is set, it saves the place, and it then opens the stempa6 activity at
 * zoom 13. It shares the progress dialog, URL and query with its GeocodeRequest, so search must
 * have set them before execute.
 */
package ir.at.mapm;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.map.mylib.stempa6;

import org.json.JSONException;
import org.json.JSONObject;

public final class GeocodeTask extends AsyncTask {
	final GeocodeRequest request;

	public GeocodeTask(GeocodeRequest geocodeRequest) {
		request = geocodeRequest;
	}

	private String requestGeocode() {
		// publishProgress makes onProgressUpdate run on the UI thread, where the dialog is shown
		// again and made not cancelable.
		publishProgress(new String[]{"در حال پیدا کردن موقعیت آدرس و مکان"});
		request.response = JsonFetcher.fetchJson(request.url);
		try {
			request.results = request.response.getJSONArray("results");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return requestGeocode();
	}

	@Override
	protected final void onPostExecute(Object result) {
		request.progressDialog.dismiss();
		try {

			// An absent results key or an empty array throws JSONException here, which is only
			// logged, so no map activity opens.
			request.results = request.response.getJSONArray("results");
			JSONObject location = request.results.getJSONObject(0).getJSONObject("geometry")
					.getJSONObject("location");
			String lat = location.getString("lat");
			String lng = location.getString("lng");

			float latd = Float.parseFloat(lat);
			float lngd = Float.parseFloat(lng);
			// Degrees become microdegrees: 35.6892 gives about 35689200, subject to float
			// rounding.
			MapState.lat = (int) (latd * 1E6F);
			MapState.lng = (int) (lngd * 1E6F);

			int latE6 = (int) (latd * 1E6F);
			int lngE6 = (int) (lngd * 1E6F);
			// A coordinate string must be longer than two characters, so "35.7" passes and "0"
			// does not.
			if (lat.length() > 2 && lng.length() > 2) {
				// With "save" checked, the found place is stored under the searched address.
				if (MapState.pendingSearch) {
					StringBuilder name = new StringBuilder();
					// Empty query parts are dropped from the saved name: "cafe, , Tehran" becomes
					// "cafe, Tehran".
					for (String part : request.query.replace("%20", " ").split(",")) {
						if (part.trim().length() > 0)
							name.append(name.length() > 0 ? ", " : "").append(part.trim());
					}
					new CustomLocationDb(request.context).insert(name.toString(), latE6, lngE6, 13);
				}
				Intent intent = new Intent(request.context, stempa6.class);
				intent.putExtra("lat", latE6);
				intent.putExtra("long", lngE6);
				intent.putExtra("zoommm", 13);
				request.context.startActivity(intent);

			} else {
				Toast toast = Toast.makeText(request.context, "", Toast.LENGTH_LONG);
				toast.show();
			}

		} catch (JSONException e) {
			e.toString();
			e.printStackTrace();
		}
	}

	@Override
	protected final void onProgressUpdate(Object... msg) {
		String[] message = (String[]) msg;
		request.progressDialog.setCancelable(false);
		request.progressDialog
				.setMessage("در حال پیدا کردن موقعیت آدرس و مکان");
		request.progressDialog.show();
		super.onProgressUpdate(message);
	}
}
