/*
 * Reads the display size in pixels from the context's resources; the instance method uses the
 * activity given to the constructor.
 */
package tools;

import android.app.Activity;
import android.content.Context;

public class ScreenTools {
    Activity activity;

    public ScreenTools(Activity activity) {
        this.activity = activity;
    }

    public int getScreenHeight() {
        return getScreenHeight(activity);
    }

    public static int getScreenWidth(Context context) {
        // Read from the current DisplayMetrics, so the value changes with rotation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
