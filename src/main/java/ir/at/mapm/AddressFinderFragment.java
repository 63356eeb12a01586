/*
 * Builds the address search form: onCreateView inflates the layout, binds the text fields and two
 * prefix spinners, wires the map row to SearchClickListener and shows a guide dialog the first
 * time only. The spinner listeners write the chosen phase and street into this fragment's fields.
 * Static helpers check connectivity and offer a choice between online and offline search.
 * enableMobileData switches mobile data on through reflection. context and host must be set, by
 * the constructor or by onAttach, before onCreateView runs.
 */
package ir.at.mapm;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import ir.at.smap.MainActivity;
import ir.at.smap.R;

/**
 * Address search form. The context and host come through the constructor, or from the activity
 * in onAttach when the system restores it, and the spinner listeners keep the prefix fields
 * current.
 */
public final class AddressFinderFragment extends Fragment implements
		View.OnClickListener {
	/**
	 * Used for preferences, the guide dialog and StreetSelectedListener's resource lookup; set by
	 * the constructor and replaced in onAttach.
	 */
	Context context;
	EditText countryEdit, cityEdit, areaEdit, streetEdit, phaseEdit,
			alleyEdit;
	EditText provinceEdit;
	Spinner phaseSpinner,streetSpinner;
	LinearLayout mapLayout;
	CheckBox checkBox;
	/**
	 * These start empty, so a spinner the user never touches adds no prefix; PhaseSelectedListener
	 * and StreetSelectedListener overwrite phaseText and streetText.
	 */
	String countryText="", provinceText="", streetText="", phaseText="";
	SharedPreferences prefs;
	/**
	 * Chooses the route in enableMobileData: 8 takes the TelephonyManager path, and any other
	 * value takes the ConnectivityManager path.
	 */
	int apiLevel;
	/**
	 * The owning activity, used as the context for both spinner adapters and for the search-mode
	 * dialog.
	 */
	MainActivity host;

	public AddressFinderFragment(Context context, MainActivity host) {
		this.context = context;
		this.host = host;
	}

	/**
	 * Leaves context and host null until onAttach fills them.
	 */
	public AddressFinderFragment() {
		this(null, null);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
		// The cast throws ClassCastException if the hosting activity is not a MainActivity.
		this.host = (MainActivity) context;
	}

	// Lets the user choose between online and offline search for the given parameters.
	static void showSearchModeDialog(AddressFinderFragment fragment, SearchParams params) {
		// This needs fragment.host to be set. Both option listeners get the same dialog and
		// params.
		Dialog dialog = new Dialog(fragment.host);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.mc_on_off_dialog);
		((LinearLayout) dialog.findViewById(R.id.online)).setOnClickListener(new OnlineConfirmClickListener(fragment, dialog, params));
		((LinearLayout) dialog.findViewById(R.id.offline)).setOnClickListener(new OfflineConfirmClickListener(fragment, dialog, params));
		dialog.show();
	}

	/**
	 * A device without a mobile radio counts its mobile as disconnected. Returns false on any
	 * exception, such as a device without Wi-Fi.
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean status = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo.State wifiInternet = networkInfo.getState();
			NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo.State mobileInternet = mobileInfo == null ? NetworkInfo.State.DISCONNECTED : mobileInfo.getState();

			// Only mobile CONNECTED or Wi-Fi CONNECTED or CONNECTING gives true. For example,
			// Wi-Fi DISCONNECTED with no mobile radio fails this test and the result stays false.
			if (mobileInternet == NetworkInfo.State.CONNECTED  || cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTING || wifiInternet== NetworkInfo.State.CONNECTED || wifiInternet == NetworkInfo.State.CONNECTING) {
				status = true;
			} else if (mobileInternet == NetworkInfo.State.DISCONNECTED  || cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.DISCONNECTED|| wifiInternet == NetworkInfo.State.DISCONNECTED) {
				status = false;
			}

		} catch (Exception ee) {
		}
		return status;
	}
	
    @Override
	 public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// The view is inflated with no parent, so layout params from container are not applied.
		View v = inflater.inflate(R.layout.mc_layout_addressfinder, null);
		prefs = context.getSharedPreferences("test", Context.MODE_PRIVATE);
		countryEdit = (EditText) v.findViewById(R.id.edit_country);
		provinceEdit = (EditText) v.findViewById(R.id.edit_ostan);
		cityEdit = (EditText) v.findViewById(R.id.edit_city);
		areaEdit = (EditText) v.findViewById(R.id.edit_earia);
		streetEdit = (EditText) v.findViewById(R.id.edit_street);
		phaseEdit = (EditText) v.findViewById(R.id.edit_phase);
		alleyEdit = (EditText) v.findViewById(R.id.edit_kooche);
		checkBox = (CheckBox) v.findViewById(R.id.checkBox1);
		phaseSpinner=(Spinner)v.findViewById(R.id.spinner1);
		streetSpinner=(Spinner)v.findViewById(R.id.spinner2);
		mapLayout = (LinearLayout) v.findViewById(R.id.linemap);
		 // host is the adapter context here, so it must be non-null at this point.
		 ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(host, R.array.Phase, android.R.layout.simple_spinner_item);
		 adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			phaseSpinner.setAdapter(adapter);  
			phaseSpinner.setOnItemSelectedListener(new PhaseSelectedListener(this));
			ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(host, R.array.blv, android.R.layout.simple_spinner_item);
			adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		streetSpinner.setAdapter(adapter2); 
		streetSpinner.setOnItemSelectedListener(new StreetSelectedListener(this));
		mapLayout.setOnClickListener(new SearchClickListener(this));
		// A stored 0, or no stored value, means the guide has not been shown. Writing 22
		// afterwards stops it showing on later views.
		int guideShown=prefs.getInt("fff", 0);
		if (guideShown==0){
			final Dialog menu = new Dialog(context);
				menu.requestWindowFeature(Window.FEATURE_NO_TITLE);
				menu.setContentView(R.layout.mc_guide_mapp_layout);
				Button go = (Button) menu.findViewById(R.id.button1);
				go.setOnClickListener(new DismissClickListener(this, menu));
				menu.show();
				// commit writes to storage synchronously before it returns.
				prefs.edit().putInt("fff",22).commit();}
			return v;
	}
	
	/**
	 * Returns true only if every reflective step succeeds. A missing method or field, or a denied
	 * call, lands in the catch and gives false.
	 */
	final boolean enableMobileData(Context contextt) {

		try {

			if (apiLevel == 8) {
				// 2.2
				final TelephonyManager telephonyService = (TelephonyManager) contextt
						.getSystemService(Context.TELEPHONY_SERVICE);
				// Uses the service's runtime class so that getDeclaredMethod can find the hidden
				// getITelephony method.
				final Class telephonyClass = Class.forName(telephonyService
						.getClass().getName());
				final Method getITelephonyMethod = telephonyClass
						.getDeclaredMethod("getITelephony");
				getITelephonyMethod.setAccessible(true);
				final Object iTelephony = getITelephonyMethod
						.invoke(telephonyService);
				final Class iTelephonyClass = Class.forName(iTelephony
						.getClass().getName());
				final Method enableDataConnectivityMethod = iTelephonyClass
						.getDeclaredMethod("enableDataConnectivity");
				enableDataConnectivityMethod.setAccessible(true);
				enableDataConnectivityMethod.invoke(iTelephony);
			} else {
				// Reads the hidden mService field and calls its setMobileDataEnabled(true).
				final ConnectivityManager conman = (ConnectivityManager) contextt
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				final Class conmanClass = Class.forName(conman.getClass()
						.getName());
				final Field iConnectivityManagerField = conmanClass
						.getDeclaredField("mService");
				iConnectivityManagerField.setAccessible(true);
				final Object iConnectivityManager = iConnectivityManagerField
						.get(conman);
				final Class iConnectivityManagerClass = Class
						.forName(iConnectivityManager.getClass().getName());
				final Method setMobileDataEnabledMethod = iConnectivityManagerClass
						.getDeclaredMethod("setMobileDataEnabled",
								Boolean.TYPE);
				setMobileDataEnabledMethod.setAccessible(true);
				setMobileDataEnabledMethod.invoke(iConnectivityManager, true);
			}

		} catch (Exception e) {

			return (false);
		}

		return (true);
	}
	
    /**
     * Does nothing here; the search action goes through SearchClickListener on mapLayout.
     */
    @Override
	public final void onClick(View v) {

	}

}
