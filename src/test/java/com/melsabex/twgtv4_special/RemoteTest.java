/*
 * Presses remote keys on the main screen and checks what each does. In full screen, up and down
 * zap with wrap-around, left and right show and hide the list, and MENU shows the program list.
 * BACK closes one layer per press until the exit dialog. The number keys dial a channel, and a
 * number with no channel leaves the playing one alone.
 */
package com.melsabex.twgtv4_special;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import com.melsabex.play_module.PlayService;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import object.dialog.YNDialog;
import start.AndroidHost;

/** Jobs 3 and 4: the remote's arrow, OK, MENU and BACK keys, and dialling a channel number. */
public class RemoteTest extends AppTest {

    @Test
    public void fullScreenKeysZapShowAndHideTheListAndBackClosesLayersInOrder() {
        MainActivity main = startMain();
        assertTrue(playing("新聞台"));
        ok();
        assertTrue(main.isFullScreen);
        assertEquals(View.GONE, main.listParent.getVisibility());

        // Down zaps to the next channel; its stream address is fetched first, so hash_m3u8 is
        // awaited.
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(host.until(() -> PlayService.channelData.hash_m3u8 != null, 5_000));
        assertTrue(playing("綜合台"));
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(playing("新聞台"));
        // A second up from the first channel wraps, so channelIndex becomes the last index of
        // currentItems.
        press(KeyEvent.KEYCODE_DPAD_UP);
        host.run(1000);
        // from the first row, up wraps to the last
        assertEquals(main.currentItems.size() - 1, main.channelIndex);

        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(View.VISIBLE, main.listParent.getVisibility());
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(View.GONE, main.listParent.getVisibility());

        press(KeyEvent.KEYCODE_MENU);
        assertTrue(main.programListView.isShown());
        // BACK closes layers from the top down: the program list, then the shown list, then full
        // screen, and only then asks to exit with YNDialog.
        press(KeyEvent.KEYCODE_BACK);
        assertFalse(main.programListView.isShown());
        assertTrue(main.isFullScreen);
        press(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, main.listParent.getVisibility());
        assertTrue(main.isFullScreen);
        press(KeyEvent.KEYCODE_BACK);
        assertFalse(main.isFullScreen);
        assertEquals(View.VISIBLE, main.listParent.getVisibility());
        press(KeyEvent.KEYCODE_BACK);
        assertTrue(AndroidHost.dialog() instanceof YNDialog);
    }

    @Test
    public void inTheListUpAtTheTopWrapsToTheLastRow() {
        MainActivity main = startMain();
        // Down then up returns to row 0, and one more up wraps to the last row; down from there
        // wraps back to row 0.
        press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(main.currentItems.size() - 1, main.currentListView.getSelectedItemPosition());
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(0, main.currentListView.getSelectedItemPosition());
    }

    @Test
    public void aDialledNumberShowsAndPlaysItsChannelAndAnUnknownOneChangesNothing() {
        MainActivity main = startMain();
        assertTrue(playing("新聞台"));
        // The digits show on the video as they are typed: after 9 and 0 it reads 90, and the third
        // digit makes 901, which plays its channel.
        press(KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_0);
        assertEquals("90", text(ReflectionHelpers.getField(main.videoLayout, "tvChannelNumber")));
        press(KeyEvent.KEYCODE_1);
        assertTrue(playing("音樂電台"));
        assertEquals("901", text(ReflectionHelpers.getField(main.videoLayout, "tvChannelNumber")));

        // 55 matches no channel, so after 2 seconds the same channel still plays and
        // currentChannel is unchanged.
        press(KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_5);
        host.run(2000);
        assertEquals("音樂電台", PlayService.channelData.name);
        assertNotNull(main.currentChannel);
        assertEquals("音樂電台", main.currentChannel.name);
    }
}
