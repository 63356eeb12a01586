/*
 * Address-search screen. onCreate inflates address text fields, a checkbox, two spinners filled
 * from array resources, a clickable map area and a button. It hands this activity to separate
 * listener objects so they can reach its views and the string fields kept here. A guide dialog
 * appears on the first launch only, tracked by an int in the "smartmap" preferences. The static
 * isNetworkAvailable and the reflective enableMobileData are connectivity helpers that onCreate
 * does not call.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import ir.at.smap.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AddressFinder_activity extends Activity {

	/**
	 * Set to this in onCreate. showGuideDialog builds its Dialog from it, so that method must not
	 * run before onCreate has assigned it.
	 */
	Context context;

	AddressFinder_activity activity;

	EditText countryEdit;
	EditText ostanEdit;
	EditText cityEdit;

	EditText areaEdit;
	EditText streetEdit;
	EditText phaseEdit;
	EditText alleyEdit;
	CheckBox checkBox;
	/**
	 * These start as empty strings rather than null, so reading one before any input yields "".
	 */
	String countryText = "";
	String ostanText = "";
	String streetText = "";
	String phaseText = "";

	Spinner phaseSpinner;
	Spinner blvSpinner;
	LinearLayout mapLayout;

	SharedPreferences prefs;

	/**
	 * Starts at the int default of 0. While it is anything but 8, enableMobileData takes the
	 * ConnectivityManager branch.
	 */
	int sdkVersion;

	/**
	 * Shows a titleless dialog with the guide layout. Its button1 gets a DialogDismissListener
	 * holding both this activity and the dialog, so the listener can close that dialog.
	 */
	final void showGuideDialog() {
		final Dialog guideDialog = new Dialog(context);
		guideDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		guideDialog.setContentView(R.layout.mc_guide_mapp_layout);
		final Button button = (Button) guideDialog.findViewById(R.id.button1);
		button.setOnClickListener(new DialogDismissListener(this, guideDialog));
		guideDialog.show();
	}

	/**
	 * Returns true when mobile or Wi-Fi is connected or connecting. Network
	 * type 0 is TYPE_MOBILE and 1 is TYPE_WIFI. Any exception, such as a null Wi-Fi NetworkInfo
	 * on a device without Wi-Fi, yields false.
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
			// Mobile counts only when CONNECTED, Wi-Fi when CONNECTED or CONNECTING. Example:
			// mobile DISCONNECTED with Wi-Fi CONNECTING returns true here, while mobile CONNECTING
			// with Wi-Fi DISCONNECTED skips this branch.
			if (mobileState == NetworkInfo.State.CONNECTED
					|| localNet.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTING
					|| (localTest == NetworkInfo.State.CONNECTED)
					|| localTest == NetworkInfo.State.CONNECTING) {
				blnStat = true;
			} else if (mobileState == NetworkInfo.State.DISCONNECTED
					|| localNet.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.DISCONNECTED
					|| (localTest == NetworkInfo.State.DISCONNECTED)) {
				// Whether this early return fires or the method falls through, the result is false
				// for every state outside the first condition, such as both links SUSPENDED.
				return false;
			}
		} catch (Exception e) {
		}
		return blnStat;
	}

	/**
	 * Returns true when every reflective lookup and call completes without throwing. The result
	 * says only that the call went through; any exception, such as a missing hidden method, yields
	 * false.
	 */
	final boolean enableMobileData(Context context) {
		boolean blnStat = false;
		try {
			// An sdkVersion of 8 takes the TelephonyManager route; every other value takes the
			// ConnectivityManager route.
			if (sdkVersion == 8) {
				TelephonyManager telephonyService = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				// getITelephony is a non-public method of TelephonyManager's runtime class, so it
				// is found with getDeclaredMethod and made callable with setAccessible before
				// invoke.
				Method getITelephonyMethod = Class
						.forName(telephonyService.getClass().getName()).getDeclaredMethod("getITelephony");

				getITelephonyMethod.setAccessible(true);
				Object iTelephony = getITelephonyMethod.invoke(telephonyService);
				// The object it returns is searched the same way for a no-argument
				// enableDataConnectivity, which is then invoked on it.
				Method enableDataConnectivityMethod = Class.forName(iTelephony.getClass().getName())
						.getDeclaredMethod("enableDataConnectivity");

				enableDataConnectivityMethod.setAccessible(true);
				enableDataConnectivityMethod.invoke(iTelephony);
			} else {
				ConnectivityManager dataManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				// This route reads the private mService field of the ConnectivityManager instance
				// and calls its setMobileDataEnabled(boolean) with true.
				Field serviceField = Class.forName(dataManager.getClass().getName())
						.getDeclaredField("mService");
				serviceField.setAccessible(true);
				Object service = serviceField.get(dataManager);
				Method dataMtd = Class.forName(service.getClass().getName())
						.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
				dataMtd.setAccessible(true);
				dataMtd.invoke(service, true);
			}
			// Reached only when neither branch threw.
			blnStat = true;
		} catch (Exception e) {
		}
		return blnStat;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView; Android rejects it once content
		// is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		activity = this;
		setContentView(R.layout.mc_layout_addressfinder);
		// The same "smartmap" file is opened by the other screens and by NetworkStateReceiver, so
		// keys written here are shared with them.
		prefs = context.getSharedPreferences("smartmap", Context.MODE_PRIVATE);

		countryEdit = (EditText) findViewById(R.id.edit_country);
		ostanEdit = (EditText) findViewById(R.id.edit_ostan);
		cityEdit = (EditText) findViewById(R.id.edit_city);

		areaEdit = (EditText) findViewById(R.id.edit_earia);
		streetEdit = (EditText) findViewById(R.id.edit_street);
		phaseEdit = (EditText) findViewById(R.id.edit_phase);
		alleyEdit = (EditText) findViewById(R.id.edit_kooche);

		checkBox = (CheckBox) findViewById(R.id.checkBox1);

		phaseSpinner = (Spinner) findViewById(R.id.spinner1);
		blvSpinner = (Spinner) findViewById(R.id.spinner2);
		mapLayout = (LinearLayout) findViewById(R.id.linemap);

		// The phase spinner lists the R.array.Phase entries, and its selection listener receives
		// this activity.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity, R.array.Phase,
				android.R.layout.simple_spinner_item);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		phaseSpinner.setAdapter(adapter);

		phaseSpinner.setOnItemSelectedListener(new FinderPhaseSelectedListener(this));

		ArrayAdapter<CharSequence> adapterBlv = ArrayAdapter.createFromResource(activity, R.array.blv,
				android.R.layout.simple_spinner_item);

		adapterBlv.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		blvSpinner.setAdapter(adapterBlv);

		blvSpinner.setOnItemSelectedListener(new FinderStreetSelectedListener(this));

		// Taps on the map area and on button1 go to two different listener objects, each given
		// this activity.
		mapLayout.setOnClickListener(new FinderSearchClickListener(this));

		Button streetFinder = (Button) findViewById(R.id.button1);
		streetFinder.setOnClickListener(new FinderActionListener(this));

		// A missing key reads as 0, so the guide shows only until 22 has been stored. commit
		// writes synchronously, so the flag is saved before onCreate returns.
		if (prefs.getInt("fff", 0) == 0) {
			showGuideDialog();
			prefs.edit().putInt("fff", 22).commit();
		}

	}
}
