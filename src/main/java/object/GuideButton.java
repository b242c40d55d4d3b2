/*
 * A banner button that can carry a NewText badge. init shows the badge when Ads.asNewGuide reports
 * it for this context and removes it otherwise. showNew and hideNew are also called from outside
 * to toggle the badge.
 */
package object;

import android.content.Context;
import android.util.AttributeSet;

import com.melsabex.twgtv4_special.R;

import object.setting_view.NewText;

public class GuideButton extends BannerButton {
    public GuideButton(Context context) {
        super(context);
    }

    public GuideButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(String text) {
        super.init(text);
        if (Ads.asNewGuide(getContext())){
            showNew();
        }else {
            hideNew();
        }
    }

    public void showNew(){
        NewText newText = (NewText) findViewById(R.id.id_new_text);
        // A badge that is found and already shown is not added a second time.
        if (newText != null && newText.isShown()) return;
        newText = new NewText(getContext());
        newText.init();
        addView(newText);
    }

    public void hideNew(){
        NewText newText = (NewText) findViewById(R.id.id_new_text);
        if (newText != null && newText.isShown()){
            try {
                removeView(newText);
            }catch (Exception e){}
        }
    }
}
