/*
 * Receives broadcasts and relays them to a listener given at construction: the integer extra under
 * KEY_ACTION selects clearing the log (8) or passing on the text under KEY_LOG (9).
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class LogReceiver extends BroadcastReceiver {

    public static final String KEY_ACTION = "KEY_ACTION";
    public static final String KEY_LOG = "KEY_LOG";
    public static final int ACTION_CLEAR = 8;
    public static final int ACTION_LOG = 9;

    public interface LogReceiverListener{
        void sentLogFromReceiver(String log);
        void clearLogFromReceiver();
    }

    /**
     * onReceive calls this without a null check, so the constructor must receive a non-null
     * listener.
     */
    LogReceiverListener listener;

    public LogReceiver(LogReceiverListener listener){
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle b;
        int action;
        // A broadcast with no extras, or whose extras throw while being read, is dropped silently.
        try{
            b = intent.getExtras();
            if (b == null) {
                return;
            }
            // A missing action reads as -1, which matches no case, so nothing happens.
            action = b.getInt(KEY_ACTION, -1);
        }catch (Exception e){
            return;
        }

        switch (action){
            case ACTION_CLEAR:
                listener.clearLogFromReceiver();
                break;
            case ACTION_LOG:
                // A missing log text is passed on as an empty string.
                String msg = b.getString(KEY_LOG, "");
                listener.sentLogFromReceiver(msg);
                break;
        }
    }
}
