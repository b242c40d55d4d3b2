/*
 * Shows a vertical column of three clickable ad images, each slot cycling through its own list of
 * ads copied from the first data row of the shared system entity. set builds the views, fills the
 * three slot lists, creates the handler and starts three IndexThread workers. Each worker posts
 * its slot number to the handler every five seconds, and the handler advances that slot's index
 * and loads the next image with Glide. A click reads the same index to find the ad on screen and
 * acts on its type: a channel, a web page or the abstract product hook.
 */
package object;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import basic.BasicActivity;
import basic.BasicThread;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.melsabex.twgtv4_special.R;
import com.melsabex.twgtv4_special.WebViewActivity;
import com.melsabex.twgtv4_special.entity.SystemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the product and channel actions. set must run before any separate startAd
 * call, because the workers post to handler, which set creates.
 */
public abstract class SideAdv {
    LinearLayout main;
    BasicActivity activity;
    ViewGroup parent;
    List<MImageView> imgList;
    /**
     * Ads for slots 1, 2 and 3, filled only by setBundle; all three stay empty when the system
     * entity has no data.
     */
    List<ImgBundle> imgBundleList1;
    List<ImgBundle> imgBundleList2;
    List<ImgBundle> imgBundleList3;

    public SideAdv(BasicActivity activity, ViewGroup parent) {
        this.activity = activity;
        this.parent = parent;
    }

    public void set() {
        // -1 means no image shown yet: the first handler message for a slot raises it to 0, and a
        // click before that finds no ad.
        index1 = index2 = index3 = -1;
        main = new LinearLayout(activity);
        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        main.setLayoutParams(p);
        main.setOrientation(LinearLayout.VERTICAL);
        parent.addView(main);
        main.setFocusable(false);
        imgList = new ArrayList<MImageView>();
        imgList.add(getNewImageView(1));
        imgList.add(getNewImageView(2));
        imgList.add(getNewImageView(3));

        for(MImageView view : imgList) {
            main.addView(view);
        }

        imgBundleList1 = new ArrayList<>();
        imgBundleList2 = new ArrayList<>();
        imgBundleList3 = new ArrayList<>();
        // Empty branch: with no system entity or no data rows, every slot shows only its
        // background.
        if(KConsKt.getSystemEntity() == null || KConsKt.getSystemEntity().data == null || KConsKt.getSystemEntity().data.size() <= 0) {}
        else {
            setBundle(KConsKt.getSystemEntity().data.get(0).rightad1, 1);
            setBundle(KConsKt.getSystemEntity().data.get(0).rightad2, 2  );
            setBundle(KConsKt.getSystemEntity().data.get(0).rightad3, 3);
        }

        // The handler has to exist before startAd, since the workers post to it as soon as they
        // start.
        initHandler();
        startAd();
    }

    /**
     * Copies each entry of ads into a local ImgBundle and appends it to the list for the given
     * slot; null or empty input adds nothing, and a slot outside 1 to 3 drops every entry.
     */
    private void setBundle(List<SystemEntity.ImgBundle> ads, int slot) {
        if(ads == null)
            return;
        if(ads.size() == 0)
            return;
        for(int j = 0; j < ads.size(); j++) {
            SystemEntity.ImgBundle ad = ads.get(j);
            ImgBundle bundle = new ImgBundle();
            bundle.img = ad.img;
            bundle.url = ad.url;
            bundle.type = ad.type;

            switch (slot) {
                case 1:
                    imgBundleList1.add(bundle);
                    break;
                case 2:
                    imgBundleList2.add(bundle);
                    break;
                case 3:
                    imgBundleList3.add(bundle);
                    break;
            }
        }
    }

    /**
     * Builds one focusable slot view that keeps its slot number, which the click code uses to
     * choose its list and index.
     */
    private MImageView getNewImageView(int index) {
        MImageView img = new MImageView(activity, index);
        img.setLayoutParams(getNewParams());
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        img.setPadding(6, 6, 6, 6);
        img.setBackgroundResource(R.drawable.video_parent_bkg);
        img.setFocusable(true);
        // The resize is posted to run after layout, when getWidth returns the real width instead
        // of 0.
        img.post(new IMGRun(img) {
            @Override
            public void run() {
                // keep a 16:9 aspect ratio based on the laid-out width
                ViewGroup.LayoutParams p = imageView.getLayoutParams();
                int width = imageView.getWidth();
                // Height is width times 9/16, e.g. a width of 320 gives 320 / 16 * 9 = 180.
                p.height = (int) ((width / 16F) * 9F);
                imageView.setLayoutParams(p);
            }
        });
        return img;
    }

    private LinearLayout.LayoutParams getNewParams() {
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Weight 1 shares the column's spare height among the three slots; the 12 px bottom margin
        // separates them.
        p.weight = 1F;
        p.bottomMargin = 12;
        return p;
    }

    /**
     * Restarts the rotation: existing workers are closed first, then new ones are created, each
     * posting every 5 seconds.
     */
    public void startAd() {
        if(threadList != null)
            closeAd();

        threadList = new ArrayList<>();
        for(int i = 0; i < 3; ) {
            // i + 1 maps the counter 0..2 to slot numbers 1..3, which are the message codes the
            // handler matches.
            IndexThread indexThread = new IndexThread(i + 1, 5);
            indexThread.start();
            threadList.add(indexThread);
            i++;
        }
    }

