/*
 * Focusable button built as a RelativeLayout that holds one centered white TextView. The text view
 * exists only after init() has run, so setText and setTextColor do nothing before that.
 */
package object;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsabex.twgtv4_special.R;

public class BannerButton extends RelativeLayout {
    TextView textView;

    public BannerButton(Context context) {
        super(context);
    }

    public BannerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Resolves the string resource and delegates to init(String).
     */
    public void init(int resId) {
        init(getContext().getString(resId));
    }

    public void init(String str) {
        this.setBackgroundResource(R.drawable.button_normal);
        this.setFocusable(true);

        textView = new TextView(getContext());
        textView.setText(str);
        // getDimensionPixelSize converts the resource to whole pixels.
        int dimen = getContext().getResources().getDimensionPixelSize(R.dimen.banner_text_size);
        // The dimension is already in pixels.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimen);
        textView.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView.setLayoutParams(layoutParams);
        // Each call adds a new TextView and points textView at it.
        this.addView(textView);
    }

    /**
     * Takes a string resource id and does nothing before init().
     */
    public void setText(int resId) {
        if (textView != null)
            textView.setText(resId);
    }

    public void setTextColor(int color) {
        if (textView != null)
            textView.setTextColor(color);
    }
}
