/*
 * A small white-on-red "NEW" badge TextView that pins itself to the bottom-right corner of a
 * RelativeLayout parent once init has been called.
 */
package object.setting_view;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsabex.twgtv4_special.R;

public class NewText extends TextView {

    public NewText(Context context) {
        super(context);
    }

    /**
     * Must be called after construction. The alignment rules only take effect when the view is
     * added to a RelativeLayout.
     */
    public void init(){
        setId(R.id.id_new_text);
        setBackgroundResource(R.drawable.red_text_bkg);
        setTextColor(Color.WHITE);
        setTextSize(7.f);
        setText("NEW");
        // setPadding takes raw pixels, not dp.
        setPadding(3, 0, 3, 0);
        final RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.setLayoutParams(rl);

    }

}
