/*
 * Runs the startup path from launch to MainActivity under different conditions: an OTT box never
 * logged in, a BD box registered by phone number, a client outside Taiwan, a failing channel or
 * system step, and a denied storage permission. Each sets the server or host up before launch. It
 * then checks the settings SP stores, the channel list built in GetChannel.standardGroup, or the
 * dialog or screen the app stops on.
 */
package com.melsabex.twgtv4_special;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import object.KConsKt;
import start.AndroidHost;
import tools.SP;

/** Job 1: the startup flow, from the launcher to the main screen. */
public class StartupTest extends AppTest {

    /**
     * Names of the standard group's channels in list order, read after startup has filled
     * GetChannel.standardGroup.
     */
    static List<String> channelNames() {
        List<String> names = new ArrayList<>();
        for (Channel channel : GetChannel.standardGroup.channels) {
            names.add(channel.name);
        }
        return names;
    }

    @Test
    public void ottBoxNeverLoggedInReachesTheChannelList() {
        MainActivity main = startMain();
        ListView list = main.findViewById(R.id.mainChannelListView);
        // the standard channels in number order, then the shown special group
        assertEquals("[新聞台, 綜合台, 電影台, 體育台, 停播台, 音樂電台]", channelNames().toString());
        // Seven rows: the six standard channels plus one special group row.
        assertEquals(7, list.getCount());
        // Device type 2 and in-Taiwan 1 are what SP holds after a start with no registration and
        // the default country.
        assertEquals(2, SP.getDeviceType(main));
        assertEquals(1, SP.getInTW(main));
        assertFalse(main.getIntent().getBooleanExtra("pay", true));
    }

    @Test
    public void bdBoxChecksItsPurchaseAndStaysUnpaid() {
        // Registering a phone number makes the start store device type 1, and the buy button must
        // read be_vip since nothing was paid.
        host.registerBdBox("0912000222");
        MainActivity main = startMain();
        assertEquals(1, SP.getDeviceType(main));
        assertFalse(main.getIntent().getBooleanExtra("pay", true));
        assertTrue(host.until(() -> textIn(main, R.id.btn_buy).equals(main.getString(R.string.be_vip)), 5_000));
    }

    @Test
    public void outsideTaiwanTheAreaLockedChannelsAreDropped() {
        // The server maps the local address to a country outside Taiwan, so in-Taiwan is stored as
        // 2 and the area-locked channel is left out.
        server.setCountry("127.0.0.1", "Japan");
        MainActivity main = startMain();
        assertEquals(2, SP.getInTW(main));
        assertFalse(channelNames().contains("體育台"));
    }

    @Test
    public void aServerErrorOnTheChannelStepShowsItsMessageAndWaits() {
        // With the channel step failing, the intro shows an error dialog and stays: 3 seconds
        // later it is still IntroActivity with the dialog showing.
        server.failing.add("allchannel");
        host.launch();
        assertTrue(host.until(() -> AndroidHost.dialog() != null, 20_000));
        host.run(3000);
        assertTrue(host.activity() instanceof IntroActivity);
        assertTrue(AndroidHost.dialog().isShowing());
    }

    @Test
    public void withoutSystemDataTheMainScreenSendsBackToTheIntroUntilTheDataComes() {
        // Without system data the app lands on IntroTVActivity; once the failure is cleared a
        // retry succeeds, and the wait skips a MainActivity that is already finishing.
        server.failing.add("twgSsystem");
        host.launch();
        assertTrue(host.until(() -> host.activity() instanceof IntroTVActivity, 30_000));
        server.failing.clear();
        assertTrue(host.until(() -> host.activity() instanceof MainActivity && !host.activity().isFinishing(), 30_000));
        assertTrue(KConsKt.getSystemEntity().data.size() > 0);
    }

    @Test
    public void aDeniedStoragePermissionIsToldWithAToastAndTheStartGoesOn() {
        // With storage refused, the start shows the toast and still goes on to MainActivity.
        host.grantStorage = false;
        host.launch();
        host.run(1000);
        assertTrue(ShadowToast.showedToast("請允許電話權限, 方能取得裝置序號, 判別使用權限"));
        assertTrue(host.until(() -> host.activity() instanceof MainActivity, 30_000));
    }

    /**
     * Joins the texts of the TextView children directly under the banner button, in child order;
     * deeper views are not read.
     */
    static String textIn(MainActivity main, int bannerButtonId) {
        StringBuilder text = new StringBuilder();
        android.view.ViewGroup button = main.findViewById(bannerButtonId);
        for (int i = 0; i < button.getChildCount(); i++) {
            if (button.getChildAt(i) instanceof TextView) {
                text.append(((TextView) button.getChildAt(i)).getText());
            }
        }
        return text.toString();
    }
}
