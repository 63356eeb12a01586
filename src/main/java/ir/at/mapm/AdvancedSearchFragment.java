/*
 * Shows the advanced search form: country, province, city, a location chosen from a spinner, a
 * place name and a spec field. LocationSelectedListener copies each spinner choice into
 * selectedLocation. Tapping the run row sends the fragment to AdvancedSearchButtonListener, which
 * checks the fields and calls showSearchModeDialog. That dialog hands the fragment, the dialog and
 * the SearchParams to ConnectAlarmOnClickListener or NoInternetOnClickListener, one per row.
 * isNetworkAvailable and enableMobileData are connectivity helpers kept here too.
 */
package ir.at.mapm;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import ir.at.smap.MainActivity;
import ir.at.smap.R;

	public final class AdvancedSearchFragment extends Fragment
	{
		/**
		 * Filled from R.array.loc_name in onCreateView; its selection becomes the place-name
		 * prefix.
		 */
		Spinner	        locationSpinner;
		/**
		 * Holds the spinner's current text and stays empty until LocationSelectedListener first
		 * fires.
		 */
		String	        selectedLocation	= "";
		String	        selectedCountry	= "";
		String	        selectedProvince	= "";
		String	        selectedCity	= "";
		/**
		 * Bound in onCreateView and read by AdvancedSearchButtonListener when the run row is
		 * tapped, so they must not be read before the view exists.
		 */
		EditText	    countryField, provinceField, cityField, placeNameField, specField;

		Context	        context;
		MainActivity	        host;
		/**
		 * Only the value 8 sends enableMobileData down the telephony branch; any other value,
		 * including the default 0, uses the ConnectivityManager branch.
		 */
		int	            sdkVersion;
		/**
		 * Supplies context and host up front; onAttach replaces both with the attaching activity.
		 */
		public AdvancedSearchFragment(Context context, MainActivity host)
		{
			super();
			this.context = context;
			this.host = host;

		}

		/**
		 * One that the system restores is made without the context and host, and takes both from
		 * its activity in onAttach.
		 */
		public AdvancedSearchFragment()
		{
			this(null, null);
		}

		@Override
		public void onAttach(Context context)
		{
			super.onAttach(context);
			this.context = context;
			// Throws ClassCastException unless the attaching activity is a MainActivity.
			this.host = (MainActivity) context;
		}

		/**
		 * Returns true when mobile (type 0) is CONNECTED, when Wi-Fi (type 1) is CONNECTING, or
		 * when the Wi-Fi state read below is CONNECTED or CONNECTING. A device without mobile
		 * counts it as disconnected; a null Wi-Fi NetworkInfo or any other exception yields false.
		 */
		public static boolean isNetworkAvailable(Context context)
		{
			try
			{
				ConnectivityManager conMgr   = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				// With no Wi-Fi NetworkInfo this throws NullPointerException, which the catch
				// turns into false.
				NetworkInfo.State   wifi     = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
				NetworkInfo         mobileInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo.State   mobile   = mobileInfo == null ? NetworkInfo.State.DISCONNECTED : mobileInfo.getState();
				boolean             internet = false;
				if ((mobile == NetworkInfo.State.CONNECTED || conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTING) || (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING))
				{
					internet = true;
				}
				else if ((mobile == NetworkInfo.State.DISCONNECTED || conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.DISCONNECTED) || (wifi == NetworkInfo.State.DISCONNECTED))
				{
					// Assigns the value already held, so this branch never changes the result.
					internet = false;
				}
				return internet;
			}
			catch (Exception e)
			{
			}
			// Reached only after an exception, so any failure counts as no network.
			return false;
		}

		@Override
		public final View onCreateView(LayoutInflater calledLayoutInflater, ViewGroup container, Bundle savedInstanceState)
		{
			// Inflated with a null parent; container is not used.
			View fragmentView = calledLayoutInflater.inflate(R.layout.mc_advanced_search, null);
			countryField = (EditText) fragmentView.findViewById(R.id.edit_country);
			provinceField = (EditText) fragmentView.findViewById(R.id.edit_ostan);
			cityField = (EditText) fragmentView.findViewById(R.id.edit_city);
			locationSpinner = (Spinner) fragmentView.findViewById(R.id.spinnerloc);
			placeNameField = (EditText) fragmentView.findViewById(R.id.edit_placename);
			specField = (EditText) fragmentView.findViewById(R.id.edit_spec);
			LinearLayout runLayout = (LinearLayout) fragmentView.findViewById(R.id.linemap);

			host.getResources().getStringArray(R.array.loc_name);
			// onCreateView runs after onAttach, so context is set here even for a fragment the
			// system recreated with the no-argument constructor.
			ArrayAdapter<CharSequence> locAdapter = ArrayAdapter.createFromResource(context, R.array.loc_name, android.R.layout.simple_spinner_item);
			// The open drop-down uses its own row layout, separate from the closed spinner's.
			locAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			locationSpinner.setAdapter(locAdapter);

			locationSpinner.setOnItemSelectedListener(new LocationSelectedListener(this));

			// The listener gets the fragment itself so it can read the fields bound above and call
			// showSearchModeDialog.
			runLayout.setOnClickListener(new AdvancedSearchButtonListener(this));
			return fragmentView;

		}


		/**
		 * Tries to enable mobile data through reflection on non-public platform members. It
		 * returns true only if every reflective step ran without throwing; anything else returns
		 * false. It uses the context passed in, not the field.
		 */
		final boolean enableMobileData(Context context)
		{
			try
			{
				if (sdkVersion == 8)
				{
					TelephonyManager telephonyService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					Method method = Class.forName(telephonyService.getClass().getName()).getDeclaredMethod("getITelephony");
					method.setAccessible(true); // Make it accessible
					// get the telephony service.
					Object telephonyIntefaceServiceObject = method.invoke(telephonyService);

					// Get the internal class.
					Method method1 = Class.forName(telephonyIntefaceServiceObject.getClass().getName()).getDeclaredMethod("enableDataConnectivity");
					method1.setAccessible(true);
					// Invoke Enablement methods
					method1.invoke(telephonyIntefaceServiceObject);
				}
				else
				{
					final ConnectivityManager conman  = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					Class                     con     = Class.forName(conman.getClass().getName());
					// Reaches the manager's private mService object and then looks up
					// setMobileDataEnabled(boolean) on that object's runtime class.
					Field                     iConMgr = con.getDeclaredField("mService");
					iConMgr.setAccessible(true);
					Object      iConMgrInstance    = iConMgr.get(conman);

					Class       iConMgrInstanceCls = Class.forName(iConMgrInstance.getClass().getName());
					Method      setMobileDataEnabledMethod = iConMgrInstanceCls.getDeclaredMethod("setMobileDataEnabled", new Class<?>[]
				                                             { boolean.class });
					setMobileDataEnabledMethod.setAccessible(true);

					// Exceptions thrown inside the invoked method come back wrapped in
					// InvocationTargetException and end in the catch below.
					setMobileDataEnabledMethod.invoke(iConMgrInstance, new Object[]
				                                { true });
				}
				// True means the calls returned, not that a data connection exists.
				return true;
			}
			catch (Exception ex)
			{
				return false;
			}

		}

		/**
		 * Opens an untitled dialog on host with an online row and an offline row. Each row's
		 * listener receives the fragment, this dialog and the same searchParams.
		 */
		static void showSearchModeDialog(AdvancedSearchFragment advancedSearchFragment, SearchParams searchParams)
		{
			// Uses host, which is null for a restored fragment until onAttach has run.
			final Dialog searchDialog = new Dialog(advancedSearchFragment.host);
			// Window.FEATURE_NO_TITLE must be requested before setContentView, or the
			// call throws.
			searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			searchDialog.setContentView(ir.at.smap.R.layout.mc_on_off_dialog);
			LinearLayout onlineLayout = (LinearLayout) searchDialog.findViewById(ir.at.smap.R.id.online);
			onlineLayout.setOnClickListener(new ConnectAlarmOnClickListener(advancedSearchFragment, searchDialog, searchParams));
			LinearLayout offlineLayout = (LinearLayout) searchDialog.findViewById(ir.at.smap.R.id.offline);
			offlineLayout.setOnClickListener(new NoInternetOnClickListener(advancedSearchFragment, searchDialog, searchParams));

			searchDialog.show();

		}
	}
