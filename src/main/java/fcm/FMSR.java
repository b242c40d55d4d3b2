package fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Login news on the action "FMSR": act 1 is the app's own QR login check (SettingView), any other
 * act is the login push.
 */
public abstract class FMSR extends BroadcastReceiver {
    protected abstract void onAsLogin();

    protected abstract void onFcmLogin();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getIntExtra("act", 0) == 1) {
            onAsLogin();
        } else {
            onFcmLogin();
        }
    }

    public FMSR register(Context context) {
        context.registerReceiver(this, new IntentFilter(FMSR.class.getSimpleName()));
        return this;
    }
}
