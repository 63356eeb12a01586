/*
 * Advanced place-search screen. onCreate inflates text fields for country, ostan, city, place name
 * and spec, plus a location spinner filled from R.array.loc_name, a map area and a button. It
 * gives this activity to listener objects so they can read its views and the string fields kept
 * here. A guide dialog shows on the first launch only, tracked by the "ffvvf" int in the
 * "smartmap" preferences. isNetworkAvailable and enableMobileData are connectivity helpers that
 * onCreate does not call.
 */
package ir.at.mapm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import ir.at.smap.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AdvancedSearch_activity extends Activity {

	Context context;

	AdvancedSearch_activity activity;

	EditText countryEdit;
	EditText ostanEdit;
	EditText cityEdit;
	EditText placeNameEdit;
	EditText specEdit;
	Spinner locSpinner;

	/**
	 * These start as empty strings rather than null, so a read before any input yields "".
	 */
	String selectedLocation = "";
	String ostanText = "";
	String cityText = "";
	String placeNameText = "";

	/**
	 * Stays at the int default of 0 unless assigned. Only the value 8 picks the TelephonyManager
	 * branch of enableMobileData.
	 */
	int sdkVersion;

	/**
	 * context must already be set by onCreate, since the Dialog is built from it. Button1 of the
	 * guide layout gets a DismissAdvancedListener holding this activity and the dialog.
	 */
	final void showGuideDialog() {
		final Dialog guideDialog = new Dialog(context);
		guideDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		guideDialog.setContentView(R.layout.mc_guide_mapp_layout);
		final Button button = (Button) guideDialog.findViewById(R.id.button1);
		button.setOnClickListener(new DismissAdvancedListener(this, guideDialog));
		guideDialog.show();
	}

	/**
	 * Returns true when mobile is CONNECTED or Wi-Fi is CONNECTED or CONNECTING. A missing mobile
	 * NetworkInfo counts as DISCONNECTED, and any exception, such as a null Wi-Fi NetworkInfo,
	 * gives false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean blnStat = false;
		try {
			ConnectivityManager localNet = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo.State localTest = localNet.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			// A device without a mobile radio has no mobile NetworkInfo: it counts as disconnected.
			NetworkInfo localMobile = localNet.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo.State mobileState = localMobile == null ? NetworkInfo.State.DISCONNECTED : localMobile.getState();
			// Example: mobile DISCONNECTED with Wi-Fi CONNECTING passes this test and returns
			// true, while mobile CONNECTING with Wi-Fi DISCONNECTED fails it.
			if (mobileState == NetworkInfo.State.CONNECTED
					|| localNet.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTING
					|| (localTest == NetworkInfo.State.CONNECTED)
					|| localTest == NetworkInfo.State.CONNECTING) {
				blnStat = true;
			} else if (mobileState == NetworkInfo.State.DISCONNECTED
					|| localNet.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.DISCONNECTED
					|| (localTest == NetworkInfo.State.DISCONNECTED)) {
				// Whether this returns or the method falls through, the result is false for any
				// state outside the first condition.
				return false;
			}
		} catch (Exception e) {
		}
		return blnStat;
	}

	/**
	 * Returns true only when the reflective call does not throw. An sdkVersion of 8 takes the
	 * TelephonyManager route.
	 */
	final boolean enableMobileData(Context context) {
		boolean blnStat = false;
		try {
			// This route reaches the hidden getITelephony, then enableDataConnectivity on the
			// object it returns, both through getDeclaredMethod and setAccessible.
			if (sdkVersion == 8) {
				TelephonyManager telephonyService = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				Method getITelephonyMethod = Class
						.forName(telephonyService.getClass().getName()).getDeclaredMethod("getITelephony");

				getITelephonyMethod.setAccessible(true);
				Object iTelephony = getITelephonyMethod.invoke(telephonyService);
				Method enableDataConnectivityMethod = Class.forName(iTelephony.getClass().getName())
						.getDeclaredMethod("enableDataConnectivity");

				enableDataConnectivityMethod.setAccessible(true);
				enableDataConnectivityMethod.invoke(iTelephony);
			} else {
				// This route reads the private mService field of ConnectivityManager and invokes
				// its setMobileDataEnabled with true.
				ConnectivityManager dataManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				Field serviceField = Class.forName(dataManager.getClass().getName())
						.getDeclaredField("mService");
				serviceField.setAccessible(true);
				Object service = serviceField.get(dataManager);
				Method dataMtd = Class.forName(service.getClass().getName())
						.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
				dataMtd.setAccessible(true);
				dataMtd.invoke(service, true);
			}
			// Reached only when neither route threw.
			blnStat = true;
		} catch (Exception e) {
		}
		return blnStat;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede the setContentView call that follows.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		activity = this;
		setContentView(R.layout.mc_advanced_search);

		countryEdit = (EditText) findViewById(R.id.edit_country);
		ostanEdit = (EditText) findViewById(R.id.edit_ostan);
		cityEdit = (EditText) findViewById(R.id.edit_city);

		locSpinner = (Spinner) findViewById(R.id.spinnerloc);
		placeNameEdit = (EditText) findViewById(R.id.edit_placename);
		specEdit = (EditText) findViewById(R.id.edit_spec);

		LinearLayout mapLayout = (LinearLayout) findViewById(R.id.linemap);

		activity.getResources().getStringArray(R.array.loc_name);
		// The spinner shows the R.array.loc_name entries. Selections go to an
		// AdvancedLocationSelectedListener holding this activity.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.loc_name,
				android.R.layout.simple_spinner_item);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		locSpinner.setAdapter(adapter);

		locSpinner.setOnItemSelectedListener(new AdvancedLocationSelectedListener(this));

		// Map-area taps and button1 taps are routed to separate listeners, each given this
		// activity.
		mapLayout.setOnClickListener(new AdvancedSearchClickListener(this));

		Button streetFinder = (Button) findViewById(R.id.button1);
		streetFinder.setOnClickListener(new AdvancedGuideClickListener(this));

		SharedPreferences pref = this.getSharedPreferences("smartmap", Context.MODE_PRIVATE);

		// An absent key reads as 0, so the guide appears once. Storing 22 with a synchronous
		// commit stops it on later launches.
		if (pref.getInt("ffvvf", 0) == 0) {
			showGuideDialog();
			pref.edit().putInt("ffvvf", 22).commit();
		}

	}
}
