/*
 * Shows an address form for a location abroad and, when the map row is tapped, passes the fragment
 * itself to AbroadSearchClickListener. showSearchModeDialog then offers an online and an offline
 * choice; each choice goes to its own listener together with the fragment, the dialog and the
 * SearchParams. isNetworkAvailable and enableMobileData check connectivity and try to turn on
 * mobile data. context and host must be set before the dialog or onCreateView runs, either by the
 * two-argument constructor or by onAttach.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import ir.at.smap.MainActivity;
import ir.at.smap.R;

	public final class AbroadAddressFragment extends Fragment
	{
		/**
		 * The tappable row that starts the search. It is set only in onCreateView, so it is null
		 * until the view exists.
		 */
		LinearLayout                    mapLayout;
		String                          selectedLocation      = "";
		String                          selectedProvince      = "";
		/**
		 * Bound in onCreateView to the layout's edit fields. They stay null before then, so
		 * nothing may read them earlier.
		 */
		EditText                        countryField, provinceField, cityField, areaField, streetField, phaseField, alleyField;
		CheckBox                        saveCheckBox;
		String                          streetLabel           = "street";
		String                          boulevardLabel        = "blv";
		Context                         context;
		/**
		 * Picks the reflection path in enableMobileData. Only the value 8 takes the telephony
		 * branch; any other value, including the int default 0, takes the ConnectivityManager
		 * branch.
		 */
		int                             sdkVersion;
		/**
		 * The activity the search dialog is built on. After the no-argument constructor it is null
		 * until onAttach sets it.
		 */
		MainActivity                    host;

		/**
		 * Lets the caller supply context and host up front; onAttach overwrites both with the
		 * attaching activity.
		 */
		public AbroadAddressFragment(Context context, MainActivity host)
		{
			super();
			this.context = context;
			this.host = host;

		}

		/**
		 * One that the system restores is made without the context and host, and takes both from
		 * its activity in onAttach.
		 */
		public AbroadAddressFragment()
		{
			this(null, null);
		}

		@Override
		public void onAttach(Context context)
		{
			super.onAttach(context);
			this.context = context;
			// The cast throws ClassCastException if the fragment is attached to an activity that
			// is not a MainActivity.
			this.host = (MainActivity) context;
		}

		// Asks whether the search should run online or offline
		static void showSearchModeDialog(AbroadAddressFragment fragment, SearchParams searchParams)
		{
			// Built on host rather than on context, so host must already be set. With the
			// no-argument constructor that means after onAttach.
			Dialog searchDialog = new Dialog(fragment.host);
			// Window.FEATURE_NO_TITLE must be requested before setContentView, or the
			// call throws.
			searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			searchDialog.setContentView(R.layout.mc_on_off_dialog);
			((LinearLayout) searchDialog.findViewById(R.id.online)).setOnClickListener(new InternetOnDialogListener(fragment, searchDialog, searchParams));
			((LinearLayout) searchDialog.findViewById(R.id.offline)).setOnClickListener(new InternetOffDialogListener(fragment, searchDialog, searchParams));
			searchDialog.show();
		}

		/**
		 * Gives true when mobile is CONNECTED or Wi-Fi is CONNECTED or CONNECTING. For example,
		 * mobile DISCONNECTED with Wi-Fi CONNECTING gives true, and mobile CONNECTING with Wi-Fi
		 * DISCONNECTED gives false.
		 */
		public static boolean isNetworkAvailable(Context context)
		{
			try
			{
				ConnectivityManager conMgr   = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				// If the device has no Wi-Fi NetworkInfo, getState throws NullPointerException,
				// and the catch below turns that into false.
				NetworkInfo.State   wifi     = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
				// A device without a mobile radio has no mobile NetworkInfo: it counts as disconnected.
				NetworkInfo         mobileInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo.State   mobile   = mobileInfo == null ? NetworkInfo.State.DISCONNECTED : mobileInfo.getState();
				boolean             internet = false;
				if ((mobile == NetworkInfo.State.CONNECTED || conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTING) || (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING))
				{
					internet = true;
				}
				else if ((mobile == NetworkInfo.State.DISCONNECTED || conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.DISCONNECTED) || (wifi == NetworkInfo.State.DISCONNECTED))
				{
					// This assigns the value internet already holds, so only the first condition
					// decides the result.
					internet = false;
				}
				return internet;
			}
			catch (Exception e)
			{
			}
			// Reached only after an exception, so any failure reads as no network.
			return false;
		}

		@Override
		public final View onCreateView(LayoutInflater calledLayoutInflater, ViewGroup container, Bundle savedInstanceState)
		{
			// Inflated with a null parent; the container argument is not used.
			View fragmentView = calledLayoutInflater.inflate(R.layout.mc_layout_abroadeaddressfinder, null);
			this.countryField = (EditText) fragmentView.findViewById(R.id.edit_country);
			this.provinceField = (EditText) fragmentView.findViewById(R.id.edit_ostan);
			this.cityField = (EditText) fragmentView.findViewById(R.id.edit_city);
			this.areaField = (EditText) fragmentView.findViewById(R.id.edit_earia);
			this.streetField = (EditText) fragmentView.findViewById(R.id.edit_street);
			this.phaseField = (EditText) fragmentView.findViewById(R.id.edit_phase);
			this.alleyField = (EditText) fragmentView.findViewById(R.id.edit_kooche);
			this.saveCheckBox = (CheckBox) fragmentView.findViewById(R.id.checkBox1);
			this.mapLayout = (LinearLayout) fragmentView.findViewById(R.id.linemap);
			// Passing this fragment gives the click listener the package-private fields bound
			// above.
			this.mapLayout.setOnClickListener(new AbroadSearchClickListener(this));
			return fragmentView;

		}

		/**
		 * Tries to turn on mobile data through non-public platform members reached by reflection.
		 * It returns false if any step throws: a missing method or field, denied access, or a
		 * failure inside the invoked method. It uses its context argument, not the field.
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
					// Reads the manager's private mService field to get the service object.
					// setMobileDataEnabled(boolean) is then looked up on that object's runtime
					// class.
					Field                     iConMgr = con.getDeclaredField("mService");
					iConMgr.setAccessible(true);
					Object      iConMgrInstance    = iConMgr.get(conman);

					Class       iConMgrInstanceCls = Class.forName(iConMgrInstance.getClass().getName());
					Method      setMobileDataEnabledMethod = iConMgrInstanceCls.getDeclaredMethod("setMobileDataEnabled", new Class<?>[]
				                                             { boolean.class });
					setMobileDataEnabledMethod.setAccessible(true);

					// Called with true. A failure inside the call arrives wrapped in
					// InvocationTargetException and is caught below.
					setMobileDataEnabledMethod.invoke(iConMgrInstance, new Object[]
				                                { true });
				}
				// True only means every reflective call returned; it does not show that data is
				// connected.
				return true;
			}
			catch (Exception ex)
			{
				return false;
			}

		}

	}
