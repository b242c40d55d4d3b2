/*
 * Shows the help images from the system settings as a swipeable guide inside a given container.
 * set() builds one page per help entry and adds them to the container, and dismiss() empties and
 * hides the container again, so set() has to be called first. When the last page is reached, the
 * new-guide flag is cleared through Ads.setNewGuide and the listener is told that every page was
 * read. The help list is fixed when the object is built.
 */
package com.melsabex.twgtv4_special;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.viewpager.widget.ViewPager;

import basic.BasicPagerAdapter;

import com.melsabex.twgtv4_special.entity.SystemEntity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import object.Ads;
import object.KConsKt;

/**
 * 引導頁
 */
public class GuidePage {
    ViewGroup container;
    View guideView;

    Context context;
    ViewPager viewPager;

    OnGuidePageReadAllListener listener;

    List<SystemEntity.Help> helps;

    public GuidePage(Context context, OnGuidePageReadAllListener onGuidePageReadAllListener) {
        this.context = context;
        this.listener = onGuidePageReadAllListener;
        // Taken from the first data entry; an empty list is used when the system entity, its data
        // or that entry is missing.
        helps = KConsKt.getSystemEntity() == null
                || KConsKt.getSystemEntity().data ==null
                || KConsKt.getSystemEntity().data.size() == 0
                ? new ArrayList<SystemEntity.Help>():KConsKt.getSystemEntity().data.get(0).help;
    }

    /**
     * Binds the page at each position to the help entry with the same index. This relies on set()
     * creating exactly one view per entry.
     */
    class PAdapter extends BasicPagerAdapter {

        public PAdapter(Context context, List<View> views) {
            super(context, views);
        }

        @Override
        protected void hold(View view, int position) {
            ImageView imageView = view.findViewById(R.id.img);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            ProgressBar progressBar = view.findViewById(R.id.progress);

            SystemEntity.Help h = helps.get(position);
            // MCallback hides the spinner whether the image loads or fails, so it never stays on
            // screen.
            Picasso.get().load(h.img).into(imageView, new MCallback(progressBar));
        }
    }
    class MCallback implements Callback {
        ProgressBar progressBar;
        public MCallback(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }
        @Override
        public void onSuccess() {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onError(Exception e) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public interface OnGuidePageReadAllListener {
        void onGuidePageReadAll();
    }

    /**
     * Uses the container stored by set(); calling this before set() has no container to work on.
     */
    public void dismiss() {
        container.removeAllViews();
        container.setVisibility(View.GONE);
    }

    public void set(ViewGroup container) {
        this.container = container;

        guideView = LayoutInflater.from(context).inflate(R.layout.layout_guide, container, false);

        // The first page has nothing to its left. A single page (or none) also hides the right
        // arrow, and being the last page, it is read as soon as it shows.
        guideView.findViewById(R.id.arrowLeft).setVisibility(View.GONE);
        if (helps.size() <= 1) {
            guideView.findViewById(R.id.arrowRight).setVisibility(View.GONE);
            Ads.setNewGuide(context, false);
            if (listener != null) listener.onGuidePageReadAll();
        }

        viewPager = guideView.findViewById(R.id.viewPager);

        List<View> views = new ArrayList<>();
        for (int i = 0; i < helps.size(); i++) {
            // Inflated without a parent; the pager adapter is the one that places these views.
            views.add(LayoutInflater.from(context).inflate(R.layout.layout_image, null, false));
        }

        viewPager.setAdapter(new PAdapter(context, views));

        container.setVisibility(View.VISIBLE);

        container.addView(guideView);
        // Focused once it is on screen, so the remote's left and right keys turn its pages.
        viewPager.requestFocus();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With fewer than two pages the arrows stay as set above, and set() has already
                // cleared the guide flag.
                if (helps.size() < 2) return;

                guideView.findViewById(R.id.arrowLeft).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                guideView.findViewById(R.id.arrowRight).setVisibility(position == helps.size() - 1 ? View.GONE : View.VISIBLE);

                // With three entries, selecting position 2 hides the right arrow, shows the left
                // one, clears the flag and calls the listener. This happens again each time that
                // page is reselected.
                if (position == helps.size() - 1) {
                    Ads.setNewGuide(context, false);
                    if(listener != null) listener.onGuidePageReadAll();

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
