/*
 * Holds app-wide values for ad and banner timing, playback checks, buffer display, channel-number
 * input and list sizing, on-screen logging and full-screen defaults.
 */
package object.setting;

public class Settings {

    public static final int ADS_SPEED = 3000;
    public static final int BANNER_SPEED = 30000;
    public static final boolean ADULT_ONLY = false;
    public static final String ADULT_DEFAULT_PASSWORD = "0000";
    /**
     * Ten seconds, written as milliseconds.
     */
    public static final int CHECK_PLAY_DELAY_TIME = 10*1000;
    public static final int BUFFER_UPDATE_M_SEC = 300;
    public static final int BUFFER_HEIGHT = 6;
    public static final int SHOW_BUFFER_MAX_VALUE = 90;
    public static final int CHANNEL_NUMBER_MAX_LENGTH = 3;
    public static final int CHANNEL_LIST_HEIGHT_UNIT = 8;
    public static final int LOG_MAX_LINES = 20;
    /**
     * Unlike the other fields this one is not final, so code can switch on-screen logging at run
     * time.
     */
    public static boolean SHOW_SCREEN_LOG = false;
    public static final boolean DEFAULT_FULL_SCREEN = false;
    public static final int SHOW_CHANNEL_NAME_M_SEC = 2*1000;
    public static final boolean CHANNEL_NUMBER_SHOW = false;
    public static final boolean LAST_CHANNEL_REMEMBER = true;

}
