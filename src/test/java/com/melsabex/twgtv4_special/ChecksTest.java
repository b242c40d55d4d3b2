package com.melsabex.twgtv4_special;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Map;

/** Job 16: the box's registration and its open-app record reach the backend. */
public class ChecksTest extends AppTest {

    @Test
    public void theBoxRegistersWithItsMacAndChannelAndRecordsItsOpening() {
        startMain();
        assertTrue(playing("新聞台"));
        assertTrue(host.until(() -> server.boxes.containsKey("A45E60123456"), 10_000));
        Map<String, String> box = server.boxes.get("A45E60123456");
        assertEquals(BOX_ID, box.get("device"));
        assertTrue(host.until(() -> !server.records.isEmpty(), 10_000));
        assertTrue(server.records.get(0).startsWith("A45E60123456 "));
    }
}
