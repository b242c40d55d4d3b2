/*
 * Extends the base Tools with app helpers: device and package identity, a date expiry check, focus
 * and keyboard helpers, zero padding, screenshots, opening a URL in WebViewActivity, and debug
 * logging through MLog. The static helpers need only a Context. The instance methods also inherit
 * saveBitmap, so a screenshot can be saved to a file.
 */
package tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.melsabex.twgtv4_special.WebViewActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Tools extends com.teldevia.base.Tools {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Looks up this app's own package; when it is not found, null is returned, and the
            // version getters turn that into "" or 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * True when the date has passed. A date that is empty or cannot be read gives ifUnknown.
     */
    public static boolean overTime(String date, String pattern, boolean ifUnknown) {
        if (TextUtils.isEmpty(date)) {
            return ifUnknown;
        }
        try {
            // Each call builds its own formatter with the default locale and time zone; pattern
            // must be valid, since only ParseException is caught.
            Date end = new SimpleDateFormat(pattern).parse(date);
            // The comparison is strict, so a date equal to the current millisecond does not count
            // as passed.
            return end.getTime() < System.currentTimeMillis();
        } catch (ParseException e) {
            return ifUnknown;
        }
    }

    public static boolean checkFocused(View view) {
        // A null view counts as not focused.
        return view != null && view.isFocused();
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // view must be non-null, since its window token is read.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The number padded with leading zeros to len digits, e.g. strLen(7, 2) is "07".
     */
    public static String strLen(int value, int len) {
        String str = String.valueOf(value);
        // A value that already has len or more digits comes back unchanged; for example,
        // strLen(123, 2) is "123".
        while (str.length() < len) {
            str = "0" + str;
        }
        return str;
    }

    public Bitmap getScreenShot(Activity activity) {
        View view = activity.getWindow().getDecorView().getRootView();
        // A view that is not yet laid out has zero size; returning null keeps createBitmap from
        // throwing on zero dimensions.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the root view into a full-size ARGB_8888 bitmap, 4 bytes per pixel.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public void openUrlPage(Activity activity, String url) {
        // A null or empty URL opens nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    public void sendLog(Context context, String msg) {
        // Tags the message with the caller's class name; it appears only when SHOW_LOG is on.
        MLog.d(context.getClass().getSimpleName(), msg);
    }
}
