/*
 * Wraps android.util.Log so that every call is dropped unless the static SHOW_LOG flag is true.
 * The Class overloads use the class's simple name as the tag and call the String versions, so each
 * level checks the flag in one place.
 */
package com.melsabex.play_module;

import android.util.Log;

/**
 * Log wrapper: nothing is written unless SHOW_LOG is set (BasicActivity sets it from FORCE_LOG).
 */
public class MLog {
    /**
     * Mutable and static, so setting it changes logging for every caller at once, subclasses
     * included.
     */
    public static boolean SHOW_LOG = false;

    public static void v(String tag, String msg) {
        if (SHOW_LOG) Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (SHOW_LOG) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (SHOW_LOG) Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (SHOW_LOG) Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (SHOW_LOG) Log.e(tag, msg);
    }

    public static void v(Class<?> c, String msg) {
        v(c.getSimpleName(), msg);
    }

    public static void d(Class<?> c, String msg) {
        d(c.getSimpleName(), msg);
    }

    public static void i(Class<?> c, String msg) {
        i(c.getSimpleName(), msg);
    }

    public static void w(Class<?> c, String msg) {
        w(c.getSimpleName(), msg);
    }

    public static void e(Class<?> c, String msg) {
        e(c.getSimpleName(), msg);
    }
}
