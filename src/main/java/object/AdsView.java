/*
 * Image carousel. set(parent) adds a full-size ImageView, resets imgList and starts a PagerThread
 * that posts an empty message every Settings.ADS_SPEED. The handler, created in the constructor,
 * advances currentIndex cyclically and loads that image's img with Glide. onClick opens the
 * current image's url, and remove() stops the thread and detaches the view.
 */
package object;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.ImageView;

import basic.BasicThread;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;
import java.util.List;

import object.setting.Settings;

import tools.Tools;

/**
 * 廣告輪播
 */
public class AdsView {
    List<ImgBundle> imgList;
    PagerThread pagerThread;
    Context context;
    ViewGroup parent;
    ImageView imageView;
    int currentIndex;
    Handler handler;

    public AdsView(Context context) {
        this.context = context;
        initHandler();
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Cycles through the list: with 3 images the index runs 0, 1, 2, 0. The thread
                // starts it at -1, so the first message shows index 0.
                currentIndex++;
                if (currentIndex >= imgList.size()) currentIndex = 0;
                ImgBundle bundle = imgList.get(currentIndex);
                RequestManager manager = Glide.with(context);
                manager.load(bundle.img).into(imageView);
            }
        };


    }

    public void onClick() {
        ImgBundle bundle = imgList.get(currentIndex);
        new Tools().openUrlPage((Activity) context, bundle.url);
    }

    /**
     * Stops the thread before detaching, so the handler has no new ticks to serve for a removed
     * view.
     */
    public void remove() {
        //停止轮播的执行
        if (pagerThread != null && pagerThread.isAlive()) pagerThread.close();
        if (imageView != null) {
            parent.removeView(imageView);
            imageView = null;
        }
    }

    public void set(ViewGroup parent) {
        this.parent = parent;
        //建立轮播图的view
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView = new ImageView(context);
        imageView.setLayoutParams(params);
        parent.addView(imageView);
        imgList = new ArrayList<>();
        // Closes any earlier thread so that only one posts ticks.
        if (pagerThread != null && pagerThread.isAlive()) pagerThread.close();
        pagerThread = new PagerThread();
        pagerThread.start();
    }

    /**
     * 用来轮播的线程
     */
    class PagerThread extends BasicThread {
        @Override
        public void run() {
            flag = true;
            // Each new thread restarts the cycle at the first image.
            currentIndex = -1;
            while (flag) {
                handler.sendEmptyMessage(0);
                toSleep(Settings.ADS_SPEED);
            }
        }

    }
}
