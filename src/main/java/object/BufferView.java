/*
 * Draws a buffering bar whose width is a percentage of the view's width. value records the latest
 * level. Below Settings.SHOW_BUFFER_MAX_VALUE it schedules a redraw through the handler, and at or
 * above it the view fades out and is hidden. Two flags limit the work: bufferUpdate allows only
 * one pending redraw at a time, and fadeOut stops the fade from restarting on repeated high
 * values.
 */
package object;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.melsabex.twgtv4_special.R;

import object.setting.Settings;

import tools.Tools;

public class BufferView extends RelativeLayout {
    Handler handler;
    Runnable runnable;
    boolean bufferUpdate;
    int bufferValue;
    boolean fadeOut;
    Tools tools;
    public BufferView(Context context) {
        super(context);
        setBackgroundColor(context.getResources().getColor(R.color.buffer_background));
        bar = new View(context);
        bar.setBackgroundColor(context.getResources().getColor(R.color.buffer_load));
        // The bar starts with zero width; the handler sets its width on each redraw.
        LayoutParams layoutParams = new LayoutParams(0,LayoutParams.MATCH_PARENT);
        bar.setLayoutParams(layoutParams);
        addView(bar);
        setEnabled(false);
        bar.setEnabled(false);
        tools = new Tools();
        initRunnable();
        initHandler();
    }

    View bar;

    private void fadeOut(){
        Animation fadeOutAni = AnimationUtils.loadAnimation(getContext(),R.anim.buffer_fade_out);
        fadeOutAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                BufferView.this.setVisibility(GONE);
                BufferView.this.clearAnimation();
                tools.sendLog(getContext(),"hide buffer.");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        this.startAnimation(fadeOutAni);
    }


    private void initRunnable() {
        runnable = new Runnable() {
            @Override
            public void run() {handler.sendEmptyMessage(0);}
        };

    }

    private void initHandler() {
        // The handler is bound to the looper of the thread that constructs the view, so redraws
        // run there. The width is bufferValue percent of the view, e.g. 40 on a 500 px view gives
        // a 200 px bar. The view is made visible again and bufferUpdate is cleared, so the next
        // value can schedule another redraw.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                tools.sendLog(getContext(),"buffer:"+bufferValue);
                LayoutParams layoutParams = (LayoutParams) bar.getLayoutParams();
                layoutParams.width =  (int) (bufferValue*0.01f*BufferView.this.getWidth());
                bar.setLayoutParams(layoutParams);
                if (getVisibility() != VISIBLE) setVisibility(VISIBLE);
                bufferUpdate = false;
            }
        };
    }

    private void updateBar() {
        handler.sendEmptyMessage(0);
    }

    public void value(int value) {
        bufferValue = value;
        if (bufferValue<Settings.SHOW_BUFFER_MAX_VALUE){
            if (bufferUpdate)return;
            bufferUpdate = true;
            // A new low value ends the faded state, so a later high value fades the view out
            // again.
            if (fadeOut)fadeOut = false;
            updateBar();
        }else {
            if (fadeOut) return;
            fadeOut = true;
            fadeOut();
        }
    }
}
