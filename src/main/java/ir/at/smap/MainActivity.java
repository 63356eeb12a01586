/*
 * Hosts the main menu: a GridFragment and, on API 14 and above, a navigation drawer built from the
 * same title array, both routing a choice into selectItem, which swaps in a fragment or starts
 * another screen. selectedPosition and contentMode carry state between calls: the drawer's close
 * callback uses the first to restore the title and checked row, and the back key uses the second
 * to pick between the exit dialog and a return to the grid. The "emtiaz" preference links
 * RateAppListener, onResume, showExitDialog and position 6, moving from absent to 44 to 33.
 */
package ir.at.smap;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.map.mylib.kml.TrackListActivity;
import com.map.mylib.offline.AreaSelectorActivity;
import com.map.mylib.stempa6;
import com.map.mylib.ptempa6;
import com.map.mylib.ut.AppUtils;
import com.map.mylib.ut.DatabaseOpener;
import com.map.mylib.ut.MapErrorException;

import ir.at.mapm.AbroadAddressFragment;
import ir.at.mapm.AddressFinderFragment;
import ir.at.mapm.AdvancedSearchFragment;
import ir.at.mapm.CustomeLocationActivity;
import ir.at.mapm.DownloadActivity2;
import ir.at.mapm.LocationDatabase;
import ir.at.mapm.list_dowloaded_ownmap_acty;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends android.support.v7.app.AppCompatActivity {
    /**
     * Panel that DrawerItemClickListener closes after a tap; like the other drawer fields it stays
     * null below API 14.
     */
    LinearLayout drawerContainer;
    DrawerLayout drawerLayout;
    private ListView drawerList;
    String[] menuTitles;
    /**
     * Created only on API 14 and above; onPostCreate and onOptionsItemSelected repeat that version
     * check before using it.
     */
    private android.support.v4.app.ActionBarDrawerToggle drawerToggle;
    /**
     * menuTitles index of the entry on show, or -1 for the grid; selectItem sets it and rolls it
     * back when it refuses a choice.
     */
    int selectedPosition = -1;
    SharedPreferences prefs;
    /**
     * Mirror of the "counter" preference, loaded in onCreate and raised and saved each time
     * showExitDialog or the position-15 notice is built.
     */
    int launchCount = 0;
    /**
     * Every selectItem branch sets it; only the fragment screens at positions 4, 5 and 12 choose
     * 3.
     */
    int contentMode = 1; // 1: back shows the exit dialog, 3: back returns to the grid
    com.fonts.AppFonts fonts;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mc_layout_0);
        // Mode 0 is MODE_PRIVATE; DismissDialogListener and RateAppListener write through this
        // same field.
        prefs = getSharedPreferences("smartmap", 0);
        launchCount = prefs.getInt("counter", 0);

        fonts = new com.fonts.AppFonts(this);
        LocationDatabase.init(getApplicationContext());
        // A "ddd" of 0 means the database file named from the cache folder and the my_map_id_takro
        // and app_fol_namesql strings has not opened yet; 22 is stored only after open returns, so
        // a failed attempt, whose exception is swallowed, runs again next launch.
        if (prefs.getInt("ddd", 0) == 0) {
            DatabaseOpener opener = new DatabaseOpener();
            File cacheFolder = AppUtils.getFolder(this, ""
                    + getApplicationContext().getResources().getString(
                    R.string.my_map_cash));
            try {
                opener.open(cacheFolder.getAbsolutePath() + "/"
                        + getApplicationContext().getResources().getString(
                        R.string.my_map_id_takro)
                        + getApplicationContext().getResources().getString(
                        R.string.app_fol_namesql));
                prefs.edit().putInt("ddd", 22).commit();

            } catch (SQLiteException | Resources.NotFoundException | MapErrorException e) {

            }
        }

        // Same array GridFragment lists, so drawer row i and grid row i name one entry and both
        // call selectItem(i + 1).
        menuTitles = getResources().getStringArray(R.array.grid_item);
        // Everything needing the drawer is skipped on older versions, leaving drawerList,
        // drawerLayout and drawerToggle null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            drawerList = (ListView) findViewById(R.id.drawer_list);
            drawerContainer = (LinearLayout) findViewById(R.id.drawer);
            drawerItems = new ArrayList();
            for (int i = 0; i < menuTitles.length; i++) {
                HashMap m = new HashMap();
                m.put("country", menuTitles[i]);
                // Stores the image resource id as text; SimpleAdapter treats a numeric string
                // bound to an ImageView as an image resource. Indexing gridImages by title
                // position means the title array may hold at most its 15 entries.
                m.put("flag", Integer.toString(GridFragment.gridImages[i]));
                drawerItems.add(m);
            }

            // from and to pair by position: "flag" fills R.id.flag and "country" fills
            // R.id.country in each drawer_layout row.
            String[] from = {"flag", "country"};
            // ids of views in drawer_layout rows
            int[] to = {R.id.flag, R.id.country};

            // instantiating our adapter
            drawerAdapter = new SimpleAdapter(this, drawerItems,
                    R.layout.drawer_layout, from, to);

            // defining navigation drawer
            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

            // linking the drawer with ActionBar (the slider image)
            drawerToggle = new DrawerToggle(MainActivity.this, this, drawerLayout);
            // Registering the toggle here is what makes DrawerToggle's open and close callbacks
            // run.
            drawerLayout.setDrawerListener(drawerToggle);

            // setting our item click listener
            drawerList.setOnItemClickListener(new DrawerItemClickListener(this));
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            drawerList.setAdapter(drawerAdapter);
        }

        // Shows the grid first; position 0 sets contentMode to 1 and selectedPosition to -1.
        selectItem(0);
    }

    /**
     * Returns true when mobile is connected or Wi-Fi is connecting or connected. Any exception
     * gives false.
     */
    private static boolean isNetworkAvailable(Context context) {
        // Starts false, so any state mix the first test rejects, such as both networks SUSPENDED,
        // returns false.
        boolean isConnected = false;
        try {

            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo wifiInfo = connMgr
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // A null Wi-Fi NetworkInfo throws here and ends in the catch, giving false.
            NetworkInfo.State wifiState = wifiInfo.getState();
            // A device without a mobile radio has no mobile NetworkInfo: it counts as disconnected.
            NetworkInfo mobileInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo.State mobileState = mobileInfo == null ? NetworkInfo.State.DISCONNECTED : mobileInfo.getState();

            // Any one test is enough: mobile DISCONNECTED with Wi-Fi CONNECTING still returns
            // true.
            if (mobileState == NetworkInfo.State.CONNECTED
                    || connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                    .getState() == NetworkInfo.State.CONNECTING
                    || wifiState == NetworkInfo.State.CONNECTED
                    || wifiState == NetworkInfo.State.CONNECTING) {
                isConnected = true;
            } else if (mobileState == NetworkInfo.State.DISCONNECTED
                    || connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                    .getState() == NetworkInfo.State.DISCONNECTED
                    || wifiState == NetworkInfo.State.DISCONNECTED) {
                isConnected = false;
            }
        } catch (Exception e) {
        }
        return isConnected;
    }

    /**
     * Builds the rating dialog from mc_exit_dialog with only the send button left to show, and
     * moves "emtiaz" from 44 to 33 once a send tap has stored 44. Called from onResume when
     * "emtiaz" is 44 and from selectItem(6) when it isn't 33.
     */
    private void showExitDialog() {
        final Dialog dialog = new Dialog(this);
        // Each build adds one to "counter", shared with the position-15 notice.
        launchCount += 1;
        prefs.edit().putInt("counter", launchCount).commit();

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.mc_exit_dialog);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        TextView message = (TextView) dialog.findViewById(R.id.txt1);

        Button exitButton = (Button) dialog.findViewById(R.id.btnexit);
        Button sendButton = (Button) dialog.findViewById(R.id.btnsend);

        Button otherAppsButton = (Button) dialog.findViewById(R.id.btnother);
        // Other and exit are hidden, so send is the only button this dialog wires up.
        otherAppsButton.setVisibility(View.GONE);
        exitButton.setVisibility(View.GONE);
        // An absent "emtiaz" reads as 11 and skips this block, leaving send visible. A 44, stored
        // by RateAppListener after a send tap, becomes 33 here along with "id_9" = 4, and both 44
        // and 33 hide send.
        if (!(prefs.getInt("emtiaz", 11) == 11)) {

            if (prefs.getInt("emtiaz", 0) == 44) {
                prefs.edit().putInt("id_9", 4).commit();
                prefs.edit().putInt("emtiaz", 33).commit();
                sendButton.setVisibility(View.GONE);
            } else if (prefs.getInt("emtiaz", 0) == 33) {
                sendButton.setVisibility(View.GONE);

            }


        }
        message.setTypeface(fonts.typeface);
        message.setTextSize(16);
        exitButton.setTypeface(fonts.typeface);
        exitButton.setTextSize(16);
        sendButton.setTypeface(fonts.typeface);
        sendButton.setTextSize(16);
        // RateAppListener stores 44 and opens the market page; when this activity resumes,
        // onResume calls this method again, which then moves the value to 33.
        sendButton.setOnClickListener(new RateAppListener(this, dialog));
        dialog.show();
    }

    // replaces the content of the activity or starts the chosen screen
    public final void selectItem(int position) {
        // Kept so branches that refuse the choice (6 without a stored 33, 10 offline) can restore
        // the previous selection before the drawer's close callback reads it.
        int shownPosition = selectedPosition;
        // Menu entries count from 1 and 0 means the grid, so this yields a menuTitles index or -1.
        // Example: drawer row 2 gives position 3, selectedPosition 2 and title menuTitles[2].
        selectedPosition = position - 1;

        Fragment showFragment = null;

        // Branches 0, 4, 5 and 12 fill showFragment; the others start an activity or show a dialog
        // or toast and leave the current fragment in place.
        if (position == 0) {
            contentMode = 1;
            getSupportActionBar().setTitle( ""
                    + getResources().getString(R.string.app_name));
            // Passing the activity lets the fragment use it before onAttach, which then sets both
            // fields from the host, this same activity.
            showFragment = new GridFragment(MainActivity.this, MainActivity.this);
        } else if (position == 1) {
            contentMode = 1;
            getSupportActionBar().setTitle(menuTitles[position - 1]);
            Intent intent = new Intent(MainActivity.this, TrackListActivity.class);
            startActivity(intent);
        } else if (position == 2) {
            contentMode = 1;
            getSupportActionBar().setTitle(menuTitles[position - 1]);
            Intent intent = new Intent(MainActivity.this, AreaSelectorActivity.class);
            // Extras match MenuClickListener's button6 case; "new" is true and the three numbers
            // go in as ints under their keys.
            intent.putExtra("new", true);
            intent.putExtra("MapName",
                    getResources().getString(R.string.my_map_id_takro));
            intent.putExtra("Latitude", 34634780);
            intent.putExtra("Longitude", 50933496);
            intent.putExtra("ZoomLevel", 5);
            startActivity(intent);

        } else if (position == 3) {
            contentMode = 1;
            getSupportActionBar().setTitle(menuTitles[position - 1]);
            Intent intent = new Intent(MainActivity.this,
                    list_dowloaded_ownmap_acty.class);
            startActivity(intent);
        } else if (position == 4) {
            // Fragment screens set 3 so back returns to the grid through selectItem(0) instead of
            // opening the exit dialog.
            contentMode = 3;
            getSupportActionBar().setTitle(menuTitles[position - 1]);
            showFragment = new AddressFinderFragment(this, this);
        } else if (position == 5) {
            contentMode = 3;
            getSupportActionBar().setTitle(menuTitles[position - 1]);
            showFragment = new AdvancedSearchFragment(this, this);
        } else if (position == 6) {
            contentMode = 1;

            // Only a stored 33, which showExitDialog writes after a send tap, opens
            // DownloadActivity2; otherwise the rating dialog appears and the old selection is
            // restored.
            if (prefs.getInt("emtiaz", 0) == 33) {

                getSupportActionBar().setTitle(menuTitles[position - 1]);
                Intent intent = new Intent(MainActivity.this,
                        DownloadActivity2.class);
                startActivity(intent);

            } else {
                selectedPosition = shownPosition;
                showExitDialog();
            }
        } else if (position == 7) {
            contentMode = 1;
            // No title is set here; chosen from the drawer, highlightSelectedItem then shows
            // menuTitles[6] once the drawer closes.
            com.github.johnpersano.supertoasts.SuperToast toast = new com.github.johnpersano.supertoasts.SuperToast(getApplicationContext());
            toast.setAnimations(com.github.johnpersano.supertoasts.SuperToast.Animations.FLYIN);
            toast.setDuration(3000);
            toast.setBackground(com.github.johnpersano.supertoasts.SuperToast.Background.GREEN);
            toast.setTextSize(20);
            toast.setText("" + getString(R.string.share_pic1));
            toast.show();
            Intent intent = new Intent(getApplicationContext(), stempa6.class);
            // Unlike position 8, this launch passes "lat", "long" and "zoommm" extras to stempa6.
            intent.putExtra("lat", 35699773);
            intent.putExtra("long", 51337781);
            intent.putExtra("zoommm", 14);
            startActivity(intent);
        } else if (position == 8) {
            contentMode = 1;
            getSupportActionBar().setTitle(menuTitles[position - 1]);
            Intent intent = new Intent(MainActivity.this, stempa6.class);
            startActivity(intent);
        } else if (position == 9) {
            contentMode = 1;
            getSupportActionBar().setTitle(menuTitles[position - 1]);
            Intent intent = new Intent(MainActivity.this,
                    CustomeLocationActivity.class);
            startActivity(intent);

        } else if (position == 10) {
            contentMode = 1;
            // When isNetworkAvailable returns false, the selection rolls back and a red no_net
            // toast shows instead of ptempa6 starting.
            if (isNetworkAvailable(getApplicationContext())) {
                getSupportActionBar().setTitle(menuTitles[position - 1]);
                Intent intent = new Intent(MainActivity.this, ptempa6.class);
                startActivity(intent);
            } else {
                selectedPosition = shownPosition;
                com.github.johnpersano.supertoasts.SuperToast toast = new com.github.johnpersano.supertoasts.SuperToast(getApplicationContext());
                toast.setAnimations(com.github.johnpersano.supertoasts.SuperToast.Animations.FLYIN);
                toast.setDuration(3000);
                toast.setBackground(com.github.johnpersano.supertoasts.SuperToast.Background.RED);
                toast.setTextSize(20);
                toast.setText("" + getString(R.string.no_net));
                toast.show();
            }

        } else if (position == 11) {
            contentMode = 1;
            // Starts stempa6 with no extras and, unlike 8, leaves the title as it was.
            Intent intent = new Intent(getApplicationContext(), stempa6.class);
            startActivity(intent);

        } else if (position == 12) {
            contentMode = 3;
            getSupportActionBar().setTitle(menuTitles[position - 1]);
            showFragment = new AbroadAddressFragment(this, this);

        } else if (position == 13) {
            contentMode = 1;
            com.github.johnpersano.supertoasts.SuperToast toast = new com.github.johnpersano.supertoasts.SuperToast(getApplicationContext());
            toast.setAnimations(com.github.johnpersano.supertoasts.SuperToast.Animations.FLYIN);
            toast.setDuration(3000);
            toast.setBackground(com.github.johnpersano.supertoasts.SuperToast.Background.GREEN);
            toast.setTextSize(20);
            toast.setText("" + getString(R.string.share_pic2));
            toast.show();
            Intent intent = new Intent(getApplicationContext(), stempa6.class);
            startActivity(intent);
        } else if (position == 14) {
            contentMode = 1;

            // Any exception while building or starting the chooser is caught and ignored, so the
            // choice then shows nothing.
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(
                        Intent.EXTRA_SUBJECT,
                        "Share sms");
                intent.putExtra(
                        Intent.EXTRA_TEXT,
                        "" + getString(R.string.shareapp));
                startActivity(Intent.createChooser(intent,
                        "Share sms"));
            } catch (Exception e) {

            }
        } else if (position == 15) {
            contentMode = 1;

            try {
                // Reuses the exit dialog layout as a notice: send and the image are hidden, the
                // message becomes noskheyejadidma, and the exit button, relabelled khob, goes to
                // DismissDialogListener.
                final Dialog dialog = new Dialog(this);
                // Counts toward "counter" just as showExitDialog does.
                launchCount += 1;
                prefs.edit().putInt("counter", launchCount).commit();

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                dialog.setContentView(R.layout.mc_exit_dialog);
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                TextView message = (TextView) dialog.findViewById(R.id.txt1);

                Button exitButton = (Button) dialog.findViewById(R.id.btnexit);
                Button sendButton = (Button) dialog.findViewById(R.id.btnsend);

                sendButton.setVisibility(View.GONE);
                message.setTypeface(fonts.typeface);
                message.setTextSize(16);
                exitButton.setTypeface(fonts.typeface);
                exitButton.setTextSize(16);

                message.setText("" + getResources().getString(R.string.noskheyejadidma));
                ImageView image = (ImageView) dialog.findViewById(R.id.imageView1);
                image.setVisibility(View.GONE);
                exitButton.setText("" + getResources().getString(R.string.khob));
                exitButton.setOnClickListener(new DismissDialogListener(this, dialog));
                dialog.show();

            } catch (Exception e) {

            }
        }

        // replace removes whatever fragment sits in content_frame; the transaction is not added to
        // the back stack, so back is handled only by onKeyDown.
        if (showFragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            fragmentTransaction.replace(R.id.content_frame, showFragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * Restores the chosen entry's row and title after the drawer closes; the grid (-1) gets the
     * app's name back.
     */
    public final void highlightSelectedItem() {
        drawerList.getCheckedItemPosition();
        // Drawer row i maps to selectedPosition i, so the checked row follows the last accepted
        // choice, including after a refused one rolled it back.
        drawerList.setItemChecked(selectedPosition, true);
        if (selectedPosition != -1) {
            getSupportActionBar().setTitle(menuTitles[selectedPosition]);
        } else {
            getSupportActionBar().setTitle(getString(R.string.app_name));
        }

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // syncState after state restore lines the toggle's indicator up with whether the
            // drawer starts open.
            drawerToggle.syncState();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes home-button taps to open or close the drawer; other items, and every
        // item on older versions, fall to super.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && drawerToggle.onOptionsItemSelected(item) ? true : super.onOptionsItemSelected(item);
    }

    private List drawerItems;

    private SimpleAdapter drawerAdapter;
    private final String keyCountry = "country";
    private final String keyFlag = "flag";
    private final String keyCount = "count";

    @Override
    protected void onResume() {
        // An absent "emtiaz" reads as 11, so the dialog opens only in the 44 state RateAppListener
        // leaves; showExitDialog then changes it to 33, so it opens once per send tap.
        if (prefs.getInt("emtiaz", 11) == 44) {
            showExitDialog();
        }
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeat count 0 acts only on the first down event of a press, so holding back doesn't
        // stack dialogs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            // Unlike showExitDialog, this dialog keeps exit and send visible and leaves "counter"
            // and "emtiaz" unchanged.
            if (contentMode == 1) {
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                dialog.setContentView(R.layout.mc_exit_dialog);
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                TextView message = (TextView) dialog.findViewById(R.id.txt1);

                Button exitButton = (Button) dialog.findViewById(R.id.btnexit);
                Button sendButton = (Button) dialog.findViewById(R.id.btnsend);

                message.setTypeface(fonts.typeface);
                message.setTextSize(16);
                exitButton.setTypeface(fonts.typeface);
                exitButton.setTextSize(16);
                sendButton.setTypeface(fonts.typeface);
                sendButton.setTextSize(16);

                sendButton.setOnClickListener(new SendButtonListener(
                        MainActivity.this));

                // ExitDialogListener dismisses this dialog before finishing the activity.
                exitButton.setOnClickListener(new ExitDialogListener(this, dialog));
                dialog.show();
            } else {
                // Back from a fragment screen shows the grid, which resets contentMode to 1 so the
                // next back opens the dialog.
                selectItem(0);

            }


        }
        // Returns false for every key, back included, even after handling it above.
        return false;
    }

}
