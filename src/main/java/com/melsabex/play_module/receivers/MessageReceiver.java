/*
 * Base receiver for broadcasts whose action is this class's simple name. It reacts only to the
 * show action, prefixes the message with the current month, day and time, and hands the text to
 * onMessage. register subscribes the receiver and returns it for chaining.
 */
package com.melsabex.play_module.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public abstract class MessageReceiver extends BroadcastReceiver {
    public static final int ACTION_SHOW = 10;
    public static final String KEY_ACTION = "action";
    public static final String KEY_MESSAGE = "message";
    /**
     * The pattern has no year, and it is formatted in the device's default locale and time zone.
     */
    protected SimpleDateFormat timeFormat = new SimpleDateFormat("MM/dd HH:mm:ss");

    protected abstract void onMessage(String msg);

    protected String getTimestamp() {
        Calendar c = Calendar.getInstance();
        return timeFormat.format(c.getTime());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // An intent without the action extra reads as 0, which is not ACTION_SHOW, so it is
        // ignored.
        final int action = intent.getIntExtra(KEY_ACTION, 0);
        if (action == ACTION_SHOW) {
            final String message = intent.getStringExtra(KEY_MESSAGE);
            // String concatenation turns a missing message extra into the text "null" after the
            // timestamp.
            onMessage("(" + getTimestamp() + ") " + message);
        }
    }

    public MessageReceiver register(Context context) {
        IntentFilter filter = new IntentFilter(MessageReceiver.class.getSimpleName());
        context.registerReceiver(this, filter);
        return this;
    }
}
