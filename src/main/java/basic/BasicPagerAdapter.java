/*
 * Pager adapter over a list of pre-built views: instantiateItem adds the view at a position to the
 * container and returns the view itself as the page key, isViewFromObject compares by identity,
 * and destroyItem only removes it from the container, leaving it in the list for reuse.
 */
package basic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class BasicPagerAdapter extends PagerAdapter {

    protected Context context;
	protected List<View> viewList;

	public BasicPagerAdapter(Context context) {
		this.context = context;
	}

	public BasicPagerAdapter(Context context, List<View> viewList) {
		this.context = context;
		this.viewList = viewList;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return viewList.size();
	}

	/**
	 * 需要监看 view 就使用這
	 */
	protected void hold(View view, int position) {
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = viewList.get(position);
		container.addView(view);
		hold(view, position);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
