/*
 * Abstract base for overlays shown inside a parent layout. Subclasses build their views in onInit
 * and implement show, dismiss and focus handling, reporting back through MaskListener. The inner
 * receiver lets a broadcast dismiss the mask or show it again.
 */
package object;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;

import basic.BasicActivity;

public abstract class BaseMask {
    protected RelativeLayout main,parent;
    protected BasicActivity activity;
    protected MaskListener listener;
    protected boolean isFullscreen;
    protected int nextFocusUpId;
    public static Bitmap bitBkp;
    AdultMaskReceiver adultMaskReceiver;
    public BaseMask(BasicActivity activity, MaskListener listener){
        this.activity = activity;
        this.listener = listener;
    }
    public void init(RelativeLayout parent, int nextFocusUpId){
        // The parent and focus id are stored before onInit runs, so the subclass can use them
        // while building its views.
        this.parent = parent;
        this.nextFocusUpId = nextFocusUpId;
        onInit();
    }
    protected abstract void onInit();
    public abstract void show(boolean isFullScreen);
    public abstract void dismiss();
    public abstract boolean isShow();
    public abstract View getBottomObject();
    public abstract void requestFocus(String extra);
    public interface MaskListener{
        void onMaskShown();
        void onDismiss();
        void onBuy();
        boolean isFore();
    }

    public class AdultMaskReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent==null) return;
            // A missing act extra reads as 0 and, like any value other than 1 or 2, does nothing;
            // act 2 reuses the last isFullscreen value.
            int act = intent.getIntExtra("act", 0);
            if (act == 1){
                dismiss();
            }
            if (act == 2){
                show(isFullscreen);
            }
        }
    }
}
