package basic.dev4;

/**
 * The name basic.dev4 code uses for com.melsabex.play_module.NetworkStateReceiver.
 */
public abstract class NetworkStateReceiver extends com.melsabex.play_module.NetworkStateReceiver {
}
