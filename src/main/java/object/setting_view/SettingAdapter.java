/*
 * Backs the settings ListView with SettingBundle rows and reuses inflated row views through a view
 * holder stored in each view's tag. Each row shows its title. Rows whose setting type name
 * contains NEXT show an arrow and hide the message. Other rows show the message right-aligned.
 * update swaps in a new list and refreshes the view.
 */
package object.setting_view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import basic.BasicAdapter;

import com.melsabex.twgtv4_special.R;

import java.util.ArrayList;
import java.util.List;

public class SettingAdapter extends BasicAdapter{

    List<SettingBundle> bundleList;

    /**
     * The list is kept by reference, not copied, so edits made by the owner show up after
     * notifyDataSetChanged.
     */
    public SettingAdapter(Context context, List<SettingBundle> sItems) {
        super(context);
        bundleList=sItems;
    }

    @Override
    public int getCount() {
        return bundleList.size();
    }

    @Override
    public SettingBundle getItem(int position) {
        return bundleList.get(position);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Hold hold;
        SettingBundle setting = getItem(i);

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.card_setting_main, viewGroup, false);
            hold=new Hold();
            hold.tvTitle=(TextView)view.findViewById(R.id.tvTitle);
            hold.tvMessage=(TextView)view.findViewById(R.id.tvMessage);
            hold.icArrow=(ImageView)view.findViewById(R.id.ic_arrow);
            view.setTag(hold);
        } else {
            hold=(Hold)view.getTag();
        }
        hold.tvTitle.setText(setting.title);
        // The colour is reset on every bind because a recycled view may still carry the red from
        // an earlier row.
        hold.tvMessage.setTextColor(Color.WHITE);
        if(!TextUtils.isEmpty(setting.message)){
            hold.tvMessage.setText(setting.message);
            // Red marks the update-available message, matched exactly against the be_update string
            // resource.
            if(setting.message.equals(context.getString(R.string.be_update))){
                hold.tvMessage.setTextColor(Color.RED);
            }
        } else {
            hold.tvMessage.setText("");
        }

        // Arrow visibility follows the enum name: for example NEXT_WIFI shows the arrow, while
        // VERSION and QR_CODE_BUY hide it.
        hold.icArrow.setVisibility(setting.settingType.name().contains("NEXT")?View.VISIBLE:View.GONE);

        if(hold.icArrow.getVisibility() != View.VISIBLE){
            // Fresh params anchor the message to the right edge, centred vertically, replacing
            // whatever the inflated layout had set.
            RelativeLayout.LayoutParams rParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rParams.addRule(RelativeLayout.CENTER_VERTICAL);
            rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            hold.tvMessage.setLayoutParams(rParams);
            hold.tvMessage.setVisibility(View.VISIBLE);

        }else{
            // INVISIBLE hides the message but keeps its space in the layout.
            hold.tvMessage.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    /**
     * Caches the three child views so findViewById runs only when a row is first inflated.
     */
    class Hold {
        TextView tvTitle;
        TextView tvMessage;
        ImageView icArrow;
    }

    public void update(List<SettingBundle> data) {
        bundleList = data;
        // A null list is replaced with an empty one, so getCount and getItem still have a list to
        // read.
        if(bundleList==null) bundleList=new ArrayList<SettingBundle>();
        notifyDataSetChanged();
    }
}
