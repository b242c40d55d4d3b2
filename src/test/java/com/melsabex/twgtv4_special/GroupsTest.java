/*
 * Drives the channel list into groups. Opening a group swaps the visible list to subListView with
 * a back row first, and the back row returns to mainListView. The locked group needs the logged-in
 * account's password before it opens, so the second test grants the account and logs in on the
 * phone side before startup.
 */
package com.melsabex.twgtv4_special;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import object.dialog.OpenSexDialog;
import start.AndroidHost;

/** Job 5: channel groups, their sub lists, and the locked group's password. */
public class GroupsTest extends AppTest {

    @Test
    public void aGroupOpensItsSubListAndTheBackRowReturns() {
        MainActivity main = startMain();
        // Row 6 follows the six standard channels; OK on it opens the sub list, whose row 0 is the
        // back row and row 1 the group's first channel.
        selectRow(main, 6);
        ok();
        assertEquals(main.subListView, main.currentListView);
        assertEquals(main.getString(R.string.back_g), ((Group) main.currentItems.get(0)).name);
        assertEquals("國際新聞", ((Channel) main.currentItems.get(1)).name);
        main.currentListView.setSelection(0);
        ok();
        assertEquals(main.mainListView, main.currentListView);
    }

    @Test
    public void theLockedGroupOpensOnlyWithTheAccountsPassword() throws Exception {
        // The grant and login come before startup, so the locked group is listed at row 7 and the
        // password given to phoneLogin is the one that opens it.
        server.grantAccountAuth("demo", "4", "2099-12-31");
        phoneLogin("demo", "1234");
        MainActivity main = startMain();
        assertEquals("成人頻道", ((Group) main.currentItems.get(7)).name);
        selectRow(main, 7);
        ok();
        assertTrue(AndroidHost.dialog() instanceof OpenSexDialog);
        EditText password = AndroidHost.dialog().findViewById(R.id.et_password);
        // shown as it opens, and still typed as text
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType() & InputType.TYPE_MASK_CLASS);

        // Three tries in order: empty leaves the dialog open, a wrong password shows err_pwd and
        // keeps isOpenSex false, and only the account's password sets it and closes the dialog.
        AndroidHost.dialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(AndroidHost.dialog() instanceof OpenSexDialog); // empty: nothing happens
        password.setText("0000");
        AndroidHost.dialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(ShadowToast.showedToast(main.getString(R.string.err_pwd)));
        assertFalse(MainActivity.isOpenSex);

        password.setText("1234");
        AndroidHost.dialog().findViewById(R.id.btn_ok).performClick();
        host.run(300);
        assertTrue(MainActivity.isOpenSex);
        assertTrue(AndroidHost.dialog() == null);
        // The selection is still on row 7, so OK now enters the group instead of asking again.
        ok();
        assertEquals(main.subListView, main.currentListView);
        assertEquals("午夜劇場", ((Channel) main.currentItems.get(1)).name);
    }
}
