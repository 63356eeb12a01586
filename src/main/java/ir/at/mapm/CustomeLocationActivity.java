/*
 * Lists saved custom locations. onCreate opens CustomLocationDb on this activity, takes the list
 * returned by locationStore.getAll() and shows it in listView through an AddressListAdapter.
 */
package ir.at.mapm;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import ir.at.smap.R;

import java.util.ArrayList;

public class CustomeLocationActivity extends Activity {

	ListView listView;
	

	/**
	 * Two separate CustomLocationDb instances are opened on this activity; only locationStore
	 * supplies the list.
	 */
	CustomLocationDb secondStore;
	CustomLocationDb locationStore;

	ArrayAdapter listAdapter;

	ArrayList locations;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mc_customeaddress_layout);
		listView = (ListView) findViewById(R.id.listView1);
		secondStore = new CustomLocationDb(this);
		locationStore = new CustomLocationDb(this);
		locations = locationStore.getAll();
		listAdapter = new AddressListAdapter(this, locations);
		listView.setAdapter(listAdapter);
	}

}
