package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewRootImpl;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.BackendServer;
import standin.UserInfoProvider;

/**
 * Android's part, and no more, for the app under Robolectric: it creates the manifest's providers,
 * launches the activities and runs the services the app starts, answers the storage permission
 * request, keeps the main looper and the clock running along with real time, sends the minute tick
 * and delivers remote keys (with the focus moves that Android's input stage makes).
 */
public class AndroidHost {
    static final long STEP_MS = 20;
    public static final String BOX_MAC = "A4:5E:60:12:34:56";
    /** The box's device id (ANDROID_ID), which the app also uses as its box id. */
    public static final String BOX_ID = "a1b2c3d4e5f60789";
    static BackendServer server;

    public final Application app = RuntimeEnvironment.getApplication();
    /** The activity in front; under it, the ones it was started from. */
    public ActivityController<? extends Activity> current;
    final Deque<ActivityController<? extends Activity>> below = new ArrayDeque<>();
    final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** What the viewer answers when the app asks for the storage permission. */
    public boolean grantStorage = true;
    long nextTickMs = 60_000;
    ShadowActivity.PermissionsRequest answered;
    long runMs;

    /** The backend stand-in on this machine, started once per run. */
    public static synchronized BackendServer server() {
        if (server == null) {
            try {
                server = new BackendServer(BackendServer.DEFAULT_PORT).start();
            } catch (Exception e) {
                throw new IllegalStateException("backend stand-in: " + e, e);
            }
        }
        return server;
    }

    /** Creates every content provider that the manifest declares, as Android does at start. */
    public AndroidHost createProviders() throws Exception {
        // Every device has its own id and its Wi-Fi card's MAC; Robolectric's has neither.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, BOX_ID);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setMacAddress(BOX_MAC);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        if (info.providers != null) {
            for (ProviderInfo provider : info.providers) {
                @SuppressWarnings("unchecked")
                Class<? extends ContentProvider> type = (Class<? extends ContentProvider>) Class.forName(provider.name);
                Robolectric.buildContentProvider(type).create(provider);
            }
        }
        return this;
    }

    /** Makes this a BD box: the box's user-info app (a stand-in) serves the BD user of that phone. */
    public AndroidHost registerBdBox(String phone) {
        UserInfoProvider.phone = phone;
        ProviderInfo info = new ProviderInfo();
        info.authority = UserInfoProvider.AUTHORITY;
        Robolectric.buildContentProvider(UserInfoProvider.class).create(info);
        return this;
    }

    /** Launches the manifest's launcher activity, as the TV's home screen does. */
    public Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            intent.setComponent(app.getPackageManager().resolveActivity(intent, 0).getComponentInfo().getComponentName());
        }
        start(intent);
        return activity();
    }

    public Activity activity() {
        return current == null ? null : current.get();
    }

    /** Runs the main looper and the clock for ms milliseconds of real time. */
    public void run(long ms) {
        until(() -> false, ms);
    }

    /** Runs until the condition holds or timeoutMs has passed; tells which. */
    public boolean until(BooleanSupplier condition, long timeoutMs) {
        long waited = 0;
        while (true) {
            androidPart();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (waited >= timeoutMs) {
                return false;
            }
            try {
                Thread.sleep(STEP_MS);
            } catch (InterruptedException e) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            waited += STEP_MS;
            runMs += STEP_MS;
            if (runMs >= nextTickMs) {
                nextTickMs += 60_000;
                app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            }
        }
    }

    /** One round of what Android does between the app's own steps. */
    void androidPart() {
        shadowOf(Looper.getMainLooper()).idle();
        answerPermission();
        ShadowApplication shadowApp = shadowOf(app);
        Intent started;
        while ((started = shadowApp.getNextStartedActivity()) != null) {
            start(started);
        }
        while ((started = shadowApp.getNextStartedService()) != null) {
            startService(started);
        }
        Intent stopped;
        while ((stopped = shadowApp.getNextStoppedService()) != null) {
            stopService(stopped.getComponent());
        }
        for (String name : services.keySet().toArray(new String[0])) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                stopService(new ComponentName(app, name));
            }
        }
        if (current != null && current.get().isFinishing()) {
            finished(current);
        }
    }

    void answerPermission() {
        Activity activity = activity();
        if (activity == null) {
            return;
        }
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request == null || request == answered) {
            return;
        }
        answered = request;
        if (grantStorage) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        int result = grantStorage ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // The permission dialog covers the activity while it is up.
        current.pause();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        current.resume();
    }

    void start(Intent intent) {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            return; // the permission dialog: answerPermission() plays the viewer's part
        }
        if (intent.getComponent() == null) {
            // Another app's page (a browser, the store): the TV would leave this app for it.
            System.out.println("[host] opens another app: " + intent);
            return;
        }
        ActivityController<? extends Activity> previous = current;
        if (previous != null && !previous.get().isFinishing()) {
            previous.pause();
        }
        ActivityController<? extends Activity> created = Robolectric.buildActivity(AndroidHost.<Activity>classOf(intent.getComponent()), intent).create();
        if (created.get().isFinishing()) {
            // As on Android, an activity that finishes in onCreate goes straight to onDestroy.
            created.destroy();
            if (previous != null && !previous.get().isFinishing()) {
                previous.resume();
            }
            return;
        }
        current = created.start().postCreate(null).resume().visible();
        current.windowFocusChanged(true);
        if (previous != null) {
            if (previous.get().isFinishing()) {
                previous.stop().destroy();
            } else {
                previous.stop();
                below.push(previous);
            }
        }
    }

    /** The activity in front has finished: the one under it comes back, with its result. */
    void finished(ActivityController<? extends Activity> done) {
        Activity activity = done.get();
        done.pause();
        current = below.poll();
        if (current != null) {
            shadowOf(current.get()).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(),
                    shadowOf(activity).getResultIntent());
            current.restart().start().resume();
            current.windowFocusChanged(true);
        }
        done.stop().destroy();
    }

    void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            controller = Robolectric.buildService(AndroidHost.<Service>classOf(intent.getComponent()), intent).create();
            services.put(name, controller);
        }
        controller.withIntent(intent).startCommand(0, 0);
    }

    void stopService(ComponentName component) {
        ServiceController<? extends Service> controller = services.remove(component.getClassName());
        if (controller != null) {
            controller.destroy();
        }
    }

    @SuppressWarnings("unchecked")
    static <T> Class<? extends T> classOf(ComponentName component) {
        try {
            return (Class<? extends T>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The dialog in front, if one is showing. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Presses a remote key on the window in front, through that window's input stages as Android
     * delivers keys (they leave touch mode and move the focus when no view takes the key).
     */
    public void press(int keyCode) {
        Dialog dialog = dialog();
        Window window = dialog != null ? dialog.getWindow() : activity().getWindow();
        ViewRootImpl root = window.getDecorView().getViewRootImpl();
        if (!window.getDecorView().hasWindowFocus()) {
            root.windowFocusChanged(true); // the window in front has the input focus
            run(STEP_MS);
        }
        long now = SystemClock.uptimeMillis();
        root.dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        run(STEP_MS);
        root.dispatchInputEvent(new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, keyCode, 0));
        run(STEP_MS);
    }

}
