/*
 * Shows a mask over the player once the preview time runs out. show() schedules a Timer for
 * videosecond seconds. Its task cancels the timer and posts act 1 to the handler, which attaches
 * main, wires the buy button and loads the mask image. dismiss() unregisters the receiver and
 * posts act 0 to cancel the timer and remove main. Because the Timer runs on its own thread, all
 * view changes go through the handler.
 */
package object;

import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import basic.BasicActivity;

import com.melsabex.twgtv4_special.R;
import com.melsabex.twgtv4_special.entity.SystemEntity;
import com.squareup.picasso.Picasso;
import com.teldevia.base.KSettingKt;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import tools.MLog;

public class AdultMask extends BaseMask {
    Timer timer;
    //點擊狀態
    boolean clickHold;
    /**
     * Bundle key "act" selects the action: 1 attaches the mask, 0 removes it. Key "f" carries the
     * fullscreen flag.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            int act = bundle.getInt("act");
            switch (act) {
                case 1:
                    parent.addView(main);
                    set();
                    // Not fullscreen: the buy button stays unfocusable for 500 ms, then becomes
                    // focusable and listener.onMaskShown() fires. Fullscreen: the button takes
                    // focus at once, and this branch does not call onMaskShown.
                    if (!bundle.getBoolean("f")) {
                        main.findViewById(R.id.btnBuy).setFocusable(false);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                main.findViewById(R.id.btnBuy).setFocusable(true);
                                listener.onMaskShown();
                            }
                        }, 500);
                    } else {
                        main.findViewById(R.id.btnBuy).setFocusable(true);
                        main.findViewById(R.id.btnBuy).requestFocus();
                    }
                    break;
                case 0:
                    if (timer != null) timer.cancel();
                    // Main may never have been inflated. Removal runs only if main is still
                    // attached under its id, and exceptions from it are ignored.
                    if (main == null) return;
                    try {
                        if (parent.findViewById(main.getId()) != null) {
                            parent.removeView(main);
                        }
                    } catch (Exception e) {
                    }
                    break;
            }
        }
    };

    public AdultMask(BasicActivity activity, MaskListener listener) {
        super(activity, listener);
    }

    @Override
    public void dismiss() {
        if (adultMaskReceiver != null) {
            activity.unregisterReceiver(adultMaskReceiver);
            adultMaskReceiver = null;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("act", 0);
        Message msg = new Message();
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public View getBottomObject() {
        // Returns the buy button if it is visible, otherwise the QR frame if that is visible, and
        // otherwise the button anyway.
        Button btn = main.findViewById(R.id.btnBuy);
        if (btn.getVisibility() == View.VISIBLE) return btn;
        else {
            View QR = main.findViewById(R.id.frame_QR_code);
            if (QR.getVisibility() == View.VISIBLE) return QR;
            else return btn;
        }
    }

    @Override
    public boolean isShow() {
        if (main == null) return false;
        else
            return parent.findViewById(R.id.id_adult_mask_main) != null;
    }

    @Override
    protected void onInit() {
        // Inflated against parent so layout params are produced, but not attached. The id set
        // below is what show, isShow and the handler use to find it.
        main = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.dialog_adult_mask, parent, false);
        RelativeLayout.LayoutParams mainLP = (RelativeLayout.LayoutParams) main.getLayoutParams();
        int margin = activity.getResources().getDimensionPixelOffset(R.dimen.adult_mask_margin);
        mainLP.setMargins(margin, margin, margin, margin);
        main.setLayoutParams(mainLP);
        main.setId(R.id.id_adult_mask_main);
    }

    @Override
    public void requestFocus(String what) {
        Button btnPay = main.findViewById(R.id.btnBuy);
        if (btnPay != null && btnPay.isShown()) btnPay.requestFocus();
    }


    /**
     * Runs on every act 1. The button text turns black when focused and white otherwise. The mask
     * image loads only when the stored entity has a first data item with a non-empty mask URL;
     * otherwise the method returns after wiring the button.
     */
    public void set() {
        Button btnPay = main.findViewById(R.id.btnBuy);
        btnPay.setNextFocusUpId(nextFocusUpId);
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBuy();
            }
        });
        btnPay.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                btnPay.setTextColor(hasFocus ? Color.BLACK : Color.WHITE);
            }
        });

        SystemEntity systemEntity = KConsKt.getSystemEntity();
        if (systemEntity == null) return;
        if (systemEntity.data == null || systemEntity.data.size() <= 0) return;
        String url = systemEntity.data.get(0).mask;
        if (TextUtils.isEmpty(url)) return;
        MLog.v(AdultMask.class.getSimpleName(), "get mask image url=" + url);
        ImageView img = main.findViewById(R.id.img);
        Picasso.get().load(url).into(img);
    }

    @Override
    public void show(boolean isFullscreen) {
        this.isFullscreen = isFullscreen;
        // Schedules only when the mask is not attached yet. Any previous timer is cancelled first,
        // so at most one task is pending.
        if (parent.findViewById(main.getId()) == null) {
            if (timer != null) timer.cancel();
            timer = new Timer();
            TimerTask timerTask = new MTask(isFullscreen) {
                @Override
                public void run() {
                    timer.cancel();
                    timer = null;
                    Bundle bundle = new Bundle();
                    bundle.putInt("act", 1);
                    bundle.putBoolean("f", isFullscreen);
                    Message msg = new Message();
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            };
            // Requires the stored entity and its first data item, whose videosecond Ads has made
            // numeric.
            int time = Integer.parseInt(KConsKt.getSystemEntity().data.get(0).videosecond);

            if (KSettingKt.getSHOW_PREVIEW_TIME()) {
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.SECOND, time);
                SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
                // With time 30 at 12:00:00 this reads "預覽到 12:00:30".
                String timeName = "預覽到 " + format.format(cal.getTime());
                Toast.makeText(activity, "Mask " + time + "\n" + timeName, Toast.LENGTH_LONG).show();
            }

            // The first run comes after time * 1000 ms, so "30" means 30000 ms. The 10000 ms
            // period never repeats, because the task cancels the timer on its first run.
            timer.schedule(timerTask, time * 1000, 10000);
        }
        // Registered once per show cycle and cleared in dismiss(), so repeated show() calls do not
        // register it twice.
        if (adultMaskReceiver == null) {
            adultMaskReceiver = new AdultMaskReceiver();
            activity.registerReceiver(adultMaskReceiver, new IntentFilter(AdultMaskReceiver.class.getSimpleName()));
        }

    }

    /**
     * Carries the fullscreen flag into the timer task, captured when show() schedules it.
     */
    abstract class MTask extends TimerTask {
        boolean isFullscreen;

        public MTask(boolean isFullscreen) {
            this.isFullscreen = isFullscreen;
        }
    }
}
