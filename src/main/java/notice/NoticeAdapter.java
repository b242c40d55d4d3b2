/*
 * Adapts a list of notice entries to rows that show each entry's date and title. A row is inflated
 * only when no recycled view is passed in, and a Hold stored in the view's tag keeps its two
 * TextViews so reused rows skip the lookups.
 */
package notice;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import basic.BasicAdapter;

import com.melsabex.twgtv4_special.R;
import com.melsabex.twgtv4_special.entity.NoticeEntity;

import java.util.List;

public class NoticeAdapter extends BasicAdapter {
    /**
     * Kept as given; getCount and getItem read it directly, so changes to the list show up on the
     * next layout pass.
     */
    List<NoticeEntity.Data> items;

    public NoticeAdapter(Context context, List<NoticeEntity.Data> items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public NoticeEntity.Data getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Hold hold;
        NoticeEntity.Data data = getItem(position);
        String title;
        String date;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.card_notice, parent, false);
            hold = new Hold();
            hold.date = view.findViewById(R.id.tvDate);
            hold.title = view.findViewById(R.id.tvTitle);
            view.setTag(hold);
        } else {
            hold = (Hold) view.getTag();
        }

        // A null entry returns the view with its texts cleared.
        if (data == null) {
            hold.date.setText("");
            hold.title.setText("");
            return view;
        }

        title = data.title;
        date = data.date;

        // An empty date or title is set to "" so a reused row never keeps text from the entry it
        // showed before.
        if (!TextUtils.isEmpty(date)) {
            hold.date.setText(date);
        } else {
            hold.date.setText("");
        }

        if (!TextUtils.isEmpty(title)) {
            hold.title.setText(title);
        } else {
            hold.title.setText("");
        }

        return view;
    }

    /**
     * Per-row cache of the date and title TextViews, stored as the row's tag.
     */
    class Hold {
        TextView date;
        TextView title;
    }
}
