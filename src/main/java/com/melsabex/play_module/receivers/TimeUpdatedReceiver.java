package com.melsabex.play_module.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Called on the system's minute tick (ACTION_TIME_TICK), once a minute.
 */
public abstract class TimeUpdatedReceiver extends BroadcastReceiver {
    /**
     * Seconds since the epoch at the first registration after the screen last stopped; 0 until
     * then.
     */
    public static long startAppUnixTime = 0L;

    protected abstract void onTimeUpdated();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            onTimeUpdated();
        }
    }

    public TimeUpdatedReceiver register(Context context) {
        if (startAppUnixTime == 0L) {
            startAppUnixTime = System.currentTimeMillis() / 1000;
        }
        context.registerReceiver(this, new IntentFilter(Intent.ACTION_TIME_TICK));
        return this;
    }
}
