/*
 * Backs a list view with the 30 most recent messages, each shown as one text row coloured by its
 * MsgColor. addMsg appends a message, drops the oldest entries past 30 and notifies the view,
 * which then calls getView for each visible row.
 */
package object;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melsabex.play_module.MessageMan;
import com.melsabex.twgtv4_special.R;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {
    Context context;

    public MessageAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MsgBun getItem(int position) {
        return list.get(position);
    }

    public MsgBun getLastItem(){
        // Returns null for an empty list rather than throwing.
        if (list == null || list.isEmpty()) return null;
        return list.get(list.size() - 1);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, so anything not set below keeps its previous value.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_msg, parent, false);
        MsgBun msgBun = getItem(position);
        TextView tvMsg = convertView.findViewById(R.id.tvMsg);
        tvMsg.setText(msgBun.msg);

        String color = "#f0f0f0";

        // DIVIDER falls through to the GRAY colour, and GREEN falls through to the M3U8_COMPLETION
        // green. Any other colour returns before setTextColor, so a recycled row keeps whatever
        // colour it last had.
        switch (msgBun.msgColor) {
            case DIVIDER:

            case GRAY:
                color = "#f0f0f0";
                break;
            case RED:
                color = "#dd3333";
                break;
            case YELLOW:
                color = "#dddd33";
                break;
            case GREEN:

            case M3U8_COMPLETION:
                color = "#33dd33";
                break;
            case BLUE:
                color = "#1010dd";
                break;
            default:
                return convertView;
        }
        tvMsg.setTextColor(Color.parseColor(color));
        return convertView;
    }

    List<MsgBun> list;

    public void addMsg(String msg, MessageMan.MsgColor msgColor) {
        MsgBun msgBun = new MsgBun();
        msgBun.msg = msg;
        msgBun.msgColor = msgColor;
        list.add(msgBun);
        // After one add the loop removes at most one entry; e.g. the 31st message pushes out the
        // first.
        while (list.size() > 30) {
            list.remove(0);
        }
        notifyDataSetChanged();
    }

    public class MsgBun {
        public String msg;
        public MessageMan.MsgColor msgColor;
    }
}