    /**
     * Closes each worker, logging any exception and moving on so the rest still close, then nulls
     * the list so the next startAd begins fresh.
     */
    public void closeAd() {
        if(threadList == null)
            return;

        for(IndexThread r : threadList) {
            try {
                r.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        threadList = null;
    }

    /**
     * Called when a PRODUCT ad is clicked.
     */
    protected abstract void toProduct();

    /**
     * Called with the parsed id when a CHANNEL ad whose id is not -1 is clicked.
     */
    protected abstract void playChannel(int channelId);

    Handler handler;

    /**
     * The no-argument Handler binds to the looper of the thread calling set, so messages from the
     * worker threads are handled there.
     */
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                RequestBuilder<Drawable> builder = null;
                ImageView imageView = null;
                // Each slot advances its index, wraps to 0 past the end and picks its image; with
                // two ads the index goes -1, 0, 1, 0, 1 across messages.
                if(msg.what == 1 && imgBundleList1.size() > 0) {
                    ++index1;
                    try {
                        if(index1 >= imgBundleList1.size())
                            index1 = 0;

                        builder = Glide.with(activity).load(imgBundleList1.get(index1).img);
                        imageView = imgList.get(0);
                    } catch (Exception e) {
                        return;
                    }
                } else if(msg.what == 2 && imgBundleList2.size() > 0) {
                    ++index2;
                    try {
                        if(index2 >= imgBundleList2.size())
                            index2 = 0;

                        builder = Glide.with(activity).load(imgBundleList2.get(index2).img);
                        imageView = imgList.get(1);
                    } catch (Exception e) {
                        return;
                    }
                } else if (msg.what == 3) {
                    ++index3;
                    try {
                        if(index3 >= imgBundleList3.size())
                            index3 = 0;

                        builder = Glide.with(activity).load(imgBundleList3.get(index3).img);
                        imageView = imgList.get(2);
                    } catch (Exception e) {
                        return;
                    }
                }

                // If no branch matched, builder and imageView are still null and the exception
                // from into is ignored, so the message has no effect.
                try {
                    builder.into(imageView);
                } catch (Exception e) {
                }
            }
        };
    }

    /**
     * Current position in each slot's list, written by the handler and read by clicks.
     */
    int index1;
    int index2;
    int index3;

    class MImageView extends ImageView implements View.OnClickListener {
        int index = 1;

        public MImageView(Context context, int index) {
            super(context);
            this.index = index;
            setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            ImgBundle bundle = null;
            switch (index) {
                case 1: {
                    // The bounds check covers both the -1 start value and an index past the list
                    // end, giving no ad and so no action.
                    bundle = index1 < 0 || imgBundleList1.size() <= index1 ? null : imgBundleList1.get(index1);
                    break;
                }
                case 2: {
                    bundle = index2 < 0 || imgBundleList2.size() <= index2 ? null : imgBundleList2.get(index2);
                    break;
                }
                case 3: {
                    bundle = index3 < 0 || imgBundleList3.size() <= index3 ? null : imgBundleList3.get(index3);
                    break;
                }
            }

            if(bundle == null)
                return;

            // An empty type counts as URL; otherwise the name is upper-cased, so "channel" matches
            // CHANNEL, and an unknown name throws and ends the click.
            String typeStr = TextUtils.isEmpty(bundle.type) ? SideAdvType.URL.name() : bundle.type;
            SideAdvType type;
            try {
                type = SideAdvType.valueOf(typeStr.toUpperCase());
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            switch (type) {
                case CHANNEL:
                    int id;
                    try {
                        // For CHANNEL ads the url field holds the channel id as text: "42" leads
                        // to playChannel(42), while non-numeric text ends the click.
                        id = Integer.parseInt(bundle.url);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    if(id != -1)
                        playChannel(id);
                    break;
                case URL:
                    try {
                        // URL ads open WebViewActivity with the address under the "url" extra; a
                        // failure to start it is only logged.
                        Intent intent = new Intent(activity, WebViewActivity.class);
                        intent.putExtra("url", bundle.url);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case PRODUCT:
                    toProduct();
                    break;
            }
        }
    }

    abstract class IMGRun implements Runnable {
        ImageView imageView;

        public IMGRun(ImageView imageView) {
            this.imageView = imageView;
        }
    }

    /**
     * Workers from the last startAd; null means none are running, which both startAd and closeAd
     * check.
     */
    List<IndexThread> threadList;

    /**
     * Posts its slot number to the handler, then sleeps delay seconds, until its flag is cleared;
     * flag and toSleep come from BasicThread.
     */
    class IndexThread extends BasicThread {
        int index;
        int delay;

        public IndexThread(int index, int delay) {
            this.index = index;
            this.delay = delay;
        }

        @Override
        public void run() {
            flag = true;
            while(flag) {
                handler.sendEmptyMessage(index);
                // Rechecking the flag after posting lets a close that lands between post and sleep
                // end the loop without one more sleep.
                if(!flag)
                    break;

                // delay is in seconds, so 5 gives 5000 ms between image changes.
                toSleep(delay * 1000);
            }
        }
    }

    /**
     * Stops the workers only; the views and lists stay in place.
     */
    public void release() {
        closeAd();
    }
}
