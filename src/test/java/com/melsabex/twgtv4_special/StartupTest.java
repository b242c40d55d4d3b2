package com.melsabex.twgtv4_special;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.AndroidHost;
import tools.SP;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    AndroidHost host;

    @Before
    public void setUp() throws Exception {
        AndroidHost.server();
        host = new AndroidHost().createProviders();
    }

    @Test
    public void ottBoxReachesTheChannelList() {
        host.launch();
        assertTrue(host.until(() -> host.activity() instanceof MainActivity, 30_000));
        Activity main = host.activity();
        ListView list = main.findViewById(R.id.mainChannelListView);
        assertTrue(list.getCount() > 0);
        assertEquals(2, SP.getDeviceType(main));
        assertEquals(1, SP.getInTW(main));
    }
}
