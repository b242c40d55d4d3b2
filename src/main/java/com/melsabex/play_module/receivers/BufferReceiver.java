/*
 * Base receiver for broadcasts whose action is this class's simple name. It passes the buffer and
 * conn extras to the subclass through onBufferUpdate. register subscribes the receiver with that
 * action and returns it, so creating and registering can be chained in one expression.
 */
package com.melsabex.play_module.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class BufferReceiver extends BroadcastReceiver {
    public static final String KEY_BUFFER = "buffer";
    public static final String KEY_CONN = "conn";

    protected abstract void onBufferUpdate(int index, int conn);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // A missing extra reads as 0, so an intent with neither extra still reaches onBufferUpdate
        // as (0, 0).
        int index = intent.getIntExtra(KEY_BUFFER, 0);
        int conn = intent.getIntExtra(KEY_CONN, 0);
        onBufferUpdate(index, conn);
    }

    public BufferReceiver register(Context context) {
        IntentFilter filter = new IntentFilter(BufferReceiver.class.getSimpleName());
        context.registerReceiver(this, filter);
        return this;
    }
}
