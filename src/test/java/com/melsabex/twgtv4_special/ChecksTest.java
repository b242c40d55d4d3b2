/*
 * Checks the app's background work against the backend: the box's registration and opening record,
 * the per-minute authorisation check, the Wi-Fi and network indicators, the buffer bar, the
 * version check and the screenshot gesture. Each test starts the main screen, then changes the
 * server's data or sends the broadcasts the system would send. It then waits on the visible
 * result.
 */
package com.melsabex.twgtv4_special;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import object.dialog.UpdateDialog;
import start.AndroidHost;

/** Jobs 14 to 18: the minute tick, network and buffer state, records, the version check, screenshots. */
public class ChecksTest extends AppTest {

    @Test
    public void theBoxRegistersWithItsMacAndChannelAndRecordsItsOpening() {
        startMain();
        assertTrue(playing("新聞台"));
        // Registration arrives asynchronously after startup, so the server's boxes map is polled
        // for the MAC key; the records list is polled the same way, and its first record must
        // begin with that MAC and a space.
        assertTrue(host.until(() -> server.boxes.containsKey("A45E60123456"), 10_000));
        Map<String, String> box = server.boxes.get("A45E60123456");
        assertEquals(BOX_ID, box.get("device"));
        assertTrue(host.until(() -> !server.records.isEmpty(), 10_000));
        assertTrue(server.records.get(0).startsWith("A45E60123456 "));
    }

    @Test
    public void whenTheAccountsAuthIsGoneTheMinuteCheckLeadsBackToTheIntro() throws Exception {
        // The system data gains boxverify = 1 before startup, so the app reads it on its first
        // fetch.
        server.systemChanges.add("boxverify", new JsonPrimitive(1));
        server.grantAccountAuth("demo", "1", "2099-12-31"); // by test code
        // Granting and logging in before the app starts means startup sees an authorised account,
        // which the assert on the third standard channel being free confirms.
        phoneLogin("demo", "1234");
        MainActivity main = startMain();
        assertTrue(GetChannel.standardGroup.channels.get(2).free);

        // TIME_TICK is the broadcast the system sends each minute; with the grant in place the
        // first one must leave no dialog.
        host.app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        host.run(3000);
        assertNull(AndroidHost.dialog()); // still authorised

        // After the grant is revoked, the next tick brings a dialog, and its positive button must
        // lead back to IntroActivity.
        server.revokeAccountAuth("demo");
        host.app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        assertTrue(host.until(() -> AndroidHost.dialog() != null, 5_000));
        ((AlertDialog) AndroidHost.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.until(() -> host.activity() instanceof IntroActivity, 5_000));
    }

    @Test
    public void theBannerShowsTheWifiLevelAndALostNetworkAsksToExitUntilItReturns() {
        MainActivity main = startMain();
        ImageView icon = main.findViewById(R.id.ic_network);
        // Robolectric's Wi-Fi gives its level from this setting, not from the RSSI
        ShadowWifiManager.setSignalLevelInPercent(1f);
        // getCreatedFromResId tells which drawable resource the icon was last set from: wifi_3 at
        // a level of 100 percent, wifi_0 at 0 percent.
        host.app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -50));
        host.run(300);
        assertEquals(R.drawable.wifi_3, shadowOf(icon.getDrawable()).getCreatedFromResId());
        ShadowWifiManager.setSignalLevelInPercent(0f);
        host.app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -95));
        host.run(300);
        assertEquals(R.drawable.wifi_0, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // The current network info is saved so it can be put back; a null active network plus
        // CONNECTIVITY_ACTION reads as offline and must show networkDialog.
        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.run(500);
        assertTrue(main.networkDialog.isShowing());
        // Restoring the network and broadcasting again must close the dialog; the null check also
        // accepts a dialog that was dropped instead of hidden.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.run(500);
        assertFalse(main.networkDialog != null && main.networkDialog.isShowing());
    }

    @Test
    public void theBufferBarFollowsTheEnginesBuffer() {
        MainActivity main = startMain();
        press(KeyEvent.KEYCODE_3);
        assertTrue(playing("電影台"));
        // The buffer view's bar field is read by reflection; its width rises above zero once the
        // engine reports buffered data for this channel.
        View bar = ReflectionHelpers.getField(main.videoLayout.bufferView, "bar");
        assertTrue(host.until(() -> bar.getLayoutParams().width > 0, 5_000));
    }

    @Test
    public void aNewerServerVersionAsksToUpdateAndAForcedOneHasNoLater() {
        // The system data reports version 1.1, which the test expects to be newer than the
        // installed one, so UpdateDialog opens at startup with btnNext visible and a QR image set.
        server.systemChanges.add("ver", new JsonPrimitive("1.1"));
        MainActivity main = startMain();
        assertTrue(AndroidHost.dialog() instanceof UpdateDialog);
        assertEquals(View.VISIBLE, AndroidHost.dialog().findViewById(R.id.btnNext).getVisibility());
        assertNotNull(((ImageView) AndroidHost.dialog().findViewById(R.id.imgQR)).getDrawable());
        AndroidHost.dialog().findViewById(R.id.btnNext).performClick();
        // Pausing and stopping ends this launch, so the next launch runs the version check again,
        // now with force_update set, where btnNext must be GONE.
        host.current.pause().stop();

        server.systemChanges.add("force_update", new JsonPrimitive("1"));
        host.launch();
        assertTrue(host.until(() -> AndroidHost.dialog() instanceof UpdateDialog, 30_000));
        assertEquals(View.GONE, AndroidHost.dialog().findViewById(R.id.btnNext).getVisibility());
    }

    @Test
    public void versionsCompareAsNumbers() {
        // The installed version is set to 1.9 and the server's to 1.10: as text 1.10 sorts below
        // 1.9, but compared part by part 10 is above 9, so the dialog must appear.
        shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName()).versionName = "1.9";
        server.systemChanges.add("ver", new JsonPrimitive("1.10"));
        startMain();
        assertTrue(AndroidHost.dialog() instanceof UpdateDialog);
    }

    @Test
    public void eightQuickPressesOfOneArrowSaveTheScreen() {
        startMain();
        // Eight presses of one arrow, 300 ms apart, must save a screenshot and show a toast that
        // begins with the fixed saved-to prefix.
        for (int i = 0; i < 8; i++) {
            press(KeyEvent.KEYCODE_DPAD_LEFT);
        }
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("擷圖圖片儲存在 "));
    }
}
