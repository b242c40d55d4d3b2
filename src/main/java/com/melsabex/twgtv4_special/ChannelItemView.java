/*
 * RelativeLayout subclass with no added behaviour. Its three constructors pass through so it can
 * be created in code or inflated from XML, and ChannelAdapter casts each row's root to it.
 */
package com.melsabex.twgtv4_special;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ChannelItemView extends RelativeLayout {
    public ChannelItemView(Context context) {
        super(context);
    }

    public ChannelItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChannelItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
