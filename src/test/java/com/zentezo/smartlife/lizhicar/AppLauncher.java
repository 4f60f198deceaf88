/*
 * Runs the app inside Robolectric against a local replacement server, so its start-up can be
 * watched without a device. `launch` orders the steps: start the server, then `beforeStart` while
 * the Application does not exist yet, then the Application, `createProviders`, the MMKV server
 * setting and the launcher Activity. After that, `settle` alternates between the main looper and
 * real time so answers from off-thread requests can arrive. `dialogWindows` and `print` then read
 * the screen, and the server is stopped whatever happens. `main` lets the launcher run as a plain
 * program through JUnit.
 */
package com.zentezo.smartlife.lizhicar;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvinia.lizhifm.liveinteractive.InteractiveUtils;
import com.quatavo.tracker.WmTrackerService;
import com.tencent.mmkv.MMKV;
import com.zentezo.smartlife.lizhicar.network.AppServer;
import com.zentezo.smartlife.server.RadioServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import io.agora.rtm.RtmClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone would, with Robolectric as the host: the replacement server of stubs/server runs,
 * the live rooms' RTM and RTC settings and the app's server setting (app_net_env / app_net_host) point at it, the
 * host answers the app's bind of the car's tracking service, Robolectric creates the Application from the manifest,
 * the manifest's content providers are created and the launcher Activity (ACTION_MAIN / CATEGORY_LAUNCHER) is
 * started. Prints the view tree with its texts, and those of the dialog windows showing over it, and writes a
 * screenshot (-Dscreenshot, default target/screenshots/launch.png). With -Dagree=true it taps the privacy dialog's
 * agree button as a user would.
 * Run: mvn -q -Prun process-test-classes
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi") // a car head unit's screen
@LazyApplication(LazyLoad.ON) // the host's part before the process starts comes first
public class AppLauncher {

