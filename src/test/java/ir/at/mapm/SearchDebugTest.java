package ir.at.mapm;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import java.util.concurrent.TimeUnit;
import ir.at.smap.Host;
import ir.at.smap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchDebugTest {
    @Test
    public void debug() throws Exception {
        try { geocoder.GeocoderServer.start(); } catch (Exception e) { System.out.println("srv " + e); }
        String url = RuntimeEnvironment.getApplication().getString(R.string.URL) + ",%20Tehran&sensor=true";
        System.out.println("url=" + url + " -> " + JsonFetcher.fetchJson(url));
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(new java.net.URI(url).toASCIIString()).openConnection();
            System.out.println(c.getClass() + " " + c.getResponseCode());
            System.out.println(new String(c.getInputStream().readAllBytes(), "UTF-8"));
        } catch (Exception e) { e.printStackTrace(System.out); }
        Host host = new Host();
        Activity screen = host.launch(AddressFinder_activity.class, new Intent());
        ((EditText) screen.findViewById(R.id.edit_country)).setText("Iran");
        ((EditText) screen.findViewById(R.id.edit_ostan)).setText("Tehran");
        ((EditText) screen.findViewById(R.id.edit_city)).setText("Tehran");
        ((Spinner) screen.findViewById(R.id.spinner2)).setSelection(1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ((EditText) screen.findViewById(R.id.edit_street)).setText("Azadi");
        System.out.println("cityText=[" + ((AddressFinder_activity) screen).cityText + "] net=" + AddressFinder_activity.isOffline(screen));
        screen.findViewById(R.id.linemap).performClick();
        for (int i = 0; i < 50; i++) {
            System.out.println(i + " dlg=" + ShadowDialog.getLatestDialog() + " showing=" + (ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().isShowing()) + " toast=" + Host.toast());
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) { System.out.println("started " + shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()); break; }
        }
    }
}
