/*
 * Gives every app test a common base. Before each test it resets the backend server and puts the
 * app's static fields back to their starting values. It releases any player, then stops and drops
 * the TVCore singleton, and builds a new AndroidHost. After each test it pauses the main screen,
 * waits for the AsyncTask pool to drain and runs pending timers, so one test's requests do not
 * reach the next. The helpers drive the app only through the host: launching, pressing keys with
 * time to settle between them, and polling with host.until for states that arrive asynchronously.
 */
package com.melsabex.twgtv4_special;

import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsabex.play_module.P2PManager;
import com.melsabex.play_module.PlayService;
import com.teldevia.base.Tools;
import com.zalmemex.engine.TVCore;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ThreadPoolExecutor;

import object.BaseMask;
import object.KConsKt;
import object.UserInfoDevice;
import standin.BackendServer;
import start.AndroidHost;
import tools.SP;
import tools.TestValue;

/**
 * The app started as on a TV box, against a fresh backend stand-in; the app's process-wide state
 * starts anew for each test, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The box ID the host reports; phoneLogin sends it as the gcm parameter so the login is tied
     * to this box.
     */
    static final String BOX_ID = AndroidHost.BOX_ID;
    AndroidHost host;
    BackendServer server;

    @Before
    public void newProcess() throws Exception {
        server = AndroidHost.server();
        server.reset();
        // Statics live on between tests in one JVM, so each is set back by hand; otherwise one
        // test's login, channels, schedules or flags would carry into the next.
        SP.sle = null;
        TestValue.isPay = false;
        UserInfoDevice.userInfoEntity = null;
        BaseMask.bitBkp = null;
        KConsKt.setSystemEntity(null);
        GetChannel.standardGroup = null;
        ProgramManager.programMap = null;
        MainActivity.isOpenSex = false;
        MainActivity.isFromIntroGet = false;
        PlayService.channelData = null;
        // The player is released before its field is cleared, so the previous test's player stops
        // instead of being left running with no reference.
        if (PlayService.exoPlayer != null) {
            PlayService.exoPlayer.release();
            PlayService.exoPlayer = null;
        }
        P2PManager.channelData = null;
        // The listener is detached and the engine stopped before the singleton field is nulled by
        // reflection, so the old test's engine cannot call back into the new test's objects.
        TVCore.getInstance().setTVListener(null);
        TVCore.getInstance().stop();
        ReflectionHelpers.setStaticField(TVCore.class, "instance", null);
        // The host is built only after every static is cleared, so nothing it sets up sees state
        // from an earlier test.
        host = new AndroidHost().createProviders();
    }

    @After
    public void leaveTheApp() {
        // The viewer leaves: the app stops playing and its requests in flight come back.
        if (host.current != null && host.activity() instanceof MainActivity) {
            host.current.pause();
        }
        // THREAD_POOL_EXECUTOR is a ThreadPoolExecutor, so the cast holds; polling its active
        // count for up to 5 seconds lets HTTP calls still running finish before the next test
        // resets the server.
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        host.until(() -> requests.getActiveCount() == 0, 5_000);
        host.run(1000); // and what the app's timers had pending
    }

    MainActivity startMain() {
        host.launch();
        // Startup passes through intro screens and server calls before MainActivity appears, hence
        // the 30 second wait; the extra second lets its first loads settle.
        assertTrue("main screen", host.until(() -> host.activity() instanceof MainActivity, 30_000));
        host.run(1000);
        return (MainActivity) host.activity();
    }

    void press(int... keys) {
        for (int key : keys) {
            // Each key gets 300 ms of run time so the app's handlers and delayed posts act before
            // the next key arrives.
            host.press(key);
            host.run(300);
        }
    }

    /** Moves the list's selection down to that row. */
    void selectRow(MainActivity main, int row) {
        // The bound of 12 presses stops the loop even if the selection never lands on the row.
        for (int i = 0; i < 12 && main.currentListView.getSelectedItemPosition() != row; i++) {
            press(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        host.run(800);
    }

    void ok() {
        press(KeyEvent.KEYCODE_DPAD_CENTER);
    }

    boolean playing(String channelName) {
        // Both the play state and the channel name are checked because, while zapping, the
        // previous channel may still be playing; the poll gives up after 15 seconds.
        return host.until(() -> PlayService.isPlaying("test") > 0 && PlayService.channelData != null
                && PlayService.channelData.name.equals(channelName), 15_000);
    }

    /** The focused view of the window, found by walking it. */
    static View focused(View view) {
        // Depth first with children in index order, so the first focused view met is returned;
        // null when nothing in the tree has focus.
        if (view.isFocused()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = focused(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    /** What the phone does when it opens the box's QR code and logs in with an account. */
    static void phoneLogin(String account, String password) throws Exception {
        // The token is the MD5 of a fixed string plus today's date as yyyyMMdd, and that same date
        // string goes in the query, so token and date always agree.
        String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
        URL url = new URL("http://127.0.0.1:" + BackendServer.DEFAULT_PORT + "/API/Android_API.aspx?action=qrlogin&token="
                + Tools.toMD5("api-key" + date) + "&date=" + date + "&gcm=" + BOX_ID + "&account=" + account + "&password=" + password);
        // The body is read to its end and discarded so the request completes; try-with-resources
        // closes the stream even if reading throws.
        try (InputStream in = url.openStream()) {
            while (in.read() >= 0) {
            }
        }
    }
}
