/*
 * Shows an overlay view inside the parent layout after a delay, with a background image fetched
 * from a URL in the system settings and a QR code built from a fixed prefix plus the device's FCM
 * token. show() starts a Timer whose task, after the configured number of seconds, sends an "act"
 * 1 message. The handler then attaches the view and fills it through set(), and for non-fullscreen
 * display it reports onMaskShown half a second later. dismiss() unregisters the broadcast receiver
 * and sends "act" 0, which cancels the timer and detaches the view. The background bitmap is
 * cached in a static field, so every instance shares one download.
 */
package object;

import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import basic.BasicActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.melsabex.twgtv4_special.R;
import com.melsabex.twgtv4_special.entity.SystemEntity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.teldevia.base.KSettingKt;

import java.util.Timer;
import java.util.TimerTask;

import tools.MLog;
import tools.SP;

public class AdultMaskOTT extends BaseMask {
    /**
     * Cached QR image. When it is set and not recycled, insertQrImage shows it instead of encoding
     * a new one.
     */
    public static Bitmap bitQR;
    boolean clickHold;
    /**
     * Pending show timer. It is replaced on each show() that finds the view detached, and it is
     * cancelled by its own task, by a close message, or by the next show().
     */
    Timer timer;
    /**
     * The bundle key "act" selects the action: 0 detaches the view and 1 attaches it. The
     * no-argument Handler binds to the looper of the thread that builds this object, so work from
     * Timer threads reaches the views through it.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            switch (b.getInt("act")) {
                case 0:// 關閉
                    if (timer != null)
                        timer.cancel();
                    if (main != null) {
                        try {
                            // Acts only while the view is attached, so a second close after an
                            // earlier one does nothing; any exception during removal is ignored.
                            if (parent.findViewById(main.getId()) != null) {
                                ImageView imgQR = (SqureImageWidth) main.findViewById(R.id.id_img_qrcode);
                                // Clears the QR bitmap before removal so the detached view no
                                // longer holds it.
                                if (imgQR != null)
                                    imgQR.setImageBitmap(null);
                                parent.removeView(main);
                            }
                        } catch (Exception ignored) {
                        }

                    }
                    break;
                case 1:// 開啟
                    // set() runs after attaching, so the findViewById lookups inside main succeed
                    // and the post() on the QR view runs after layout.
                    parent.addView(main);
                    set();
                    // Key "f" carries the fullscreen flag given to show(). Only a non-fullscreen
                    // display notifies the listener, and it does so 500 ms later.
                    if (!b.getBoolean("f")) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listener.onMaskShown();
                            }
                        }, 500);
                    }
                    break;
            }
        }
    };

    /** The pending background load, held here because Picasso keeps its targets only weakly. */
    static Target bitBkpTarget;

    public AdultMaskOTT(BasicActivity activity, MaskListener listener) {
        super(activity, listener);
    }

