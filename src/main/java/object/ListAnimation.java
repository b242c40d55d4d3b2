/*
 * Moves the channel list off the left edge and the program list off the bottom with 400 ms
 * translate animations. The end position is then fixed with setX or setY so it stays after the
 * animation clears. The open methods put the views back at once without animating.
 */
package object;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class ListAnimation {
    Context context;
    public final static long DURATION = 400;

    public ListAnimation(Context context) {
        this.context = context;
    }

    /// 频道关闭
    public void channelClose(final View view) {
        // For a view at x = 0 that is 300 px wide, this slides it from 0 to -300 px, and the end
        // handler leaves the view at x = -300.
        TranslateAnimation tran = new TranslateAnimation(view.getX(),view.getWidth()*-1,0,0);
        tran.setDuration(DURATION);
        tran.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                // The animation is cleared before setX so its offset is not added on top of the
                // new position.
                view.clearAnimation();
				view.setX(view.getWidth()*-1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        view.startAnimation(tran);
    }

    /// 频道打开
    public void channelOpen(View view) {
        view.setX(0);
    }

    /// 节目表关闭
    public void programClose(final View view, final int screenHeight) {
        // The deltas are from where the view is now.
        TranslateAnimation tran = new TranslateAnimation(0,0,0, screenHeight - view.getY());
        tran.setDuration(DURATION);
        tran.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                view.setY(screenHeight);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        view.startAnimation(tran);
    }

    /// 节目表开启
    public void programOpen(View view, int screenHeight) {
        // Aligns the view's bottom with the screen bottom; e.g. a height of 400 on a 1080 px
        // screen puts the view at y = 680.
        view.setY(screenHeight - view.getHeight());
    }

}
