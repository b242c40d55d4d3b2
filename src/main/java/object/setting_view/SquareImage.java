/*
 * Image view whose measurement passes the height constraint in place of the width constraint, so
 * both dimensions are sized from the height the parent offers.
 */
package object.setting_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

public class SquareImage extends ImageView
{
    public SquareImage(Context context) {
        super(context);
    }

    public SquareImage(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImage(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Both arguments are the height spec; the incoming width spec is ignored.
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }
}
