/*
 * Image view measured with its width constraint reused as the height constraint, so given an exact
 * width of 200 px it becomes 200 by 200 px.
 */
package object;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

public class SqureImageWidth extends ImageView {
    public SqureImageWidth(Context context) {
        super(context);
    }

    public SqureImageWidth(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SqureImageWidth(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
