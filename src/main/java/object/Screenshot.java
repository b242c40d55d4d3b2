/*
 * Takes a screenshot of the activity window after the same direction key is pressed eight times in
 * a row, with 100 ms to 1 s between presses. click keeps the state of the current run in
 * currentKey, clickCount and clickTime. screenshot reads the decor view's drawing cache, saves it
 * through Tools.saveBitmap and reports the saved path, or a failure, in a toast.
 */
package object;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.teldevia.base.KSettingKt;
import com.teldevia.base.Tools;

import java.io.File;
import java.io.IOException;

/**
 * 螢幕截圖功能
 */
public class Screenshot {
    Activity activity;

    public Screenshot(Activity activity) {
        this.activity = activity;
    }

    private ClickKey currentKey;
    private int clickCount;
    long clickTime;

    public void click(ClickKey keyClick) {
        // Returns at once, without tracking presses, unless KSettingKt.getSCREEN_SHOT() is true.
        if(!KSettingKt.getSCREEN_SHOT()) return;
        long time = System.currentTimeMillis();
        long second = time - clickTime;
        // A press continues the run only if it is the same key and comes 100 to 1000 ms after the
        // last press; otherwise the count restarts with this press. The first press always
        // restarts, since clickTime starts at 0. Eight presses 200 ms apart take a shot on the
        // eighth, while a press 50 ms after the previous one starts over at 1.
        boolean isNotSame = currentKey == null || currentKey != keyClick || second > 1000 ||
                second < 100;
        if (isNotSame) {
            currentKey = keyClick;
            clickCount = 0;
        }
        clickCount++;
        clickTime = time;
        if (clickCount >= 8) {
            // The count resets before the shot, so the next shot needs another eight presses.
            clickCount = 0;
            screenshot();
        }
    }

    public Bitmap getScreenShotBitmap() {
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    public void openScreenshot(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Opens the saved file in whatever activity handles an image ACTION_VIEW.
        intent.setDataAndType(Uri.fromFile(file), "image/*");
        activity.startActivity(intent);
    }

    public void screenshot() {
        Bitmap bitmap = getScreenShotBitmap();
        Tools tools = new Tools();
        File shot = null;
        try {
            // A timestamped name keeps successive shots from overwriting each other; if saving
            // throws, shot stays null and the failure toast is shown.
            shot = tools.saveBitmap(bitmap, "screen_shot_"+System.currentTimeMillis() + ".jpg");
        } catch (IOException e) {
        }
        Toast toast;
        if(shot==null){
            toast= Toast.makeText(activity,"擷圖失敗", Toast.LENGTH_SHORT);
        }else{
            toast= Toast.makeText(activity,"擷圖圖片儲存在 "+shot.getPath(), Toast.LENGTH_LONG);
        }
        toast.show();
    }

    public enum ClickKey {
        LEFT, RIGHT, UP
    }

}
