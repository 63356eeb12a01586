/*
 * Reads every tblmymap row, newest id first, into OwnMapItem objects on the UI thread inside
 * onCreate, then gives them to OwnMapListAdapter for the list view.
 */
package ir.at.mapm;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;

import ir.at.smap.R;

import java.util.ArrayList;

/**
 * Lists the areas the user downloaded himself (table tblmymap); a row's icon opens its map.
 */
public class list_dowloaded_ownmap_acty extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mc_dowloaded_ownmap_layout);

		ArrayList items = new ArrayList();
		// Uses the static LocationDatabase.database directly, so it must have been set up before
		// this screen opens, as the init call in atempa.onCreate does.
		Cursor c = LocationDatabase.database.rawQuery(
				"select mapname, zoomarr, Lat, Longitude from tblmymap order by id desc", null);
		while (c.moveToNext()) {
			items.add(new OwnMapItem(c.getString(0),
					DownloadActivity2.parseIntArray(c.getString(1)), c.getInt(2), c.getInt(3)));
		}
		c.close();
		((ListView) findViewById(R.id.listView1)).setAdapter(new OwnMapListAdapter(this, items));
	}
}
