/*
 * Drives an app under Robolectric as the system and the GL thread would: createServices builds
 * every manifest service once and registers its binder, launch sets up an activity controller and
 * keeps it in activities, and follow repeatedly idles the main looper and drains the queues of
 * started and stopped services and started activities that ShadowApplication records, launching
 * the app's own activities and pausing the one they cover. Each launch and each follow round also
 * calls drawFrames on the shown window, which keeps one StubGL10 and the last size per
 * GLSurfaceView across calls. createServices must run before the first launch if that activity
 * binds a service in onCreate, and follow needs at least one launched activity.
 */
package ir.at.smap;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvinor.gl.StubGL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of running the app under Robolectric: it creates the app's own services and
 * hands their binders to bindService, delivers started service Intents, launches each
 * activity that the app starts, and does the GL thread's part for the GLSurfaceViews shown. The
 * start (AppStart) and the tests use it.
 */
public class Host {
    /**
     * Created services by manifest class name; follow sends each started or stopped Intent to the
     * instance found here, and an Intent whose name is not in this map is dropped.
     */
    public final Map<String, Service> services = new HashMap<>();
    /**
     * Controllers in launch order, never removed, so finished activities stay here; current scans
     * them from the end.
     */
    public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /** The GL stand-in of each GLSurfaceView whose surface the host created, and its last size. */
    public final Map<GLSurfaceView, StubGL10> surfaces = new HashMap<>();
    /**
     * Last width and height passed to onSurfaceChanged for each view, which drawFrames compares
     * against to decide whether the size changed.
     */
    private final Map<GLSurfaceView, int[]> sizes = new HashMap<>();

