/*
 * Wraps two preference files. The mac file stores the device address fields that RecordSender
 * reads. The openapp file stores one entry per app open, keyed and valued by its Unix second.
 * addOpenApp adds an open and returns every stored one, and clearOpen empties the file after the
 * server confirms them.
 */
package com.teldevia.base;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class baseSP {

    public static void setMac(Context context, String mac, String wmac, String macEnddate, String macauth) {
        SharedPreferences sharedPreferences = macSP(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("mac", mac);
        editor.putString("wmac", wmac);
        editor.putString("macEnddate", macEnddate);
        editor.putString("macauth", macauth);
        editor.commit();
    }

    private static SharedPreferences macSP(Context context) {
        return context.getSharedPreferences("mac", Context.MODE_PRIVATE);
    }

    /**
     * Unlike the four-value setMac, this leaves any stored macEnddate and macauth unchanged.
     */
    public static void setMac(Context context, String mac, String wmac) {
        SharedPreferences sharedPreferences = macSP(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("mac", mac);
        editor.putString("wmac", wmac);
        editor.commit();
    }

    /**
     * Missing keys read as empty text, except macauth, which defaults to "0".
     */
    public static ContentValues getMac(Context context) {
        SharedPreferences sharedPreferences = macSP(context);
        ContentValues contentValues = new ContentValues();
        contentValues.put("mac", sharedPreferences.getString("mac", ""));
        contentValues.put("wmac", sharedPreferences.getString("wmac", ""));
        contentValues.put("macEnddate", sharedPreferences.getString("macEnddate", ""));
        contentValues.put("macauth", sharedPreferences.getString("macauth", "0"));
        return contentValues;
    }

    // 每次開啟記錄一個時間秒數, 回傳全部記錄
    public static List<String> addOpenApp(Context context) {
        final SharedPreferences openApp = context.getSharedPreferences("openapp", Context.MODE_PRIVATE);
        final String key = "time";
        // Drops any entry under the key time so it is not returned as an open time.
        openApp.edit().remove(key).commit();
        final long sec = Calendar.getInstance().getTimeInMillis() / 1000L;
        final String value = String.valueOf(sec);
        // Key and value are the same second, so two opens within one second collapse into one
        // entry.
        openApp.edit().putString(value, value).commit();
        final Map<String, ?> all = openApp.getAll();
        if (all == null) {
            return null;
        }
        final Set<String> stringSet = all.keySet();
        if (KSettingKt.getFORCE_LOG()) {
            String timeRecords = "";
            for (String s : stringSet) {
                timeRecords += s + ", ";
            }
            Log.v("baseSP", "devtrace record open: " + timeRecords);
        }
        // Returns the keys as a new list, in the map's unspecified order.
        return new ArrayList<>(stringSet);
    }


    public static void clearOpen(Context context) {
        final SharedPreferences openApp = context.getSharedPreferences("openapp", Context.MODE_PRIVATE);
        openApp.edit().clear().commit();
    }

}
