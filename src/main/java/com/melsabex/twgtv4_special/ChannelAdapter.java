/*
 * List adapter whose items are a mix of Group headers and Channels, each row filled through a
 * cached Hold of its views. A group row shows its name until its image loads through MTarget; the
 * image then replaces the text. A channel row shows its number, name, icon and a VIP badge. select
 * marks one row with the highlighted colours. setData swaps the items and clears the selection.
 * convertChannelList flattens a TreeMap of channels into a list in key order.
 */
package com.melsabex.twgtv4_special;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import basic.BasicAdapter;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import tools.MLog;
import tools.ScreenTools;

public class ChannelAdapter extends BasicAdapter {
    List<Object> items;
    /**
     * -1 means no row is highlighted.
     */
    int selectedPosition = -1;
    /**
     * Updated only when select(-1) clears the selection, and then keeps the position that was
     * selected before.
     */
    int previousPosition;

    public ChannelAdapter(Activity context) {
        super(context);
        // Ensures items is never null, so getCount works before any real data arrives.
        setData(null);
        ScreenTools.getScreenWidth(context);
        ScreenTools.getScreenHeight(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Object o = getItem(i);
        Hold hold;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.card_channel_item, viewGroup, false);
            hold = new Hold();
            // The cast requires the root of card_channel_item to be a ChannelItemView; any other
            // root throws ClassCastException here.
            ChannelItemView channelItemView = ((ChannelItemView) view);
            hold.title = view.findViewById(R.id.tv_title);
            hold.num = view.findViewById(R.id.tv_num);
            hold.icon = view.findViewById(R.id.ic_channel);
            hold.vip = view.findViewById(R.id.ic_vip);
            hold.background = view.findViewById(R.id.bkg);
            hold.textLayout = view.findViewById(R.id.lay_text);
            hold.groupIcon = view.findViewById(R.id.groupIc);
            view.setTag(hold);
        } else {
            hold = (Hold) view.getTag();
        }
        // Views are recycled, so each branch sets the visibility of every part it uses, and a
        // group image still loading for the row's earlier item is no longer shown in it.
        hold.groupTarget = null;
        // A group row starts with its text visible and its image hidden. MTarget swaps them once
        // the bitmap arrives.
        if (o instanceof Group) {
            Group group = (Group) o;
            hold.textLayout.setVisibility(View.VISIBLE);
            hold.icon.setVisibility(View.GONE);
            hold.groupIcon.setVisibility(View.GONE);
            hold.title.setText(group.name);
            hold.num.setText("");
            hold.num.setVisibility(View.GONE);
            hold.vip.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(group.img)) {
                // Storing the new target in the Hold makes it the only load this row will accept.
                Picasso.get().load(group.img).into(hold.groupTarget = new MTarget(i, hold));
            }
        } else if (o instanceof Channel) {
            hold.groupIcon.setVisibility(View.GONE);
            hold.num.setVisibility(View.VISIBLE);
            Channel channel = (Channel) o;
            if (channel != null) {
                hold.textLayout.setVisibility(View.VISIBLE);
                // Only paid channels show the VIP badge, and it is highlighted when this row is
                // the selected one.
                if (!channel.free) {
                    hold.vip.setVisibility(View.VISIBLE);
                    hold.vip.beSelect(i == selectedPosition);
                } else {
                    hold.vip.setVisibility(View.GONE);
                }
                String name = channel.name;
                if (!TextUtils.isEmpty(name)) {
                    name = name.trim();
                }
                hold.title.setText(TextUtils.isEmpty(name) ? "" : name);
                hold.num.setText(!TextUtils.isEmpty(channel.num) ? channel.num : "");
                hold.icon.setVisibility(View.VISIBLE);
                // Without an icon, any pending load for the recycled ImageView is cancelled so an
                // earlier channel's picture cannot land on it.
                if (!TextUtils.isEmpty(channel.icon)) {
                    Picasso.get().load(channel.icon).into(hold.icon);
                } else {
                    Picasso.get().cancelRequest(hold.icon);
                    hold.icon.setImageDrawable(null);
                }
            }
        }


        // Applied to every row after the content, whatever the item type. An item that is neither
        // a Group nor a Channel keeps a recycled row's earlier content and gets only these
        // colours.
        if (i == selectedPosition) {
            hold.title.setTextColor(Color.BLACK);
            hold.title.setSelected(true);
            hold.num.setTextColor(Color.BLACK);
            hold.background.setBackgroundResource(R.drawable.button_selected);
        } else {
            hold.title.setTextColor(Color.WHITE);
            hold.title.setSelected(false);
            hold.num.setTextColor(Color.WHITE);
            hold.background.setBackgroundResource(R.drawable.button_un_select);
        }
        return view;
    }

    /**
     * Only clearing with -1 records previousPosition. For example, select(5) then select(-1)
     * leaves previous 5 and selected -1, and a later select(3) keeps previous at 5. The from text
     * is only logged.
     */
    public void select(int position, String from) {
        MLog.i(ChannelAdapter.class, "debug1 select " + position + " from: " + from);
        if (position == -1) {
            previousPosition = selectedPosition;
        }
        selectedPosition = position;
        notifyDataSetChanged();
    }


    class Hold {
        TextView title;
        TextView num;
        ImageView icon;
        VipBuyImage vip;
        View background;
        View textLayout;
        ImageView groupIcon;
        /** The group image load this row waits for; Picasso itself keeps targets only weakly. */
        Target groupTarget;
    }

    class MTarget implements Target {
        Hold hold;

        public MTarget(int position, Hold hold) {
            this.hold = hold;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // If the row has since been rebound, its groupTarget is null or a newer target, so
            // this bitmap is dropped.
            if (hold.groupTarget != this) return;
            hold.groupIcon.setVisibility(View.VISIBLE);
            hold.textLayout.setVisibility(View.GONE);
            hold.groupIcon.setImageBitmap(bitmap);
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    }

    public void setData(List<Object> items) {
        // The caller's list is kept as is, not copied. Null becomes an empty list, and the
        // selection is cleared because old positions no longer apply.
        this.items = items != null ? items : new ArrayList<>();
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Walks the TreeMap in ascending key order and overwrites each Channel's sort with its 0-based
     * index; for example, keys 3, 7, 12 give sort 0, 1, 2. A null value in the map throws
     * NullPointerException.
     */
    public static List<Channel> convertChannelList(TreeMap<Integer, Channel> channelTreeMap) {
        if (channelTreeMap == null) {
            return new ArrayList<>();
        }
        List<Channel> channelList = new ArrayList<>();
        int i = 0;
        for (Integer key : channelTreeMap.keySet()) {
            Channel channel = channelTreeMap.get(key);
            channel.sort = i;
            channelList.add(channel);
            i++;
        }
        return channelList;
    }
}
