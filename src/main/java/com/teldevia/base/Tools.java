/*
 * Shared helpers: an MD5 hex digest, which ImageFileManager uses for cache file names; a check for
 * television UI mode; and saving a bitmap as a JPEG in the public Pictures folder.
 */
package com.teldevia.base;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class Tools {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of str.
     */
    public static String toMD5(String str) {
        try {
            // A successful digest is 16 bytes and gives 32 hex characters. Any exception, such as
            // a null str, returns the empty string.
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte into 0 to 255, so byte -1 prints as ff.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isTelevision(Activity activity) {
        UiModeManager uiModeManager = (UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE);
        // A missing UiModeManager counts as not a television.
        return uiModeManager != null &&
                uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Saves the bitmap as a JPEG under the public Pictures folder and returns the file.
     */
    public File saveBitmap(Bitmap bitmap, String fileName) throws IOException {
        if (bitmap == null) {
            // A null bitmap returns null without touching storage, so callers must check the
            // result.
            return null;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // exists is checked first because mkdirs returns false for a folder that already exists.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, fileName);
        FileOutputStream out = new FileOutputStream(file);
        try {
            // JPEG quality 90 of 100; the finally block closes the stream even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return file;
    }
}
