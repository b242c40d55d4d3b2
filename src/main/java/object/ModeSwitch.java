/*
 * Stores a two-valued mode in private shared preferences under the key "mode" and flips it on
 * request. getMode treats a missing value as NO_PAY, so the first switchMode call on a fresh
 * install stores and returns PAY.
 */
package object;

import android.content.Context;
import android.content.SharedPreferences;

public class ModeSwitch {

    public enum Mode {
        PAY,
        NO_PAY,
    }

    SharedPreferences sp;
    Context context;

    public ModeSwitch(Context context) {
        this.context = context;
        sp = this.context.getSharedPreferences("mode", Context.MODE_PRIVATE);
    }

    private void setMode(Mode mode) {
        // commit writes synchronously, so a getMode call made right after setMode already sees the
        // new value.
        sp.edit().putString("mode", mode.name()).commit();
    }

    public Mode getMode() {
        return Mode.valueOf(sp.getString("mode", Mode.NO_PAY.name()));
    }

    public Mode switchMode() {
        Mode mode = getMode();
        switch (mode) {
            case PAY:
                setMode(Mode.NO_PAY);
                return Mode.NO_PAY;
            case NO_PAY:
                setMode(Mode.PAY);
                return Mode.PAY;
        }
      return null;
    }
}
