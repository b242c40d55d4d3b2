/*
 * Reads and writes two user preferences, the last channel number and the log-display flag, in a
 * private SharedPreferences file opened once per instance.
 */
package object.setting;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingManager {

    public static final String FILE_USER_SET = "FILE_USER_SET";
    public static final String KEY_CHANNEL_NUMBER = "KEY_CHANNEL_NUMBER";
    public static final String KEY_SHOW_LOG = "KEY_SHOW_LOG";

    Context context;
    SharedPreferences sp;
    SharedPreferences.Editor editor;

    public SettingManager(Context context) {
        this.context = context;
        sp = context.getSharedPreferences(FILE_USER_SET, Context.MODE_PRIVATE);
        // One editor is reused for every write, and each setter calls commit, so the value is
        // written before the setter returns.
        editor = sp.edit();
    }

    public int getLastChannelNumber(){
        // Returns 0 when no channel number has been stored yet.
        return sp.getInt(KEY_CHANNEL_NUMBER, 0);
    }

    public boolean getShowLog(){
        return sp.getBoolean(KEY_SHOW_LOG, false);
    }

    public void setLastChannelNumber(int num){
        editor.putInt(KEY_CHANNEL_NUMBER, num).commit();
    }

    public void setShowLog(boolean b){
        editor.putBoolean(KEY_SHOW_LOG, b).commit();
    }

}
