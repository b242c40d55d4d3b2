/*
 * Forwards timestamped status messages with a color tag to one static listener. setListener
 * replaces that listener, and send drops messages while none is set.
 */
package com.melsabex.play_module;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MessageMan {
    private static Listener listener;
    private static SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");

    public enum MsgColor {
        GRAY,
        BLUE,
        GREEN,
        YELLOW,
        RED,
        DIVIDER,
        M3U8_COMPLETION
    }

    public static void send(String message, MsgColor msgColor) {
        if (listener == null) return;
        Calendar c = Calendar.getInstance();
        // The prefix uses local time, so a message sent at 14:05:09 arrives as "[14:05:09] text".
        String timeString = "[" + format.format(c.getTime()) + "] ";
        listener.onMessage(timeString + message, msgColor);
    }

    public static void setListener(Listener listener) {
        MessageMan.listener = listener;
    }

    public interface Listener {
        void onMessage(String message, MsgColor color);
    }
}
