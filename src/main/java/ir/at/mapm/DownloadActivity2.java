/*
 * Map-download screen. onCreate styles the views with AppFonts, hides the progress views, shows a
 * non-cancelable ProgressDialog and loads the list on a worker thread through LoadDataRunnable.
 * The service connection is bound in onResume and released in onPause. An intent extra
 * "state_download_activity" of 33 marks a download as started, clears the static canNavigate and
 * starts a TimeoutTimer. Helper objects built here receive this activity, and the public methods
 * update the progress views, the list and the "smartmap" preferences. Pausing and both error paths
 * stop the download service named by the drdrdr string and set canNavigate back to true.
 */
package ir.at.mapm;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fonts.AppFonts;
import com.map.hmp.PaymentLauncher;
import com.map.mylib.mcs.IDownloaderCallback;
import com.map.mylib.mcs.IRemoteService;

import ir.at.smap.R;

import java.util.ArrayList;

public class DownloadActivity2 extends Activity implements View.OnClickListener {

	public static String downloadKey;

	public static int selectedPosition;

	boolean finished;

	int tileCount;

	ArrayList items;

	ProgressDialog progressDialog;

	String[] nameList;
	String[] mapNameList;
	String[] sizeList;
	String[] zoomList;
	String[] stateList;
	String[] partList;

	long startTime;

	Handler handler;

	Button pauseButton;

	/**
	 * Static, so every instance and other classes see one value. The static block sets it true,
	 * and onCreate clears it only for the 33 extra. Pausing, errors, completion, purchase and
	 * setProgressVisible(false) set it true again.
	 */
	public static boolean canNavigate;

	IRemoteService remoteService;
	String currentName;

	boolean started;

	IDownloaderCallback downloaderCallback;

	public com.github.johnpersano.supertoasts.SuperToast toast;

	ListView listView;

	TextView percentText;

	/**
	 * Read and written by checkStall; both start at 0 in the constructor.
	 */
	int stallCount;
	int lastProgress;

	ProgressBar progressBar;

	final Handler uiHandler;

	public boolean paused;

	SharedPreferences prefs;

	AppFonts fonts;

	TextView titleText;

	DownloadListAdapter itemAdapter;

	CountDownTimer timer;

	private ServiceConnection serviceConnection;

	/**
	 * Passed to PaymentLauncher.start by startPurchase.
	 */
	public static String fontTag = "t";

	/**
	 * getIdentifier resolves a string resource by name in this app's package and returns 0 when no
	 * such resource exists.
	 */
	public static int getStringResourceId(Context context, String name) {
		return context.getResources().getIdentifier(name, "string",
				context.getPackageName());
	}

	static {
		DownloadActivity2.canNavigate = true;
	}

	/**
	 * The handlers and the downloader callback are created with this instance in the constructor,
	 * so they exist before onCreate runs.
	 */
	public DownloadActivity2() {
		started = false;
		remoteService = null;
		items = null;
		progressDialog = null;
		toast = null;
		paused = false;
		nameList = null;
		mapNameList = null;
		sizeList = null;
		zoomList = null;
		stateList = null;
		partList = null;

		handler = new AdapterUpdateHandler(this);
		downloaderCallback = new DownloaderCallback(this);
		uiHandler = new DownloadMessageHandler(this);

		stallCount = 0;
		lastProgress = 0;
	}

	/**
	 * Hands the tapped map's SKU (fontTag) to the purchase path; once it has answered, the rows
	 * work again.
	 */
	public void startPurchase() {
		PaymentLauncher.start(this, fontTag);
		canNavigate = true;
	}

