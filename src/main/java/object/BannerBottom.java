/*
 * Rotates banner images from the system settings through one ImageView, advancing every
 * Settings.BANNER_SPEED through a background thread that posts to a handler. set() must run first:
 * it adds the view, copies each banner's image and link, and restarts the thread. onClick opens
 * the link of the image on screen, and remove() stops the rotation.
 */
package object;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import basic.BasicThread;

import com.bumptech.glide.Glide;
import com.melsabex.twgtv4_special.entity.SystemEntity;

import java.util.ArrayList;
import java.util.List;

import object.setting.Settings;

import tools.Tools;

public class BannerBottom {

    Handler handler;
    int currentIndex;
    Context context;
    FrameLayout parent;
    ImageView imageView;
    List<ImgBundle> imgList;
    PagerThread pagerThread;

    public BannerBottom(Context context) {
        this.context = context;

        initHandler();
    }

    private void initHandler() {
        // The handler uses the looper of the constructing thread, so Glide loading runs on that
        // thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // An empty imgList shows nothing. The index wraps to 0 after the last image.
                if (imgList.isEmpty()) return;
                currentIndex++;
                if (currentIndex >= imgList.size())
                    currentIndex = 0;

                Glide.with(context).load(imgList.get(currentIndex).img).into(imageView);
            }
        };
    }

    public void onClick() {
        try {
            // Any failure is ignored, such as a click before the first image is shown or with no
            // images.
            new Tools().openUrlPage((Activity) context, imgList.get(currentIndex).url);
        } catch (Exception e) {
        }
    }

    public void hide(boolean b) {
        parent.setVisibility(b ? View.GONE : View.VISIBLE);
    }

    public void remove() {
        if (pagerThread != null && pagerThread.isAlive()) {
            pagerThread.close();
        }
    }

    /**
     * Each call adds another ImageView to parent and rebuilds the list. A missing system entity or
     * an empty data list makes it fail.
     */
    public void set(FrameLayout parent) throws Exception {
        this.parent = parent;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(layoutParams);

        parent.addView(imageView);

        imgList = new ArrayList<>();
        List<SystemEntity.ImgBundle> allBannaerImg = KConsKt.getSystemEntity().data.get(0).banner;
        for (SystemEntity.ImgBundle i : allBannaerImg) {
            ImgBundle imgBundle = new ImgBundle();
            imgBundle.img = i.img;
            imgBundle.url = i.url;
            imgList.add(imgBundle);
        }

        // Stops a running thread before a new one starts, so only one thread sends rotation
        // messages.
        if (pagerThread != null && pagerThread.isAlive())
            pagerThread.close();

        pagerThread = new PagerThread();
        pagerThread.start();
    }

    class PagerThread extends BasicThread {
        @Override
        public void run() {
            flag = true;
            // Starting at -1 makes the first message show index 0; with three images the order is
            // 0, 1, 2, 0.
            currentIndex = -1;
            while (flag) {
                handler.sendEmptyMessage(0);
                toSleep(Settings.BANNER_SPEED);
            }
        }
    }
}
