/*
 * Tests the program pages over the player: the current program title and the day's program list,
 * the program guide of channels and their schedules, and the help guide with its new badge.
 * toBanner moves focus from the channel list to the banner's program button, where each guide test
 * starts. The last test fills ProgramManager's cache with an ended program to check that the
 * minute tick fetches schedules again.
 */
package com.melsabex.twgtv4_special;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.melsabex.play_module.PlayService;
import com.melsabex.twgtv4_special.entity.ProgramEntity;
import com.melsabex.twgtv4_special.entity.SystemEntity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;

import object.Ads;
import object.KConsKt;

/** Jobs 6, 7 and 8: the programs of a channel, the program guide page and the help guide. */
public class PagesTest extends AppTest {

    /** From the channel list over to the video and up to the banner's program button. */
    void toBanner(MainActivity main) {
        // Right moves focus from the list to the video, up to the banner; the assert stops a test
        // early if focus landed anywhere but btn_program.
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(R.id.btn_program, focused(main.getWindow().getDecorView()).getId());
    }

    @Test
    public void theChannelsNowTitleAndProgramListShowAndAChannelWithoutScheduleSaysNoData() {
        MainActivity main = startMain();
        // The schedule loads after the channel plays, so the title is polled; OK then goes full
        // screen, where MENU toggles the program list.
        assertTrue(host.until(() -> text(main.programText).equals("整點新聞"), 5_000));
        ok();
        press(KeyEvent.KEYCODE_MENU);
        assertTrue(main.programListView.isShown());
        assertTrue(main.programListView.getCount() >= 1); // the day's last hour has one only
        assertEquals("整點新聞", ((com.melsabex.twgtv4_special.entity.ProgramEntity.Data) main.programListView.getItemAtPosition(0)).pname);
        press(KeyEvent.KEYCODE_MENU);
        assertFalse(main.programListView.isShown());

        // Dialling 1 then 2 selects the channel numbered 12, whose schedule is empty, so
        // tv_no_data shows and the title is blank.
        press(KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2);
        assertTrue(host.until(() -> main.currentChannel.name.equals("停播台"), 3_000));
        host.run(1000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_no_data).getVisibility());
        assertEquals("", text(main.programText));
    }

    @Test
    public void theProgramGuideListsChannelsThenProgramsAndAPickPlaysFullScreen() {
        MainActivity main = startMain();
        toBanner(main);
        ok();
        GridView grid = main.findViewById(R.id.id_program_page_channel);
        assertNotNull(grid);
        assertEquals(7, grid.getCount()); // the standard channels and the special group's one
        // Right then OK opens the second channel's schedule; OK on its first program closes the
        // page and plays that channel full screen as number 002.
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        ok();
        host.run(1000);
        assertEquals("綜合台 節目表", text(main.findViewById(R.id.tvTab)));
        ListView programs = main.findViewById(R.id.id_program_page_program);
        assertEquals("美食節目", ((com.melsabex.twgtv4_special.entity.ProgramEntity.Data) programs.getItemAtPosition(0)).pname);
        ok();
        assertTrue(main.isFullScreen);
        assertNull(main.programPage);
        // hash_m3u8 is filled once the stream address is fetched, so it is awaited before the play
        // check.
        assertTrue(host.until(() -> PlayService.channelData.hash_m3u8 != null, 5_000));
        assertTrue(playing("綜合台"));
        assertEquals("002", main.channelNumber);
    }

    @Test
    public void theHelpGuideShowsItsPagesAndTheNewBadgeGoesAfterTheLast() {
        MainActivity main = startMain();
        // The new badge shows while the guide is unread.
        assertNotNull(main.findViewById(R.id.id_new_text));
        toBanner(main);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        ok();
        assertNotNull(main.guidePage);
        // On the guide's first page it still counts as new; moving right to the last page clears
        // the flag and removes the badge.
        assertTrue(Ads.asNewGuide(main));
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertFalse(Ads.asNewGuide(main));
        assertNull(main.findViewById(R.id.id_new_text));
        press(KeyEvent.KEYCODE_BACK);
        assertNull(main.guidePage);
    }

    @Test
    public void aSingleHelpPageOrNoneIsReadAsSoonAsItShows() {
        MainActivity main = startMain();
        // The help list is cut to its first page and copied into a new list, so the system data
        // holds a list of its own; with one page the guide counts as read as soon as it opens.
        ArrayList<SystemEntity.Help> one = new ArrayList<>(KConsKt.getSystemEntity().data.get(0).help.subList(0, 1));
        KConsKt.getSystemEntity().data.get(0).help = one;
        toBanner(main);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        ok();
        assertFalse(Ads.asNewGuide(main));
        assertNull(main.findViewById(R.id.id_new_text));

        press(KeyEvent.KEYCODE_BACK);
        // The flag is set again and the help list emptied, so a guide with no pages must clear it
        // too; setButtonFocus returns focus to the banner button before OK.
        Ads.setNewGuide(main, true);
        KConsKt.getSystemEntity().data.get(0).help = new ArrayList<>();
        main.bannerTop.setButtonFocus();
        ok();
        assertNotNull(main.guidePage);
        assertFalse(Ads.asNewGuide(main));
    }

    @Test
    public void whenEveryCachedProgramHasEndedTheMinuteTickFetchesThemAgain() {
        MainActivity main = startMain();
        assertTrue(host.until(() -> text(main.programText).equals("整點新聞"), 5_000));
        // Data is an inner class, so it is built from a ProgramEntity; its 00:00 to 00:00 times
        // leave the channel with no program that is still running.
        ProgramEntity.Data ended = new ProgramEntity().new Data();
        ended.stime = "00:00";
        ended.etime = "00:00";
        ended.pname = "昨天的節目";
        ProgramManager.programMap.put(main.currentChannel.id, new ArrayList<>(Collections.singletonList(ended)));
        // The title is cleared so only a fresh fetch on the tick can set it back to the real
        // program.
        main.programText.setText("");
        host.app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        assertTrue(host.until(() -> text(main.programText).equals("整點新聞"), 5_000));
    }
}
