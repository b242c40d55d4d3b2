/*
 * Pager adapter that presents a banner list as endless when it holds more than one entry, mapping
 * every page position back onto the list by remainder. Each page is a plain full-size ImageView
 * added to the container, and onClick opens the link stored for the mapped position.
 */
package object;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import basic.BasicPagerAdapter;

import java.util.TreeMap;

import tools.Tools;

public class BannerBottomAdapter extends BasicPagerAdapter {

    /**
     * Both maps are keyed by list position from 0, and keyMap's size sets the page count.
     */
    TreeMap<Integer, String> keyMap, urlMap;

    public BannerBottomAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        // Integer.MAX_VALUE pages allow endless scrolling; with one entry or none, the real size
        // is used.
        return keyMap.size() > 1 ? Integer.MAX_VALUE : keyMap.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        position = position % keyMap.size();

        ImageView imageView = null;
        try {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(imageView);
            imageView.setFocusable(false);
            imageView.setSelected(false);
        } catch (RuntimeException r) {
            r.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageView;
    }

    public void onClick(int position) {
        // For example, with 3 entries, position 7 maps to 1.
        position = position % keyMap.size();
        new Tools().openUrlPage((Activity) context, urlMap.get(position));
    }
}