    /**
     * The exit status is 0 only when every test passed, so a calling script can check it; each
     * failure's stack trace is printed first.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppLauncher.class);
        result.getFailures().forEach(f -> System.out.println("Failed: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        // `-Dport` picks the port; without it, 0 is passed to `RadioServer.start`.
        RadioServer server = RadioServer.start(Integer.getInteger("port", 0));
        try {
            // This must come before `getApplication`, because with `LazyLoad.ON` that call is what
            // creates the Application. The system properties and the bind answer must already be
            // in place when its start code runs.
            beforeStart(server);
            Application app = RuntimeEnvironment.getApplication();
            createProviders(app);
            System.out.println("Server:      " + server.getUrl());
            System.out.println("Application: " + app.getClass().getName());
            MMKV settings;
            // `MMKV.defaultMMKV` throws `IllegalStateException` until `MMKV.initialize` has run.
            // If the app's start already initialised it, the first call succeeds and
            // initialisation is not repeated.
            try {
                settings = MMKV.defaultMMKV();
            } catch (IllegalStateException notYet) {
                MMKV.initialize(app);
                settings = MMKV.defaultMMKV();
            }
            // These are written after the Application exists but before the launcher Activity is
            // built, so only code that reads them from here on sees the local server.
            settings.encode("app_net_env", true);
            settings.encode("app_net_host", server.getUrl());
            AppServer.usePlatformPlayer();
            ShadowChoreographer.setPaused(true); // the clock moves as the launcher waits, not with each animation frame

            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            // This resolves only within the app's own package (`setPackage` above). It returns
            // null when the manifest declares no `MAIN`/`LAUNCHER` activity, and the run then
            // fails with a clear message.
            ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
            if (launcher == null) {
                throw new IllegalStateException("the manifest names no launcher activity");
            }
            // The resolved class is named explicitly, and `NEW_TASK` is added because the start
            // comes from outside any Activity, as it would from a home screen.
            intent.setClassName(app, launcher.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
            // `setup()` drives create, start, post-create, resume and visible, so the window is
            // laid out before anything is read from it.
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();

            // The first settle lets the start-up dialogs appear before any agree button is looked
            // for.
            settle(1000);
            if (Boolean.getBoolean("agree")) {
                // Every showing dialog is searched, and a click happens only in windows that
                // contain `btnAgree`.
                for (View window : dialogWindows()) {
                    View agree = window.findViewById(R.id.btnAgree);
                    if (agree != null) {
                        System.out.println("Tapped:      agree (privacy dialog)");
                        agree.performClick();
                    }
                }
            }
            // `-DwaitMs` sets how long the screen gets to fill after the optional tap; the default
            // is 2000 ms.
            settle(Long.getLong("waitMs", 2000L));

            System.out.println("Activity:    " + activity.getClass().getName());
            View root = activity.getWindow().getDecorView();
            print(root, "");
            File file = new File(System.getProperty("screenshot", "target/screenshots/launch.png"));
            file.getParentFile().mkdirs();
            // The bitmap takes the decor view's laid-out size. With the `w960dp-h540dp` and `mdpi`
            // qualifiers (1 px per dp) that is 960 by 540 pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            root.draw(canvas);
            // a dialog's window is not in the activity's decor view: print it and draw it centred over the screen
            for (View window : dialogWindows()) {
                System.out.println("Dialog window:");
                print(window, "  ");
                canvas.save();
                // This centres the dialog over the screen. For example, a 600 px wide dialog on
                // the 960 px root is shifted right by (960 − 600) / 2 = 180 px.
                canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                canvas.restore();
            }
            try (OutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot:  " + file + " (" + root.getWidth() + "x" + root.getHeight() + ")");
        } finally {
            // The server is stopped even when launching or drawing throws.
            server.stop();
        }
    }

    /**
     * The system's part before the app's process starts: the live rooms' RTM messages and the RTC engine's dispatch
     * come from the server that runs, and a bind of the car's tracking service (another program) gets its stand-in.
     */
    public static void beforeStart(RadioServer server) {
        // Both addresses are read from system properties, so they must be set before any code
        // reads them.
        System.setProperty(RtmClient.ADDRESS_SETTING, server.getUrl());
        System.setProperty(InteractiveUtils.DISPATCH_ADDRESS_SETTING, server.getUrl());
        Intent tracker = new Intent(WmTrackerService.ACTION).setPackage(WmTrackerService.PACKAGE);
        // `Shadow.extract` returns Robolectric's shadow of the Instrumentation. Its method, called
        // here by name, makes any `bindService` whose intent matches `tracker` connect to the
        // given component and to a `WmTrackerService` object as the binder.
        Object instrumentation = Shadow.extract(((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
        ReflectionHelpers.callInstanceMethod(instrumentation, "setComponentNameAndServiceForBindServiceForIntent",
                ClassParameter.from(Intent.class, tracker),
                ClassParameter.from(ComponentName.class, new ComponentName(WmTrackerService.PACKAGE, WmTrackerService.ACTION)),
                ClassParameter.from(android.os.IBinder.class, new WmTrackerService()));
    }

    /** The system's part at the process's start: the manifest's content providers (Robolectric makes each on first use). */
    public static void createProviders(Application app) throws PackageManager.NameNotFoundException {
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            // An authority attribute may list several names separated by `;`, and the first is
            // enough to reach the provider. Acquiring a client makes Robolectric create the
            // provider, and `close` releases that client straight away.
            app.getContentResolver().acquireContentProviderClient(provider.authority.split(";")[0]).close();
        }
    }

    /** Lets the app's requests to the server come back and reach the screen. */
    private static void settle(long ms) throws InterruptedException {
        // This is a wall-clock loop. Each round moves the paused main looper 100 ms forward, then
        // sleeps 100 ms of real time so background threads can post their results. For example,
        // `settle(1000)` runs about 10 rounds.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** The windows of the dialogs showing now. */
    private static List<View> dialogWindows() {
        List<View> windows = new ArrayList<>();
        // Robolectric's list can still hold dialogs that were dismissed, hence the `isShowing`
        // check; a dialog without a window has nothing to print or draw.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                windows.add(dialog.getWindow().getDecorView());
            }
        }
        return windows;
    }

    /**
     * Prints one line per view: its class, id name, text and invisibility. Children are indented
     * two more spaces than their parent. A `GONE` view is left out together with its whole
     * subtree.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() == View.GONE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // An id with no resource entry, such as one generated at run time, makes
                // `getResourceEntryName` throw; the id is then printed in hex instead.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException noName) {
                line.append(" #").append(Integer.toHexString(view.getId()));
            }
        }
        // Empty texts are left out so that only text the screen actually shows appears.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view.getVisibility() == View.INVISIBLE) {
            line.append(" (invisible)");
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
