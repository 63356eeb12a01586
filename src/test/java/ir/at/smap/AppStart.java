/*
 * Opens one activity of the app under Robolectric with native graphics, using StubServers and a
 * Host as the tests do. It then prints the shown activity, its title, texts, any dialog and toast,
 * and saves a screenshot of the front window.
 */
package ir.at.smap;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: launches the launcher activity (or -Dstart.activity=<class> with
 * -Dstart.extras=key=value,...; a value is an int, a double with a '.', or text; prefix s: for
 * text) under Robolectric, doing the host's part, optionally selects -Dstart.position=N, and
 * prints what is shown; the screenshot goes to target/screen.png.
 * Run: mvn -q test -Dtest=AppStart [-Dstart.activity=...] [-Dstart.position=N]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    static String prop(String name) {
        String v = System.getProperty(name);
        // Unset, empty or still-unexpanded values beginning with "${" all count as not given.
        return v == null || v.isEmpty() || v.startsWith("${") ? null : v;
    }

    @Test
    public void start() throws Exception {
        StubServers.start();
        Host host = new Host();
        host.createServices();
        String name = prop("start.activity");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (name == null) {
            // Without start.activity, the package's launcher intent and its class name are used.
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            name = intent.getComponent().getClassName();
        }
        String extras = prop("start.extras");
        if (extras != null) {
            for (String kv : extras.split(",")) {
                // Each pair is split at its first '=', so a value may contain '=' but not ',';
                // zoom=12,lat=35.7,tag=s:12 gives the int 12, the double 35.7 and the text "12".
                String k = kv.substring(0, kv.indexOf('=')), v = kv.substring(kv.indexOf('=') + 1);
                if (v.startsWith("s:")) {
                    intent.putExtra(k, v.substring(2));
                } else if (v.matches("-?\\d+")) {
                    intent.putExtra(k, Integer.parseInt(v));
                } else if (v.matches("-?\\d*\\.\\d+")) {
                    intent.putExtra(k, Double.parseDouble(v));
                } else {
                    intent.putExtra(k, v);
                }
            }
        }
        intent.setClassName(RuntimeEnvironment.getApplication(), name);
        host.launch(Class.forName(name).asSubclass(Activity.class), intent);
        Activity shown = host.follow();
        String position = prop("start.position");
        if (position != null) {
            // The shown activity needs a public selectItem(int), or getMethod throws; follow then
            // returns whatever the selection started.
            shown.getClass().getMethod("selectItem", int.class).invoke(shown, Integer.parseInt(position));
            shown = host.follow();
        }
        View root = shown.getWindow().getDecorView();
        System.out.println("activity: " + shown.getClass().getName());
        System.out.println("title: " + shown.getTitle());
        System.out.println("texts: " + Host.texts(root));
        Dialog d = Host.dialog();
        if (d != null) {
            System.out.println("dialog: " + Host.texts(d.getWindow().getDecorView()));
            // A showing dialog's window replaces the activity's window as the screenshot root.
            root = d.getWindow().getDecorView();
        }
        if (Host.toast() != null) {
            System.out.println("toast: " + Host.toast());
        }
        File png = new File("target/screen.png");
        Host.screenshot(root, png);
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