    /**
     * Calls listener.done(true) at once when a usable background bitmap is cached. Otherwise it
     * loads the boxmask URL of the first system data entry with Picasso and reports true on load
     * or false on failure. With no system entity or an empty data list it reports false straight
     * away.
     */
    public static void getBitmap(final GetListener listener) {
        if (bitBkp == null || bitBkp.isRecycled()) {
            SystemEntity entity = KConsKt.getSystemEntity();
            if (entity != null && entity.data != null && entity.data.size() > 0) {
                final SystemEntity.Data data = entity.data.get(0);
                if (!TextUtils.isEmpty(data.boxmask)) {
                    MLog.v(AdultMaskOTT.class.getSimpleName(), "get mask image url=" + data.boxmask);
                    Picasso picasso = Picasso.get();
                    picasso.load(data.boxmask).into(bitBkpTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            // The loaded bitmap becomes the shared cache, so later calls skip the
                            // network.
                            bitBkp = bitmap;
                            MLog.i("AdultMaskOTT", "on get AdultMaskOTT background bitmap done.");
                            if (listener != null)
                                listener.done(bitBkp != null);
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                            if (listener != null)
                                listener.done(false);
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    });
                }
            } else {
                if (listener != null)
                    listener.done(false);
            }
        } else {
            if (listener != null)
                listener.done(true);
        }
    }

    private void insertQR() {
        RelativeLayout frame = (RelativeLayout) main.findViewById(R.id.frame_QR_code);
        insertQrImage("手機版台灣好\n掃瞄後按鈕登入", new QrCode(), frame);
    }

    /**
     * The QR content is QR_String followed by the FCM token. Each call puts a new image view with
     * id id_img_qrcode in the frame, in place of the one before.
     */
    private void insertQrImage(final String message, final QrCode qrCode, RelativeLayout frame_QR_code) {
        String token2 = SP.getFCMtoken(activity, true);
        String QR_String = KSettingKt.getQR_String();
        // The token is appended directly after the prefix, with no separator.
        String qrString = QR_String + token2;

        frame_QR_code.getWidth();

        final ImageView imgQR = new SqureImageWidth(activity);
        RelativeLayout.LayoutParams set_layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        imgQR.setId(R.id.id_img_qrcode);
        imgQR.setLayoutParams(set_layout);
        // The mask is shown again and again; its frame holds one QR image.
        frame_QR_code.removeAllViews();
        frame_QR_code.addView(imgQR);

        // With no usable cached bitmap, the code is encoded as a square the size of the view's
        // measured width; for example, a view 300 px wide gets a 300 by 300 bitmap.
        if (bitQR == null || bitQR.isRecycled()) {
            // encode after layout so the view width is known
            imgQR.post(new Runnable() {
                @Override
                public void run() {
                    ImageView imgQR2 = (SqureImageWidth) main.findViewById(R.id.id_img_qrcode);
                    int wPx = imgQR2.getWidth();
                    Bitmap b = null;
                    try {
                        BarcodeFormat qr = BarcodeFormat.QR_CODE;
                        b = qrCode.encodeAsBitmap(qrString, qr, wPx, wPx);
                        imgQR2.setImageBitmap(b);
                    } catch (WriterException e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError | Exception e) {
                    }
                }
            });
        } else
            imgQR.setImageBitmap(bitQR);
    }

    @Override
    public void dismiss() {
        // Unregisters the receiver and nulls it, so a later show() registers it afresh and a
        // second dismiss() skips this step. The view itself is removed on the handler's thread.
        if (adultMaskReceiver != null) {
            activity.unregisterReceiver(adultMaskReceiver);
            adultMaskReceiver = null;
        }

        Bundle b = new Bundle();
        b.putInt("act", 0);
        Message msg = new Message();
        msg.setData(b);
        handler.sendMessage(msg);
    }

    @Override
    public View getBottomObject() {
        return main.findViewById(R.id.frame_QR_code);
    }

    @Override
    public boolean isShow() {
        // Returns true only while a view with the id set in onInit is found under parent. Before
        // onInit runs, main is null and the answer is false.
        if (main == null) {
            return false;
        }
        int resId = R.id.id_adult_mask_main;
        boolean b = parent.findViewById(resId) != null;
        return b;
    }

    @Override
    protected void onInit() {
        // Inflating against parent without attaching gives the view layout params generated by
        // parent, and the cast below needs parent to produce RelativeLayout params. The view gets
        // margins of the m20 dimension on all four sides and the id that isShow() looks for.
        main = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.dialog_adult_mask_ott, parent, false);
        main.setFocusable(true);
        RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) main.getLayoutParams();
        int m20 = activity.getResources().getDimensionPixelOffset(R.dimen.m20);
        l.setMargins(m20, m20, m20, m20);
        main.setLayoutParams(l);
        main.setId(R.id.id_adult_mask_main);
    }

    @Override
    public void requestFocus(String tag) {

    }

    /**
     * Wires the QR frame so that up-focus goes to nextFocusUpId and a click calls
     * listener.onBuy(). The background is set only when getBitmap reports success, which may come
     * after a network load, and the QR view is rebuilt on each call.
     */
    public void set() {
        View frameQR = main.findViewById(R.id.frame_QR_code);
        frameQR.setNextFocusUpId(nextFocusUpId);
        frameQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onBuy();
            }
        });

        getBitmap(new GetListener() {
            @Override
            public void done(boolean success) {
                if (success) {
                    ((ImageView) main.findViewById(R.id.img)).setImageBitmap(bitBkp);
                }
            }
        });

        insertQR();
    }

    @Override
    public void show(boolean isFullscreen) {
        this.isFullscreen = isFullscreen;
        // Schedules only while the view is detached, so repeated show() calls on a visible mask
        // only make sure the receiver is registered.
        if (parent.findViewById(main.getId()) == null) {
            if (timer != null)
                timer.cancel();

            timer = new Timer();
            class ShowTask extends MTask {
                public ShowTask(boolean isFullscreen) {
                    super(isFullscreen);
                }

                @Override
                public void run() {
                    // The task cancels its own timer on its first run, so the 10-second period
                    // never produces a second run.
                    timer.cancel();
                    timer = null;

                    Bundle b = new Bundle();
                    b.putInt("act", 1);
                    b.putBoolean("f", isFullscreen);
                    Message msg = new Message();
                    msg.setData(b);
                    // This runs on the Timer thread, so the view work is handed to the handler.
                    handler.sendMessage(msg);

                }
            }
            // videosecond of the first system data entry is the delay in seconds; for example,
            // "15" delays the first run by 15000 ms. A non-numeric value makes parseInt throw
            // NumberFormatException.
            int ads_show_time = Integer.parseInt(KConsKt.getSystemEntity().data.get(0).videosecond);
            timer.schedule(new ShowTask(isFullscreen), ads_show_time * 1000,// 廣告啓動的間隔時間
                    1000 * 10);
        }

        // The receiver is registered at most once until dismiss() unregisters it, and the
        // broadcast action it listens for is the receiver's simple class name.
        if (adultMaskReceiver == null) {
            adultMaskReceiver = new BaseMask.AdultMaskReceiver();
            IntentFilter filter = new IntentFilter(BaseMask.AdultMaskReceiver.class.getSimpleName());
            activity.registerReceiver(adultMaskReceiver, filter);
        }
    }

    /**
     * Carries the fullscreen flag captured when show() scheduled the task, so the later message
     * uses that value rather than the current field.
     */
    abstract class MTask extends TimerTask {

        boolean isFullscreen;

        public MTask(boolean isFullscreen) {
            this.isFullscreen = isFullscreen;
        }
    }

    /**
     * Callback for getBitmap; success is true only when a non-null background bitmap is available.
     */
    public interface GetListener {
        void done(boolean success);
    }
}
