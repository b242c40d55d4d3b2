/*
 * Robolectric UI tests for the account features. They drive MainActivity with key presses and
 * clicks against a server object, which each test adjusts through systemChanges, grantAccountAuth,
 * grantSubscription or registerBdBox. Each test calls startMain, then moves simulated time forward
 * with host.run, or waits on a condition with host.until, before asserting on views, on SP and on
 * GetChannel's channel list. openAbout and rows are shared steps: openAbout walks the focus to the
 * About button and opens the settings list, and rows reads that list's titles.
 */
package com.melsabex.twgtv4_special;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import object.AdultMask;
import object.AdultMaskOTT;
import object.setting_view.SettingBundle;
import start.AndroidHost;
import tools.SP;

/** Jobs 9 to 13: settings, QR login, the paid-channel preview, purchase and the mode switch. */
public class AccountTest extends AppTest {

    void openAbout(MainActivity main) {
        // From the starting focus, this key sequence must land on btn_about; the assert fails if
        // the layout moves it.
        press(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(R.id.btn_about, focused(main.getWindow().getDecorView()).getId());
        ok();
        // Gives the settings page time to appear before callers read it.
        host.run(500);
    }

    static String rows(MainActivity main) {
        ListView list = main.findViewById(R.id.id_setting_page_list_view);
        StringBuilder rows = new StringBuilder();
        // Each title is followed by a semicolon, so three rows give "A;B;C;".
        for (int i = 0; i < list.getCount(); i++) {
            rows.append(((SettingBundle) list.getItemAtPosition(i)).title).append(";");
        }
        return rows.toString();
    }

    @Test
    public void aboutListsLoginBuyAndVersionAndItsOkButtonCloses() {
        MainActivity main = startMain();
        openAbout(main);
        // Before login the list has three rows: login, buy, and the version built from the version
        // name.
        assertEquals("登入;購買;版本: 1.0;", rows(main));
        main.findViewById(R.id.id_setting_page_button_ok).performClick();
        host.run(300);
        // Closing removes the list from the layout and returns focus to the About button.
        assertNull(main.findViewById(R.id.id_setting_page_list_view));
        assertEquals(R.id.btn_about, focused(main.getWindow().getDecorView()).getId());
    }

    @Test
    public void anOttBoxWithoutBuyMaskImageStillShowsTheMainScreen() {
        // An empty boxbuymask value leaves the box without a mask image; the app must still reach
        // the main screen.
        server.systemChanges.add("boxbuymask", new JsonPrimitive(""));
        MainActivity main = startMain();
        host.run(2000); // the mask images are loaded 0.6 s and 1.5 s after the screen shows
        assertTrue(host.activity() == main);
    }

    @Test
    public void qrLoginAsksToScanFirstThenFetchesTheAccountAndFreesItsChannels() throws Exception {
        // videosecond sets the paid preview length in seconds, here 2, so the mask is up within
        // the 4-second run below.
        server.systemChanges.add("videosecond", new JsonPrimitive("2"));
        MainActivity main = startMain();
        press(KeyEvent.KEYCODE_3); // 電影台 is not free
        host.run(4000);
        assertTrue(main.videoLayout.isShowMask());
        assertTrue(main.videoLayout.getAdultMask() instanceof AdultMaskOTT);

        openAbout(main);
        ok(); // the login row
        View qr = main.findViewById(R.id.id_img_qrcode);
        assertNotNull(qr);
        // Clicking the QR code before any phone has scanned only shows the toast asking for a
        // scan.
        ok();
        host.run(1000);
        assertTrue(ShadowToast.showedToast("請先以範例手機版掃瞄上方 QRcode"));

        server.grantAccountAuth("demo", "1", "2099-12-31"); // the account's purchase, by test code
        phoneLogin("demo", "1234");
        // the channel list took the focus when the channels reloaded: the login row is clicked
        ListView settings = main.findViewById(R.id.id_setting_page_list_view);
        settings.performItemClick(settings, 0, 0);
        host.run(5500); // the QR takes a click every 5 s at most
        main.findViewById(R.id.id_img_qrcode).performClick();
        host.run(2000);
        assertEquals("demo", SP.sle.account);
        // The password is stored Base64-encoded: "1234" becomes "MTIzNA==".
        assertEquals("MTIzNA==", SP.getPWD(main));
        assertTrue(rows(main).startsWith("登入帳號: demo;"));
        // After login, every channel in the standard group must be free under the granted account.
        for (Channel channel : GetChannel.standardGroup.channels) {
            assertTrue(channel.name, channel.free);
        }
        assertFalse(main.videoLayout.isShowMask());
    }

    @Test
    public void theLoginPushFetchesTheAccount() throws Exception {
        MainActivity main = startMain();
        phoneLogin("demo", "1234");
        // act 2 is not 1, so FMSR sends it to onFcmLogin, the push path, instead of the QR check.
        host.app.sendBroadcast(new android.content.Intent("FMSR").putExtra("from", "push").putExtra("act", 2));
        host.run(2000);
        assertNotNull(SP.sle);
        assertEquals("demo", SP.sle.account);
    }

    @Test
    public void aPaidChannelPlaysItsPreviewThenTheMaskCoversItAndAFreeOneNever() {
        // A 3-second preview: no mask 1.5 s after switching, and a mask by 4.5 s.
        server.systemChanges.add("videosecond", new JsonPrimitive("3"));
        MainActivity main = startMain();
        host.run(4000);
        assertFalse(main.videoLayout.isShowMask()); // 新聞台 is free
        press(KeyEvent.KEYCODE_3);
        assertTrue(playing("電影台"));
        host.run(1500);
        assertFalse(main.videoLayout.isShowMask());
        host.run(3000);
        assertTrue(main.videoLayout.isShowMask());
        ViewGroup frame = main.findViewById(R.id.frame_QR_code);
        // The QR frame holds exactly one child, so showing the mask does not add a second QR view.
        assertEquals(1, frame.getChildCount());

        press(KeyEvent.KEYCODE_1); // back to a free channel, then the paid one again
        host.run(2500);
        assertFalse(main.videoLayout.isShowMask());
        press(KeyEvent.KEYCODE_3);
        // Switching back restarts the preview: masked again after 6 s, still with a single QR
        // child.
        host.run(6000);
        assertTrue(main.videoLayout.isShowMask());
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.frame_QR_code)).getChildCount());
    }

    @Test
    public void aBdBoxBuysThroughThePayPageAndSeesItsEndDate() {
        server.systemChanges.add("videosecond", new JsonPrimitive("2"));
        host.registerBdBox("0912000222");
        MainActivity main = startMain();
        press(KeyEvent.KEYCODE_3);
        host.run(5000);
        // A registered BD box gets the AdultMask type instead of AdultMaskOTT.
        assertTrue(main.videoLayout.getAdultMask() instanceof AdultMask);
        assertTrue(main.videoLayout.isShowMask());

        View buy = main.findViewById(R.id.btnBuy);
        buy.performClick();
        buy.performClick(); // a repeat within 5 s does nothing
        host.run(3000);
        // The pay page must receive the user id and the token the server issued for this box.
        assertTrue(host.activity() instanceof PayActivity);
        assertEquals("bd-user-2", host.activity().getIntent().getStringExtra("userId"));
        assertEquals("bd-token-2", host.activity().getIntent().getStringExtra("token"));

        server.grantSubscription("bd-user-2", "2099-12-31 23:59:59"); // paid on the page, by test code
        // Pausing and resuming after the grant must lead to a MessageDialog.
        host.current.pause().resume();
        host.run(3000);
        assertNotNull(AndroidHost.dialog());
        assertTrue(AndroidHost.dialog() instanceof MessageDialog);
        // Confirms the dialog, then backs out toward MainActivity.
        press(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_BACK);
        assertTrue(host.until(() -> host.activity() instanceof MainActivity, 5_000));
        // Waits up to 10 s for the buy button to show the VIP label; the pay click lock must then
        // be released.
        assertTrue(host.until(() -> StartupTest.textIn(main, R.id.btn_buy).equals(main.getString(R.string.c_vip)), 10_000));
        assertFalse(main.payClickLocked);
    }

    @Test
    public void aVipPhonesBoxSwitchesModeAndItsChannelsFollow() {
        host.registerBdBox("0912000111");
        MainActivity main = startMain();
        assertTrue(host.until(() -> main.findViewById(R.id.btn_mode).getVisibility() == View.VISIBLE, 5_000));
        // Channel index 2 is paid before the mode switch.
        assertFalse(GetChannel.standardGroup.channels.get(2).free); // 電影台
        main.findViewById(R.id.btn_mode).performClick();
        host.run(300);
        android.app.AlertDialog modeDialog = (android.app.AlertDialog) AndroidHost.dialog();
        // Choosing the dialog's negative button must make channel index 2 free within 10 s.
        modeDialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(host.until(() -> GetChannel.standardGroup.channels.get(2).free, 10_000));
    }
}
