/*
 * Saves and reads the last group and channel IDs in a private SharedPreferences file; both getters
 * return an empty string when nothing has been saved.
 */
package object;

import android.content.Context;
import android.content.SharedPreferences;

import tools.MLog;

public class ChannelRemember {
    final String FILE_USER = "FILE_USER";
    Context context;

    SharedPreferences.Editor editor;
    SharedPreferences sp;
    final String KEY_G = "KEY_G";
    final String KEY_C = "KEY_C";

    public ChannelRemember(Context context) {
        this.context = context;
        sp = context.getSharedPreferences(FILE_USER, Context.MODE_PRIVATE);
        editor = sp.edit();

    }

    public String getLastCID() {
        return sp.getString(KEY_C, "");
    }

    public String getLastGID() {
        return sp.getString(KEY_G, "");
    }

    /**
     * Both IDs go into one commit, which writes synchronously, so they are stored together; the
     * from value is only logged.
     */
    public void setLast(String gID,String cID,String from) {
        MLog.d("ChannelRemember","debug2 save last channel gid="+gID+" cid="+cID+" from:"+from);
        editor.putString(KEY_G, gID);
        editor.putString(KEY_C, cID);
        editor.commit();
    }
}
