/*
 * ImageView whose beSelect switches between two drawables: vip_buy_e when passed true and
 * vip_buy_c when passed false. The three constructors pass straight through to ImageView.
 */
package com.melsabex.twgtv4_special;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

public class VipBuyImage extends ImageView {
    public VipBuyImage(Context context) {
        super(context);
    }

    public VipBuyImage(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VipBuyImage(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void beSelect(boolean b) {
        super.setImageResource(b ? R.drawable.vip_buy_e : R.drawable.vip_buy_c);
    }
}
