/*
 * List adapter that draws each Group as a card showing its name and its channel count, with one
 * position highlighted. select stores the highlighted position and asks for a redraw. getView
 * reuses rows through a Hold kept in the view tag, and it records in holdMap the first Hold seen
 * for each position. The selected card gets black text and the selected background at full
 * opacity. Every other card gets white text and the unselected background at 0.3 alpha.
 */
package com.melsabex.twgtv4_special;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import basic.BasicAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ProductAdapter extends BasicAdapter {

    List<Group> groups;

    /**
     * -1 matches no position, so no card is highlighted until select is called.
     */
    int selectedPosition = -1;

    /**
     * Keyed by position. Only the first holder seen for a position is kept, and because rows are
     * recycled that holder can later be bound to a different position.
     */
    public TreeMap<Integer, Hold> holdMap;

    public ProductAdapter(Context context) {
        super(context);

        // groups has no initializer, so this gives getCount and getItem a list to read from the
        // start.
        if (groups == null) {
            groups = new ArrayList<>();
        }


        holdMap = new TreeMap<>();

    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Group getItem(int position) {
        return groups.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Group card = getItem(position);
        Hold hold;
        if (convertView == null) {
            // A new row keeps its Hold in the view tag, so a recycled row skips the findViewById
            // lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.card_product_item, parent, false);
            hold = new Hold();
            hold.view = convertView;
            hold.tvTitle = convertView.findViewById(R.id.tv_title);
            hold.tvCount = convertView.findViewById(R.id.tv_count);
            hold.tvNote = convertView.findViewById(R.id.tv_note);
            convertView.setTag(hold);
        } else {
            hold = (Hold) convertView.getTag();
        }

        // An existing entry is never replaced.
        if (!holdMap.containsKey(position)) {
            holdMap.put(position, hold);
        }

        // An empty name clears the title the recycled view last showed.
        if (!TextUtils.isEmpty(card.name)) {
            hold.tvTitle.setText(card.name);
        } else {
            // Otherwise a recycled row would keep the previous card's title.
            hold.tvTitle.setText("");
        }
        boolean focus = position == selectedPosition;
        if (focus) {
            hold.tvTitle.setTextColor(Color.BLACK);
            hold.tvCount.setTextColor(Color.BLACK);
            hold.tvNote.setTextColor(Color.BLACK);
            convertView.findViewById(R.id.bkg).setBackgroundResource(R.drawable.button_selected);
            convertView.findViewById(R.id.bkg).setAlpha(1.0f);
        } else {
            hold.tvTitle.setTextColor(Color.WHITE);
            hold.tvCount.setTextColor(Color.WHITE);
            hold.tvNote.setTextColor(Color.WHITE);
            convertView.findViewById(R.id.bkg).setBackgroundResource(R.drawable.button_un_select);
            convertView.findViewById(R.id.bkg).setAlpha(0.3f);
        }


        // A group with 12 channels shows "(12)".
        hold.tvCount.setText("(" + card.channels.size() + ")");


        return convertView;
    }

    public void select(int position) {
        // notifyDataSetChanged rebinds the visible rows, so the old highlight is cleared and the
        // new one is drawn in one pass.
        selectedPosition = position;
        notifyDataSetChanged();
    }


    class Hold {
        public View view;
        public TextView tvTitle;
        public TextView tvCount;
        public TextView tvNote;
    }
}
