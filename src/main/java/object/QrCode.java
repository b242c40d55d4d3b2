/*
 * Renders text as a barcode bitmap with ZXing. MultiFormatWriter produces a bit matrix, and each
 * set module becomes a black pixel while each clear one takes the background color in an ARGB_8888
 * bitmap. The four-argument overload passes white as that background.
 */
package object;

import static android.graphics.Color.BLACK;
import static android.graphics.Color.WHITE;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * 產生qr code
 */
public class QrCode {

    final String TAG = "QrCode";

    public Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int desiredWidth,
                                 int desiredHeight) throws WriterException {
        return encodeAsBitmap(contents, format, desiredWidth, desiredHeight, WHITE);
    }

    private ZXingScannerView mScannerView;

    public Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int desiredWidth,
                                 int desiredHeight, int backgroundColor) throws WriterException {
        // Empty text returns null instead of a bitmap, so callers must check the result.
        if (contents.length() == 0) {
            return null;
        }
        String needsEscape = null;
        // A character-set hint is added only when some char is above 0xFF, outside Latin-1. For
        // example, "abc" gets no hint and the writer's default applies, while "節目" gets UTF-8.
        for (int x = 0; x < contents.length(); x++) {
            if (contents.charAt(x) > 0xFF) {
                needsEscape = "UTF-8";
                break;
            }
        }
        Map<EncodeHintType, Object> hints = null;
        if (needsEscape != null) {
            hints = new HashMap<>(2);
            hints.put(EncodeHintType.CHARACTER_SET, needsEscape);
        }
        BitMatrix encoded = new MultiFormatWriter().encode(contents, format, desiredWidth, desiredHeight, hints);
        // The bitmap uses the matrix's own size, not the requested one, because the writer can
        // return a different size.
        int width = encoded.getWidth();
        int height = encoded.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Pixels are stored row by row: (x, y) sits at y * width + x, so with width 200 the
            // pixel (3, 2) is index 403. setPixels uses the same width as its stride.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = encoded.get(x, y) ? BLACK : backgroundColor;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }


}