    public Host() {
        // the toast library queues its toasts in a static; one left by an earlier test would hold
        // every later toast back
        try {
            java.lang.reflect.Field queue = com.github.johnpersano.supertoasts.ManagerSuperToast.class
                    .getDeclaredField("mManagerSuperToast");
            queue.setAccessible(true);
            // The field is static, so the receiver passed is null; if the field is missing, the
            // constructor fails with IllegalStateException.
            queue.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Creates each service of the manifest and registers its binder for bindService. */
    public void createServices() throws Exception {
        // GET_SERVICES is needed for info.services to be filled; with no services in the manifest
        // it stays null and nothing is registered.
        PackageInfo info = app().getPackageManager().getPackageInfo(app().getPackageName(),
                PackageManager.GET_SERVICES);
        if (info.services == null) {
            return;
        }
        for (ServiceInfo si : info.services) {
            Class<? extends Service> cls = Class.forName(si.name).asSubclass(Service.class);
            // create() runs onCreate before onBind is asked for the binder, in the order the
            // system uses.
            Service service = Robolectric.buildService(cls).create().get();
            services.put(si.name, service);
            // onBind is called once here, and this same binder is handed to every later
            // bindService for that component.
            IBinder binder = service.onBind(new Intent().setClassName(app(), si.name));
            shadowOf(app()).setComponentNameAndServiceForBindService(
                    new ComponentName(app().getPackageName(), si.name), binder);
        }
    }

    public Activity launch(Class<? extends Activity> cls, Intent intent) {
        // setup() takes the activity through create, start, postCreate and resume and makes it
        // visible before its GL views get a first frame.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        activities.add(c);
        drawFrames(c.get().getWindow().getDecorView());
        return c.get();
    }

    /** The activity shown now: the newest one that is not finishing. */
    public Activity current() {
        // Example: with A then B launched and B finishing, the scan from the end passes B and
        // returns A.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (!a.isFinishing()) {
                return a;
            }
        }
        // If every activity is finishing, the newest is still returned; with none launched the
        // result is null.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    /**
     * Runs the main looper, delivers started services' Intents and launches the activities the
     * app started, until nothing more is pending. Returns the activity shown then.
     */
    public Activity follow() throws Exception {
        ShadowApplication sa = shadowOf(app());
        // At most 20 rounds, so an app that keeps starting services or activities cannot hang the
        // test; a round with nothing new ends the loop early.
        for (int guard = 0; guard < 20; guard++) {
            ShadowLooper.idleMainLooper();
            drawFrames(current().getWindow().getDecorView());
            boolean more = false;
            Intent s;
            // Each Intent is delivered with flags 0 and startId 1, and the result of
            // onStartCommand is not used; a delivery counts as more work, since the service may
            // post or start something.
            while ((s = sa.getNextStartedService()) != null) {
                Service service = services.get(serviceName(s));
                if (service != null) {
                    service.onStartCommand(s, 0, 1);
                    more = true;
                }
            }
            // Stopping calls onDestroy but does not count as more work, and the instance stays in
            // services.
            while ((s = sa.getNextStoppedService()) != null) {
                Service service = services.get(serviceName(s));
                if (service != null) {
                    service.onDestroy();
                }
            }
            // Only one started activity is taken per round, and any others wait for later rounds;
            // implicit Intents and those of other packages, such as a store link, are taken off
            // the queue and dropped.
            Intent started = sa.getNextStartedActivity();
            if (started != null && started.getComponent() != null
                    && started.getComponent().getPackageName().equals(app().getPackageName())) {
                Class<? extends Activity> cls = Class.forName(started.getComponent().getClassName())
                        .asSubclass(Activity.class);
                Activity prev = current();
                // The covered activity is paused and stopped before the new one starts, as the
                // system does; one already finishing is left as it is.
                if (prev != null && !prev.isFinishing()) {
                    for (ActivityController<? extends Activity> c : activities) {
                        if (c.get() == prev) {
                            c.pause().stop();
                        }
                    }
                }
                // The started Intent itself is passed, so its extras and data reach the new
                // activity.
                launch(cls, started);
                more = true;
            }
            if (!more) {
                break;
            }
        }
        // One more idle and draw after the loop runs what the last round posted, so the returned
        // activity has settled.
        ShadowLooper.idleMainLooper();
        drawFrames(current().getWindow().getDecorView());
        return current();
    }

    /**
     * The GL thread's part, which never runs under Robolectric, for each GLSurfaceView shown under
     * a view: through a GL stand-in of its own, its renderer's surface is created once and changed
     * with the view's size, then a frame is drawn.
     */
    public void drawFrames(View v) {
        // An invisible view is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view of zero width or height gets no renderer calls.
        if (v instanceof GLSurfaceView && v.getWidth() > 0 && v.getHeight() > 0) {
            GLSurfaceView view = (GLSurfaceView) v;
            GLSurfaceView.Renderer renderer;
            try {
                // The renderer given to setRenderer is read from GLSurfaceView's private mRenderer
                // field; a view without a renderer is skipped.
                java.lang.reflect.Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
                field.setAccessible(true);
                renderer = (GLSurfaceView.Renderer) field.get(view);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            if (renderer != null) {
                // onSurfaceCreated runs only for a view not seen before; the StubGL10 kept in
                // surfaces then serves every later call for that view.
                if (!surfaces.containsKey(view)) {
                    surfaces.put(view, new StubGL10());
                    renderer.onSurfaceCreated(surfaces.get(view).gl, null);
                }
                int[] size = {view.getWidth(), view.getHeight()};
                // sizes.put returns the previous size, which is null on the first call, so
                // onSurfaceChanged runs the first time and whenever the size differs: 480x800
                // twice calls it once, and a turn to 800x480 calls it again.
                if (!Arrays.equals(size, sizes.put(view, size))) {
                    renderer.onSurfaceChanged(surfaces.get(view).gl, size[0], size[1]);
                }
                // One frame per call, so each launch and each follow round draws another.
                renderer.onDrawFrame(surfaces.get(view).gl);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                drawFrames(g.getChildAt(i));
            }
        }
    }

    /** The app's service an Intent names, by its component or (action and package) by the manifest. */
    private String serviceName(Intent s) {
        if (s.getComponent() != null) {
            return s.getComponent().getClassName();
        }
        // An Intent with no component is resolved through the manifest; if nothing matches, the
        // name is null and follow finds no service for it.
        android.content.pm.ResolveInfo ri = app().getPackageManager().resolveService(s, 0);
        return ri == null ? null : ri.serviceInfo.name;
    }

    /** The texts of the visible TextViews (buttons included) under a view. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A null or invisible view ends the walk for its whole subtree.
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Empty texts are left out, so an empty label adds no entry.
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** The dialog shown last, if it is still showing. */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed dialog gives null even though ShadowDialog still returns it as the latest.
        return d != null && d.isShowing() ? d : null;
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Draws a view into a PNG file (real pixels under @GraphicsMode(NATIVE)). */
    public static void screenshot(View v, File file) throws Exception {
        // A view that is not yet laid out is drawn into a 480x800 bitmap.
        int w = v.getWidth() > 0 ? v.getWidth() : 480;
        int h = v.getHeight() > 0 ? v.getHeight() : 800;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // what a draw starts loading in the background (map tiles) is drawn once it has come in
        for (int i = 0; i < 5; i++) {
            v.draw(new Canvas(bmp));
            Thread.sleep(200);
            ShadowLooper.idleMainLooper();
        }
        v.draw(new Canvas(bmp));
        // The file must name a parent directory, which is made if it is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
