/*
 * Pager adapter that keeps page data in two TreeMaps keyed by page index: keyMap sets the page
 * count and urlMap holds click targets. With more than one entry it reports Integer.MAX_VALUE
 * pages and wraps every position by modulo, which gives endless paging.
 */
package object;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import basic.BasicPagerAdapter;

import java.util.TreeMap;

import tools.Tools;

/**
 * 廣告的adapter
 */
public class AdsAdapter extends BasicPagerAdapter {
    TreeMap<Integer, String> keyMap;
    TreeMap<Integer, String> urlMap;

    public AdsAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        // With 3 entries the count is MAX_VALUE, and position 7 maps to 7 % 3 = 1.
        if (keyMap.size() > 1) return Integer.MAX_VALUE;//無限滑動
        return keyMap.size();
    }

    public Object instantiateItem(ViewGroup container, int position) {
        position = position % keyMap.size();
        ImageView view = null;
        try {
            view = new ImageView(context);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(view);
            // Disabled and unfocusable, so clicks are handled by the caller through
            // onClick(position).
            view.setEnabled(false);
            view.setFocusable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * 點擊廣告
     *
     * @param position 頁面位置
     */
    public void onClick(int position) {
        position = position % keyMap.size();
        String url = urlMap.get(position);
        //點互動廣告到網頁
        try {
            // A missing or empty URL opens nothing. Exceptions raised while opening the page are
            // swallowed.
            if (TextUtils.isEmpty(url)) return;
            new Tools().openUrlPage((Activity) context, url);
        } catch (Exception e) {
        }
    }
}
