package com.iflytek.uvoice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.commonbizhelper.uploader.oss.ShadowInetAddresses;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.stubserver.StubServer;
import com.iflytek.uvoice.res.MovingAnimationClock;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start command (not part of the default test run; see the README): starts the stand-in
 * server, lets Robolectric create the application from the manifest, launches the launcher
 * activity, lets the app's own delays run and follows every activity the app starts, printing
 * each screen's activity and visible texts and saving a PNG of it under target/start/.
 * Acting as the user it taps the views named in -Dstart.taps (id names, default: the consent
 * and the guide's start button) and allows the permissions the app asks for.
 * As a device's host it also runs each service the app starts (created once, handed each start
 * intent, destroyed when stopped), gives the app a mounted external storage with free space, lets
 * the animation clock move (MovingAnimationClock) and answers InetAddresses as a device does
 * (ShadowInetAddresses, for the OSS upload client).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {MovingAnimationClock.class, ShadowInetAddresses.class})
public class StartCommand {

    /** The running services by class name, as the system keeps them. */
    private static final Map<String, Service> services = new HashMap<>();
    private static int startId;

    @BeforeClass
    public static void startServer() throws Exception {
        // the setting ConfigInitializer reads: the app talks to the stand-in server
        System.setProperty("uvoice.server", StubServer.shared().apiUrl());
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a device's SD card, mounted with room, where downloads go
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // the player service the application binds (Robolectric has none of its own); its starts go to it
        services.put(PlayerService.class.getName(), AppPlayer.bind());
        String[] taps = System.getProperty("start.taps", "next_btn,guide_start_btn").split(",");
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        List<ActivityController<? extends Activity>> open = new ArrayList<>();
        File dir = new File("target/start");
        dir.mkdirs();
        for (int screen = 1; next != null && screen <= 12; screen++) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            for (ActivityController<? extends Activity> c : open) {
                if (!c.get().isFinishing()) {
                    c.pause().stop();
                }
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next).setup();
            open.add(controller);
            next = run(app, 3000);
            Activity activity = controller.get();
            show(screen, activity, dir);
            swipeToLastPage(activity.getWindow().getDecorView());
            for (String tap : taps) {
                View v = find(activity, tap);
                if (next == null && v != null && v.isShown()) {
                    System.out.println("  (tap " + tap + ")");
                    v.performClick();
                    allowPermissions(activity);
                    next = run(app, 3000);
                }
            }
            if (next == null && activity.isFinishing()) {
                System.out.println("  (" + cls.getSimpleName() + " finished: the app left)");
            }
        }
    }

    /** Idles the main looper, advancing the clock, until an activity is started or the time is up. */
    private static Intent run(Application app, long millis) throws Exception {
        for (long t = 0; t < millis; t += 100) {
            AppPlayer.frames(100);
            runServices(app);
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                return started;
            }
            Thread.sleep(20); // answers of the server come on other threads
        }
        return null;
    }

    /**
     * Runs the services the app started or stopped since the last call, as the system would: a
     * service is created on its first start and handed each start intent, and destroyed when stopped.
     */
    private static void runServices(Application app) throws Exception {
        for (Intent stopped; (stopped = shadowOf(app).getNextStoppedService()) != null; ) {
            Service service = services.remove(stopped.getComponent().getClassName());
            if (service != null) {
                service.onDestroy();
            }
        }
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            String name = started.getComponent().getClassName();
            if (!services.containsKey(name)) {
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), started).create().get());
            }
            System.out.println("  (start " + name.substring(name.lastIndexOf('.') + 1)
                    + (started.hasExtra("action") ? " " + started.getStringExtra("action") : "") + ")");
            services.get(name).onStartCommand(started, 0, ++startId);
        }
    }

    private static void allowPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            System.out.println("  (allow " + String.join(", ", request.requestedPermissions) + ")");
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
    }

    /** Swipes plain view pagers (the guide pages; not the tab pagers) to their last page, as a user would. */
    private static void swipeToLastPage(View v) {
        if (v.getClass() == android.support.v4.view.ViewPager.class && v.isShown()) {
            android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) v;
            for (int i = pager.getCurrentItem() + 1; pager.getAdapter() != null && i < pager.getAdapter().getCount(); i++) {
                pager.setCurrentItem(i, false);
                System.out.println("  (swipe to page " + (i + 1) + ")");
                AppPlayer.frames(500);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                swipeToLastPage(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    private static View find(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        return id == 0 ? null : activity.getWindow().getDecorView().findViewById(id);
    }

    private static void show(int screen, Activity activity, File dir) throws Exception {
        System.out.println("Screen " + screen + ": " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        texts(root, texts);
        for (String t : texts) {
            System.out.println("  \"" + t + "\"");
        }
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(dir, String.format("%02d-%s.png", screen, activity.getClass().getSimpleName()));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  PNG: " + png.getPath());
        }
    }

    private static void texts(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), out);
            }
        }
    }
}
