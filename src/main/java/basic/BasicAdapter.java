/*
 * Base for list adapters that keeps the Context for subclasses and reports id 0 for every row.
 */
package basic;

import android.content.Context;
import android.widget.BaseAdapter;

public abstract class BasicAdapter extends BaseAdapter {

    protected Context context;

    public BasicAdapter(Context context) {
	this.context = context;
    }

    @Override
    public long getItemId(int position) {
	return 0;
    }
}
