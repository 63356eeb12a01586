/*
 * Holds the state of one address lookup. search shows a progress dialog and joins the SearchParams
 * fields, comma-separated, into a query. It appends the query and &sensor=true to the URL string
 * resource and starts a GeocodeTask, which fills response and results and later closes the dialog.
 */
package ir.at.mapm;

import android.app.ProgressDialog;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GeocodeRequest {
	JSONObject response;

	JSONArray results = null;
	Context context;
	String url;

	JsonFetcher jsonFetcher = new JsonFetcher();
	ProgressDialog progressDialog = null;

	String query;

	public GeocodeRequest(Context context) {
		this.context = context;
	}

	public final void search(SearchParams params) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("" + context.getString(ir.at.smap.R.string.mmpata));
		progressDialog.setMessage("" + context.getString(ir.at.smap.R.string.mmpatawww));
		progressDialog.show();
		query = params.speciality + ", " + params.placeName + ", " + params.street + ", " + params.boulevard +
				", " + params.alley + ", " + params.area + ", " + params.city + ", " + params.province + ", " + params.country;
		// Only spaces are escaped: "Azadi St" becomes "Azadi%20St", while commas stay as they are.
		query = query.replaceAll(" ", "%20");
		url = context.getResources().getString(ir.at.smap.R.string.URL) + query + "&sensor=true";
		new GeocodeTask(this).execute();

	}
}
