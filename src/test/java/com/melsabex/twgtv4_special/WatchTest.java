/*
 * Watches channels picked from the list and checks how each kind plays. An M3U8 channel plays
 * after its address is fetched, and a P2P channel plays through the engine. A channel with no
 * stream shows the error image, and a radio channel shows its image. select presses down until the
 * named channel is selected, up to ten presses.
 */
package com.melsabex.twgtv4_special;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.melsabex.play_module.PlayService;
import com.melsabex.play_module.StreamType;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** Job 2: watching a channel from the list. */
public class WatchTest extends AppTest {

    void select(MainActivity main, String name) {
        // At most ten presses, so a missing name ends the loop; the closing second lets the
        // delayed play start.
        for (int i = 0; i < 10 && !name.equals(((Channel) main.currentListView.getSelectedItem()).name); i++) {
            press(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        host.run(1000);
    }

    @Test
    public void aSelectedChannelPlaysAfterAMomentAndIsRememberedForTheNextStart() {
        MainActivity main = startMain();
        assertTrue(playing("新聞台"));
        // host.press without run: right after the key the old channel still plays, so play waits a
        // moment after selection.
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("新聞台", PlayService.channelData.name);
        assertTrue(host.until(() -> PlayService.channelData.hash_m3u8 != null, 5_000));
        assertTrue(playing("綜合台"));
        assertEquals(StreamType.M3U8, PlayService.channelData.streamType);
        assertEquals("002", text(ReflectionHelpers.getField(main.videoLayout, "tvChannelNumber")));
        // The fetched address must carry a token parameter.
        assertTrue(PlayService.channelData.hash_m3u8.contains("token="));

        // The screen pauses and comes back on the same channel, which plays again.
        host.current.pause();
        host.run(500);
        host.current.resume();
        assertTrue(playing("綜合台"));

        // A full stop and a new launch must start on the last channel watched, not the first.
        host.current.pause().stop();
        host.launch();
        assertTrue(host.until(() -> host.activity() instanceof MainActivity, 30_000));
        assertTrue(playing("綜合台"));
    }

    @Test
    public void aP2pChannelPlaysThroughTheEngineAndZappingStopsTheFirst() {
        MainActivity main = startMain();
        assertTrue(playing("新聞台"));
        // The first player is kept to check that zapping left it in STATE_IDLE and that the view
        // now shows the new player.
        SimpleExoPlayer first = PlayService.exoPlayer;
        select(main, "電影台");
        assertTrue(playing("電影台"));
        assertEquals(StreamType.P2P, PlayService.channelData.streamType);
        assertNotSame(first, PlayService.exoPlayer);
        assertEquals(Player.STATE_IDLE, first.getPlaybackState());
        assertEquals(PlayService.exoPlayer, main.videoLayout.playerView.getPlayer());
        // Over ten seconds later no error image may show; the image may not have been created, so
        // null counts as hidden.
        host.run(10_500);
        assertTrue(main.errorImage == null || main.errorImage.getVisibility() != View.VISIBLE);

        host.current.pause();
        host.run(500);
        // Pausing the screen must stop play.
        assertEquals(0, PlayService.isPlaying("test"));
    }

    @Test
    public void aChannelWithoutStreamShowsTheErrorImage() {
        MainActivity main = startMain();
        select(main, "停播台");
        // After 11 seconds with no stream, nothing plays and errorImage is visible.
        host.run(11_000);
        assertEquals(0, PlayService.isPlaying("test"));
        assertEquals(View.VISIBLE, main.errorImage.getVisibility());
    }

    @Test
    public void aRadioChannelShowsTheRadioAd() {
        MainActivity main = startMain();
        select(main, "音樂電台");
        assertTrue(playing("音樂電台"));
        // radioImg is read from the video layout by reflection.
        assertEquals(View.VISIBLE, ((View) ReflectionHelpers.getField(main.videoLayout, "radioImg")).getVisibility());
    }
}