	/**
	 * Returns true when connected or connecting. A device without mobile counts it as
	 * disconnected; any exception, such as a null Wi-Fi NetworkInfo, yields false.
	 */
	public static boolean isNetworkAvailable(final Context context) {
		try {
		final ConnectivityManager localNet = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo.State localTest = localNet.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		final NetworkInfo localMobile = localNet.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Example: no mobile NetworkInfo with Wi-Fi CONNECTING gives true, while mobile CONNECTING
		// with Wi-Fi DISCONNECTED gives false, since mobile counts only when CONNECTED.
		return (localMobile != null && localMobile.getState() == NetworkInfo.State.CONNECTED)
				|| (localNet.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTING)
				|| (localTest == NetworkInfo.State.CONNECTED)
				|| (localTest == NetworkInfo.State.CONNECTING);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Fills only the first two slots of a four-slot array, so "3,7" gives {3, 7, 0, 0}. Extra
	 * parts are ignored. Fewer than two parts throws ArrayIndexOutOfBoundsException, and a
	 * non-number throws NumberFormatException.
	 */
	public static int[] parseRange2(final String item) {
		final int[] range = new int[4];
		final String[] parts = item.split(",");
		range[0] = Integer.parseInt(parts[0]);
		range[1] = Integer.parseInt(parts[1]);
		return range;
	}

	/**
	 * "1,2,3,4" gives {1, 2, 3, 4}. Parts beyond the fourth are ignored, and fewer than four throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int[] parseRange4(final String paramString) {
		final int[] arrayOfInt = new int[4];
		final String[] arrayOfString = paramString.split(",");
		arrayOfInt[0] = Integer.parseInt(arrayOfString[0]);
		arrayOfInt[1] = Integer.parseInt(arrayOfString[1]);
		arrayOfInt[2] = Integer.parseInt(arrayOfString[2]);
		arrayOfInt[3] = Integer.parseInt(arrayOfString[3]);
		return arrayOfInt;
	}

	/**
	 * Produces one int per comma-separated part, so "5,6,7" gives {5, 6, 7}. An empty string
	 * splits into one empty part, which makes parseInt throw NumberFormatException.
	 */
	public static int[] parseIntArray(final String paramString) {
		final String[] arrayOfString = paramString.split(",");
		final int[] arrayOfInt = new int[arrayOfString.length];
		int i = 0;
		while (true) {
			if (i >= arrayOfInt.length) {
				return arrayOfInt;
			}
			arrayOfInt[i] = Integer.parseInt(arrayOfString[i]);
			++i;
		}
	}

	/**
	 * Unlike setProgressVisible(false), this keeps scrollLayout visible and leaves canNavigate
	 * alone; only the pause button and progress bar are hidden.
	 */
	private void hideProgressViews() {
		scrollLayout.setVisibility(View.VISIBLE);
		pauseButton.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);

	}

	/**
	 * true shows all three views and resets the percent text to "0 %" in black, replacing any red
	 * error text left by the error methods. false hides them and frees navigation.
	 */
	public final void setProgressVisible(final boolean blnStat) {
		if (blnStat) {
			scrollLayout.setVisibility(View.VISIBLE);
			pauseButton.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.persent)).setText("0 %");
			((TextView) findViewById(R.id.persent))
					.setTextColor(Color.parseColor("#FF000000"));
		} else {

			scrollLayout.setVisibility(View.GONE);
			pauseButton.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			canNavigate = true;

		}
	}

	/**
	 * Counts consecutive rises in the downloaded value. A rise increments stallCount, a repeated
	 * value resets it to 0, and 0 or a drop changes nothing. Starting from 0, readings 1 through
	 * 10 return true on the tenth, and every later rise keeps returning true until a repeat resets
	 * the count.
	 */
	public final boolean checkStall(final int downloaded) {
		boolean blnStat = false;
		if (downloaded != 0) {
			if (lastProgress == downloaded) {
				lastProgress = downloaded;
				stallCount = 0;
			} else if (lastProgress < downloaded) {
				++stallCount;
				lastProgress = downloaded;
				if (stallCount > 9) {
					lastProgress = downloaded;
					blnStat = true;
				}
			}
		}
		return blnStat;
	}

	public final void showErrorMessage() {
		// Stores 22 under "error_bool_", the same marker the pause button writes.
		prefs.edit().putInt("error_bool_", 22).commit();
		canNavigate = true;
		try {
			// The service is addressed by the action held in R.string.drdrdr, limited to this
			// package. Any failure to stop it is ignored so the error text still shows.
			stopService(new Intent("" + getResources().getString(R.string.drdrdr)).setPackage(getPackageName()));
		} catch (Exception e) {

		}
		hideProgressViews();
		canNavigate = true;
		((TextView) findViewById(R.id.persent))
				.setText("" + getResources().getString(R.string.eroor_timmer_message1));
		((TextView) findViewById(R.id.persent))
				.setTextColor(Color.parseColor("#FFff0000"));
	}

	/**
	 * Does nothing while paused is true. Otherwise it marks the map as state 3 both in
	 * preferences, keyed by nameList[index], and in the list item, then refreshes the adapter.
	 * index must be valid for both nameList and items.
	 */
	public final void showDownloadComplete(final int index) {
		if (!paused) {

			prefs.edit().putInt(nameList[index], 3).commit();

			((DownloadItem) items.get(index)).state = 3;
			itemAdapter.notifyDataSetChanged();
			canNavigate = true;

			final DownloadItem item = (DownloadItem) items.get(index);
			toast = new com.github.johnpersano.supertoasts.SuperToast(this);
			toast.setAnimations(com.github.johnpersano.supertoasts.SuperToast.Animations.FLYIN);
			toast.setDuration(3000);

			toast.setBackground(com.github.johnpersano.supertoasts.SuperToast.Background.GREEN);
			toast.setTextSize(20);
			// Zoom levels are shown one-based, so zoomLevels {4, ..., 9} prints "5-10". An empty
			// zoomLevels array throws at index -1.
			toast.setText(this.getString(R.string.download)
					+ " "
					+ this.getResources().getString(R.string.naghshe)
					+ " "
					+ item.name
					+ "\n"
					+ this.getResources().getString(R.string.ba_bozorgnamay)
					+ ": "
					+ (item.zoomLevels[0] + 1)
					+ "-"
					+ (item.zoomLevels[item.zoomLevels.length - 1] + 1)
					+ " "
					+ this.getString(R.string.mowafagh)

			);

			toast.show();

		}

	}

	/**
	 * Same steps as showErrorMessage with a different message string.
	 */
	public final void showErrorTenMessage() {
		prefs.edit().putInt("error_bool_", 22).commit();
		canNavigate = true;
		try {
			stopService(new Intent("" + getResources().getString(R.string.drdrdr)).setPackage(getPackageName()));
		} catch (Exception e) {

		}
		hideProgressViews();
		canNavigate = true;
		((TextView) findViewById(R.id.persent))
				.setText("" + getResources().getString(R.string.eroor_Erorr_ten_message1));
		((TextView) findViewById(R.id.persent))
				.setTextColor(Color.parseColor("#FFff0000"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		// Only the pause button is handled; any other view id falls to default and is ignored.
		switch (view.getId()) {
		default:
			break;
		case R.id.pause:
			// While paused stays true, showDownloadComplete does nothing.
			paused = true;
			prefs.edit().putInt("error_bool_", 22)
					.commit();
			setProgressVisible(false);
			canNavigate = true;
			try {
				this.stopService(new Intent("" + getResources().getString(R.string.drdrdr)).setPackage(getPackageName()));
			} catch (Exception e) {
			}
			break;
		}

	}

	LinearLayout scrollLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mc_download_activity_layout);

		fonts = new AppFonts(this);

		DownloadActivity2.canNavigate = true;

		prefs = getSharedPreferences("smartmap", Context.MODE_PRIVATE);

		scrollLayout = (LinearLayout) this.findViewById(R.id.showscroll_download);

		pauseButton = (Button) this.findViewById(R.id.pause);
		pauseButton.setTypeface(fonts.typeface);
		progressBar = (ProgressBar) this.findViewById(R.id.progress);
		percentText = (TextView) this.findViewById(R.id.persent);
		percentText.setTypeface(fonts.typeface);
		titleText = (TextView) this.findViewById(R.id.textView1);

		titleText.setTypeface(fonts.typeface);
		// Runs before the intent extra is read, so canNavigate is first set true; a 33 extra then
		// clears it.
		this.setProgressVisible(false);

		// An intent without extras makes getExtras return null, and the resulting exception is
		// swallowed, leaving canNavigate true. A missing key reads as 0.
		try {
			Bundle extra = getIntent().getExtras();
			int type = extra.getInt("state_download_activity");

			if (type == 33) {

				// "start_downloaded" = 22 is the flag NetworkStateReceiver checks before warning
				// about lost connectivity.
				prefs.edit().putInt("start_downloaded", 22)
						.commit();

				DownloadActivity2.canNavigate = false;
			}
		} catch (Exception e) {
		}

		this.serviceConnection = new RemoteServiceConnection(this);
		timer = new TimeoutTimer(this);
		// a started download that the service never answers ends in the error message
		if (!canNavigate)
			timer.start();


		this.listView = (ListView) this.findViewById(R.id.listView1);
		// Starts empty. LoadDataRunnable runs off the UI thread while the non-cancelable dialog
		// blocks input.
		this.items = new ArrayList();
		this.progressDialog = new ProgressDialog(this);
		this.progressDialog.setCancelable(false);
		this.progressDialog.setTitle(getResources()
				.getString(R.string.dialoogtitle));
		this.progressDialog.setMessage(getResources()
				.getString(R.string.dialoogmessage));
		this.progressDialog.show();
		new Thread(new LoadDataRunnable(this)).start();
		this.pauseButton.setOnClickListener(this);

		// First-visit notice, shown while "downllfff" reads 0. The exit button is hidden and the
		// send button is wired to SendClickListener. Storing 22 stops the notice on later visits.
		if (prefs.getInt("downllfff", 0) == 0) {

			final Dialog exitDialog = new Dialog(this);
			exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			exitDialog.setContentView(R.layout.mc_exit_dialog2);
			exitDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

			final TextView msg = (TextView) exitDialog.findViewById(R.id.txt1);
			final Button btnexit = (Button) exitDialog.findViewById(R.id.btnexit);
			final Button btnsend = (Button) exitDialog.findViewById(R.id.btnsend);

			msg.setTypeface(fonts.typeface);
			msg.setTextSize(16);

			btnexit.setTypeface(fonts.typeface);
			btnexit.setTextSize(16);

			btnsend.setTypeface(fonts.typeface);
			btnsend.setTextSize(16);

			btnsend.setOnClickListener(new SendClickListener(this));
			btnexit.setVisibility(View.GONE);
			btnexit.setOnClickListener(new CloseDialogListener(this,
					exitDialog));

			exitDialog.show();

			getSharedPreferences("smartmap", Context.MODE_PRIVATE).edit().putInt("downllfff", 22)
					.commit();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Pairs with the bind in onResume, so the connection is held only while the screen is in
		// the foreground.
		this.unbindService(this.serviceConnection);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Flags 0 omit BIND_AUTO_CREATE, so binding does not start the service; it connects only
		// while the service is running.
		this.bindService(
				new Intent(IRemoteService.class.getName()).setPackage(getPackageName()),
				this.serviceConnection, 0);
		super.onResume();
	}
}
