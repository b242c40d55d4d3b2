/*
 * Maps each URL to a file in cache/images named by the MD5 hex of the URL, so the same URL always
 * finds the same file. hasFile checks for the file, getBitmap decodes it and saveImageFile writes
 * it as PNG.
 */
package object;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.teldevia.base.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A file cache of downloaded images under the app's cache folder, one file per URL.
 */
public class ImageFileManager {
    File dir;

    public ImageFileManager(Activity activity) {
        dir = new File(activity.getCacheDir(), "images");
        dir.mkdirs();
    }

    private File fileOf(String url) {
        return new File(dir, Tools.toMD5(url));
    }

    public boolean hasFile(String url) {
        return fileOf(url).exists();
    }

    public Bitmap getBitmap(String url) {
        // decodeFile returns null when the file is missing or unreadable, so call hasFile first.
        return BitmapFactory.decodeFile(fileOf(url).getPath());
    }

    public void saveImageFile(String url, Bitmap bitmap) throws IOException {
        FileOutputStream out = new FileOutputStream(fileOf(url));
        try {
            // PNG is lossless, so the quality value does not change the output; the finally block
            // closes the stream even if compress fails.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
