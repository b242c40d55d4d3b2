/*
 * Narrows the return type of register to this class, so callers keep the subtype without a cast.
 */
package receiver;

import android.content.Context;

/**
 * The app's name for com.melsabex.play_module.NetworkStateReceiver.
 */
public abstract class NetworkStateReceiver extends com.melsabex.play_module.NetworkStateReceiver {
    @Override
    public NetworkStateReceiver register(Context context) {
        super.register(context);
        return this;
    }
}
