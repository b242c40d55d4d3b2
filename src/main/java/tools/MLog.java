package tools;

/**
 * The app's name for com.melsabex.play_module.MLog; both share one SHOW_LOG.
 */
public class MLog extends com.melsabex.play_module.MLog {
}
